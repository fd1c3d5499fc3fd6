/*
 * Decides which entries a file listing keeps. Every directory passes, and a file passes when its
 * name ends exactly, with matching case, with a suffix decoded once in the static initializer by
 * XOR with the key and a position-based mask.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter accepting directories and files whose name ends with the suffix, case sensitive
 */
class ExtensionFilter implements FileFilter {
    /**
     * Suffix that accepted file names end with
     */
    private static final String suffix;

    static {
        char[] chars = "".toCharArray();
        int key = 51;
        int position = 0;
        // The length guard keeps the do-while from touching position 0 when the array has no
        // characters.
        if (chars.length > 0)
        do {
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 38;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 106;
                    break;
                case 3:
                    mask = 67;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 81;
                    break;
                default:
                    mask = 57;
                    break;
            }
            // For example, position 3 selects mask 67, and with key 51 each character there is
            // XOR-ed with 51 ^ 67 = 112.
            chars[position] = (char) (chars[position] ^ (key ^ mask));
        } while (++position < chars.length);
        suffix = new String(chars).intern();
    }


    @Override
    public boolean accept(File file) {
        // Unlike a lowercasing filter, this comparison is case sensitive on the name as returned.
        return file.isDirectory() || file.getName().endsWith(suffix);
    }
}
