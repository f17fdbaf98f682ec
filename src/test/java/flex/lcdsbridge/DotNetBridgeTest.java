package flex.lcdsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class DotNetBridgeTest
{
    @Test
    public void aNonWindowsOsIsRefused()
    {
        // All whitespace is removed, e.g. "Windows 10" gives "Windows10". This passes only where
        // getInstance refuses the OS.
        String os = System.getProperty("os.name").replaceAll("\\s", "");
        DotNetBridgeException e = assertThrows(DotNetBridgeException.class, DotNetBridge::getInstance);
        assertEquals(14100, e.getNumber());
        assertEquals("The .NET bridge runs on Windows only; this server's operating system is '" + os + "'.",
                e.getMessage());
    }
}
