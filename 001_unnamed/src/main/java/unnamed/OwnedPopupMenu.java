/*
 * Popup menu bound to an owner that tracks one active popup. Hiding this menu clears that
 * reference, and an exception from Swing's own setVisible is logged rather than propagated.
 */
package unnamed;

import javax.swing.JPopupMenu;

class OwnedPopupMenu extends JPopupMenu {

    final UiConstants owner;

    OwnedPopupMenu(UiConstants owner) {
        this.owner = owner;
    }

    @Override
    public void setVisible(boolean b) {

        // Failures while showing or hiding are caught and logged with a stack trace, so the owner
        // cleanup below still runs.
        try {
            super.setVisible(b);
        } catch (Exception e) {
            AppLog.log.error(errorText);
            AppLog.log.error(AppLog.stackTrace(e));
        }

        try {
            // The reference is cleared only while the owner still points at this menu, so hiding
            // an older popup cannot drop a newer one that replaced it.
            if (!b && owner.activePopup == this) {
                owner.activePopup = null;
            }
        } catch (Exception e) {
            throw e;
        }

    }
    private static final String errorText;

    // Decodes the logged error text
    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        if (chars.length > 0)
        do {
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 123;
                    break;
                case 5:
                    mask = 87;
                    break;
                default:
                    mask = 61;
                    break;
            }
            // Each char is XORed with 73 combined with a mask chosen by position modulo 7, and a
            // zero-length source skips the loop.
            chars[pos] = (char) (chars[pos] ^ (73 ^ mask));
            pos++;
        } while (pos < chars.length);
        errorText = new String(chars).intern();
    }
}
