package flex.lcdsbridge.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;
import org.junit.Test;

public class FileUtilsTest
{
    @Test
    public void theJarOfAJarUrlWithSpaces() throws Exception
    {
        // The jar path is the part between "jar:file:" and "!/", with %20 decoded to a space.
        URL url = new URL("jar:file:/opt/my%20server/WEB-INF/lib/bridge.jar!/flex/lcdsbridge/DotNetBridge.class");
        assertEquals("/opt/my server/WEB-INF/lib/bridge.jar", FileUtils.jarFilePathOf(url));
    }

    @Test
    public void noJarForOtherUrls() throws Exception
    {
        assertNull(FileUtils.jarFilePathOf(new URL("file:/opt/classes/flex/lcdsbridge/DotNetBridge.class")));
        // A jar that is not on a file gives null, as does a null URL.
        assertNull(FileUtils.jarFilePathOf(new URL("jar:http://host/bridge.jar!/a.class")));
        assertNull(FileUtils.jarFilePathOf(null));
    }
}
