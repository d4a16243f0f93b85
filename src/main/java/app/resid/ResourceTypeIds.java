package app.resid;

/**
 * Resource ids of the attribute type (0x7f03xxxx).
 */
public final class ResourceTypeIds {
    /**
     * Entry index is the low 16 bits, so 0x7f030001 is entry 1.
     */
    public static final int resId7f030000 = 0x7f030000;
    public static final int resId7f030001 = 0x7f030001;
}
