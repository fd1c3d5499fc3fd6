/*
 * Builds an always-on-top Swing window for editing one Schedule's constraints. It has a name
 * field, a description field with an all-day checkbox and start/end picker dialogs, a constraint
 * table and a button row. The constructor takes the store and event bus from the MainFrame context
 * and lays out empty titled panels. build() must then be called to fill them in a fixed order. The
 * Add button writes each new Constraint into the schedule and a matching row into the table model,
 * so the two grow together. Every label, title and layout constraint is read by index from the
 * static strings table built at class load.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Implements MouseListener with empty callbacks; table clicks are handled by the
 * TableMouseListener2 attached in addTableListener.
 */
public class EventFrame extends JFrame implements KeyHandler, MouseListener {
    private JPanel mainPanel;
    private JTextField inputField;
    protected JTable table;
    /**
     * Set from context.getController() in the constructor; getDays delegates to it.
     */
    protected Project3 store;
    protected Application connection;
    protected DefaultTableModel tableModel;
    protected MainFrame context;
    /**
     * The schedule's ancestor cast to Bond, or null when no schedule is given; when set, its start
     * time seeds the picker dialogs.
     */
    protected Bond currentDay;
    protected Schedule schedule;
    /**
     * Created empty in the constructor and exposed through its getter; nothing in this class adds
     * entries.
     */
    protected HashMap<String, Schedule> schedulesByName;
    protected JComboBox categoryBox;
    protected JTextField nameField;
    protected DateTimePickerDialog startPicker;
    protected DateTimePickerDialog endPicker;
    protected JTextField descriptionField;
    protected JPanel buttonPanel;
    protected JPanel fieldsPanel;
    protected JPanel optionsPanel;
    protected JPanel tablePanel;
    protected JScrollPane tableScroll;
    protected JPanel centerPanel;
    private JScrollPane scrollPane;
    protected JCheckBox allDayBox;
    /**
     * Static, so it is shared by every frame; the constructor reads it once to decide which picker
     * dialogs to keep.
     */
    private static String currentName;
    /**
     * Labels, titles, layout constraints and message fragments, looked up by fixed index and
     * filled once by the static initializer.
     */
    private static final String[] strings;

    /**
     * Runs LaunchTask on the event dispatch thread so the UI is created on Swing's thread.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new LaunchTask());
    }

    public Project3 getStore() {
        return this.store;
    }

    public void setStore(Project3 store) {
        this.store = store;
    }

    public HashMap<String, Schedule> getSchedulesByName() {
        return this.schedulesByName;
    }

    public List<Bond> getDays() {
        return this.store.getDays();
    }

    /**
     * context must be non-null because getController is called on it; schedule may be null, which
     * leaves currentDay null.
     */
    public EventFrame(String title, MainFrame context, Schedule schedule) {
        super();
        String name = getCurrentName();
        this.store = null;
        this.connection = null;
        this.schedulesByName = new HashMap<>();
        this.buttonPanel = new JPanel();
        this.context = context;
        this.store = this.context.getController();
        // The event bus is read from the store, so the store must be assigned first.
        this.connection = this.store.getEventBus();
        this.schedule = schedule;
        if (this.schedule != null) {
            // The cast throws ClassCastException if the ancestor is not a Bond.
            this.currentDay = (Bond) this.schedule.getAncestor();
        }

        this.setTitle(title);
        this.setAlwaysOnTop(true);
        this.setBounds(100, 100, 450, 300);
        this.mainPanel = new JPanel();
        // The content panel sits inside a scroll pane so content larger than the 450x300 window
        // can be scrolled.
        this.scrollPane = new JScrollPane(this.mainPanel);
        this.setContentPane(this.scrollPane);
        this.mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.mainPanel.setLayout(new MigLayout("", strings[46], strings[31]));
        // With a current day, both pickers first start at that day's start, and break keeps them
        // only while currentName is null. Otherwise, or with no current day, they are replaced by
        // pickers with no initial time. For example, a Bond ancestor with currentName "x" creates
        // day-based pickers and then overwrites them.
        pickers:
        {
            if (this.currentDay != null) {
                this.startPicker = new DateTimePickerDialog(2, this.currentDay.getStart().getTime(), false);
                this.endPicker = new DateTimePickerDialog(2, this.currentDay.getStart().getTime(), false);
                if (name == null) {
                    break pickers;
                }
            }

            this.startPicker = new DateTimePickerDialog(2, false);
            this.endPicker = new DateTimePickerDialog(2, false);
        }

        // The centre panel stacks three etched, titled panels: fields, options and the table.
        this.centerPanel = new JPanel();
        this.mainPanel.add(this.centerPanel, strings[12]);
        this.centerPanel.setLayout(new MigLayout("", strings[46], strings[1]));
        this.fieldsPanel = new JPanel();
        this.fieldsPanel.setLayout(new MigLayout("", strings[46], strings[1]));
        this.fieldsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[52], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        this.centerPanel.add(this.fieldsPanel, strings[54]);
        this.optionsPanel = new JPanel();
        this.optionsPanel.setLayout(new MigLayout("", strings[46], strings[1]));
        this.optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[43], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        this.centerPanel.add(this.optionsPanel, strings[37]);
        this.tablePanel = new JPanel();
        this.tablePanel.setLayout(new MigLayout("", strings[46], strings[1]));
        this.tablePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[63], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        this.tableScroll = new JScrollPane();
        this.tablePanel.add(this.tableScroll, strings[54]);
        this.centerPanel.add(this.tablePanel, strings[28]);
        // The button panel is added here and added again in buildButtons; Swing removes a
        // component from its parent before re-adding it, so the later constraint takes effect.
        this.buttonPanel.setLayout(new MigLayout("", strings[9], strings[48]));
        this.mainPanel.add(this.buttonPanel, strings[4]);
        this.addWindowFocusListener(new WindowFocusHandler(this));
        // Lays out the still-empty panels and asks for a repaint within 50 ms.
        this.validate();
        this.repaint(50L);
    }

    /**
     * Must run after the constructor, which creates the panels and the table scroll pane that
     * these builders fill; content comes before buttons.
     */
    public void build() {
        this.buildContent();
        this.buildButtons();
    }

    /**
     * The Add button built in buildOptionsRow uses tableModel, which buildTable creates
     * afterwards; this works because the model is only read when the button is clicked.
     */
    protected void buildContent() {
        this.buildNameRow();
        this.buildOptionsRow();
        this.buildTable();
    }

    protected void buildNameRow() {
        JLabel nameLabel = new JLabel(strings[10]);
        this.fieldsPanel.add(nameLabel, strings[27]);
        this.nameField = new JTextField();
        // With no schedule, the name starts empty.
        this.nameField.setText(this.schedule != null ? this.schedule.getResourceName() : "");
        this.fieldsPanel.add(this.nameField, strings[72]);
        this.nameField.setColumns(10);
    }

    protected void buildOptionsRow() {
        JLabel descriptionLabel = new JLabel(strings[36]);
        this.optionsPanel.add(descriptionLabel, strings[51]);
        this.descriptionField = new JTextField();
        this.descriptionField.setText("");
        this.optionsPanel.add(this.descriptionField, strings[24]);
        this.descriptionField.setColumns(10);
        // Holds the start and end buttons and is passed to CheckBoxListener, which reacts when the
        // all-day checkbox is toggled.
        JPanel pickerPanel = new JPanel();
        pickerPanel.setLayout(new MigLayout("", strings[55], strings[25]));
        JLabel allDayLabel = new JLabel(strings[57]);
        this.optionsPanel.add(allDayLabel, strings[61]);
        // The all-day checkbox starts selected.
        this.allDayBox = new JCheckBox(strings[14], true);
        this.optionsPanel.add(this.allDayBox, strings[47]);
        this.allDayBox.addActionListener(new CheckBoxListener(this, pickerPanel));
        JButton startButton = new JButton(strings[16]);
        // These buttons only show the dialogs; the chosen dates are read through getDate when Add
        // is pressed.
        startButton.addActionListener((event) -> {
            this.startPicker.setVisible(true);
        });
        pickerPanel.add(startButton, strings[64]);
        JButton endButton = new JButton(strings[20]);
        endButton.addActionListener((event) -> {
            this.endPicker.setVisible(true);
        });
        pickerPanel.add(endButton, strings[70]);
        JButton addButton = new JButton(strings[29]);
        addButton.addActionListener((event) -> {
            String text = this.descriptionField.getText();
            boolean selected = this.allDayBox.isSelected();
            Date startDate = this.startPicker.getDate();
            Date endDate = this.endPicker.getDate();
            long duration = endDate.getTime() - startDate.getTime();
            // The id is the current constraint count plus one, as text: with 3 constraints the new
            // id is "4". The schedule's start in milliseconds is passed along with the all-day
            // flag and the two picked times.
            Constraint constraint = new Constraint("" + (this.schedule.getConstraints().size() + 1), text, this.schedule.getStart().getTimeInMillis(), selected, startDate.getTime(), endDate.getTime());
            // The constraint goes into the schedule's list before the table row, so the schedule
            // holds it even though OK and Cancel only hide the window.
            this.schedule.getConstraints().add(constraint);
            // Row values follow columnNames order: id, text, formatted date-time, start, end.
            Object[] row = new Object[]{constraint.getId(), constraint.getText(), FormHelper.formatDateTime(constraint.getDateTime()), DateFormatter.format(new Date(constraint.getStartMillis()), strings[26]), DateFormatter.format(new Date(constraint.getEndMillis()), strings[3])};
            this.tableModel.addRow(row);
        });
        this.optionsPanel.add(addButton, strings[41]);
        JSeparator firstSeparator = new JSeparator();
        this.optionsPanel.add(firstSeparator, strings[59]);
        JSeparator secondSeparator = new JSeparator();
        this.optionsPanel.add(secondSeparator, strings[49]);
    }

    protected void buildTable() {
        Object[] columns = this.columnNames();
        // The model starts with no data and only the column headers; rows are added one by one.
        this.tableModel = new EventTableModel(this, null, columns);
        // Rows are loaded before the table is created, so it opens showing the existing
        // constraints.
        this.loadRows();
        this.table = new EventTable(this, this.tableModel);
        this.tableScroll.setViewportView(this.table);
        this.addTableListener();
    }

    protected void addTableListener() {
        this.table.addMouseListener(new TableMouseListener2(this));
    }

    protected void loadRows() {
        // Nothing is loaded when there is no schedule or it has no constraints.
        if (this.schedule != null && this.schedule.getConstraints().size() > 0) {
            Iterator iterator = this.schedule.getConstraints().iterator();

            // Loops until the iterator is exhausted, adding one row per constraint in list order.
            while (true) {
                if (!iterator.hasNext()) {
                    return;
                }

                Constraint constraint = (Constraint) iterator.next();
                Object[] row = new Object[]{constraint.getId(), constraint.getText(), FormHelper.formatDateTime(constraint.getDateTime()), DateFormatter.format(new Date(constraint.getStartMillis()), strings[3]), DateFormatter.format(new Date(constraint.getEndMillis()), strings[3])};
                this.tableModel.addRow(row);
            }
        }

    }

    /**
     * Five columns; any change here must be matched in the row arrays built by loadRows and the
     * Add button.
     */
    protected Object[] columnNames() {
        return new Object[]{strings[45], strings[33], strings[56], strings[68], strings[23]};
    }

    protected void buildButtons() {
        // Re-adds the button panel with a different layout constraint than the constructor used.
        this.mainPanel.add(this.buttonPanel, strings[34]);
        this.addDialogButtons();
        this.addCustomButton();
    }

    protected void addDialogButtons() {
        JButton okButton = new JButton(strings[32]);
        // OK and Cancel both just hide the frame. Neither removes constraints already written by
        // Add.
        okButton.addActionListener((event) -> {
            this.setVisible(false);
        });
        this.buttonPanel.add(okButton, strings[71]);
        JButton cancelButton = new JButton(strings[6]);
        cancelButton.addActionListener((event) -> {
            this.setVisible(false);
        });
        this.buttonPanel.add(cancelButton, strings[15]);
    }

    /**
     * Creates a button from one icon name used for all four icon slots, a tooltip, an
     * ActionHandler bound to this frame, a Messages object carrying buildMessage's text, and style
     * 32. It starts unselected.
     */
    private void addCustomButton() {
        String handlerText = "";
        int style = 32;
        String iconName = strings[21];
        String tooltipText = strings[35];
        Messages messages = new Messages(null, this.buildMessage());
        JButton button = ButtonFactory.create(null,
                iconName, iconName,
                iconName,
                iconName,
                tooltipText, null,
                new ActionHandler(this, handlerText),
                messages,
                style);
        button.setSelected(false);
        this.buttonPanel.add(button, strings[42]);
    }

    /**
     * Joins fixed fragments of the strings table in a fixed order. The fragment at index 65 is
     * wrapped between indexes 7 and 40 only when it is non-null. Index 39 recurs as a separator
     * between groups.
     */
    public String buildMessage() {
        String inserted = strings[65];
        String message = strings[53] + strings[69];
        if (inserted != null) {
            message = message + strings[7] + inserted + strings[40];
        }

        message = message + strings[17];
        message = message + strings[60];
        message = message + strings[58];
        message = message + strings[13];
        message = message + strings[50];
        message = message + strings[38];
        message = message + strings[2];
        message = message + strings[39];
        message = message + strings[19];
        message = message + strings[44];
        message = message + strings[8];
        message = message + strings[39];
        message = message + strings[22];
        message = message + strings[0];
        message = message + strings[5];
        message = message + strings[39];
        message = message + strings[62];
        message = message + strings[11];
        message = message + strings[39];
        message = message + strings[30];
        message = message + strings[67];
        message = message + strings[39];
        message = message + strings[18];
        message = message + strings[66];
        return message;
    }

    /**
     * Returns true for every key; case 17 falls through to default, so it behaves the same as any
     * other key.
     */
    @Override
    public boolean onKey(KeyEvent event) {
        switch (event.getKeyCode()) {
            case 17:
            default:
                return true;
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    /**
     * Must be set before a frame is constructed to affect which picker dialogs that frame keeps.
     */
    public static void setCurrentName(String name) {
        currentName = name;
    }

    public static String getCurrentName() {
        return currentName;
    }

    static {
        // Has one slot per table entry; count is the next slot to fill.
        String[] decoded = new String[73];
        int count = 0;
        // Resets the shared name to null when the class loads.
        setCurrentName(null);
        String encoded = "";
        int encodedLength = "".length();
        // chunkLength is the length of the next chunk, read from the character just before it.
        // position walks the encoded text. key is mixed into every character. mode records which
        // segment is being read.
        char chunkLength = 'A';
        int position = -1;
        int key = 51;
        int mode = -1;

        // Decodes the string table: each chunk is preceded by its length and XOR-masked
        decode:
        while (true) {
            // Steps past the length character to the first character of the chunk.
            ++position;
            if (encoded.isEmpty()) break;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

            for (int index = 0; index < chars.length; ++index) {
                char mask;
                // The mask repeats every 7 characters, so a character's position in its chunk
                // picks its mask, which is XORed together with key.
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 62;
                }

                chars[index] = (char) (chars[index] ^ mask ^ key);
            }

            // Interned so equal entries share one String instance.
            String value = (new String(chars)).intern();

            // In mode 0 the loop ends once position passes the end of the text. In the first mode,
            // reaching the end loads the second segment's state instead: key 22, a first chunk
            // length of 25, position reset and mode 0.
            switch (mode) {
                case 0:
                    decoded[count++] = value;
                    position += chunkLength;
                    if (position >= encodedLength) {
                        break decode;
                    }

                    chunkLength = encoded.charAt(position);
                    break;
                default:
                    decoded[count++] = value;
                    position += chunkLength;
                    if (position < encodedLength) {
                        chunkLength = encoded.charAt(position);
                        break;
                    }

                    encoded = "";
                    encodedLength = "".length();
                    chunkLength = 25;
                    position = -1;
                    key = 22;
                    mode = 0;
            }
        }

        // Published only after decoding finishes, so the table is complete before any instance
        // reads it.
        strings = decoded;
    }
}
