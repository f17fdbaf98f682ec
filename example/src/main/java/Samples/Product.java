package Samples;

import java.util.ArrayList;
import java.util.List;

/**
 * A sample .NET type, the items of Samples.ProductAssembler.
 */
public class Product
{
    private int id;
    private String name;
    private double price;
    private String category;
    private List<String> tags = new ArrayList<>();

    public Product()
    {
    }

    public Product(String name, double price, String category, List<String> tags)
    {
        this.name = name;
        this.price = price;
        this.category = category;
        this.tags = new ArrayList<>(tags);
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags; }
}
