package unnamed;

/**
 * The label texts of the chosen language. Each language the language menu offers (mask 31) has
 * its own label data: its texts one after another, each ended by a 0 byte.
 */
public final class Labels {
    // The label data of languages 0..4, in the order of the language menu.
    private static final long[] dataIds = {1L, 2L, 3L, 4L, 5L};
    public static ByteString[] entries;

    /**
     * Runs once the language is chosen: takes the first count texts of that language's label data,
     * makes the language the variant that languageIndex picks, and lays out the menus, which read
     * the font heights and the texts. The three entry numbers after count are not read here.
     */
    public static void loadLanguage(int count, int infoEntry, int first, int last) {
        byte[] data = Game.resources.getData(dataIds[Game.resources.language]);
        entries = new ByteString[count];
        int start = 0;
        for (int index = 0; index < count; index++) {
            int end = start;
            while (data[end] != 0) {
                end++;
            }
            byte[] text = new byte[end - start + 1];
            System.arraycopy(data, start, text, 0, text.length);
            entries[index] = new ByteString(text);
            start = end + 1;
        }
        TextRenderer.languageIndex = Game.resources.language;
        MenuScreen.initLayout();
    }
}
