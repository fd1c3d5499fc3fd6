/*
 * Builds a horizontal Swing toolbar that drives a SecondaryView controller and keeps it in step
 * with that controller. Radio buttons pick mode, port and port mode, action buttons trigger the
 * detect, read, write, erase and about actions, and a status label offers a copy popup. Clicking a
 * port or direction radio calls applyMode, which writes mode, port and port mode into the
 * controller, applies them and then calls refreshState. refreshState reads the controller's
 * controlled shape and sets each control's visibility, enablement, selection, tooltip and the
 * status text. Every label, icon name and message key is looked up by index in a static string
 * table that the class's static initializer fills.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import geometry.Vec3;

public class ItemRegistry {

    /**
     * Read inside the button listeners at click time, so each click uses the controller's current
     * port and port mode rather than values captured at build time.
     */
    SecondaryView controller;
    private JToolBar toolBar;
    private JRadioButton primaryRadio = null;
    private JRadioButton secondaryRadio = null;
    private JRadioButton tertiaryRadio = null;
    private JRadioButton quaternaryRadio = null;
    private JRadioButton offRadio = null;
    private JRadioButton onRadio = null;
    private JRadioButton autoRadio = null;
    private JRadioButton lockRadio = null;
    private JRadioButton holdRadio = null;
    private JRadioButton resetRadio = null;
    private JButton detectButton = null;
    private JButton readButton = null;
    private JButton writeButton = null;
    private JButton eraseButton = null;
    private JButton aboutButton = null;
    private JLabel statusLabel = null;
    private ProgressBar state = new ProgressBar();
    /**
     * Stays false until buildToolBar has assigned every control field; refreshState returns early
     * while it is false.
     */
    private boolean built = false;
    /**
     * Holds the system clipboard fetched on the most recent copy click; it is null until the first
     * copy.
     */
    private Clipboard clipboard = null;
    /**
     * Static, so one array is shared by every ItemRegistry instance; refreshState reads it on
     * every call.
     */
    private static Diagnostics[] snapshots;
    /**
     * Filled once by the static initializer with 83 entries and read only by fixed index, so
     * indices used here must stay below 83.
     */
    private static final String[] strings;

    public JToolBar getToolBar() {
        return toolBar;
    }

    public ItemRegistry(SecondaryView controller) {
        this.controller = controller;
        // The toolbar is built eagerly, so getToolBar returns it right after construction; the
        // controller must be non-null here because building calls isLocked and
        // getControlledComponent on it.
        this.toolBar = buildToolBar();
    }

    /**
     * buildToolBar
     *
     * Description: Assemble the toolbar
     *
     * @return JTOOLBAR
     */
    private JToolBar buildToolBar() {
        final JToolBar toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);

        //target size of buttons
        final int size = 26;

        // Prefix for every icon path below; some buttons append a further sub-path from the table.
        String iconBase = strings[53];

        {
            // semantic group
            final JToolBar childToolBar = new JToolBar();
            // The etched outline plus 1 pixel of left and right padding frames this group of
            // radios as one block.
            childToolBar.setBorder(BorderFactory.createCompoundBorder(
                    new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));

            //PORT BUTTON
            final Messages tooltip = new Messages(strings[6]);
            final JRadioButton portButton = ButtonFactory.createIconRadioButton(Messages.DEFAULT, ButtonFactory.iconNames(strings[52], strings[61], strings[79]), iconBase + strings[10], null, null, tooltip, size);
            // Switches to mode 1, port 1 and keeps whatever port mode the controller holds at
            // click time.
            portButton.addActionListener(event -> applyMode(1, 1, controller.getPortMode()));
            childToolBar.add(portButton);
            primaryRadio = portButton;

            //HI PORT BUTTON
            final Messages tooltip_2 = new Messages(strings[77]);
            final JRadioButton hiPortButton = ButtonFactory.createIconRadioButton(Messages.DEFAULT, ButtonFactory.iconNames(strings[71], strings[50], strings[21]), iconBase + strings[10], null, null, tooltip_2, size);
            // Same as the port button but asks for port 2; applyMode may still force port 1 for
            // some shape types, and refreshState can disable this radio, hence its own disabled
            // icon.
            hiPortButton.addActionListener(event -> applyMode(1, 2, controller.getPortMode()));
            hiPortButton.setDisabledIcon(IconLoader.load(iconBase + strings[10], strings[42], size));
            childToolBar.add(hiPortButton);
            secondaryRadio = hiPortButton;

            //OUTPUT BUTTON
            final Messages tooltip_3 = new Messages(strings[75]);
            final JRadioButton outputButton = ButtonFactory.createIconRadioButton(Messages.DEFAULT, ButtonFactory.iconNames(strings[16], strings[22], strings[8]), iconBase + strings[10], null, null, tooltip_3, size);
            // Mode 2 keeps the current port and sets port mode 2; refreshState later selects this
            // radio whenever port mode equals 2.
            outputButton.addActionListener(event -> applyMode(2, controller.getPort(), 2));
            childToolBar.add(outputButton);
            tertiaryRadio = outputButton;

            //INPUT BUTTON
            final Messages tooltip_4 = new Messages(strings[74]);
            final JRadioButton inputButton = ButtonFactory.createIconRadioButton(Messages.DEFAULT, ButtonFactory.iconNames(strings[13], strings[57], strings[32]), iconBase + strings[10], null, null, tooltip_4, size);
            // Mode 2 with port mode 1; refreshState selects this radio when port mode equals 1.
            inputButton.addActionListener(event -> applyMode(2, controller.getPort(), 1));
            childToolBar.add(inputButton);
            quaternaryRadio = inputButton;

            //OFF BUTTON
            final String offName = strings[72];
            final Messages tooltip_5 = new Messages(strings[14]);
            // Each action receives this registry so the action can act on it; the same name fills
            // all four name slots, so the button looks the same in every state.
            final JRadioButton offRadio = ButtonFactory.createRadioButton(Messages.DEFAULT, offName, offName, offName, offName, iconBase, null, new OffAction(this, ""), tooltip_5, size);
            childToolBar.add(offRadio);
            this.offRadio = offRadio;
            this.offRadio.setSelected(true);

            //ON BUTTON
            final String onName = strings[73];
            final String onAltName = strings[9];
            final Messages tooltip_6 = new Messages(strings[35]);
            final JRadioButton onRadio = ButtonFactory.createRadioButton(Messages.DEFAULT, onName, onAltName, onAltName, onAltName, iconBase, null, new OnAction(this, ""), tooltip_6, size);
            childToolBar.add(onRadio);
            this.onRadio = onRadio;
            this.onRadio.setSelected(true);

            //AUTO BUTTON
            final String autoName = strings[48];
            final Messages tooltip_7 = new Messages(strings[56]);
            final JRadioButton autoRadio = ButtonFactory.createRadioButton(Messages.DEFAULT, autoName, autoName, autoName, autoName, iconBase, null, new AutoAction(this, ""), tooltip_7, size);
            childToolBar.add(autoRadio);
            this.autoRadio = autoRadio;
            this.autoRadio.setSelected(true);

            //LOCK BUTTON
            final String lockName = strings[18];
            final Messages tooltip_8 = new Messages(strings[2]);
            final JRadioButton lockButton = ButtonFactory.createRadioButton(Messages.DEFAULT, lockName, strings[63], strings[23], strings[36], iconBase, null, new LockAction(this, ""), tooltip_8, size);
            childToolBar.add(lockButton);
            this.lockRadio = lockButton;
            // Initial selection copies the controller's lock state at build time only; nothing in
            // this class updates it afterwards.
            this.lockRadio.setSelected(controller.isLocked());

            //HOLD BUTTON
            final String holdName = strings[37];
            final Messages tooltip_9 = new Messages(strings[55]);
            final JRadioButton holdRadio = ButtonFactory.createRadioButton(Messages.DEFAULT, holdName, holdName, holdName, holdName, iconBase, null, new HoldAction(this, ""), tooltip_9, size);
            childToolBar.add(holdRadio);
            this.holdRadio = holdRadio;

            //RESET BUTTON
            final String resetName = strings[82];
            final Messages tooltip_10 = new Messages(strings[64]);
            final JRadioButton resetRadio = ButtonFactory.createRadioButton(Messages.DEFAULT, resetName, resetName, resetName, resetName, iconBase, null, new ResetAction(this, ""), tooltip_10, size);
            childToolBar.add(resetRadio);
            this.resetRadio = resetRadio;

            toolBar.add(childToolBar);
            toolBar.addSeparator();
        }
        {
            // .peripheral control group
            final JToolBar childToolBar = new JToolBar();
            childToolBar.setBorder(BorderFactory.createCompoundBorder(
                    new EtchedBorder(), new EmptyBorder(0, 1, 0, 1)));
            childToolBar.addSeparator();

            controller.getControlledComponent();

            // .detect button
            final String detectName = strings[62];
            final Messages tooltip_11 = new Messages(strings[25]);
            final JButton detectButton = ButtonFactory.createButton(Messages.DEFAULT, detectName, detectName, detectName, detectName, iconBase, null, new DetectAction(this, ""), tooltip_11, size);
            // Starting enablement follows the feature flag; refreshState later overrides detect,
            // read and erase based on the controlled shape's capability.
            detectButton.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
            childToolBar.add(detectButton);
            childToolBar.addSeparator();
            this.detectButton = detectButton;
            // A separate icon key supplies the greyed look used when the button is disabled.
            this.detectButton.setDisabledIcon(IconLoader.load(iconBase, strings[7], size));

            // .read button
            final String readName = strings[3];
            final Messages tooltip_12 = new Messages(strings[80]);
            final JButton readButton = ButtonFactory.createButton(Messages.DEFAULT, readName, readName, readName, readName, iconBase, null, new ReadAction(this, ""), tooltip_12, size);
            readButton.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
            childToolBar.add(readButton);
            childToolBar.addSeparator();
            this.readButton = readButton;
            this.readButton.setDisabledIcon(IconLoader.load(iconBase, strings[30], size));

            // .write button
            final Messages tooltip_13 = new Messages(strings[51]);
            // Unlike the other buttons, write passes four different names, so its appearance can
            // differ per button state.
            final JButton writeButton = ButtonFactory.createButton(Messages.DEFAULT, strings[67], strings[45], strings[68], strings[11], iconBase, null, new WriteAction(this, ""), tooltip_13, size);
            writeButton.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
            childToolBar.add(writeButton);
            childToolBar.addSeparator();
            this.writeButton = writeButton;
            this.writeButton.setDisabledIcon(IconLoader.load(iconBase, strings[54], size));

            // .erase button
            final Messages tooltip_14 = new Messages(strings[38]);
            final JButton eraseButton = ButtonFactory.createButton(Messages.DEFAULT, strings[29], strings[47], strings[40], strings[58], iconBase, null, new EraseAction(this, ""), tooltip_14, size);
            eraseButton.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
            childToolBar.add(eraseButton);
            childToolBar.addSeparator();
            this.eraseButton = eraseButton;
            this.eraseButton.setDisabledIcon(IconLoader.load(iconBase, strings[15], size));

            toolBar.add(childToolBar);
        }

        {
            final String aboutName = strings[4];
            final Messages tooltip_15 = new Messages(strings[46]);
            final JButton aboutButton = ButtonFactory.createButton(Messages.DEFAULT, aboutName, aboutName, aboutName, aboutName, iconBase, null, new AboutAction(this, ""), tooltip_15, size);
            // Horizontal glue takes the spare width, pushing the about button and status label to
            // the right end of the toolbar.
            toolBar.add(Box.createHorizontalGlue());
            toolBar.add(aboutButton);
            this.aboutButton = aboutButton;
        }

        {
            this.statusLabel = new JLabel(strings[17]);
            statusLabel.setFont(new Font(strings[41], Font.BOLD, 14));
            statusLabel.setBorder(new EmptyBorder(5, 20, 5, 10));
            // Passing true makes the copy menu strip the interface prefix from the label text
            // before copying.
            this.addCopyPopup(this.statusLabel, Messages.format(strings[12], new Object[0]), true);
            toolBar.add(statusLabel);
        }

        // Set only after every field above has been assigned, so an earlier refreshState call
        // cannot touch a null control.
        this.built = true;
        toolBar.invalidate();
        return toolBar;
    }

    /**
     * addCopyPopup
     *
     * Description: A copy popup menu for a particular label.
     *
     * @param label    JLabel
     * @param menuName String
     * @param filtered boolean
     */
    private void addCopyPopup(final JLabel label,
            final String menuName,
            final boolean filtered) {
        final JPopupMenu popupMenu = new JPopupMenu();
        // The popup opens from mouse events on the label itself, handled by PopupTrigger.
        ItemRegistry.attachPopup(label, popupMenu);

        final JMenuItem copyMenuItem = new JMenuItem(menuName);
        // The label text is read when the menu item is clicked, so the copy reflects whatever
        // refreshState last wrote.
        copyMenuItem.addActionListener((ActionEvent event) -> {
            String s = label.getText();
            if (filtered) {
                // keep only the text after the separator
                if (s.contains(strings[81])) {
                    // The index is moved one character past the start of the separator; for a
                    // one-character separator at index 3 in a 7-character text, substring(4) keeps
                    // the last 3 characters.
                    s = s.substring(s.indexOf(strings[81]) + 1);
                }

                // cut off the trailing part
                if (s.contains("")) {
                    s = s.substring(0, s.indexOf(""));
                }
            }

            // Surrounding whitespace is removed so the clipboard gets only the bare text.
            s = s.trim();
            final StringSelection data = new StringSelection(s);
            // The system clipboard is fetched on every click instead of once at build time.
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(data, null);
        });
        popupMenu.add(copyMenuItem);
    }

    /**
     * attachPopup
     *
     * Description: Attach a popup to a Component
     *
     * @param component Component
     * @param myPopup   JPopupMenu
     */
    private static void attachPopup(final Component component,
            final JPopupMenu myPopup) {
        // PopupTrigger is given the menu and decides which mouse events open it.
        component.addMouseListener(new PopupTrigger(myPopup));
    }

    public void refreshState() {
        // The shared snapshots are read before the built check; several branches below also run
        // when this array is null.
        Diagnostics[] activeSnapshots = getSnapshots();
        if (this.built == false) {
            return;
        }
        // Every control is first made visible; the controls-dependent group is hidden again
        // further down if needed.
        boolean mode = true;

        final AbstractShape controlledComponent
                = controller.getControlledComponent();

        primaryRadio.setVisible(mode);
        this.secondaryRadio.setVisible(mode);
        tertiaryRadio.setVisible(mode);
        quaternaryRadio.setVisible(mode);
        offRadio.setVisible(mode);
        this.onRadio.setVisible(mode);
        autoRadio.setVisible(mode);
        this.lockRadio.setVisible(mode);
        this.holdRadio.setVisible(mode);
        this.resetRadio.setVisible(mode);
        detectButton.setVisible(mode);
        this.readButton.setVisible(mode);
        eraseButton.setVisible(mode);
        this.writeButton.setVisible(mode);
        this.aboutButton.setVisible(mode);
        statusLabel.setVisible(mode);

        // With no controlled shape, all controls stay visible and keep their previous selection,
        // enablement and text.
        if (controlledComponent == null) {
            return;
        }

        Vec3 orientation = controlledComponent.getOrientation();
        // The comparison is exact, so only y equal to 1 or -1 counts as vertical; a y of 0.99
        // gives the non-vertical tooltips.
        boolean vertical = Math.abs(orientation.y) == Math.abs(1);

        if (vertical) {
            this.tertiaryRadio.setToolTipText(Messages.format(strings[65], new Object[0]));
            this.quaternaryRadio.setToolTipText(Messages.format(strings[33], new Object[0]));
        }
        if (!vertical || activeSnapshots == null) {
            this.tertiaryRadio.setToolTipText(Messages.format(strings[66], new Object[0]));
            this.quaternaryRadio.setToolTipText(Messages.format(strings[31], new Object[0]));
        }

        // Mode 1 is the port-selection mode set by the first two radios; mode 2 is set by the
        // output and input radios.
        boolean singleMode = controller.getMode() == 1;
        if (singleMode) {
            String typeName = controlledComponent.getType();
            // For any of these five shape types the second-port radio is disabled, matching
            // applyMode's forcing of port 1 for similar types.
            if (typeName.equals(strings[0])
                    || typeName.equals(strings[24])
                    || typeName.equals(strings[39])
                    || typeName.equals(strings[59])
                    || typeName.equals(strings[78])) {
                secondaryRadio.setEnabled(false);
                if (activeSnapshots == null) {
                    secondaryRadio.setEnabled(true);
                }
            } else {
                this.secondaryRadio.setEnabled(true);
            }
            // Port 1 selects the first radio and any other port selects the second; for example
            // port 2 selects the second radio and clears the first.
            primaryRadio.setSelected((controller.getPort() == 1));
            this.secondaryRadio.setSelected((controller.getPort() != 1));
            tertiaryRadio.setSelected(false);
            quaternaryRadio.setSelected(false);
        }
        if (!singleMode || activeSnapshots == null) {
            primaryRadio.setSelected(false);
            this.secondaryRadio.setSelected(false);
            // Port mode 2 selects output and 1 selects input; any other value, such as 3, leaves
            // both cleared.
            tertiaryRadio.setSelected((controller.getPortMode() == 2));
            quaternaryRadio.setSelected((controller.getPortMode() == 1));
        }

        // hasControls hides only the state radios and the read, erase, write and about buttons;
        // the four port radios, detect button and status label stay visible.
        mode = controlledComponent.hasControls();
        this.offRadio.setVisible(mode);
        this.onRadio.setVisible(mode);
        this.autoRadio.setVisible(mode);
        this.lockRadio.setVisible(mode);
        this.holdRadio.setVisible(mode);
        this.resetRadio.setVisible(mode);
        this.readButton.setVisible(mode);
        this.eraseButton.setVisible(mode);
        this.writeButton.setVisible(mode);
        this.aboutButton.setVisible(mode);

        String interfaceName = controlledComponent.getInterfaceName();
        // An interface name that starts with this prefix is shown as a fixed string instead of its
        // own value.
        if (controlledComponent.getInterfaceName().startsWith(strings[34])) {
            interfaceName = strings[60];
        }

        // The read button's minimum width is reset to 50 on each refresh and widened to 100 only
        // in the capable branch below.
        readButton.setMinimumSize(new Dimension(50, 40));
        // Capability code 2 decides whether detect, read and erase are usable and which status
        // styling is shown.
        boolean capable = controlledComponent.hasCapability((byte) 2);
        if (!capable) {

            this.detectButton.setEnabled(false);
            this.detectButton.setToolTipText(Messages.format(strings[1], new Object[0]));

            readButton.setEnabled(false);
            readButton.setToolTipText(Messages.format(strings[26], new Object[0]));
            this.eraseButton.setEnabled(false);

            // The label's own text is reused as its tooltip so long names stay readable on hover;
            // grey italic styling marks the shape as not capable.
            this.statusLabel.setText(
                    interfaceName + strings[20] + controlledComponent.getDisplayName() + Messages.format(strings[43], new Object[0]));
            statusLabel.setToolTipText(this.statusLabel.getText());
            this.statusLabel.setFont(new Font(strings[5], Font.ITALIC, 14));
            this.statusLabel.setForeground(Color.GRAY);
        }
        if (capable || activeSnapshots == null) {

            this.detectButton.setEnabled(true);
            this.detectButton.setToolTipText(Messages.format(strings[27], new Object[0]));
            readButton.setEnabled(true);
            readButton.setToolTipText(Messages.format(strings[49], new Object[0]));
            eraseButton.setEnabled(true);

            // The same separator that addCopyPopup searches for is placed here, so a copy yields
            // the display name without the interface prefix.
            this.statusLabel.setText(
                    interfaceName + strings[81] + controlledComponent.getDisplayName());
            statusLabel.setToolTipText(this.statusLabel.getText());
            this.statusLabel.setFont(new Font(strings[41], Font.BOLD, 14));
            statusLabel.setForeground(Color.BLACK);
            this.readButton.setMinimumSize(new Dimension(100, 40));
        }

        // The write button starts narrow and is widened only when it is enabled below.
        writeButton.setMinimumSize(new Dimension(50, 40));
        String type = controlledComponent.getType();
        // Writing needs capability 2, a writable shape, and one of two specific types; all three
        // must hold.
        if (controlledComponent.hasCapability((byte) 2)
                && controlledComponent.isWritable()) {
            if (type.equals(strings[28])
                    || type.equals(strings[69])) {
                writeButton.setEnabled(true);
                writeButton.setToolTipText(
                        Messages.format(strings[70], new Object[0]));
                writeButton.setMinimumSize(new Dimension(100, 40));
            }
        }
    }

    public void applyMode(final int mode, int port, int portMode) {
        AbstractShape controlledComponent = controller.getControlledComponent();

        if (controlledComponent != null) {
            // In mode 1, these five types always end up on port 1; for example, clicking the
            // second-port radio with such a type stores port 1, not 2.
            if (mode == 1) {
                String type = controlledComponent.getType();
                if (type.equals(strings[28])
                        || type.equals(strings[44])
                        || type.equals(strings[76])
                        || type.equals(strings[69])
                        || type.equals(strings[19])) {
                    port = 1;
                }
            }
        }

        // All three values are stored before applySettings runs, so the controller applies them
        // together; refreshState comes last so the toolbar shows the applied state.
        controller.setMode(mode);
        controller.setPort(port);
        controller.setPortMode(portMode);
        controller.applySettings();
        refreshState();
    }

    // decodes the string table
    static {
        // 83 slots cover the highest index used by the class, which is 82.
        String[] table = new String[83];
        int count = 0;
        String blob = "";
        int length = blob.length();
        int chunkLength = 15;
        // The shared snapshot array is set to a one-element array before the table is built.
        setSnapshots(new Diagnostics[1]);
        int pos = -1;
        int key = 127;
        boolean lastBlob = false;
        while (true) {
            pos++;
            if (blob.isEmpty()) break;
            // Each pass takes the next chunkLength characters starting at pos.
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The seven masks repeat in order, so character 7 of a chunk uses the same mask as
                // character 0.
                switch (index % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                // Each character is XORed with key XOR mask; because XOR undoes itself, applying
                // the same key and mask again returns the input.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            // The character right after a chunk holds the next chunk's length, which is why pos
            // skips over it at the top of the loop.
            if (pos < length) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // After the first blob runs out, decoding continues once on a second blob with key 83
            // and a first chunk length of 2; lastBlob ends the loop after that blob.
            blob = "";
            length = blob.length();
            chunkLength = 2;
            pos = -1;
            key = 83;
            lastBlob = true;
        }
        // The final field is assigned only after the loop, so instance code always sees the full
        // table.
        strings = table;
    }

    /**
     * Replaces the static array shared by all instances; the next refreshState call of any
     * instance reads the new value.
     */
    public static void setSnapshots(Diagnostics[] s) {
        ItemRegistry.snapshots = s;
    }

    public static Diagnostics[] getSnapshots() {
        return snapshots;
    }
}
