/*
 * Provides a dockable panel that shows a DockView inside a scroll pane, with a title looked up
 * through Messages2 using a key prepared by a static initializer. The constructor registers an
 * initially empty action source and a BorderLayout before calling initialize(); setView then adds
 * the scroll pane and sets the title text. The view, not the scroll pane, is reported as the
 * display component, and the panel has no storage path.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.util.Path;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;

public class ScrollableDockable extends DockableBase {
    public DockView getView() {
        return this.view;
    }
    /**
     * Starts with no actions; the location hint places offered actions on the left side of the
     * dockable.
     */
    private DefaultDockActionSource actionSource = new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT), new DockAction[0]);
    private DockView view;

    /**
     * Key passed to Messages2.get for the title text.
     */
    private static final String title;

    /**
     * The layout string becomes the dockable's Path identifier.
     */
    public ScrollableDockable(@NotNull Document3 document, String layout) {
        super(document, new Path(layout));
        setActionOffers(this.actionSource);
        setLayout(new BorderLayout());
        initialize();
    }

    /**
     * The view must be set before getView or getDisplayComponent return anything other than null.
     */
    public void setView(DockView view) {
        this.view = view;
        JScrollPane scrollPane = new JScrollPane(view);
        // An opaque viewport makes the fixed background color visible wherever the view does not
        // cover it.
        scrollPane.getViewport().setOpaque(true);
        scrollPane.getViewport().setBackground(new Color(150, 150, 250));
        add(scrollPane);
        setTitleText(Messages2.get(title));
    }

    @Override
    @Nullable
    protected java.nio.file.Path getStoragePath() {
        return null;
    }

    /**
     * Returns the bare view, so callers get the content component rather than its scroll pane.
     */
    @Override
    public Component getDisplayComponent() {
        return getView();
    }

    // decodes the title key
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 63;
                    break;
                case 1:
                    mask = 17;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 107;
                    break;
                case 4:
                    mask = 121;
                    break;
                case 5:
                    mask = 57;
                    break;
                default:
                    mask = 106;
                    break;
            }
            // Each character is XORed with 98 combined with a mask that repeats every seven
            // positions; position 0 uses 98 ^ 63 = 93.
            chars[i] = (char) (chars[i] ^ (98 ^ mask));
            i++;
        } while (i < chars.length);
        title = new String(chars).intern();
    }
}
