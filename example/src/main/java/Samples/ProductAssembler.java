package Samples;

import dotnet.DSBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A sample .NET assembler, as a user would write it in C# and build into bin/Samples.dll; the stand-in
 * .NET host runs it as the Java class of the same name. The data destination 'products' makes one
 * instance and calls the method that each data management operation names.
 * The products are kept in memory. Fills: [] or ["all"] all products, ["name", text] those whose name
 * holds the text, any other name a fill that clients arrange with AddItemToFill and RemoveItemFromFill.
 */
public class ProductAssembler
{
    // What RefreshFill answers.
    private static final int EXECUTE_FILL = 0;
    private static final int APPEND_TO_FILL = 1;

    private final Map<Integer, Product> products = new TreeMap<>();
    private final Map<String, List<Integer>> customFills = new HashMap<>();
    private String catalog;
    private int lastId;

    public void Initialize(String adapterId, String destinationId, Map<String, Object> properties)
    {
        catalog = (String)properties.get("catalog");
        DSBridge.Log(DSBridge.LOG_INFO, "ProductAssembler initialized by " + adapterId + " for " + destinationId);
    }

    /** Loads the catalog's first products. */
    public void Start()
    {
        CreateItem(new Product("Pen", 1.5, catalog, List.of("ink", "blue")));
        CreateItem(new Product("Pencil", 0.5, catalog, List.of("wood")));
        CreateItem(new Product("Eraser", 0.8, catalog, List.of()));
    }

    public void Stop()
    {
        products.clear();
        DSBridge.Log(DSBridge.LOG_INFO, "ProductAssembler stopped");
    }

    public List<Product> Fill(List<Object> parameters)
    {
        String fill = fillName(parameters);
        List<Product> result = new ArrayList<>();
        if (fill.equals("all") || fill.equals("name"))
        {
            for (Product product : products.values())
                if (fill.equals("all") || product.getName().contains((String)parameters.get(1)))
                    result.add(product);
        }
        else
        {
            for (int id : customFills.getOrDefault(fill, List.of()))
                result.add(products.get(id));
        }
        return result;
    }

    public List<Product> PagedFill(List<Object> parameters, int startIndex, int numberOfRows)
    {
        return page(Fill(parameters), startIndex, numberOfRows);
    }

    public int Count(List<Object> parameters)
    {
        return Fill(parameters).size();
    }

    /** The product of the given name. */
    public Product FindItem(List<Object> parameters)
    {
        for (Product product : products.values())
            if (product.getName().equals(parameters.get(0)))
                return product;
        return null;
    }

    public Product GetItem(Map<String, Object> identity)
    {
        return products.get(((Number)identity.get("id")).intValue());
    }

    public List<Product> GetItems(List<Map<String, Object>> identities)
    {
        List<Product> result = new ArrayList<>();
        for (Map<String, Object> identity : identities)
            result.add(GetItem(identity));
        return result;
    }

    public void CreateItem(Product item)
    {
        if (item.getName() == null || item.getName().isEmpty())
            throw new IllegalArgumentException("A product needs a name");
        item.setId(++lastId);
        products.put(item.getId(), item);
    }

    public void UpdateItem(Product newVersion, Product previousVersion, List<String> changes)
    {
        products.put(previousVersion.getId(), newVersion);
    }

    public void DeleteItem(Product previousVersion)
    {
        products.remove(previousVersion.getId());
        customFills.values().forEach(fill -> fill.remove((Integer)previousVersion.getId()));
    }

    public void AddItemToFill(List<Object> parameters, int position, Map<String, Object> identity)
    {
        customFills.computeIfAbsent((String)parameters.get(0), name -> new ArrayList<>())
                .add(position, ((Number)identity.get("id")).intValue());
    }

    public void RemoveItemFromFill(List<Object> parameters, int position, Map<String, Object> identity)
    {
        customFills.get((String)parameters.get(0)).remove(position);
    }

    /** Custom fills change only through AddItemToFill and RemoveItemFromFill. */
    public boolean AutoRefreshFill(List<Object> parameters)
    {
        String fill = fillName(parameters);
        return fill.equals("all") || fill.equals("name");
    }

    public int RefreshFill(List<Object> parameters, Product item, boolean isCreate, Product previousItem, List<String> changes)
    {
        return isCreate && fillName(parameters).equals("all") ? APPEND_TO_FILL : EXECUTE_FILL;
    }

    public void UpdateCollectionProperty(Map<String, Object> parentIdentity, String propertyName, Object changes)
    {
        tagsOf(parentIdentity, propertyName);
        DSBridge.Log(DSBridge.LOG_INFO, "The " + propertyName + " of product " + parentIdentity.get("id") + " changed");
    }

    public List<String> GetPagedCollectionProperty(Map<String, Object> parentIdentity, String propertyName, int startIndex, int count)
    {
        return page(tagsOf(parentIdentity, propertyName), startIndex, count);
    }

    public int GetPagedCollectionSize(Map<String, Object> parentIdentity, String propertyName)
    {
        return tagsOf(parentIdentity, propertyName).size();
    }

    private static String fillName(List<Object> parameters)
    {
        return parameters.isEmpty() ? "all" : (String)parameters.get(0);
    }

    private static <T> List<T> page(List<T> all, int startIndex, int count)
    {
        return new ArrayList<>(all.subList(Math.min(startIndex, all.size()), Math.min(startIndex + count, all.size())));
    }

    private List<String> tagsOf(Map<String, Object> identity, String propertyName)
    {
        if (!propertyName.equals("tags"))
            throw new IllegalArgumentException("A product has no collection property " + propertyName);
        return GetItem(identity).getTags();
    }
}
