package flex.lcdsbridge.support;

/**
 * Provides string utilities.
 */
public class StringUtils
{
    public static boolean isEmpty( String s )
    {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty( String s )
    {
        return s != null && s.length() > 0;
    }
    
    /**
     * Replaces every non-overlapping match, scanning left to right: replace("aaa", "aa", "b")
     * gives "ba". When s or from is empty, or nothing matches, s itself is returned.
     */
    public static String replace( String s, String from, String to )
    {
        if ( notEmpty( s ) && notEmpty( from ) )
        {
            StringBuffer replacement = null;
            String remainingChars = s;
            do
            {
                int startAt = remainingChars.indexOf( from );
                if ( startAt < 0 )
                    break;
                int stopAt = startAt + from.length();
                // The buffer exists only after a first match, so a null buffer below means "no
                // match, return s".
                if ( replacement == null )
                    replacement = new StringBuffer();
                replacement.append( remainingChars.substring( 0, startAt ) );
                replacement.append( to );
                // Scanning resumes after the match, so text produced by 'to' is never rescanned.
                remainingChars = remainingChars.substring( stopAt );
            } while ( ! isEmpty( remainingChars ) );
            if ( replacement != null )
            {
                // Whatever follows the last match is kept as is.
                if ( notEmpty( remainingChars ) )
                    replacement.append( remainingChars );
                return replacement.toString();
            }
        }
        return s;
    }
    
    /**
     * Remove any and all whitespace characters out of a given input string.
     * <pre>
     * "" --> ""
     * " a\tc\nf g " --> "acfg"
     * </pre>
     * @param str is a string to process; not null.
     * @return the given string adjusted for whitespace removal.
     */
    public static String removeAllWhitespace( String str )
    {
        int len = str.length();
        StringBuffer buf = new StringBuffer( len );
        for ( int i = 0; i < len; i ++ )
        {
            char c = str.charAt( i );
            if ( !Character.isWhitespace( c ) )
                buf.append( c );
        }
        return buf.toString();
    }

    /**
     * Determine whether a given String starts with a given prefix, ignoring case differences.
     * Note that this returns <code>true</code>
     * if the given prefix is empty or null.
     * In cases where this matters the caller should ensure that the prefix is non-empty and is non-null.
     * @param prefix is a String; it may be empty, or null.
     * @param ofText is a String; it may be empty, or null.
     * @return a boolean as does the result of <code>String.startsWith(String,int)</code>;
     *   <code>null,null</code> and <code>"",""</code> are OK.
     */
    public static boolean startsWithIgnoreCase( String prefix, String ofText )
    {
        // An empty prefix wins even over a null ofText. A non-empty prefix never matches an empty
        // or shorter text.
        return isEmpty( prefix )
            ? true
            : ! isEmpty( ofText ) && prefix.length() <= ofText.length()
            ? ofText.regionMatches( /*ignoreCase*/true, /*toffset*/0, prefix, /*ooffset*/0, prefix.length() )
            : false;
    }
}
