/*
 * Builds Swing buttons in two ways: an instance describes one button (label, tooltip, icon paths
 * and size, access state, button class and listeners), is adjusted through chaining setters and
 * turned into a button by build, while the static create methods make a button at once. Both
 * routes end in the list-based setUp, which sets the text, fills the normal, rollover, pressed and
 * disabled icon slots by position, and attaches the tooltip, command and listener. Icons are
 * loaded through IconLoader either from full paths or as names inside one directory.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

/**
 * Makes the buttons of tool bars and panels. A button shows its label, its icons (normal, rollover,
 * pressed, disabled, in that order) at the size asked for, and its tool tip; it runs its listener.
 * Icons are given either as four paths, or as a list of names in one icon directory.
 */
public final class ButtonFactory {

    private ButtonFactory() {
    }

    /** The state of the button this describes: shown, enabled, or neither. */
    public AccessState state = AccessState.ENABLED;
    private Messages label, toolTip, title;
    private String text;
    private List<String> icons;
    private int iconSize;
    private boolean iconOnly;
    private Class<? extends AbstractButton> kind;
    /**
     * Listeners that build attaches, in the order they were added; the list itself is final, so
     * setAction clears it rather than replacing it.
     */
    private final List<ActionListener> actions = new ArrayList<>();

    /**
     * Describes a button: its label and tool tip, its icon paths (normal, rollover, pressed, disabled), their size,
     * its state, whether it shows its icon alone, and its kind; {@link #build()} makes it.
     */
    public ButtonFactory(Messages label, Messages toolTip, List<String> icons, int iconSize, AccessState state,
            boolean iconOnly, Class<? extends AbstractButton> kind) {
        this.label = label;
        this.toolTip = toolTip;
        this.icons = icons;
        this.iconSize = iconSize;
        this.state = state;
        this.iconOnly = iconOnly;
        this.kind = kind;
    }

    /**
     * Describes a button with one icon, the file {@code icon} in {@code iconDir} (or the path itself when the folder is
     * empty), its title, and its action.
     */
    public ButtonFactory(Messages label, Messages toolTip, String iconDir, String icon, Integer iconSize, AccessState state,
            Boolean iconOnly, Class<? extends AbstractButton> kind, Messages title, String text, ActionListener action) {
        // The directory and icon are joined with a slash unless the directory is null or empty, so
        // "icons" and "save.png" give "icons/save.png"; the one-element list fills only the normal
        // icon slot. iconSize and iconOnly are unboxed here, so null for either throws a
        // NullPointerException.
        this(label, toolTip, toList(iconDir == null || iconDir.isEmpty() ? icon : iconDir + "/" + icon), iconSize, state,
                iconOnly, kind);
        this.title = title;
        this.text = text;
        // A null action is skipped, so build never registers a null listener.
        if (action != null)
            actions.add(action);
    }

    public static List<String> createItems(String... names) {
        return toList(names);
    }

    public static javax.swing.Action createAction(Runnable task) {
        // Wraps the task as a Swing Action that ignores its event and only calls run.
        return new javax.swing.AbstractAction() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                task.run();
            }
        };
    }

    /**
     * Each setter returns this so that calls can be chained before build.
     */
    public ButtonFactory setIconSize(int iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    public ButtonFactory setText(String text) {
        this.text = text;
        return this;
    }

    public ButtonFactory setTooltip(Messages toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public ButtonFactory setTooltip(String toolTip) {
        return setTooltip(new Messages(toolTip));
    }

    public ButtonFactory setTitle(Messages title) {
        this.title = title;
        return this;
    }

    public ButtonFactory setAction(ActionListener action) {
        // Drops every listener added before, including the constructor's action, so the button
        // gets this one only.
        actions.clear();
        actions.add(action);
        return this;
    }

    public ButtonFactory addAction(ActionListener action) {
        actions.add(action);
        return this;
    }

    /** @return the button described, hidden or disabled as its state says */
    public AbstractButton build() {
        AbstractButton button;
        try {
            // Needs a non-null kind; if its no-argument constructor is missing, inaccessible or
            // throws, a plain JButton is made instead.
            button = kind.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            button = new JButton();
        }
        List<Icon> images = new ArrayList<>();
        // A null or empty path keeps a null entry instead of being skipped, so every later icon
        // stays in its slot; icons itself must not be null.
        for (String path : icons)
            images.add(path == null || path.isEmpty() ? null : IconLoader.loadIcon(path, iconSize));
        // With iconOnly and at least one icon entry, even a null one, the label is withheld so the
        // button shows no label text.
        setUp(button, iconOnly && !images.isEmpty() ? null : label, images, null, null,
                toolTip == null ? null : toolTip.toString());
        // Set after setUp, so explicit text overrides the label's text.
        if (text != null)
            button.setText(text);
        for (ActionListener action : actions)
            button.addActionListener(action);
        // HIDDEN makes the button invisible and disabled, ENABLED visible and enabled, and any
        // other state visible but disabled.
        button.setVisible(state != AccessState.HIDDEN);
        button.setEnabled(state == AccessState.ENABLED);
        return button;
    }

    /** The icon names, in the order normal, rollover, pressed, disabled. */
    public static List<String> toList(String... names) {
        // The names are copied into a new ArrayList, so the result can grow or shrink without
        // touching the caller's array.
        return new ArrayList<>(Arrays.asList(names));
    }

    /**
     * Returns the same mutable copy as toList, as do the next four helpers; none of them loads an
     * icon.
     */
    public static List<String> listOf(String... names) { return toList(names); }

    public static List<String> iconList(String[] names) { return toList(names); }

    public static List<String> icons(String... names) { return toList(names); }

    public static List<String> loadIcon(String... names) { return toList(names); }

    public static List<String> createIcon(String[] names) { return toList(names); }

    /**
     * Two entries, so a button built from this list gets a normal icon and, by position, a
     * rollover icon.
     */
    public static List<String> create(String normal, String selected) { return toList(normal, selected); }

    public static ActionListener toAction(Runnable task) {
        return event -> task.run();
    }

    private static <B extends AbstractButton> B setUp(B button, Messages label, List<Icon> icons, String command,
            ActionListener listener, String toolTip) {
        // Text is set only when the label and its key are non-null; otherwise the button keeps any
        // text it already had.
        if (label != null && label.getKey() != null) {
            button.setText(label.toString());
        }
        // Icons map to slots by position: index 0 normal, 1 rollover, 2 pressed, 3 disabled; a
        // shorter list leaves the remaining slots untouched and entries past the fourth are
        // ignored.
        Icon[] slots = icons.toArray(new Icon[0]);
        if (slots.length > 0) button.setIcon(slots[0]);
        if (slots.length > 1) button.setRolloverIcon(slots[1]);
        if (slots.length > 2) button.setPressedIcon(slots[2]);
        if (slots.length > 3) button.setDisabledIcon(slots[3]);
        // Called even with null, which removes any tooltip.
        button.setToolTipText(toolTip);
        if (command != null) {
            button.setActionCommand(command);
        }
        if (listener != null) {
            button.addActionListener(listener);
        }
        return button;
    }

    private static <B extends AbstractButton> B setUp(B button, Messages label, String icon, String rolloverIcon,
            String pressedIcon, String disabledIcon, String toolTip, String command, ActionListener listener,
            Messages toolTipText, int size) {
        List<Icon> icons = new ArrayList<>();
        // The four paths are loaded in slot order; null or empty ones become null so that the slot
        // positions hold.
        for (String path : new String[] {icon, rolloverIcon, pressedIcon, disabledIcon}) {
            icons.add(path == null || path.isEmpty() ? null : IconLoader.loadIcon(path, size));
        }
        // A non-null toolTipText takes precedence over the plain toolTip string.
        return setUp(button, label, icons, command, listener, toolTipText != null ? toolTipText.toString() : toolTip);
    }

    private static <B extends AbstractButton> B setUp(B button, Messages label, List<String> iconNames, String iconDir,
            String command, ActionListener listener, Messages toolTip, int size) {
        List<Icon> icons = new ArrayList<>();
        for (String name : iconNames) {
            // Each name is resolved inside iconDir by IconLoader.load, with no null or empty check
            // here, unlike the path-based overloads.
            icons.add(IconLoader.load(iconDir, name, size));
        }
        return setUp(button, label, icons, command, listener, toolTip == null ? null : toolTip.toString());
    }

    /** A text button with its tooltip and listener. */
    public static JButton create(Messages label, Messages toolTip, ActionListener listener) {
        return setUp(new JButton(), label, new ArrayList<Icon>(), null, listener, toolTip == null ? null : toolTip.toString());
    }

    public static JButton create(Messages label, String icon, String rolloverIcon, String pressedIcon, String disabledIcon,
            String toolTip, String command, ActionListener listener, Messages toolTipText, int size) {
        return setUp(new JButton(), label, icon, rolloverIcon, pressedIcon, disabledIcon, toolTip, command, listener, toolTipText, size);
    }

    public static JButton createButton(Messages label, String icon, String rolloverIcon, String pressedIcon, String disabledIcon,
            String toolTip, String command, ActionListener listener, Messages toolTipText, int size) {
        return create(label, icon, rolloverIcon, pressedIcon, disabledIcon, toolTip, command, listener, toolTipText, size);
    }

    public static JRadioButton createToggle(Messages label, String icon, String rolloverIcon, String pressedIcon, String disabledIcon,
            String toolTip, String command, ActionListener listener, Messages toolTipText, int size) {
        // Makes a JRadioButton, the same as createRadioButton with these arguments.
        return setUp(new JRadioButton(), label, icon, rolloverIcon, pressedIcon, disabledIcon, toolTip, command, listener, toolTipText, size);
    }

    public static JToggleButton createToggleButton(Messages label, String icon, String rolloverIcon, String pressedIcon,
            String disabledIcon, String toolTip, String command, ActionListener listener, Messages toolTipText, int size) {
        // Returns the JRadioButton from createToggle, typed as its superclass JToggleButton.
        return createToggle(label, icon, rolloverIcon, pressedIcon, disabledIcon, toolTip, command, listener, toolTipText, size);
    }

    public static JRadioButton createRadioButton(Messages label, String icon, String rolloverIcon, String pressedIcon,
            String disabledIcon, String toolTip, String command, ActionListener listener, Messages toolTipText, int size) {
        return setUp(new JRadioButton(), label, icon, rolloverIcon, pressedIcon, disabledIcon, toolTip, command, listener, toolTipText, size);
    }

    public static JButton create(Messages label, List<String> icons, String iconDir, String command, ActionListener listener,
            Messages toolTip, int size) {
        return setUp(new JButton(), label, icons, iconDir, command, listener, toolTip, size);
    }

    public static JButton createButton(Messages label, List<String> icons, String iconDir, String command,
            ActionListener listener, Messages toolTip, int size) {
        return create(label, icons, iconDir, command, listener, toolTip, size);
    }

    public static JButton button(Messages label, List<String> icons, String iconDir, String command, ActionListener listener,
            Messages toolTip, int size) {
        return create(label, icons, iconDir, command, listener, toolTip, size);
    }

    public static JToggleButton toggleButton(Messages label, List<String> icons, String iconDir, String command,
            ActionListener listener, Messages toolTip, int size) {
        return setUp(new JToggleButton(), label, icons, iconDir, command, listener, toolTip, size);
    }

    public static JRadioButton createToggleButton(Messages label, List<String> icons, String iconDir, String command,
            ActionListener listener, Messages toolTip, int size) {
        // Also yields a JRadioButton, through createRadioButton; among the list-based methods only
        // toggleButton makes a plain JToggleButton.
        return createRadioButton(label, icons, iconDir, command, listener, toolTip, size);
    }

    public static JRadioButton createRadioButton(Messages label, List<String> icons, String iconDir, String command,
            ActionListener listener, Messages toolTip, int size) {
        return setUp(new JRadioButton(), label, icons, iconDir, command, listener, toolTip, size);
    }

    public static JRadioButton createIconRadioButton(Messages label, List<String> icons, String iconDir, String command,
            ActionListener listener, Messages toolTip, int size) {
        return createRadioButton(label, icons, iconDir, command, listener, toolTip, size);
    }

    /** A toggle button with its icons (normal, then selected), starting selected or not. */
    public static JToggleButton create(Messages label, List<String> icons, String iconDir, Messages toolTip, int size,
            boolean selected) {
        // Built with no action command and no listener; the selection is set afterwards, and the
        // second icon name lands in the rollover slot.
        JToggleButton button = toggleButton(label, icons, iconDir, null, null, toolTip, size);
        button.setSelected(selected);
        return button;
    }
}
