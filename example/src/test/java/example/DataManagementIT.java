package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Samples.Product;
import flex.messaging.messages.ErrorMessage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.junit.ClassRule;
import org.junit.Test;

public class DataManagementIT
{
    @ClassRule
    public static final ExampleServer server = new ExampleServer();

    /**
     * Copies the reply into an ArrayList so it can be indexed; the arguments are the fill
     * parameters as sent.
     */
    private static List<Product> fill(Object... args) throws Exception
    {
        return new ArrayList<>((Collection<Product>)server.call("products.fill", args));
    }

    @Test
    public void createFillUpdateGetAndDelete() throws Exception
    {
        assertEquals("Office supplies", fill(List.of(), null).get(0).getCategory());
        server.call("products.createItem", new Product("Notepad", 2.5, "Paper", List.of("lined")));
        List<Product> found = fill(List.of("name", "Note"), null);
        assertEquals(1, found.size());
        Product notepad = found.get(0);
        // The count arrives as a Double: three seeded products plus the Notepad give 4.0.
        assertEquals(4.0, server.call("products.count", List.of()));

        // updateItem takes the new version, the previous version and the names of the changed
        // properties; the id is copied so both name the same item.
        Product cheaper = new Product("Notepad", 1.9, "Paper", List.of("lined"));
        cheaper.setId(notepad.getId());
        server.call("products.updateItem", cheaper, notepad, List.of("price"));
        Map<String, Object> identity = Map.of("id", notepad.getId());
        assertEquals(1.9, ((Product)server.call("products.getItem", identity)).getPrice(), 0);
        assertEquals("Notepad", ((Product)server.call("products.findItem", List.of("Notepad"), null)).getName());

        server.call("products.deleteItem", cheaper);
        assertNull(server.call("products.getItem", identity));
        assertEquals(3, fill(List.of(), null).size());
    }

    @Test
    public void pagesOfFillsAndCollectionProperties() throws Exception
    {
        // A page from index 1 of two items: the second and third of Pen, Pencil, Eraser.
        List<Product> page = fill(List.of("all"), null, 1, 2);
        assertEquals(List.of("Pencil", "Eraser"), List.of(page.get(0).getName(), page.get(1).getName()));
        Map<String, Object> pen = Map.of("id", 1);
        assertEquals(2.0, server.call("products.getPagedCollectionSize", pen, "tags"));
        // Items from index 1 up to 5 give only "blue", so the two tags counted above hold one more
        // before it.
        assertEquals(List.of("blue"), new ArrayList<>((Collection<?>)server.call("products.getPagedCollectionProperty", pen, "tags", 1, 5, null)));
    }

    @Test
    public void aStoppedDestinationStartsAgainOnANewAssembler() throws Exception
    {
        // All tests of this class share one server in no fixed order. So the first test deletes
        // the Notepad it creates, and after the restart the fill must give the seeds again.
        server.restart("data-service", "products");
        assertEquals(List.of("Pen", "Pencil", "Eraser"), fill(List.of(), null).stream().map(Product::getName).toList());
    }

    @Test
    public void aDotNetExceptionIsAFault() throws Exception
    {
        // An empty name makes the .NET side throw, and its message becomes the fault string.
        Map<?, ?> fault = server.fault("products.createItem", new Product("", 1, "Paper", List.of()));
        assertEquals("A product needs a name", ((ErrorMessage)fault.get("rootCause")).faultString);
    }
}
