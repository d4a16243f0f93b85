package app.resid;

/**
 * This is a utility class providing resource ids.
 */
public final class ResIdsSecondary {
    
    /**
     * The base is 0x7F0E0000 = 2131623936, and the next constant adds 6.
     */
    public static final int ID_7F0E0000 = 2131623936;

    public static final int ID_7F0E0006 = 2131623942;

}
