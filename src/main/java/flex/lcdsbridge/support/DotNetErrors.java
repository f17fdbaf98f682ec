/*
 * Holds public integer constants that identify error conditions, numbered as one contiguous block.
 */
package flex.lcdsbridge.support;

/**
 * Error codes for .NET adapter support.
 */
public class DotNetErrors
{
    /**
     * Codes run consecutively from 14100 through 14106, so each of the seven values is distinct.
     */
    public static final int UNSUPPORTED_OS = 14100;
    public static final int FILE_NOT_FOUND = 14101;
    public static final int CUSTOM_FACTORIES_NOT_SUPPORTED = 14102;
    public static final int CLASS_NAME_NOT_SPECIFIED = 14103;
    public static final int DLL_NOT_SPECIFIED = 14104;
    public static final int MSMQ_PROPERTY_IGNORED = 14105;
    public static final int UNSUPPORTED_OPERATION = 14106;
}
