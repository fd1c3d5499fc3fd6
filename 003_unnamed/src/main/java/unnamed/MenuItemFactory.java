package unnamed;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Makes the entries of the context menus.
 */
class MenuItemFactory {

    private MenuItemFactory() {
    }

    /**
     * An entry that runs {@code action}; {@code checked} makes it a check box entry shown selected.
     */
    static MenuEntry create(String text, String help, boolean enabled, boolean checked, Runnable action) {
        return () -> {
            JMenuItem item = checked ? new JCheckBoxMenuItem(text, true) : new JMenuItem(text);
            if (help != null && !help.isEmpty())
                item.setToolTipText(help);
            item.setEnabled(enabled);
            item.addActionListener(e -> action.run());
            return item;
        };
    }
}
