/*
 * Builds a horizontal Swing tool bar of icon radio buttons, push buttons and a status label, and
 * keeps it in step with a Controller. Button actions either go to listener objects built with this
 * panel or call applyOptions, which writes mode, display value and sort order into the controller
 * and then calls refresh. refresh reads the controller's current shape and re-derives visibility,
 * selection, enabled state, tooltips and the status text from it. Most text, icon names, message
 * keys and shape type names are read by position from the STRINGS table, filled once in the static
 * initializer, which also sets sharedItems before any instance exists. build must finish, setting
 * built, before refresh does anything.
 */
package unnamed;

import geometry.SignedValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class ToolBarPanel
{
    /**
     * Source of mode, display value, sort order, grid visibility and the current shape, and the
     * target of the settings written by applyOptions.
     */
    Controller controller;
    private JToolBar toolBar;

    /**
     * Kept so refresh can change visibility, selection, enabled state and tooltips after build;
     * each stays null until build assigns it.
     */
    private JRadioButton shapeModeButton      = null;
    private JRadioButton displayModeButton    = null;
    private JRadioButton ascendingSortButton  = null;
    private JRadioButton descendingSortButton = null;
    private JRadioButton layerToggle          = null;
    private JRadioButton modeToggle           = null;
    private JRadioButton selectToggle         = null;
    private JRadioButton gridToggle           = null;
    private JRadioButton pointsToggle         = null;
    private JRadioButton labelsToggle         = null;
    private JButton      zoomInButton         = null;
    private JButton      zoomOutButton        = null;
    private JButton      fitButton            = null;
    private JButton      recenterButton       = null;
    private JButton      copyButton           = null;
    private JLabel       statusLabel          = null;

    private Config       config               = new Config();

    /**
     * Set as the last step of build; refresh returns at once while it is false, so it never
     * touches the component fields before they are assigned.
     */
    private boolean      built                = false;

    /**
     * Replaced with the system clipboard each time the copy menu item runs.
     */
    private Clipboard    clipboard            = null;

    /**
     * Set to a one-element array by the static initializer; refresh reads it on every call, and
     * when it is null both branches of several state checks run, so the second branch's settings
     * win.
     */
    private static Diagnostics[] sharedItems;
    /**
     * Table of 83 entries read at fixed indexes everywhere in this class; filled in order by the
     * static initializer.
     */
    private static final String[] STRINGS;

    static
    {
        // Slots that decoding does not reach stay null.
        String[] decoded = new String[83];
        setSharedItems(new Diagnostics[1]);
        int count = 0;
        String data = "";
        int length = "".length();
        int chunkLength = 5;
        // Per-group value combined with the position key below; the second group uses a different
        // one.
        int groupKey = 89;
        boolean lastGroup = false;
        int index = -1;
        // each chunk is preceded by its length; the table is stored in two groups
        while (true)
        {
            // index starts at -1 so the first increment gives 0; after a chunk, index is moved
            // onto the length char, and this increment then steps past it to the next chunk's
            // first char.
            index++;
            // Decoding stops as soon as the current group's data is empty.
            if (data.isEmpty()) break;
            char[] chars = data.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do
            {
                int key;
                // The position key repeats with a period of 7, so position 9 uses the same key as
                // position 2.
                switch (pos % 7)
                {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 90;
                        break;
                    case 3:
                        key = 86;
                        break;
                    case 4:
                        key = 83;
                        break;
                    case 5:
                        key = 2;
                        break;
                    default:
                        key = 63;
                        break;
                }
                // Each char is XORed with groupKey XOR the position key; since XOR is its own
                // inverse, the same step both encodes and decodes.
                chars[pos] = (char) (chars[pos] ^ (groupKey ^ key));
                pos++;
            } while (pos < chars.length);
            // intern returns the pooled instance, so equal entries share one String object.
            decoded[count++] = new String(chars).intern();
            // If data remains after this chunk, the char right after it gives the next chunk's
            // length.
            if ((index += chunkLength) < length)
            {
                chunkLength = data.charAt(index);
                continue;
            }
            // After the second group decoding ends; otherwise the state is reset for the second
            // group with a new group key and a first chunk length of 10, the value of '\n'.
            if (lastGroup)
            {
                break;
            }
            data = "";
            length = "".length();
            chunkLength = '\n';
            index = -1;
            groupKey = 48;
            lastGroup = true;
        }
        STRINGS = decoded;
    }

    public JToolBar getToolBar()
    {
        return toolBar;
    }

    /*	constructor to build the toolbar*/
    public ToolBarPanel(Controller controller)
    {
        // controller must be set before build runs, because build reads grid visibility and the
        // current shape from it.
        this.controller = controller;
        toolBar         = build();
    }

    /**
     * to build this toolbar
     */
    private JToolBar build()
    {
        //build a toolbar 
        JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);
        // Not floatable, so the bar cannot be dragged out of its container.
        toolbar.setFloatable(false);

        String iconPath = STRINGS[77];
        // Passed to every button factory call and icon lookup, so all icons share one size.
        int codeImageIconSize = 26;

        /**
         * Display mode panel -- left side
         */
        JToolBar leftBar = new JToolBar();
        // Etched outline with one pixel of padding on the left and right.
        leftBar.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(),
                new EmptyBorder(0, 1, 0, 1)));

        Messages messages = Messages.DEFAULT;
        String modeIconPath = iconPath + STRINGS[0];

        /** radiobuttons for -- Display Mode -- */
        Messages tip = new Messages(STRINGS[26]);
        // The four mode buttons call applyOptions: mode 1 with display value 1 or 2 keeps the
        // current sort order, and mode 2 with sort order 2 or 1 keeps the current display value.
        JRadioButton radio =
            ButtonFactory.createIconRadioButton(
                messages,
                ButtonFactory.icons(STRINGS[30], STRINGS[44], STRINGS[49]),
                modeIconPath,
                null,
                null,
                tip,
                codeImageIconSize);
        radio.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    applyOptions(1, 1, controller.getSortOrder());
                }
            });
        leftBar.add(radio);
        shapeModeButton = radio;

        tip = new Messages(STRINGS[34]);
        radio = ButtonFactory.createIconRadioButton(messages,
                ButtonFactory.icons(STRINGS[59], STRINGS[79], STRINGS[60]), modeIconPath,
                null, null, tip, codeImageIconSize);
        radio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyOptions(1, 2, controller.getSortOrder());
            }
        });
        // Needed because refresh can disable this button for some shape types.
        radio.setDisabledIcon(IconLoader.getIcon(modeIconPath, STRINGS[9], codeImageIconSize));
        leftBar.add(radio);
        displayModeButton = radio;

        /** radiobuttons for -- Ascending Sort */
        tip = new Messages(STRINGS[42]);
        radio = ButtonFactory.createIconRadioButton(messages,
                ButtonFactory.icons(STRINGS[68], STRINGS[80], STRINGS[56]), modeIconPath,
                null, null, tip, codeImageIconSize);
        radio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Sort order 2 here matches refresh, which selects the ascending button when the
                // controller's sort order is 2.
                applyOptions(2, controller.getDisplayValue(), 2);
            }
        });
        leftBar.add(radio);
        ascendingSortButton = radio;

        /** radiobuttons for -- Descending Sort */
        tip = new Messages(STRINGS[28]);
        radio = ButtonFactory.createIconRadioButton(messages,
                ButtonFactory.icons(STRINGS[35], STRINGS[36], STRINGS[52]), modeIconPath,
                null, null, tip, codeImageIconSize);
        radio.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyOptions(2, controller.getDisplayValue(), 1);
            }
        });
        leftBar.add(radio);
        descendingSortButton = radio;

        /** radiobuttons for -- Filter , Toggle button**/
        String name = STRINGS[81];
        tip = new Messages(STRINGS[23]);
        // The same name is passed for all four text and icon arguments of the factory.
        radio = ButtonFactory.createRadioButton(messages, name, name, name, name,
                iconPath, null, new LayerListener(this, ""), tip, codeImageIconSize);
        leftBar.add(radio);
        layerToggle = radio;
        // Starts selected; refresh changes only the visibility of this and the next five toggles,
        // never their selection.
        layerToggle.setSelected(true);

        tip = new Messages(STRINGS[73]);
        radio = ButtonFactory.createRadioButton(messages, STRINGS[11], STRINGS[41], STRINGS[41], STRINGS[41],
                iconPath, null, new ModeListener(this, ""), tip, codeImageIconSize);
        leftBar.add(radio);
        modeToggle = radio;
        modeToggle.setSelected(true);

        name = STRINGS[13];
        tip = new Messages(STRINGS[75]);
        radio = ButtonFactory.createRadioButton(messages, name, name, name, name,
                iconPath, null, new SelectListener(this, ""), tip, codeImageIconSize);
        leftBar.add(radio);
        selectToggle = radio;
        selectToggle.setSelected(true);

        /** radiobuttons for -- Show Grid */
        tip = new Messages(STRINGS[10]);
        radio = ButtonFactory.createRadioButton(messages, STRINGS[2], STRINGS[1], STRINGS[67], STRINGS[37],
                iconPath, null, new GridListener(this, ""), tip, codeImageIconSize);
        leftBar.add(radio);
        gridToggle = radio;
        // Initial selection mirrors the controller's grid flag at build time.
        gridToggle.setSelected(controller.isGridVisible());

        /** radiobuttons for -- Show Points */
        name = STRINGS[54];
        tip = new Messages(STRINGS[3]);
        radio = ButtonFactory.createRadioButton(messages, name, name, name, name,
                iconPath, null, new PointsListener(this, ""), tip, codeImageIconSize);
        leftBar.add(radio);
        pointsToggle = radio;

        /** radiobuttons for -- Show Info */
        name = STRINGS[57];
        tip = new Messages(STRINGS[53]);
        radio = ButtonFactory.createRadioButton(messages, name, name, name, name,
                iconPath, null, new LabelsListener(this, ""), tip, codeImageIconSize);
        leftBar.add(radio);
        labelsToggle = radio;

        toolbar.add(leftBar);

        toolbar.addSeparator();

        /**
         * Display panel -- right side
         */
        JToolBar rightBar = new JToolBar();
        rightBar.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(),
                                                        new EmptyBorder(0, 1, 0, 1)));
        /** spacer -- */
        rightBar.addSeparator();

        controller.getCurrentShape();

        /** zoom in **/
        name = STRINGS[16];
        tip = new Messages(STRINGS[48]);
        JButton button = ButtonFactory.createButton(messages, name, name, name, name, iconPath, null,
                new ZoomInListener(this, ""), tip, codeImageIconSize);
        // The zoom, fit and recenter buttons start enabled only when the feature flag is on;
        // refresh later sets zoom in, zoom out and recenter by the shape's flag, and may enable
        // fit.
        button.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
        rightBar.add(button);
        rightBar.addSeparator();
        zoomInButton = button;
        // Grey icon shown while refresh keeps this button disabled.
        zoomInButton.setDisabledIcon(IconLoader.getIcon(iconPath, STRINGS[15],
                        codeImageIconSize));

        /** zoom out **/
        name = STRINGS[5];
        tip = new Messages(STRINGS[7]);
        button = ButtonFactory.createButton(messages, name, name, name, name, iconPath, null,
                new ZoomOutListener(this, ""), tip, codeImageIconSize);
        button.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
        rightBar.add(button);
        rightBar.addSeparator();
        zoomOutButton = button;
        zoomOutButton.setDisabledIcon(IconLoader.getIcon(iconPath,
                        STRINGS[18], codeImageIconSize));

        /** Auto Fit button **/
        tip = new Messages(STRINGS[31]);
        button = ButtonFactory.createButton(messages, STRINGS[14], STRINGS[19], STRINGS[45], STRINGS[8],
                iconPath, null, new ZoomFitListener(this, ""), tip, codeImageIconSize);
        button.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
        rightBar.add(button);
        rightBar.addSeparator();
        fitButton = button;
        fitButton.setDisabledIcon(IconLoader.getIcon(iconPath,
                STRINGS[74], codeImageIconSize));

        /** button - recenter **/
        tip = new Messages(STRINGS[69]);
        button = ButtonFactory.createButton(messages, STRINGS[70], STRINGS[64], STRINGS[21], STRINGS[4],
                iconPath, null, new RecenterListener(this, ""), tip, codeImageIconSize);
        button.setEnabled(Feature.PLATINE_DETECTION.isEnabled());
        rightBar.add(button);
        rightBar.addSeparator();
        recenterButton = button;
        recenterButton.setDisabledIcon(IconLoader.getIcon(iconPath,
                        STRINGS[50], codeImageIconSize));
        // The right bar is added before the copy button, so the copy button and status label come
        // after it.
        toolbar.add(rightBar);

        /** button - copy **/
        name = STRINGS[65];
        tip = new Messages(STRINGS[51]);
        button = ButtonFactory.createButton(messages, name, name, name, name, iconPath, null,
                new CopyListener(this, ""), tip, codeImageIconSize);

        // Glue takes the spare width, pushing the copy button and status label to the far right.
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(button);
        copyButton = button;

        /**Status label***/
        statusLabel = new JLabel(STRINGS[72]);
        statusLabel.setFont(new Font(STRINGS[47], Font.BOLD, 14));
        statusLabel.setBorder(new EmptyBorder(5, 20, 5, 10));
        // trimText is true, so the copy action shortens the label text before copying it.
        addCopyMenu(statusLabel, Messages.getString(STRINGS[63]), true);

        toolbar.add(statusLabel);

        // Set last, so refresh only ever works on a fully built bar.
        built = true;

        // Marks the bar for a new layout after all children are added.
        toolbar.invalidate();

        return toolbar;
    }

    /**
     * Attaches a one-item popup menu to label; the item copies the label's text at click time, so
     * later refresh updates are what get copied.
     */
    private void addCopyMenu(final JLabel label, String text, final boolean trimText)
    {
        /**
         * Right mouse click context menu item 'copy' --
         */
        JPopupMenu menu = new JPopupMenu();
        attachPopupMenu(label, menu);

        JMenuItem item = new JMenuItem(text);
        item.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Get the label text.
                String labelText = label.getText();
                if (trimText)
                {
                    // When the label contains STRINGS[20], everything up to and including the char
                    // at the first STRINGS[61] index is dropped; refresh builds the text as title
                    // + STRINGS[61] + description, so this removes the title part. If STRINGS[61]
                    // is not found, indexOf gives -1 and the +1 makes it substring(0), keeping the
                    // whole text.
                    if (labelText.contains(STRINGS[20]))
                    {
                        labelText = labelText.substring(labelText.indexOf(STRINGS[61]) + 1);
                    }
                    if (labelText.contains(""))
                    {
                        labelText = labelText.substring(0, labelText.indexOf(""));
                    }
                }

                // Remove white space chars
                String trimmed = labelText.trim();

                StringSelection selection = new StringSelection(trimmed);
                // Fetched on every copy rather than once at build time.
                clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // A null owner means no callback when other content later replaces this selection.
                clipboard.setContents(selection, null);
            }
        });
        menu.add(item);
    }

    private static void attachPopupMenu(Component component, JPopupMenu menu)
    {
        // The listener is built around menu, so the menu is tied to this one component.
        component.addMouseListener(new PopupTriggerListener(menu));
    }

    /**
     * 	Called by the controller whenever the state of the app changes -- to
     *              update the state of the GUI
     */
    public void refresh()
    {
        // Read before the built check, so the check below sees the same array throughout this
        // call.
        Diagnostics[] shared = getSharedItems();
        if (!built) return;

        boolean visible = true;
        AbstractShapeObject shape = controller.getCurrentShape();
        // Every control is made visible first, so with no current shape the bar is left fully
        // visible; hasOptions later hides some again.
        shapeModeButton.setVisible(visible);
        displayModeButton.setVisible(visible);
        ascendingSortButton.setVisible(visible);
        descendingSortButton.setVisible(visible);
        layerToggle.setVisible(visible);
        modeToggle.setVisible(visible);
        selectToggle.setVisible(visible);
        gridToggle.setVisible(visible);
        pointsToggle.setVisible(visible);
        labelsToggle.setVisible(visible);
        zoomInButton.setVisible(visible);
        zoomOutButton.setVisible(visible);
        recenterButton.setVisible(visible);
        fitButton.setVisible(visible);
        copyButton.setVisible(visible);
        statusLabel.setVisible(visible);

        // With no current shape refresh stops here, leaving tooltips, selections and enabled
        // states as they were.
        if (shape == null) return;

        // change the sort buttons' tips depending on the direction of the shape
        SignedValue direction = shape.getDirection();
        // Only a y component of exactly 1.0 or -1.0 picks the first tooltip pair; for example y =
        // 0.5 or -0.99 picks the second pair.
        boolean unitDirection = Math.abs(direction.y) == 1.0;
        if (unitDirection)
        {
            ascendingSortButton.setToolTipText(Messages.getString(STRINGS[43]));
            descendingSortButton.setToolTipText(Messages.getString(STRINGS[58]));
        }
        if (!unitDirection || shared == null)
        {
            ascendingSortButton.setToolTipText(Messages.getString(STRINGS[12]));
            descendingSortButton.setToolTipText(Messages.getString(STRINGS[55]));
        }

        // Mode 1 is the display mode set by the first two buttons; mode 2 is the sort mode set by
        // the next two.
        boolean displayMode = controller.getMode() == 1;
        if (displayMode)
        {
            String type = shape.getType();
            // For these five shape types the display-mode button is disabled unless sharedItems is
            // null.
            if ((type.equals(STRINGS[22]))
                || (type.equals(STRINGS[27]))
                || (type.equals(STRINGS[39]))
                || (type.equals(STRINGS[40]))
                || (type.equals(STRINGS[78])))
            {
                displayModeButton.setEnabled(false);
                if (shared == null)
                {
                    displayModeButton.setEnabled(true);
                }
            } else
            {
                displayModeButton.setEnabled(true);
            }
            // Exactly one of the two display buttons is selected: value 1 selects the shape
            // button, any other value selects the display button.
            shapeModeButton.setSelected(controller.getDisplayValue() == 1);
            displayModeButton.setSelected(controller.getDisplayValue() != 1);
            ascendingSortButton.setSelected(false);
            descendingSortButton.setSelected(false);
        }
        // sorting mode
        if (!displayMode || shared == null)
        {
            shapeModeButton.setSelected(false);
            displayModeButton.setSelected(false);
            ascendingSortButton.setSelected(controller.getSortOrder() == 2);
            descendingSortButton.setSelected(controller.getSortOrder() == 1);
        }

        boolean hasOptions = shape.hasOptions();
        // zoomInButton and statusLabel are not in this list, so they stay visible from the reset
        // above whatever hasOptions returns.
        layerToggle.setVisible(hasOptions);
        modeToggle.setVisible(hasOptions);
        selectToggle.setVisible(hasOptions);
        gridToggle.setVisible(hasOptions);
        pointsToggle.setVisible(hasOptions);
        labelsToggle.setVisible(hasOptions);
        zoomOutButton.setVisible(hasOptions);
        recenterButton.setVisible(hasOptions);
        fitButton.setVisible(hasOptions);
        copyButton.setVisible(hasOptions);

        String title = shape.getTitle();
        // A title starting with STRINGS[32] is replaced by STRINGS[76] in the status label.
        if (shape.getTitle().startsWith(STRINGS[32]))
        {
            title = STRINGS[76];
        }
        // Default minimum width of 50; the flagged branch below raises it to 100.
        zoomOutButton.setMinimumSize(new Dimension(50, 40));

        // Flag byte 2 decides: without it zoom in, zoom out and recenter are disabled and the
        // status label turns grey italic with a suffix; with it they are enabled and the label is
        // black bold.
        boolean flagged = shape.hasFlag((byte) 2);
        if (!flagged)
        {
            zoomInButton.setEnabled(false);
            zoomInButton.setToolTipText(Messages.getString(STRINGS[17]));
            zoomOutButton.setEnabled(false);
            zoomOutButton.setToolTipText(Messages.getString(STRINGS[71]));
            recenterButton.setEnabled(false);
            String description = shape.getDescription();
            String suffix = Messages.getString(STRINGS[6]);
            statusLabel.setText(title + STRINGS[61] + description + suffix);
            statusLabel.setToolTipText(statusLabel.getText());
            statusLabel.setFont(new Font(STRINGS[46], Font.ITALIC, 14));
            statusLabel.setForeground(Color.GRAY);
        }
        // When sharedItems is null this runs after the unflagged branch too, so its settings
        // replace that branch's.
        if (flagged || shared == null)
        {
            zoomInButton.setEnabled(true);
            zoomInButton.setToolTipText(Messages.getString(STRINGS[62]));
            zoomOutButton.setEnabled(true);
            zoomOutButton.setToolTipText(Messages.getString(STRINGS[33]));
            recenterButton.setEnabled(true);
            // change the label to a more informative text
            statusLabel.setText(title + STRINGS[61] + shape.getDescription());
            statusLabel.setToolTipText(statusLabel.getText());
            statusLabel.setFont(new Font(STRINGS[47], Font.BOLD, 14));
            statusLabel.setForeground(Color.BLACK);
            zoomOutButton.setMinimumSize(new Dimension(100, 40));
        }

        //Auto fit 
        fitButton.setMinimumSize(new Dimension(50, 40));
        String type = shape.getType();
        // Fit is offered only when the shape has flag 2, reports itself fittable, and has one of
        // two type names.
        if (shape.hasFlag((byte) 2) && shape.isFittable())
        {
            if ((type.equals(STRINGS[29]))
                || (type.equals(STRINGS[82])))
            {
                fitButton.setEnabled(true);
                fitButton.setToolTipText(Messages.getString(STRINGS[38]));
                fitButton.setMinimumSize(new Dimension(100, 40));
            }
        }
    }

    /**
     * Writes the three settings to the controller, asks it to update the view, then refreshes this
     * bar so the buttons match the new state.
     */
    public void applyOptions(int mode, int value, int sortOrder)
    {
        AbstractShapeObject shape = controller.getCurrentShape();
        // In mode 1 the display value is forced to 1 for five shape types; for example pressing
        // the display button (value 2) on such a shape stores 1, so refresh then selects the
        // shape-mode button.
        if (shape != null && mode == 1)
        {
            String kind = shape.getType();
            if (kind.equals(STRINGS[29]) ||
                kind.equals(STRINGS[66]) ||
                kind.equals(STRINGS[25]) ||
                kind.equals(STRINGS[82]) ||
                kind.equals(STRINGS[24]))
            {
                value = 1;
            }
        }

        // All three setters run before updateView, so the view is rebuilt from the complete new
        // settings.
        controller.setMode(mode);
        controller.setDisplayValue(value);
        controller.setSortOrder(sortOrder);
        controller.updateView();
        // Refreshing last makes selections and tooltips reflect the values the controller now
        // holds, including a forced display value.
        refresh();
    }

    /**
     * Static, so the array is shared by every instance; each refresh reads whatever value is set
     * at that moment.
     */
    public static void setSharedItems(Diagnostics[] items)
    {
        sharedItems = items;
    }

    public static Diagnostics[] getSharedItems()
    {
        return sharedItems;
    }
}
