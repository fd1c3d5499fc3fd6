/*
 * Provides a Swing panel where the user enters a length or angle in a unit converter, picks one of
 * three modes with toggle buttons, and presses increment or decrement buttons to apply that value
 * to the selected node through the application's editor. The constructor builds nested MigLayout
 * panels, the mode toggles and the converter. applyChange reads the global view state, the
 * selected mode and the converter's measure to choose an axis and a signed amount. Unit-change
 * observers rebuild the converter and the summary label. Layout constraints, icons, tooltips and
 * mode identifiers all come from a static string table filled once at class load, before any
 * instance exists.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.HierarchyEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

import geometry.Vec3;

import net.miginfocom.swing.MigLayout;

/**
 * MeasurePanel is a measure input panel with a unit converter, 
 * increment/decrement buttons and mode selection.
 *
 * Registered ValueListeners are notified through a NotifyAdapter.
 */
@SuppressWarnings("serial")
public class MeasurePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the mode panel, both step buttons, the converter's input component and the value
     * panel; onUnitChanged removes the converter from here and rebuildConverter adds the new one
     * back.
     */
    private JPanel contentPanel;
    
    // refreshing flag is set while listeners are being notified,
    // so the notification is not entered again
    private boolean refreshing = false;

    // Mode identifiers
    public static final String DEFAULT_MODE;
    public static final String SECOND_MODE;
    public static final String THIRD_MODE;

    public static final int TRANSLATE_TYPE   = 1;
    public static final int ROTATE_TYPE      = 2;

    /**
     * One of the three mode identifiers; the toggle listeners set it, and updateSummary and
     * applyChange read it.
     */
    private String mode = DEFAULT_MODE;
    private int step = 1;
    /**
     * Supplies the editor that applyChange transforms with.
     */
    private Application model = null;

    private final EventListenerList listeners = new EventListenerList();

    /**
     * Replaced by each rebuildConverter call, so any reference kept from earlier goes stale after
     * a unit change.
     */
    public UnitConverter converter;

    private JButton incrementButton;
    private JButton decrementButton;
    /**
     * Left and right inset, in pixels, applied to both step buttons.
     */
    private int buttonMargin = 1;
    private double factor = 1;

    private JPanel modePanel;
    private JToggleButton defaultToggle;
    private JToggleButton secondToggle;
    private JToggleButton thirdToggle;
    /**
     * Makes the three mode toggles mutually exclusive; toggleButton is kept outside this group and
     * toggles on its own.
     */
    private final ButtonGroup modeGroup = new ButtonGroup();
    private JPanel valuePanel;

    private JLabel summaryLabel;

    /**
     * Fixed at construction; picks the length or angle converter in rebuildConverter and the
     * target unit in computeValue.
     */
    private final TransformMode kind;

    /**
     * Taken from AppContext when the panel is created, and replaceable through setHandler.
     */
    private Handler handler = AppContext.getHandler();

    private JToggleButton toggleButton;

    /**
     * Static, so one selection state is shared by every panel; each panel copies it into its own
     * toggleButton when built and again when shown.
     */
    public static boolean globalSelected;
    /**
     * A single action instance, created in the static block, is attached to the toggleButton of
     * every panel.
     */
    private static Action toggleAction;

    /**
     * Static array created with five slots in the static block; computeValue and updateSummary
     * take extra steps only when it is null.
     */
    private static Diagnostics[] sharedItems;

    /**
     * The decoded string table.
     */
    private static final String[] strings;

    static {
        // Room for 57 entries, filled in order through count, so every index used elsewhere must
        // stay below 57.
        String[] decoded = new String[57];
        setSharedItems(new Diagnostics[5]);
        int count = 0;

        // Two encoded blocks; each entry is XOR-masked and every entry
        // after the first is preceded by its length
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first entry of a block; the lengths of later entries are read from the
        // character just before each entry.
        int chunkLength = 13;
        int key = 12;
        int pos = -1;
        boolean secondBlock = false;

        // Each pass decodes one entry of chunkLength characters, stores it, then moves pos past
        // it. If the block has more, the next character gives the next length; at the end of the
        // first block the second block's parameters are loaded once, and the end of the second
        // block stops the loop.
        while (true) {
            pos++;
            if (encoded.isEmpty()) break;
            String chunk = encoded.substring(pos, pos + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;

            do {
                int mask;
                // The mask cycles through seven values by position within the entry, so for
                // example index 8 uses the case-1 mask, because 8 % 7 is 1.
                switch (index % 7) {
                    case 0: mask = 107; break;
                    case 1: mask = 114; break;
                    case 2: mask = 2; break;
                    case 3: mask = 33; break;
                    case 4: mask = 99; break;
                    case 5: mask = 36; break;
                    default: mask = 79; break;
                }
                // XOR with both the block key and the positional mask.
                chars[index] ^= key ^ mask;
                index++;
            } while (index < chars.length);

            // Interning makes equal table entries share one String instance.
            decoded[count++] = new String(chars).intern();

            // Moves pos past the decoded entry; if characters remain, the one at pos is the length
            // of the next entry.
            if ((pos += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(pos);
                continue;
            }

            if (secondBlock)
                break;

            // Switches to the second block with its own key and first length; pos goes back to -1
            // because the loop increments it before use.
            secondBlock = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 14;
            key = 26;
            pos = -1;
        }

        strings = decoded;
        // The final mode constants must be assigned exactly once, here, after the table is
        // complete.
        SECOND_MODE = strings[50];
        DEFAULT_MODE = strings[48];
        THIRD_MODE = strings[3];
        globalSelected = false;
        toggleAction = new NoopAction(null);
    }

    /**
     * Adds the specified listener to the listener list.
     */
    public void addListener(ValueListener l) {
        // EventListenerList adds nothing for a null listener, and adding the same listener twice
        // registers it twice.
        listeners.add(ValueListener.class, l);
    }

    /**
     * Removes the specified listener from the listener list.
     */
    public void removeListener(ValueListener l) {
        listeners.remove(ValueListener.class, l);
    }

    /**
     * Gets the value change listeners.
     *
     * @return the value change listeners
     */
    public ValueListener[]    getListeners() {
        return listeners.getListeners(ValueListener.class);
    }

    /**
     * Gets the handler.
     *
     * @return the handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Sets the handler.
     *
     * @param handler the new handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Converts the converter's measure to metres for translation or to radians for rotation and
     * returns it as a double, or null when the measure is null. For rotation, when the shared
     * items array is null, the radian measure is also passed through toUnit(METRE). Any other kind
     * keeps the converter's own unit.
     */
    public Double computeValue() {
        Diagnostics[]  xm = getSharedItems();
        Measure value = converter.getMeasure();

        switch(kind)  {
            case TRANSLATE:
                value = value.toUnit(Unit.METRE);
                break;

            case ROTATE:
                value = value.toAngleUnit(AngleUnit.RADIAN);

                if(xm == null) 
                    value = value.toUnit(Unit.METRE);

                break;

            default:
                break;
        }

        return (value == null)
            ? null
                : value.doubleValue();
    }



    public double getFactor()  {
        return factor;
    }


    /**
     * Creates a new measure panel for the given transform kind.
     * The title, length and initial value arguments are not used.
     *
     * @param model the application
     * @param kind the kind
     */
    public MeasurePanel(Application model, String title, int length,
            int initialValue, TransformMode kind) {
        setBorder(null);
        this.kind = kind;
        this.model = model;

        // The UI is built inside one try block, so if any step throws, the exception is logged at
        // debug level and the components from that step onward are never created.
        try {
            contentPanel = new JPanel();
            // The outer panel gets its layout first and then receives contentPanel, which holds
            // every other control.
            setLayout(new MigLayout(strings[29], strings[0], strings[4]));
            setPreferredSize(new Dimension(159, 86));
            contentPanel.setLayout(new MigLayout(strings[47], strings[19], strings[40]));
            add(contentPanel, strings[37]);

            decrementButton = new JButton("");
            decrementButton.setIcon(IconLoader.load(strings[51], strings[39], 16));
            decrementButton.setMargin(new Insets(0, buttonMargin, 0, buttonMargin));
            // A multiplier of -1 makes applyChange move by the negated value.
            decrementButton.addActionListener(event -> applyChange(-1));

            modePanel = new JPanel();
            contentPanel.add(modePanel, strings[22]);
            modePanel.setLayout(new MigLayout(strings[47], strings[6], strings[43]));

            String iconSet = strings[12];

            // Starts unselected, then takes the shared globalSelected state once its action is
            // attached.
            toggleButton = new JToggleButton("");
            toggleButton.setToolTipText(new Messages(strings[17]).toString());
            toggleButton.setSelected(false);
            toggleButton.setOpaque(true);
            toggleButton.setMargin(new Insets(0, 0, 0, 0));
            toggleButton.setContentAreaFilled(true);
            toggleButton.setBorderPainted(true);
            toggleButton.setIcon(IconLoader.load(iconSet, strings[15], 24));
            toggleButton.setSelectedIcon(IconLoader.load(iconSet, strings[36], 24));
            modePanel.add(toggleButton, strings[54]);
            toggleButton.addActionListener(toggleAction);
            toggleButton.setSelected(globalSelected);

            defaultToggle = new JToggleButton("");
            // Selected at start so that the UI agrees with mode = DEFAULT_MODE before any click.
            defaultToggle.setSelected(true);
            mode = DEFAULT_MODE;
            modeGroup.add(defaultToggle);
            defaultToggle.setIcon(IconLoader.load(iconSet, strings[30], 24));
            defaultToggle.setSelectedIcon(IconLoader.load(iconSet, strings[35], 24));
            defaultToggle.setToolTipText(strings[26]);
            defaultToggle.setMargin(new Insets(0, 0, 0, 0));
            defaultToggle.setBorderPainted(false);
            defaultToggle.setOpaque(true);
            defaultToggle.setContentAreaFilled(false);
            // Each mode toggle sets mode and refreshes the summary label, so the mode name shown
            // follows the selection.
            defaultToggle.addActionListener(event -> {
                mode = DEFAULT_MODE;
                updateSummary();
            });
            modePanel.add(defaultToggle, strings[24]);

            secondToggle = new JToggleButton("");
            modeGroup.add(secondToggle);
            secondToggle.setIcon(IconLoader.load(iconSet, strings[41], 24));
            secondToggle.setSelectedIcon(IconLoader.load(iconSet, strings[9], 24));
            secondToggle.setToolTipText(strings[52]);
            secondToggle.setMargin(new Insets(0, 0, 0, 0));
            secondToggle.setBorderPainted(false);
            secondToggle.setFocusPainted(true);
            secondToggle.setOpaque(true);
            secondToggle.setContentAreaFilled(false);
            secondToggle.addActionListener(event -> {
                mode = SECOND_MODE;
                updateSummary();
            });
            modePanel.add(secondToggle, strings[8]);

            thirdToggle = new JToggleButton("");
            modeGroup.add(thirdToggle);
            thirdToggle.setIcon(IconLoader.load(iconSet, strings[27], 24));
            thirdToggle.setSelectedIcon(IconLoader.load(iconSet, strings[7], 24));
            thirdToggle.setToolTipText(strings[23]);
            thirdToggle.setMargin(new Insets(0, 0, 0, 0));
            thirdToggle.setBorderPainted(false);
            thirdToggle.setFocusPainted(true);
            thirdToggle.setOpaque(true);
            thirdToggle.setContentAreaFilled(false);
            thirdToggle.addActionListener(event -> {
                mode = THIRD_MODE;
                updateSummary();
            });
            modePanel.add(thirdToggle, strings[55]);

            // Components are added in the order decrement button, converter, increment button,
            // then value panel, and MigLayout places them by add order together with their
            // constraints.
            contentPanel.add(decrementButton, strings[1]);
            AppContext2.getCurrentItem();
            // Creates the first converter with a value of 1.0; this must run before updateSummary,
            // which reads the converter.
            rebuildConverter(1.0F);

            incrementButton = new JButton("");
            incrementButton.addActionListener(event -> applyChange(1));
            incrementButton.setMargin(new Insets(0, buttonMargin, 0, buttonMargin));
            incrementButton.setIcon(IconLoader.load(strings[5], strings[45], 16));
            contentPanel.add(incrementButton, strings[20]);

            valuePanel = new JPanel();
            contentPanel.add(valuePanel, strings[38]);
            valuePanel.setLayout(new MigLayout(strings[47], strings[25], strings[31]));

            summaryLabel = new JLabel("");
            valuePanel.add(summaryLabel, strings[46]);

            // Both length and angle units are observed whatever the kind, so any unit change
            // rebuilds the converter.
            UnitEvents.addObserver((Observer) this::onUnitChanged, 
                    MeasureKind.LENGTH.getObservable());
            UnitEvents.addObserver((Observer) this::onUnitChanged, 
                    MeasureKind.ANGLE.getObservable());

            // Runs only after summaryLabel and the converter exist.
            updateSummary();

            // Resync the shared toggle state whenever the panel is shown
            addHierarchyListener(event -> {
                // Acts only on a showing change that leaves the panel visible, so the toggle picks
                // up any change to globalSelected made while the panel was hidden.
                if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
                    toggleButton.setSelected(globalSelected);
            });
        } catch(Exception ex) {
            Log.LOGGER.debug(Log.stackTrace(ex));
        }
    }

    // Shows the current measure value in all text fields of the converter
    public void refreshFields(Observable o, Object arg) {
        // Only direct JTextField children of the input component are updated; text fields nested
        // deeper are not reached.
        for(Component field : converter.getInputComponent().getComponents()) 
            if(field instanceof JTextField)
                ((JTextField)field).setText(converter.getMeasure().getValue().getText());
    }

    // Observer for unit changes in length and angle
    // Rebuild the converter panel with new measure units
    public void onUnitChanged(Observable o, Object arg) {
        // The current value is carried into the new converter as a float, so a value needing more
        // than about seven significant digits is rounded.
        contentPanel.remove(converter.getComponent());
        rebuildConverter(converter.getMeasure().getValue().floatValue());
        updateSummary();
    }

    /**
     * Creates the converter matching the panel's kind and adds it to the
     * content panel.
     */
    private void rebuildConverter(float value) {
        if(kind == TransformMode.TRANSLATE) {
            converter = ComponentUtil
                .createConverter(ActionType.LENGTH, Unit.getCurrent(), 
                        value, strings[33], null);

            UnitEvents.addObserver((Observer) this::refreshFields, 
                    MeasureKind.LENGTH.getObservable());
        }

        else if(kind == TransformMode.ROTATE) {
            converter = ComponentUtil
                .createConverter(ActionType.ANGLE, AngleUnit.getCurrent(), 
                        value, strings[10], null);

            UnitEvents.addObserver((Observer) this::refreshFields, 
                    MeasureKind.ANGLE.getObservable());
        }

        // Attach change listener, to notify value listeners
        ((SliderComponent)converter.getInputComponent()).addChangeListener(new ChangeRelay(this));
        contentPanel.add(converter.getInputComponent(), strings[14]);
    }

    public void updateSummary() {
        // The title follows the global ViewState transform mode, not this panel's kind.
        Diagnostics[]  xm = getSharedItems();
        ViewState vs = ViewState.getInstance();

        String title = switch(vs.transformMode) {
            case TRANSLATE -> strings[32];
            case ROTATE -> strings[18];
            default -> "";
        };

        Measure measure = converter.getMeasure();

        // The format string is built from three table parts and receives two arguments: the value
        // text and then the mode name.
        String format = strings[28] + Messages2.get(strings[34]) + strings[42];
        // Every occurrence of strings[11] is removed from the mode name before display.
        String modeName = this.mode.replace(strings[11], "");

        summaryLabel.setText(String.format(format, measure.getValue().getText(), modeName));
        setToolTipText(new Messages(title, measure.getUnit().name()).toString());

        // When the shared items array is null, the counters are reset to four zeros.
        if(xm == null)
            Diagnostics.setCounters(new int[4]);
    }

    /**
     * Finds the edit box of a spinner; returns null if the spinner does not
     * use a default editor.
     */
    public JFormattedTextField findTextField(JSpinner spinner) {
        JComponent editor = spinner.getEditor(); 

        // Only a DefaultEditor exposes its text field; for any other editor the class is reported
        // on standard error and null is returned.
        if(editor instanceof JSpinner.DefaultEditor) 
            return ((JSpinner.DefaultEditor)editor).getTextField();

        else
            System.err.println(strings[16] + spinner.getEditor().getClass() 
                    + strings[49]);

        return null;
    }

    /**
     * Applies the current value, multiplied by the given factor, along the
     * axis selected by the mode.
     *
     * @param arith the direction multiplier
     */
    public void applyChange(int arith) {
        // A chain of guards: a missing editor, accumulator, selected node, non-default transform,
        // mode axis or value makes the method return silently with nothing changed.
        Editor editor = model.getEditor();
        if(editor == null) return;

        Accumulator changeset  = Accumulator.getInstance();
        if(changeset == null) return;

        ViewState vs = ViewState.getInstance();
        ChangeEvent2 cn = AppContext2.getSelectedNode();

        // Ensure there is a current node available
        if(cn == null) 
            return;

        Log.LOGGER.debug(strings[56] + cn.getName());
        Log.LOGGER.debug(strings[44] + 
                (AppContext2.getCurrentItem() != null 
                 ? AppContext2.getCurrentItem().getLabel() 
                     : ""));

        TransformMode transform = vs.transformMode;

        // Nothing to do for default type
        if(transform == TransformMode.DEFAULT) return;

        Frame2 frame = editor.getFrame();
        Vec3 axis = null;

        // Maps the mode to an axis of the editor frame: the first match uses the negated first
        // axis, the others use the second and third axes unchanged.
        if(mode.equals(strings[13])) {
            axis = new Vec3(frame.getFirstAxis()); 
            axis.negate();
        }
        else if(mode.equals(strings[2]))
            axis = new Vec3(frame.getSecondAxis());
        else if(mode.equals(strings[21]))
            axis = new Vec3(frame.getThirdAxis());

        // A mode that matches none of the three entries leaves no axis, so nothing is applied.
        if(axis == null) 
            return;

        // Applicability is checked without a viewport.
        if(!cn.canApply(transform, (Viewport)null))
            return;

        Double value = computeValue();
        if(value == null) return;

        // The order is begin, transform, then commit. For example, a value of 0.05 m with arith -1
        // moves the node by -0.05 along the axis, and the accumulated changes are committed as one
        // step.
        editor.beginTransform(cn, transform, vs.getReference());

        editor.transform(cn, axis, value * arith, changeset);
        Editor.commit(cn, changeset.getChanges(), true);
    }

    private void notifyListeners() {
        // The refreshing flag stops a listener that triggers another notification from re-entering
        // this loop. One NotifyAdapter is created only if at least one listener exists, and it is
        // shared by all of them. If a listener throws, the remaining listeners are skipped and the
        // error is logged.
        try {
            if(!refreshing) {
                refreshing = true;

                NotifyAdapter relayEvt = null;
                for(ValueListener l0 : getListeners()) {
                    if(relayEvt == null)
                        relayEvt = new NotifyAdapter(this);

                    l0.valueChanged(relayEvt);
                }

                refreshing = false;
            }
        } catch(Exception ex) {
            Log.LOGGER.error(strings[53] + ex.getMessage());
        }

        // Reset after the catch as well, so an exception cannot leave notifications blocked.
        refreshing = false;
    }

    /**
     * Sets the shared items.
     *
     * @param r r
     */
    public static void setSharedItems(Diagnostics[] r) {
        // Static, so replacing the array affects every panel's computeValue and updateSummary.
        sharedItems = r;
    }

    /**
     * Gets the shared items.
     *
     * @return the shared items
     */
    public static Diagnostics[] getSharedItems() {
        return sharedItems;
    }

}
