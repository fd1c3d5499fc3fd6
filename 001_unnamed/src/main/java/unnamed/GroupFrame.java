package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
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

public class GroupFrame extends JFrame implements KeyHandler, MouseListener {

    private JPanel contentPanel;
    DefaultTableModel tableModel;
    JTable table;

    Project3 session = null;
    private Schedule member = null;
    Bond roster = null;
    ArrayList<Schedule> entries = new ArrayList<>();
    private HashMap<String, Schedule> membersByName = new HashMap<>();

    private JTextField nameField;
    private JComboBox memberCombo;

    public ArrayList<Schedule> getEntries() {
        return entries;
    }

    /**
     * Create the frame.
     */
    public GroupFrame(String name, Project3 session, Schedule member) {

        String keySelector = EventFrame.getCurrentName();

        this.session = session;
        this.member = member;
        this.roster = (Bond) member.getAncestor();

        setTitle(name);
        setAlwaysOnTop(true);
        setBounds(100, 100, 450, 300);
        setPreferredSize(new Dimension(700, 700));

        contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPanel);
        contentPanel.setLayout(new MigLayout("", labels[56] , labels[21]));

        JPanel inviteHolder = new JPanel();
        contentPanel.add(inviteHolder, labels[43]);
        inviteHolder.setLayout(new MigLayout("", labels[56] , labels[8]));

        addWindowFocusListener(new FocusHandler4(this));

        buildInviteSection(inviteHolder);

        JPanel contentsHolder = new JPanel();
        JScrollPane contentstabletopScrollPane = new JScrollPane();
        contentsHolder.setLayout(new MigLayout("", labels[56] , labels[8]));
        contentsHolder.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), labels[62], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        contentsHolder.add(contentstabletopScrollPane, labels[43]);
        contentPanel.add(contentsHolder, labels[67]);

        Object[] contentsTableHeaders =     {labels[39], labels[60], labels[64], labels[27], labels[5], labels[0], labels[35], labels[25]};
        tableModel = new EntryTableModel(this,null, contentsTableHeaders);

        if(member.getItems().size() > 0) {
            if (keySelector != null) {
                StateRecorder.record(new int[4]);
            }
            for (ChartItem fpanTask : member.getItems()) {
                Schedule subTask = (Schedule) fpanTask;
                entries.add(subTask);

                Object[] row= {subTask.getOwnerId(), subTask.getName(),
                        subTask.getResource().getName(), subTask.getSchedule().getName(),
                        subTask.getOffsetText(), subTask.describe(), subTask.getProperties().getValue(labels[2]), subTask.getResource().getProperties().getValue(labels[2])};

                tableModel.addRow(row);
            }
        }

        table = new EntryTable(this, tableModel);
        contentstabletopScrollPane.setViewportView(table);
        table.addMouseListener(new TableMouseListener2(this));

        {
            JPanel ButtonPane = new JPanel();
            contentPanel.add(ButtonPane, labels[31]);
            ButtonPane.setLayout(new MigLayout("", labels[26], labels[10]));
            {
                JButton okButton = new JButton(labels[42]);
                okButton.addActionListener(e -> {
                    String memberName = (String) memberCombo.getSelectedItem();
                    Schedule newParent = membersByName.get(memberName);
                    if (newParent!=null) {
                        member.setParent(newParent);
                        newParent.getChildren().add(member);
                    }
                    this.setVisible(false);
                });
                ButtonPane.add(okButton, labels[14]);
            }
            {
                JButton cancelButton = new JButton(labels[61]);
                cancelButton.addActionListener(e -> {
                    this.setVisible(false);
                });
                ButtonPane.add(cancelButton, labels[47]);
            }

            {
                String altKey = "";
                String keyText = "";
                int modifiers = 32;
                String button = labels[12];
                String description = labels[52];
                String selectedToolTipText=button;
                String disabledToolTipText=button;
                String unselectedToolTipText=button;
                String disabledIconImageIO=button;
                String selectedIconImageIO=null;
                Messages messages =new Messages(null, describeText());
                ActionHandler command = new ActionHandler(this, keyText);
                final JButton helpButton= ButtonFactory.create(null, selectedToolTipText, disabledToolTipText, unselectedToolTipText, disabledIconImageIO, description, selectedIconImageIO, command, messages,modifiers);
                helpButton.setSelected(false);
                ButtonPane.add(helpButton, labels[22]);
            }
        }
    }

    public String  describeText(){

        String url = labels[19];

        String text   = labels[30] + labels[1]  ;
        if(url!=null){
            text += labels[28] +  url + labels[13];}

        text += labels[53];
        text += labels[32];
        text += labels[51];
        text += labels[20];
        text += labels[40];
        text += labels[58];
        text += labels[41];
        text += labels[29];
        text += labels[16];
        text += labels[44];
        text += labels[37];
        text += labels[29];
        text += labels[18];
        text += labels[38];
        text += labels[45];
        text += labels[29];
        text += labels[49];
        text += labels[23];
        text += labels[29];
        text += labels[59];

        text += labels[3];
        text += labels[29];
        text += labels[4];
        text += labels[57];
        return text;
    }

    private void buildInviteSection(JPanel holder) {
        String flag = EventFrame.getCurrentName();
        String[] names = new String[roster.getTasks().size() - 1];
        int count = 0;
        // every roster member except this one becomes a choice
        for (Schedule element : roster.<Schedule>getTasks()) {
            Schedule candidate = element;
            if (candidate != member) {
                names[count] = candidate.getName();
                membersByName.put(candidate.getName(), candidate);
                count++;
            }
        }

        JPanel namePanel = new JPanel();
        namePanel.setLayout(new MigLayout("", labels[24], labels[48]));
        namePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), labels[15], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        holder.add(namePanel, labels[9]);
        namePanel.add(new JLabel(labels[46]), labels[65]);
        nameField = new JTextField();
        nameField.setText(member.getName());
        namePanel.add(nameField, labels[6]);
        nameField.setColumns(10);

        JPanel invitePanel = new JPanel();
        invitePanel.setLayout(new MigLayout("", labels[56], labels[8]));
        invitePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), labels[54], TitledBorder.CENTER, TitledBorder.TOP, null, null));
        holder.add(invitePanel, labels[66]);
        invitePanel.add(new JLabel(labels[50]), labels[55]);

        if (names != null && names.length > 0 && flag == null) {
            memberCombo = new JComboBox<>(names);
        } else {
            memberCombo = new JComboBox<>();
        }
        memberCombo.addActionListener(e -> {});
        invitePanel.add(memberCombo, labels[7]);

        JButton selectButton = new JButton(labels[33]);
        selectButton.addActionListener(e -> {});
        invitePanel.add(selectButton, labels[17]);

        JButton addButton = new JButton(labels[63]);
        addButton.addActionListener(e -> {
            String memberName = (String) memberCombo.getSelectedItem();
            Schedule chosen = membersByName.get(memberName);
            if (chosen == null) {
                return;
            }
            entries.add(chosen);

            Object[] row= {chosen.getOwnerId(), chosen.getName(),
                    chosen.getResource().getName(), chosen.getSchedule().getName(),
                    chosen.getOffsetText(), chosen.describe(), chosen.getProperties().getValue(labels[2]), chosen.getResource().getProperties().getValue(labels[2])};

            tableModel.addRow(row);
        });
        invitePanel.add(addButton, labels[36]);

        invitePanel.add(new JSeparator(), labels[68]);
        invitePanel.add(new JSeparator(), labels[34]);
    }

    @Override
    public void mouseClicked(MouseEvent event) {}

    @Override
    public void mouseEntered(MouseEvent event) {}

    @Override
    public void mouseExited(MouseEvent event) {}

    @Override
    public void mousePressed(MouseEvent event) {}

    @Override
    public void mouseReleased(MouseEvent event) {}

    @Override
    public boolean handleKey(KeyEvent event) {
        return false;
    }

    private static final String[] labels;

    // Decodes the label table from two length-prefixed blobs.
    static {
        String[] labelz = new String[69];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        int seed = 79;
        boolean secondBlob = false;
        while (true) {
            pos++;
            if (blob.isEmpty()) break;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    case 4:
                        mask = 62;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            labelz[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = '\r';
            pos = -1;
            seed = 84;
        }
        labels = labelz;
    }
}
