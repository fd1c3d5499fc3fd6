/*
 * Modal dialog that lists the (Long, String) pairs supplied by a Balance in a sortable table,
 * preselects the row matching the source's current selection, and writes the chosen row back on
 * OK. The constructor builds nested MigLayout panels, fills the table, binds Escape and Cancel to
 * cancel and OK to confirm, and registers the dialog with AppContext3 as a refresh listener.
 * dispose removes that registration, and cancel, confirm and the window close button all end in
 * dispose. Afterwards, isConfirmed tells the caller which way the dialog was closed. A static
 * initializer fills the string table used for constraints, message keys and icon names.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javafx.util.Pair;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

/**
 * A general item selection dialog
 */
public class SelectionDialog extends JDialog implements RefreshListener, KeyHandler
{
    private static final long serialVersionUID = 1L;
    private final JPanel contentPanel = new JPanel();
    private JPanel tablePanel;
    private JLabel titleLabel;
    private JLabel statusLabel;
    /**
     * Supplies the items and current selection while the dialog is built, and receives the chosen
     * pair in confirm.
     */
    private Balance itemSource;
    private SelectionTable table;

    /**
     * Registered on the root pane for Escape while the window has focus, so Escape behaves like
     * the Cancel button.
     */
    ActionListener cancelKeyAction = (e -> {
	cancel();
    });

    private JButton okButton;
    private JButton cancelButton;
    private JPanel buttonPanel;
    
    /**
     * False until confirm runs and reset by cancel; closing through the window frame also leaves
     * it false, so after the modal dialog returns it is true only if OK was pressed.
     */
    private boolean confirmed;

    private static final String[] strings;

    // Decodes the embedded string table
    static
    {
        String[] decoded = new String[27];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = 17;
        int pos = -1;
        int key = 77;
        boolean lastBlob = false;
        // Same chunk scheme as the other string table: XOR with key ^ mask, mask cycling by j % 7,
        // and the next chunk length read from the char after each chunk, then a second blob with
        // its own key.
        while (true)
        {
            pos++;
            if (blob.isEmpty()) break;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 58;
                    break;
                case 4:
                    mask = 118;
                    break;
                case 5:
                    mask = 118;
                    break;
                default:
                    mask = 104;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < blobLength)
            {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
                break;
            // continue with the second blob
            lastBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = 6;
            pos = -1;
            key = 36;
        }
        strings = decoded;
    }

    public boolean isConfirmed()
    {
        return confirmed;
    }
 
   public SelectionDialog(@NotNull Balance itemSource, @Nullable Window parent)
    {
        // APPLICATION_MODAL blocks input to the application's other windows, and setVisible(true)
        // does not return to its caller until the dialog is disposed.
        super(parent, ModalityType.APPLICATION_MODAL);
        final String buildInfo = AppInfo.getBuildInfo();
        this.confirmed = false;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(Messages2.getString(strings[1]));
        // Any exception during construction is only logged with its message, so the constructor
        // still returns, possibly with a partly built dialog.
        try
        {
            this.itemSource = itemSource;
            KeyStroke escapeStroke = KeyStroke.getKeyStroke(
                    KeyEvent.VK_ESCAPE, 0);
            this.rootPane.registerKeyboardAction(cancelKeyAction,
                    escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
            setSize(666, 418);
            this.getContentPane().setLayout(new MigLayout(strings[20], strings[4], strings[14]));
            this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
            this.getContentPane().add(contentPanel, strings[12]);
            this.contentPanel.setLayout(new MigLayout(strings[10], strings[21], strings[2]));
             titleLabel = new JLabel(Messages2.getString(strings[16]));
            titleLabel.setFont(new Font(strings[25], Font.BOLD, 12));
            this.contentPanel.add(titleLabel, strings[6]);
            tablePanel = new JPanel();
            // contentPanel's layout manager repositions this panel, so these bounds only hold
            // until the first layout pass.
            tablePanel.setBounds(0, 115, 584, 326);
            this.contentPanel.add(tablePanel, strings[17]);
            tablePanel.setLayout(new MigLayout(strings[10], strings[14], strings[7]));
             JScrollPane tableScroller = new JScrollPane();
            tablePanel.add(tableScroller, strings[9]);
            this.table = new SelectionTable();
            tableScroller.setViewportView(table.getTable());
            statusLabel = new JLabel(strings[8]);
            this.contentPanel.add(statusLabel, strings[5]);
            table.getTable().getSelectionModel().addListSelectionListener(createSelectionListener());
             TableColumnModel columnModel = table.getTable().getColumnModel();
            // The two flag-like columns get a 30-pixel preferred width and the three text columns
            // 100; these are preferences the table may stretch.
            columnModel.getColumn(ColumnIds.activeColumn.getIndex()).setPreferredWidth(30);
            columnModel.getColumn(ColumnIds.inDataSysColumn.getIndex()).setPreferredWidth(30);
            columnModel.getColumn(ColumnIds.itemNameColumn.getIndex()).setPreferredWidth(100);
            columnModel.getColumn(ColumnIds.nameColumn.getIndex()).setPreferredWidth(100);
            columnModel.getColumn(ColumnIds.commentColumn.getIndex()).setPreferredWidth(100);
            table.getTable().setAutoCreateRowSorter(true);
            setLocationRelativeTo(parent);
            // Stays -1 when the list is empty or no item matches, and is then passed to selectRow
            // as is.
            int selectedIndex = -1;

            Pair<Long, String> currentSelection = itemSource.getCurrentSelection();
            List<Pair<Long, String>> itemList = itemSource.getItems();
            if (!CollectionUtils.isEmpty(itemList))
            {
                // with build info present the first item is taken before any bounds check
                for (int i = 0; (buildInfo != null && i == 0) || i < itemList.size(); i++)
                {
                    Pair<Long, String> item = itemList.get(i);
                    table.addItem(item);
                    if (currentSelection != null)
                        if (currentSelection != null
                                && item.getKey() == currentSelection.getKey()
                                && item.getValue() == currentSelection.getValue())
                            selectedIndex = i;
                }
            }

            table.selectRow(selectedIndex);

            {
                buttonPanel = new JPanel();
                this.contentPanel.add(buttonPanel, strings[0]);
                buttonPanel.setLayout(new MigLayout(strings[10], strings[24],
                        strings[14]));
                {
                    cancelButton = new JButton(Messages2.getString(strings[18]));
                    cancelButton.addActionListener(e -> {
                        cancel();
                    });
                    cancelButton.setIcon(IconLoader.loadIcon(strings[26],
                            strings[13], 16));
                    buttonPanel.add(cancelButton, strings[23]);
                }
                {
                    okButton = new JButton(Messages2.getString(strings[11]));
                    okButton.addActionListener(e -> {
                        confirm();
                    });
                    okButton.setIcon(IconLoader.loadIcon(strings[15],
                            strings[3], 16));
                    buttonPanel.add(okButton, strings[19]);
                }
            }
            // Lets refresh reload the table while the dialog is open; dispose undoes this
            // registration.
            AppContext3.getInstance().addListener(this);
        } catch (Exception e)
        {
            Log.logger.error(strings[22], e.getMessage());
        }
    }

    /**
     * Create a selection listener.  The method
     * {@link #onSelectionChanged()} is
     * fired when selections take place.
     * 
     * @return the {@link ListSelectionListener}
     */
    private ListSelectionListener createSelectionListener()
    {
	// Events fired while the selection is still adjusting, for example during a mouse drag, are
	// skipped, so onSelectionChanged runs once per finished change.
	return (e ->
	{
	    if (e.getValueIsAdjusting())
		return;
	    onSelectionChanged();
	});

    }

    /**
     * Process a table selection event.
     */
    protected void onSelectionChanged()
    {
        table.getTable().getSelectedRow();
    }

    public void cancel()
    {
        this.confirmed = false;
        dispose();
    }

    public void confirm()
    {
        // Hands the selected pair to the item source and notifies the application before marking
        // the dialog confirmed and disposing it, so both happen before the caller's modal
        // setVisible call returns.
        Pair<Long, String> selectedItem = table.getSelectedItem();
        itemSource.setSelection(selectedItem);
        Application.getInstance().notifyChanged();
        this.confirmed = true;
        dispose();
    }

    @Override
    public void refresh(RefreshEvent e)
    {
	// Reloads the table contents without inspecting the event.
	this.table.reload();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent e)
    {
 	// Reports every key event as handled without acting on it.
 	return true;
    }
    
    @Override
    public void dispose()
    {
	// Removing the listener before the superclass dispose pairs with the registration in the
	// constructor; cancel, confirm and DISPOSE_ON_CLOSE all arrive here.
	AppContext3.getInstance().removeListener(this);
	super.dispose();
    }

}
