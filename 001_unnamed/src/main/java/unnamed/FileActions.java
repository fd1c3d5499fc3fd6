/*
 * Adds a file submenu to a caller's menu list. Two commands and a separator are collected into a
 * branch, and the branch is appended to the list followed by another separator. The first command
 * asks the bundle's validator service for a summary of the app and shows it in an information
 * dialog. The second passes the model size of every entry the service returns to a counter and
 * shows the counter's result. Both dialogs appear only when a frame is given; with a null frame
 * the commands still do their work but show nothing.
 */
package unnamed;

import annotations.NotNull;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class FileActions {

    public static void addFileItems(@NotNull App app, Bundle bundle, Point point, List<MenuEntry> items, JFrame optFrame) {
        List<MenuEntry> fileOps = new ArrayList<>();

        // Read once when the menu is built, not when a command runs; it decides whether the
        // diagnostics record below is made.
        boolean showDiagnostics = MenuFlags.isEnabled();

        Runnable analyze = () -> {
            String summary = bundle.getValidator().getService().summarize(app);
            if (optFrame != null) {
                JOptionPane.showMessageDialog(optFrame, summary, MENU_LABELS[4], JOptionPane.INFORMATION_MESSAGE);
            }
        };

        String editText = MENU_LABELS[0];
        String tooltip = MENU_LABELS[2];
        MenuCommand summaryItem = new MenuCommand(new Messages(editText), tooltip, analyze);
        fileOps.add(summaryItem);

        Runnable analyze2 = () -> {
            EntryList entries = bundle.getValidator().getService().getEntries(app);
            Counter counter = new Counter();
            // Each entry's model size is passed to the counter, and the counter's get() result
            // becomes the dialog text.
            entries.forEach(
                    event -> {
                        counter.add(event.getModel().getSize());
                    },
                    false
            );
            String summary = String.valueOf(counter.get());
            if (optFrame != null) {
                JOptionPane.showMessageDialog(optFrame, summary, MENU_LABELS[3], JOptionPane.INFORMATION_MESSAGE);
            }
        };

        editText = MENU_LABELS[5];
        tooltip = MENU_LABELS[6];
        MenuCommand countItem = new MenuCommand(new Messages(editText), tooltip, analyze2);
        fileOps.add(countItem);
        fileOps.add(new SeparatorEntry());

        if (Checks.isEmpty((Collection<?>) fileOps) == false) {
            String menuText = MENU_LABELS[1];
            // The submenu reuses the tooltip entry of the count command.
            String tooltip2 = MENU_LABELS[6];
            MenuBranch subMenu = MenuFactory.createBranch(new Messages(menuText), tooltip2);
            subMenu.addAll(fileOps);
            items.add(subMenu);
            items.add(new SeparatorEntry());

            if (showDiagnostics) Diagnostics.record(new int[4]);
        }

    }

    /**
     * Filled once by the static initializer, so it is ready before any call; its seven entries are
     * the label and tooltip texts used by addFileItems.
     */
    private static final String MENU_LABELS[];

    // Decodes the string table: each chunk is XOR-ed with a key and a 7-step mask
    static {
        final String decoded[] = new String[7];
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 16;
        int position = -1;
        int key = 26;
        boolean secondSource = false;
        while (true) {
            position++;
            if (source.isEmpty()) break;
            // Takes the next chunk. For every chunk but the first, the loop's position++ has
            // already stepped past the length character in front of it.
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                // The mask repeats every seven characters, so index 7 uses the same mask as index
                // 0.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < sourceLength) {
                // The character after a chunk holds the length of the next chunk.
                chunkLength = source.charAt(position);
                continue;
            }
            if (secondSource) {
                break;
            }
            // When the first source runs out, decoding continues once with a second source and a
            // new first-chunk length, and the loop then stops.
            secondSource = true;
            source = "";
            sourceLength = source.length();
            chunkLength = 22;
            position = -1;
        }
        MENU_LABELS = decoded;
    }

}
