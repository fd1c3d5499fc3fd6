package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTreeTable;

public class TreeTableDialog extends JDialog {

    private final JPanel mainPanel = new JPanel();
    private TreeModel model;
    private JXTreeTable treeTable;
    private JScrollPane scrollPane;
    ArrayList<Runnable> pendingActions = new ArrayList<>();
    private JPanel optionPanel;
    private static final String[] labels = decodeLabels();

    /**
     * Decodes the obfuscated label strings.
     */
    private static String[] decodeLabels() {
        String[] decoded = new String[14];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        int mask = 1;
        boolean lastBlob = false;
        while (true) {
            pos++;
            if (blob.isEmpty()) return decoded;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 61;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 17;
                        break;
                    case 4:
                        key = 122;
                        break;
                    case 5:
                        key = 80;
                        break;
                    default:
                        key = 76;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (mask ^ key));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
                return decoded;
            blob = "";
            blobLength = "".length();
            chunkLength = '\u0006';
            pos = -1;
            mask = 127;
            lastBlob = true;
        }
    }

    public JXTreeTable getTreeTable() {
        return treeTable;
    }

    public static void main(String[] args) {
        try {
            TreeTableDialog dialog = new TreeTableDialog(null, new TreeModel(null), "");
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setVisible(true);
        } catch (Exception e) {
            AppLog.logger.debug(AppLog.stackTraceOf(e));
        }
    }
    
    /**
     * Create the dialog
     */
    public TreeTableDialog(Window owner, TreeModel model, String title) {
        super(owner, ModalityType.MODELESS);
        ComponentStyler.flags();
        setType(Type.POPUP);
        setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
        this.model = model;
        setTitle(title);
        setBounds(100, 100, 450, 900);
        getContentPane().setLayout(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(mainPanel, labels[0]);
        mainPanel.setLayout(new MigLayout("", labels[8], labels[11]));
        optionPanel = new JPanel();
        mainPanel.add(optionPanel, labels[1]);
        optionPanel.setLayout(new MigLayout("", labels[6], labels[9]));
        addCheckBox((expand) -> {
            String[] flags = ComponentStyler.flags();
            if (expand) {
                treeTable.expandAll();
                if (flags != null)
                    return;
            }
            treeTable.collapseAll();
        }, labels[5], labels[13], false);

        scrollPane = new JScrollPane();
        mainPanel.add(scrollPane, labels[2]);
        {
            treeTable = new DialogTreeTable(this, this.model);
            scrollPane.setViewportView(treeTable);
        }

        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, labels[10]);
            {
                JButton okButton = new JButton(labels[3]);
                okButton.setActionCommand(labels[4]);
                okButton.addActionListener((e) -> {
                    String[] flags = ComponentStyler.flags();
                    TreeTableDialog.this.setVisible(false);
                    Iterator<Runnable> iterator = pendingActions.iterator();
                    boolean checkNext = flags != null;
                    while (true) {
                        if (checkNext && !iterator.hasNext()) {
                            pendingActions.clear();
                            return;
                        }
                        iterator.next().run();
                        checkNext = true;
                    }
                });
                buttonPane.add(okButton);
                getRootPane().setDefaultButton(okButton);
            }
            {
                JButton cancelButton = new JButton(labels[7]);
                cancelButton.setActionCommand(labels[12]);
                cancelButton.addActionListener((e) -> {
                    TreeTableDialog.this.setVisible(false);
                    pendingActions.clear();
                });
                buttonPane.add(cancelButton);
            }
        }
        if (SessionState.current() != null)
            ComponentStyler.setFlags(new String[5]);
    }

    public JCheckBox addCheckBox(Consumer<Boolean> task, String uncheckedLabel, String checkedLabel, boolean defaultState) {
        JCheckBox checkBox = new JCheckBox(defaultState ? checkedLabel : uncheckedLabel, defaultState);
        checkBox.addActionListener((lEvt) -> {
            boolean selected = checkBox.isSelected();
            checkBox.setText(selected ? checkedLabel : uncheckedLabel);
            task.accept(selected);
        });
        optionPanel.add(checkBox);
        return checkBox;
    }

    public JToggleButton addToggleButton(Consumer<Boolean> task, String uncheckedLabel, String checkedLabel, boolean defaultState) {
        JToggleButton toggleButton = new JToggleButton(defaultState ? checkedLabel : uncheckedLabel, defaultState);
        toggleButton.addActionListener((lEvt) -> {
            boolean selected = toggleButton.isSelected();
            toggleButton.setText(selected ? checkedLabel : uncheckedLabel);
            task.accept(selected);

        });
        optionPanel.add(toggleButton);
        return toggleButton;
    }

    public void setConfirmAction(Runnable task) {
        pendingActions.clear();
        pendingActions.add(task);
    }
    public void addAction(Runnable task) {
        pendingActions.add(task);
    }
}
