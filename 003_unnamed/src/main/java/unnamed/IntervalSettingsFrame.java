package unnamed;

import annotations.NotNull;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class IntervalSettingsFrame extends JFrame {

    private final JPanel mainPanel = new JPanel();

    private final JPanel toolbarPanel = new JPanel();

    /** reference to the IntervalController to push changes to */
    final IntervalController controller;

    /** set by this.createToolBar() */
    JButton firstToolButton = null;

    /** labels of the tool bar buttons */
    private final Map<String, String> labels;

    /** tooltips of the tool bar buttons */
    private final Map<String, String> tooltips;

    /** set by this.createToolBar() */
    JButton secondToolButton = null;

    /** set by this.createToolBar(), selected initially */
    JButton fifthToolButton = null;

    /** set by this.createToolBar() */
    private JButton thirdToolButton = null;

    /** set by this.createToolBar() */
    JButton fourthToolButton = null;

    /** set by this.createToolBar() */
    private JButton sixthToolButton = null;

    /** Prefix of the label text */
    final String labelPrefix = IntervalSettingsFrame.STRINGS[24];

    final String labelSuffix = IntervalSettingsFrame.STRINGS[32];

    /** shows the chosen interval, updated by the selectors' listeners */
    private JLabel statusLabel;

    /** selects the unit of time */
    private ValueSelector unitSelector;

    /** interval value to set */
    private ValueSelector valueSelector;

    private static final String[] STRINGS;

    static {
        // decodes the encrypted string table, two blocks of length-prefixed chunks
        final String[] strings = new String[50];
        final int[] mask = {47, 63, 121, 22, 54, 53, 51};
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0014';
        int position = -1;
        int key = 126;
        boolean secondBlock = false;
        while (true) {
            position++;
            if (encoded.isEmpty()) break;
            final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunkLength = '\u0005';
            position = -1;
            key = 120;
            secondBlock = true;
        }
        STRINGS = strings;
    }

    /** Launch the application. */
    public static void main (final String[] args) {
        EventQueue.invokeLater(new AppLauncher4());
    } // main

    /** Creates the frame. */
    public IntervalSettingsFrame (@NotNull final IntervalController itc, final String title, final Map<String, String> labels, final Map<String, String> tooltips) {
        this.controller = itc;
        this.labels = labels;
        this.tooltips = tooltips;
        this.setAlwaysOnTop(true);
        this.setTitle(title);
        this.initListeners();
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.setBounds(100, 100, 450, 300);
        final var contentPane = this.mainPanel;
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.setContentPane(contentPane);
        contentPane.setLayout(new MigLayout("", IntervalSettingsFrame.STRINGS[23], IntervalSettingsFrame.STRINGS[40]));
        final JPanel panelAbove = new JPanel();
        contentPane.add(panelAbove, IntervalSettingsFrame.STRINGS[5]);
        panelAbove.setLayout(new MigLayout("", IntervalSettingsFrame.STRINGS[0], IntervalSettingsFrame.STRINGS[2]));
        final var toolBar = createToolBar();
        this.toolbarPanel.add(toolBar);

        contentPane.add(this.toolbarPanel, IntervalSettingsFrame.STRINGS[13]);

        final var keys = DurationUnit.values();
        final var units = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            units[i] = keys[i].name();
        } // fill array with the names of the enum constants
        this.valueSelector = new ValueSelector(IntervalSettingsFrame.STRINGS[45], 1, 60, 1);
        this.valueSelector.addActionListener(e -> {
            final int value = this.valueSelector.getValue();
            this.controller.setValue(value);
            final double displayValue = this.unitSelector.getValue()==0 ? (value / 1000.0) : value;
            final var label = IntervalSettingsFrame.STRINGS[21] + displayValue + " " + this.getUnitLabel() + IntervalSettingsFrame.STRINGS[46];
            this.statusLabel.setText(label);
        });
        contentPane.add(this.valueSelector, IntervalSettingsFrame.STRINGS[18]);
        this.unitSelector = new ValueSelector(IntervalSettingsFrame.STRINGS[49], units, DurationUnit.SECONDS.ordinal());
        this.controller.setUnit(DurationUnit.SECONDS);

        this.unitSelector.addActionListener(e -> {
            final DurationUnit unit = keys[this.unitSelector.getValue()];
            this.valueSelector.setValue(1);
            if (unit==DurationUnit.MILLISECONDS) {
                this.valueSelector.setMaximum(1000);
            }
            if ((unit==DurationUnit.SECONDS)||(unit==DurationUnit.MINUTES)) {
                this.valueSelector.setMaximum(60);
            }
            if (unit==DurationUnit.HOURS) {
                this.valueSelector.setMaximum(24);
            }
            if (unit==DurationUnit.DAY) {
                this.valueSelector.setMaximum(31);
            }
            this.controller.setUnit(unit);
            final double displayValue = this.unitSelector.getValue()==0 ? (this.valueSelector.getValue() / 1000.0) : this.valueSelector.getValue();
            final var label = this.labelPrefix + displayValue +" "+ this.getUnitLabel() + IntervalSettingsFrame.STRINGS[9];
            this.statusLabel.setText(label);
        });
        contentPane.add(this.unitSelector, IntervalSettingsFrame.STRINGS[25]);
        final var label = IntervalSettingsFrame.STRINGS[4];
        this.statusLabel = new JLabel(label);
        contentPane.add(this.statusLabel, IntervalSettingsFrame.STRINGS[1]);
        final var buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getContentPane().add(buttonPane, IntervalSettingsFrame.STRINGS[48]);
        final JButton okButton = new JButton(IntervalSettingsFrame.STRINGS[8]);
        okButton.setActionCommand(IntervalSettingsFrame.STRINGS[34]);
        okButton.addActionListener(e -> this.setVisible(false));
        buttonPane.add(okButton);
        this.getRootPane().setDefaultButton(okButton);
        final JButton cancelButton = new JButton(IntervalSettingsFrame.STRINGS[20]);
        cancelButton.setActionCommand(IntervalSettingsFrame.STRINGS[7]);
        cancelButton.addActionListener(e -> this.setVisible(false));
        buttonPane.add(cancelButton);
    } // this

    /** Registers the window listener. */
    protected void initListeners() {
        this.addWindowListener(new WindowCloseListener(this));
    } // initListeners

    /** Creates tool bar.
     *
     * @return the tool bar */
    @SuppressWarnings("null")
    private JToolBar createToolBar() {
        final var toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        {
            final var label = this.labels.get(IntervalSettingsFrame.STRINGS[37]);
            final var tooltip = this.tooltips.get(IntervalSettingsFrame.STRINGS[39]);
            final var messages = new Messages(IntervalSettingsFrame.STRINGS[11]);
            this.firstToolButton = ButtonFactory.createButton(null, label, label, label, label, tooltip, null,
                    new ToolbarAction1(this, ""), messages,
                    32);
            this.firstToolButton.setSelected(false);
            toolBar.add(this.firstToolButton);
        }{
            final var label = this.labels.get(IntervalSettingsFrame.STRINGS[16]);
            final var tooltip = this.tooltips.get(IntervalSettingsFrame.STRINGS[31]);
            final var messages = new Messages(IntervalSettingsFrame.STRINGS[12]);
            this.secondToolButton = ButtonFactory.createButton(null, label, label, label, label, tooltip, null,
                    new ToolbarAction2(this, ""), messages,
                    32);
            this.secondToolButton.setSelected(false);
            toolBar.add(this.secondToolButton);
        }{
            final var label = this.labels.get(IntervalSettingsFrame.STRINGS[36]);
            final var tooltip = this.tooltips.get(IntervalSettingsFrame.STRINGS[41]);
            final var messages = new Messages(IntervalSettingsFrame.STRINGS[14]);
            this.thirdToolButton = ButtonFactory.createButton(null, label, label, label, label, tooltip, null, new ToolbarAction3(this, ""),
                    messages, 32);
            this.thirdToolButton.setSelected(false);
            toolBar.add(this.thirdToolButton);
        }{
            final var label = this.labels.get(IntervalSettingsFrame.STRINGS[26]);
            final var tooltip = this.tooltips.get(IntervalSettingsFrame.STRINGS[17]);
            final var messages = new Messages(IntervalSettingsFrame.STRINGS[47]);
            this.fourthToolButton = ButtonFactory.createButton(null, label, label, label, label, tooltip, null,
                    new ToolbarAction4(this, ""), messages,
                    32);
            this.fourthToolButton.setSelected(false);
            toolBar.add(this.fourthToolButton);
        }{
            final var label = this.labels.get(IntervalSettingsFrame.STRINGS[35]);
            final var tooltip = this.tooltips.get(IntervalSettingsFrame.STRINGS[38]);
            final var messages = new Messages(IntervalSettingsFrame.STRINGS[3]);
            this.fifthToolButton = ButtonFactory.createButton(null, label, label, label, label, tooltip, null,
                    new ToolbarAction5(this, ""), messages,
                    32);
            this.fifthToolButton.setSelected(true);
            toolBar.add(this.fifthToolButton);
        }{
            final var label = this.labels.get(IntervalSettingsFrame.STRINGS[30]);
            final var tooltip = this.tooltips.get(IntervalSettingsFrame.STRINGS[6]);
            final var messages = new Messages(IntervalSettingsFrame.STRINGS[43]);
            this.sixthToolButton = ButtonFactory.createButton(null, label, label, label, label, tooltip, null,
                    new ToolbarAction6(this, ""), messages,
                    32);
            this.sixthToolButton.setSelected(false);
            toolBar.add(this.sixthToolButton);
        }
        return toolBar;
    } // createToolBar


    /**
     * @return the label of the selected unit of time, in singular form when the value is 1,
     * otherwise in plural form; empty for an unknown unit.
     */
    public String getUnitLabel() {
        String label = "";
        if (this.unitSelector.getValue()==0) {
            label = (this.valueSelector.getValue()==1) ? IntervalSettingsFrame.STRINGS[10] : IntervalSettingsFrame.STRINGS[42];
        }
        if (this.unitSelector.getValue()==1) {
            label = (this.valueSelector.getValue()==1) ? IntervalSettingsFrame.STRINGS[44] : IntervalSettingsFrame.STRINGS[29];
        }
        if (this.unitSelector.getValue()==2) {
            label = (this.valueSelector.getValue()==1) ? IntervalSettingsFrame.STRINGS[19] : IntervalSettingsFrame.STRINGS[33];
        }
        if (this.unitSelector.getValue()==3) {
            label = (this.valueSelector.getValue()==1) ? IntervalSettingsFrame.STRINGS[27] : IntervalSettingsFrame.STRINGS[28];
        }
        if (this.unitSelector.getValue()==4) {
            label = (this.valueSelector.getValue()==1) ? IntervalSettingsFrame.STRINGS[22] : IntervalSettingsFrame.STRINGS[15];
        }
        return label;
    } // getUnitLabel
} // IntervalSettingsFrame
