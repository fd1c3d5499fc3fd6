/*
 * Swing notification view with a title in an etched box, an icon button and a wrapping message
 * area, all placed on an inner contentPanel rather than on the MessagePanel itself. The
 * constructor builds that inner panel, and applyState gives it a bevel border and returns it, so
 * callers display contentPanel. The Notifier2 passed in supplies the icon button's listener,
 * receives the panel in onAction and is asked to re-lay out after each title or message change. A
 * list of string items seeded with one entry is kept as well, and captions and constraints come
 * from the static table s.
 */
package unnamed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("unused")
public class MessagePanel extends JPanel implements Notice {

    private static final long serialVersionUID = 2703316629242484504L;
    private Notifier2 presenter;
    private JPanel headerPanel;
    private JButton iconButton;
    private JLabel titleLabel;
    private JPanel contentPanel;
    private JTextArea messageArea;
    /**
     * Duplicates are allowed; removeItem and removeItems drop only the first equal entry for each
     * argument.
     */
    private List<String> items = new ArrayList<String>();
    private final static NotificationType messageType = NotificationType.MESSAGE;
    /**
     * Stays at -1 until setIndex is called.
     */
    private int index = -1;
    private static final String[] s;

    static {
        // Decodes the packed string table
        String[] table = new String[14];
        // The second call starts filling at the count returned by the first, so both sets of
        // entries end up in one table.
        int count = readStrings("", 13, 99, table, 0);
        readStrings("", 19, 30, table, count);
        s = table;
    }

    public MessagePanel(Notifier2 notificationCtrl) {
        this.presenter = notificationCtrl;
        items.add(s[11]);


        // Every visible component goes onto contentPanel, which is never added to this panel;
        // applyState hands it to the caller to place.
        contentPanel = new JPanel();
        contentPanel.setLayout(new MigLayout("", s[13], s[10]));

        headerPanel = new JPanel();

        contentPanel.add(headerPanel, s[7]);
        headerPanel.setLayout(new MigLayout("", s[5], s[6]));
        // The glue added after the title takes up the spare width of the box, keeping the title at
        // its left edge.
        Box hb = Box.createHorizontalBox();
        Component horizontalGlue = Box.createHorizontalGlue();
        headerPanel.add(hb, s[0]);
        hb.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        titleLabel = new JLabel(s[4]);

        hb.add(titleLabel);
        hb.add(horizontalGlue);

        iconButton = new JButton("");
        headerPanel.add(iconButton, s[3]);
        iconButton.addActionListener(notificationCtrl.createListener(this));
        messageArea = new JTextArea();
        messageArea.setWrapStyleWord(true);
        contentPanel.add(messageArea, s[12]);
        messageArea.setLineWrap(true);
        messageArea.setText(s[2]);
        messageArea.setOpaque(false);
        // Validates the inner panel here because it is not part of this panel's component tree.
        contentPanel.validate();

    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        // Any negative index is reported as -1, so setIndex(-7) followed by getIndex gives -1.
        if (index < 0) {
            return -1;
        }
        return index;
    }

    @Override
    public NotificationType getType() {
        return messageType;
    }

    @Override
    public void setMessage(String message) {
        // Caps the message area with the shared Editor.maxTextSize before the new text is set.
        messageArea.setMaximumSize(Editor.maxTextSize);
        messageArea.setText(message);

        refresh();
    }

    @Override
    public void setTitle(String title) {
        // Titles longer than 40 characters keep their first 40 and get the suffix s[9]; a
        // 45-character title becomes 40 characters plus that suffix, while a 40-character title is
        // left unchanged.
        if (title.length() > 40) {
            title = title.substring(0, 40) + s[9];
        }
        titleLabel.setText(title);
        refresh();
    }

    @Override
    public String getTitle() {
        return titleLabel.getText();
    }

    @Override
    public JPanel applyState(DisplayMode mode) {
        int[] flags = FlowState.get();
        switch (mode) {
            case HOVER:
                getIconButton().setText("");
                getIconButton().setIcon(null);
                // With flags present, HOVER leaves the icon button blank; with null flags it falls
                // through into LIST and loads the list icon.
                if (flags != null) {
                    break;
                }
            case LIST:
                getIconButton().setText("");
                getIconButton().setIcon(IconLoader.load(s[1], s[8], 16));
                break;
        }
        // The border and left alignment are reapplied on every call, and the returned
        // contentPanel, not this, is what the caller should show.
        contentPanel.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                BorderFactory.createEmptyBorder(1, 5, 0, 5)));
        contentPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        getPreferredSize();
        return contentPanel;
    }

    @Override
    public void refresh() {
        // Only asks the presenter to re-lay out; unlike setMessage's caller chain elsewhere, the
        // message area itself is not revalidated here.
        presenter.refreshLayout();
    }

    @Override
    public AbstractButton getIconButton() {
        return iconButton;
    }

    @Override
    public List<String> getItems() {
        return items;
    }

    @Override
    public void addItem(String s) {
        items.add(s);
    }

    @Override
    public void addItems(String[] ss) {
        for (String in : ss) {
            items.add(in);
        }
    }

    @Override
    public void removeItem(String s) {
        items.remove(s);
    }

    @Override
    public void removeItems(String[] ss) {
        for (String in : ss) {
            items.remove(in);
        }
    }

    @Override
    public void onAction() {
        presenter.handleAction(this);
    }

    @Override
    public void update(final String property, final String value) {
    }

    @Override
    public DataSource getExtra() {
        // This panel type carries no extra data source.
        return null;
    }

    // Splits length-prefixed chunks out of data and decodes each one into table
    private static int readStrings(String data, int chunk, int key, String[] table, int count) {
        int pos = -1;
        do {
            pos++;
            table[count++] = decode(data.substring(pos, pos + chunk), key);
            pos += chunk;
            if (pos < data.length()) {
                chunk = data.charAt(pos);
            }
        } while (pos < data.length());
        return count;
    }

    /**
     * XORs each character with the key combined with a mask chosen by position modulo 7, so the
     * masks cycle every seven characters; position 9, for example, takes the case 2 mask. The
     * results are interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 111;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 107;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

}
