package flex.lcdsbridge.support;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils
{
    public static final String FILE_PROTOCOL = "file";  // URL protocols.
    public static final String JAR_PROTOCOL = "jar";

    public static final String JAR_ENTRY_SEPARATOR = "!/"; // Used in jar file URLs to provide <Archive>"!/"<entry-name>.

    //-------------------------------------------------------------------------
    //
    // Public Methods
    //
    //-------------------------------------------------------------------------

    /**
     * Construct the URL of the class-file resource for a given named class.
     * @param className is a class name.
     * @param classLoader is a class loader; it may be null.
     *   When null the default resource of the system loader is returned.
     * @return the URL of the .class file, or null if it cannot be found.
     */
    public static URL classFileUrlOf( String className, ClassLoader classLoader )
    {
        String pathName = classFileNameOf( className );
        return resourceUrlOf( pathName, classLoader );
    }

    /**
     * Retrieve what should be the resource name of the class-file for a given class.
     * NOTE: this does not verify the existence of the class-file.
     * @param className is a class (or interface, enum) name.
     * @return the class-file resource name of the class.
     */
    public static String classFileNameOf( String className )
    {
        // Resource names always use '/' as the separator.
        return className.replace( '.', '/' ) + ".class";
    }

    /**
     * Retrieve the resource URL for a given named resource.
     * @param resource is a resource name.
     * @param classLoader is a class loader; it may be null.
     *   When null the default resource of the system loader is returned.
     * @return the URL of the named resource, or null if it cannot be found.
     */
    public static URL resourceUrlOf( String resource, ClassLoader classLoader )
    {
        URL url = null;
        if ( classLoader != null )
            url = classLoader.getResource( resource );
        else // Use the system.
            url = ClassLoader.getSystemResource( resource );
        return url;
    }

    /**
     * Retrieve the jar file, if any, in which a given class is defined.
     * Note that if the class is not found, or not in a jar file, null is returned.
     * @param c is a class, not null.
     * @return the jar file of the loaded class, or null.
     */
    public static File jarFileOf( Class<?> c )
    {
        String className = c.getName();
        ClassLoader loader = c.getClassLoader();
        return jarFileOf( className, loader );
    }

    /**
     * Determine the jar file, if any, containing a given class.
     * Note that if the class is not found, or not in a jar file, null is returned.
     * @param className is a class name.
     * @param loader is a class loader; it may be null.
     *   In the case of null the system loader is used.
     * @return the jar file holding the class, or null.
     */
    public static File jarFileOf( String className, ClassLoader loader )
    {
        URL url = classFileUrlOf( className, loader );
        return jarFileOf( url, className );
    }

    /**
     * Trim a given URL to retrieve a jar file (if any).
     * @param url is a URL, including perhaps a jar file at the base.
     * @param className is a class name; it is not used.
     * @return the jar file, or null if the URL does not denote an entry of a local jar file.
     *   Note that the file might not exist.
     */
    public static File jarFileOf( URL url, String className )
    {
        String path = jarFilePathOf( url );
        return path == null ? null : new File( path );
    }

    /**
     * Extract a jar file path (if any) from a given URL.
     * @param url is a URL, hopefully a class with 'jar' being its base.
     * @return the jar file path, or null if the URL does not denote an entry of a local jar file.
     *   Note that the file might not exist.
     */
    public static String jarFilePathOf( URL url )
    {
        String result = null;
        if ( isJarUrl( url ) )
        {
            // The path of a jar URL is the jar file URL followed by "!/" and the entry name.
            String path = url.getPath();
            path = fixUrlPath( path );
            // Cut the URL at the last "!/".
            int separatorAt = path.lastIndexOf( JAR_ENTRY_SEPARATOR );
            if ( separatorAt > 0 )
            {
                path = path.substring( 0, separatorAt );
                // Trim off the "file:" prefix.
                try
                {
                    URL jarFileURL = new URL( path );
                    if ( isFileUrl( jarFileURL ) )
                        result = new File( jarFileURL.getPath() ).getPath();
                }
                catch ( MalformedURLException err )
                {
                    // No worries, result is null.
                }
            }
        }
        return result;
    }

    /**
     * @return whether a given URL denotes a 'file' resource.
     */
    public static boolean isFileUrl( URL url )
    {
        return url != null && FILE_PROTOCOL.equals( url.getProtocol() );
    }

    /**
     * @return whether a given URL denotes a 'jar' resource, being of the form: jar:<jar-file-url>"!/"<entry-in-jar-file>.
     */
    public static boolean isJarUrl( URL url )
    {
        return url != null && JAR_PROTOCOL.equals( url.getProtocol() );
    }

    /**
     * Fix up a URL path if necessary to convert its %20 to a space.
     * @param pathName this is either a plain pathname, or a URL of a file.
     * @return the given path with %20 elements replaced with ' ', or the given path if all was ok already.
     */
    public static String fixUrlPath( String pathName )
    {
        return StringUtils.replace( pathName, "%20", " " );
    }
}
