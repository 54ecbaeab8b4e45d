/*
 * Holds the three sound file extensions in soundExtensions, set once by the static initializer,
 * which also builds a local array of table-geometry labels and an index array.
 */
package unnamed;

public final class ResourceStrings {

    public static final String[] soundExtensions;

    static {
        char[][] labels = new char[][]{"Table Width".toCharArray(), "Table Height".toCharArray(), "Corner Jaw X Mod".toCharArray(), "Corner Jaw Y Mod".toCharArray(), "Side Jaw Width".toCharArray(), "Corner Pocket X".toCharArray(), "Corner Pocket Y".toCharArray(), "Middle Pocket X".toCharArray(), "Pocket Radius".toCharArray()};
        soundExtensions = new String[]{".mid", ".wav", ".amr"};
        int[] indices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
    }
}
