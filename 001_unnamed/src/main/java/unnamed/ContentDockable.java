/*
 * Shows a DocumentView inside a scroll pane as a dockable panel whose actions sit on the
 * dockable's left side. The constructor builds the dockable path from its title argument,
 * registers the action source and sets a BorderLayout. Once content is set, the title text comes
 * from a static key that is decoded when the class loads and then translated. The content stays
 * null until setContent is called.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.util.Path;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;

public class ContentDockable extends DockableBase {
    private DocumentView content;

    /**
     * Action source registered as this dockable's offers in the constructor, with a location hint
     * of the dockable's left side.
     */
    private DefaultDockActionSource actions = new DefaultDockActionSource(
            new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT));

    private static final String title;

    // 解密标题键
    static {
        // Each character is XORed with 110 XOR a mask chosen by index modulo 7, so index 9 takes
        // the third mask and index 14 takes the first again.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 80;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 107;
                    break;
                case 4:
                    mask = 85;
                    break;
                case 5:
                    mask = 39;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (110 ^ mask));
            index++;
        } while (index < chars.length);
        title = new String(chars).intern();
    }

    public ContentDockable(@NotNull AppContext4 context, String title) {
        // The path comes from the constructor's title parameter, which hides the static field of
        // the same name; the displayed title is set later from the static key.
        super(context, new Path(title));
        setActionOffers(actions);
        setLayout(new BorderLayout());
        initialize();
    }
    @Override
    @Nullable
    protected java.nio.file.Path getStoragePath() {
        // Null means this dockable gives no storage location.
        return null;
    }
    // 获取内容面板
    public DocumentView getContent() {
        return content;
    }

    // 设置内容面板
    public void setContent(DocumentView content) {
        this.content = content;
        // 添加滚动面板
        JScrollPane scrollPane = new JScrollPane(this.content);
        // The viewport is made opaque so the background colour set on the next line is actually
        // painted around the content.
        scrollPane.getViewport().setOpaque(true);
        scrollPane.getViewport().setBackground(new Color(150, 150, 250));
        add(scrollPane);
        setTitleText(Messages.translate(title));
    }

    @Override
    public Component getViewComponent() {
        // Returns the bare content rather than its scroll pane, and null before setContent is
        // called.
        return getContent();
    }

}
