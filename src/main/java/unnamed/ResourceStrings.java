package unnamed;

public final class ResourceStrings {

    /**
     * Three sound file suffixes, in this order.
     */
    public static final String[] soundExtensions;

    static {
        soundExtensions = new String[]{".mid", ".wav", ".amr"};
    }
}
