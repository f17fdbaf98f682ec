package flex.lcdsbridge.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest
{
    @Test
    public void replaceReplacesEveryOccurrence()
    {
        assertEquals("C:/Program Files/my app/", StringUtils.replace("C:/Program%20Files/my%20app/", "%20", " "));
        assertEquals("xbxb", StringUtils.replace("abab", "a", "x"));
        String none = "no match";
        // With no match, the same instance comes back, not a copy.
        assertSame(none, StringUtils.replace(none, "%20", " "));
    }

    @Test
    public void removeAllWhitespaceRemovesEveryKind()
    {
        // Spaces, tabs and newlines are all removed.
        assertEquals("acfg", StringUtils.removeAllWhitespace(" a\tc\nf g "));
        assertEquals("Windows10", StringUtils.removeAllWhitespace("Windows 10"));
    }

    @Test
    public void startsWithIgnoreCase()
    {
        // The prefix is the first argument and case is ignored. A shorter string or null never
        // matches; an empty prefix matches anything.
        assertTrue(StringUtils.startsWithIgnoreCase("win", "Windows10"));
        assertTrue(StringUtils.startsWithIgnoreCase("win", "WIN32"));
        assertFalse(StringUtils.startsWithIgnoreCase("win", "Linux"));
        assertFalse(StringUtils.startsWithIgnoreCase("win", "wi"));
        assertFalse(StringUtils.startsWithIgnoreCase("win", null));
        assertTrue(StringUtils.startsWithIgnoreCase("", "Linux"));
    }
}
