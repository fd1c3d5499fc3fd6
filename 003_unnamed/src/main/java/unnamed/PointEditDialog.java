/*
 * Shows a modal dialog that lists a profile's points in an editable table, lets the user add and
 * delete rows, and on OK writes the rows back into the profile. The constructor builds the layout,
 * fills the table from the profile's entries and registers the dialog with a shared application
 * context, which dispose undoes. Cancel, confirm and the window's close button all end in dispose.
 * Selection changes drive updateButtons, and the add and delete actions keep the count label
 * current. confirm copies the edits into the profile, triggers an application refresh and sets the
 * flag that callers read once the modal dialog returns.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;

public class PointEditDialog extends JDialog implements RefreshListener, KeyHandler {
	private static final long serialVersionUID = 2627537664082565699L;
	private final JPanel mainPanel;
	private JPanel tablePanel;
	private JLabel titleLabel;
	private JButton addButton;
	private JButton deleteButton;
	private JLabel countLabel;
	private AudioSettings profile;
	private PointTable pointTable;
	/**
	 * Bound to the Escape key in the constructor, so pressing Escape anywhere in the focused
	 * window cancels the dialog just as the Cancel button does.
	 */
	ActionListener escapeAction = e -> cancel();
	private JButton okButton;
	private JButton cancelButton;
	private JPanel buttonBar;
	/**
	 * Becomes true only when confirm completes and is reset by cancel, so a caller checking
	 * isConfirmed after the dialog closes sees true only for OK.
	 */
	private boolean confirmed = false;
	/**
	 * Filled once by the static initializer; the layout constraints, resource keys and text
	 * prefixes below are looked up here by index.
	 */
	private static final String[] STRINGS;

	static {
		String[] strings = new String[35];
		// The second call appends after the first call's entries, starting at the count the first
		// call returned.
		int count = decode("", (char) 6, 66, strings, 0);
		decode("", (char) 7, 60, strings, count);
		STRINGS = strings;
	}

	// Each entry is preceded by its length; the length of the first entry is passed in
	private static int decode(String data, char length, int key, String[] target, int count) {
		// Each pass increments index before reading, so the first entry starts at offset 0 and
		// every later entry starts just after its length character.
		int index = -1;
		while (true) {
			index++;
			if (data.isEmpty()) return count;
			char[] chars = data.substring(index, index + length).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 91;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 69;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 13;
					break;
				default:
					mask = 102;
					break;
				}
				// Each character is XORed with the key combined with one of seven masks picked by
				// its position modulo 7, so the mask sequence restarts with every entry.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			// Interned so equal decoded strings share one instance.
			target[count++] = new String(chars).intern();
			index += length;
			// Stops once the read position passes the end of the data, returning the next free
			// slot in target.
			if (index >= data.length()) {
				return count;
			}
			length = data.charAt(index);
		}
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}

	public static void main(String[] args) {
		// Swing components must be created on the event dispatch thread, so the launcher is queued
		// there.
		EventQueue.invokeLater(new DialogLauncher());
	}

	public PointEditDialog(@NotNull AudioSettings profile, @Nullable Window owner) {
		// APPLICATION_MODAL blocks input to the application's other windows until this dialog
		// closes.
		super(owner, Dialog.ModalityType.APPLICATION_MODAL);
		// Read once here; it decides below whether the first entry is taken without a hasNext
		// check.
		String mode = PointColumns.getMode();
		mainPanel = new JPanel();
    	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Messages.getString(STRINGS[23]));
		// Any exception while building the dialog is only logged, and the constructor still
		// returns.
		try {
			this.profile = profile;
			KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			getRootPane().registerKeyboardAction(escapeAction, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
			setSize(666, 418);
			getContentPane().setLayout(new MigLayout(STRINGS[18], STRINGS[6], STRINGS[0]));
			mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(mainPanel, STRINGS[30]); 
			mainPanel.setLayout(new MigLayout(STRINGS[1], STRINGS[13], STRINGS[2])); 
			titleLabel = new JLabel(Messages.getString(STRINGS[21])); 
			titleLabel.setFont(new Font(STRINGS[31], Font.BOLD, 12)); 
			mainPanel.add(titleLabel, STRINGS[4]); 
			deleteButton = new JButton(Messages.getString(STRINGS[25])); 
			deleteButton.addActionListener(e -> {
					// The selected view row is mapped to a model index because the table is
					// sorted; the row is removed only when the profile reports deletion enabled
					// for that index, while the count label is refreshed either way.
					int row = pointTable.getTable().convertRowIndexToModel(pointTable.getTable().getSelectedRow());
					if (profile.getDeleteState(row) == AccessState.ENABLED) {
						pointTable.getTableModel().removeRow(row);
					}
					updateCountLabel();
			});
			deleteButton.setIcon(IconLoader.getIcon(STRINGS[26], STRINGS[5], 24));
			mainPanel.add(deleteButton, STRINGS[10]); 
			addButton = new JButton(" " + Messages.getString(STRINGS[19])); 
			addButton.setIcon(IconLoader.getIcon(STRINGS[11], STRINGS[33], 16));
			addButton.addActionListener(e -> {
					pointTable.addPoint(new ItemEntry());
					updateCountLabel();
					JXTable table = pointTable.getTable();
					// The new point sits in the last model row; converting it to a view index
					// keeps the selection right when rows are sorted, so model row 4 could show as
					// view row 0.
					int row = table.convertRowIndexToView(table.getModel().getRowCount() - 1);
					int column = table.convertColumnIndexToView(PointColumns.nameColumn.getIndex());
					pointTable.getTable().setRowSelectionInterval(row, row);
					selectCell(table, row, column);
			});
			mainPanel.add(addButton, STRINGS[20]);
			tablePanel = new JPanel();
			tablePanel.setBounds(0, 115, 584, 326);
			mainPanel.add(tablePanel, STRINGS[32]); 
			tablePanel.setLayout(new MigLayout(STRINGS[1], STRINGS[0], STRINGS[29])); 
			JScrollPane pane = new JScrollPane(); 
			tablePanel.add(pane, STRINGS[15]); 
			pointTable = new PointTable(profile);
			pane.setViewportView(pointTable.getTable());
			countLabel = new JLabel(STRINGS[24]); 
			mainPanel.add(countLabel, STRINGS[34]); 
			pointTable.getTable().getSelectionModel().addListSelectionListener(selectionListener());
			pointTable.hideColumn(PointColumns.idColumn.getIndex());
			pointTable.hideColumn(PointColumns.editModeColumn.getIndex());
			TableColumnModel columnModel = pointTable.getTable().getColumnModel();
			columnModel.getColumn(PointColumns.activeColumn.getIndex()).setPreferredWidth(30);
			columnModel.getColumn(PointColumns.publicColumn.getIndex()).setPreferredWidth(30);
			columnModel.getColumn(PointColumns.idColumn.getIndex()).setPreferredWidth(20);
			columnModel.getColumn(PointColumns.nameColumn.getIndex()).setPreferredWidth(100);
			columnModel.getColumn(PointColumns.XColumn.getIndex()).setPreferredWidth(50);
			columnModel.getColumn(PointColumns.YColumn.getIndex()).setPreferredWidth(50);
			columnModel.getColumn(PointColumns.ZColumn.getIndex()).setPreferredWidth(50);
			columnModel.getColumn(PointColumns.inDataSysColumn.getIndex()).setPreferredWidth(30);
			columnModel.getColumn(PointColumns.commentColumn.getIndex()).setPreferredWidth(100);
			pointTable.getTable().setAutoCreateRowSorter(true);
			// With a null owner this centers the dialog on the screen.
			setLocationRelativeTo(owner);
			Iterator<ItemEntry> points = profile.getEntries().iterator();
			// With a mode set, the first point is read without checking for one
			if (mode != null) {
				pointTable.addPoint(points.next());
			}
			while (points.hasNext()) {
				pointTable.addPoint(points.next());
			}
			pointTable.setConfig(profile.getTableConfig());
			// Delete starts disabled until a selection exists; updateButtons re-enables it for
			// editable points.
			deleteButton.setEnabled(false);
			buttonBar = new JPanel(); 
			mainPanel.add(buttonBar, STRINGS[3]);
			buttonBar.setLayout(new MigLayout(STRINGS[1], STRINGS[14], STRINGS[0])); 
			cancelButton = new JButton(Messages.getString(STRINGS[16])); 
			cancelButton.addActionListener(e -> cancel());
			cancelButton.setIcon(IconLoader.getIcon(STRINGS[11], STRINGS[17], 16)); 
			buttonBar.add(cancelButton, STRINGS[28]); 
			okButton = new JButton(Messages.getString(STRINGS[7])); 
			okButton.addActionListener(e -> confirm());
			okButton.setIcon(IconLoader.getIcon(STRINGS[11], STRINGS[22], 16)); 
			buttonBar.add(okButton, STRINGS[8]); 
	    	// Paired with the unregister call in dispose.
	    	AppContext3.getInstance().register(this);
		} catch (Exception e) {
			AppLog.logger.error(STRINGS[9], e.getMessage());
		}
	}

	private ListSelectionListener selectionListener() {
		return e -> {
				// Skipping adjusting events runs updateButtons once per finished selection change
				// instead of on every drag step.
				if (!e.getValueIsAdjusting()) {
					updateButtons();
				}
		};
	}

	/**
	 * Scrolls the cell into view, selects it and opens its editor; a text-field editor is filled
	 * with a prefix plus the current view row count, so with four rows the suffix is 4, and that
	 * text is selected so typing replaces it.
	 */
	private void selectCell(JXTable table, int row, int column) {
		Rectangle rect = table.getCellRect(row, column, true);
		table.scrollRectToVisible(new Rectangle(rect));
		table.changeSelection(row, column, false,  false);
		table.editCellAt(row, column);
		Component component = table.getEditorComponent();
		if (component instanceof JTextField) {
			component.requestFocusInWindow();
			JTextField field = (JTextField)component;
			field.setText(STRINGS[12] + table.getRowCount());
			field.selectAll();
		}
	}
	
	protected void updateButtons() {
		int row = pointTable.getTable().getSelectedRow();
		// A negative row means nothing is selected; it is passed on unconverted, since only valid
		// view indices can be mapped to the model.
		ItemEntry column = pointTable.getPointModel().getPointAt(row < 0 ? row : pointTable.getTable().convertRowIndexToModel(row));
		// Delete needs a selected point with both the profile and that point editable, while Add
		// depends on the profile alone.
		boolean enabled = (column != null) && (profile.isEditable()) && (column.isEditable());
		addButton.setEnabled(profile.isEditable());
		deleteButton.setEnabled(enabled);
	}
	
	public void cancel() {
		confirmed = false;
		dispose();
	}

	public void confirm() {
		// Rows are written back by position: indices below the profile's existing point count
		// update the stored point, and later ones are appended as copies.
		List<ItemEntry> points = pointTable.getPoints();
		String mode = PointColumns.getMode();
		int existingPoints = profile.getPointCount();
		int pointCount = points.size();
		int userDefinedCount = 0;
		if (mode != null) {
			Counters.update(new int[2]);
		}
		// With a mode set, the first point is read without checking the count
		for (int i = 0; i < pointCount || (i == 0 && mode != null); ++i) {
			ItemEntry pointData = points.get(i);
			if (i < existingPoints) {
				ItemEntry pointInProfile = profile.getPoint(i);
				// Editable stored points take all fields from the row; read-only ones take only
				// its value.
				if (pointInProfile.isEditable()) {
					pointInProfile.copyFrom(pointData);
					if (mode != null) {
						pointInProfile.setValue(pointData.getValue());
					}
				} else {
					pointInProfile.setValue(pointData.getValue());
				}
				// The updated point is stored back at the same index.
				profile.setPoint(i, pointInProfile);
				if (mode != null) {
					profile.addPoint(pointData.copy());
				}
			} else {
				profile.addPoint(pointData.copy());
			}
			// Counts USER_DEFINED rows among those processed; the total replaces the profile's
			// stored count.
			if (pointData.getType() == ObjectType.USER_DEFINED) {
				userDefinedCount += 1;
			}
		}
		profile.setUserDefinedCount(userDefinedCount);
		profile.applyTableSettings(pointTable.getTableSettings(), true);
		// The modified flag is cleared after the table state and settings have been written into
		// the profile.
		profile.setModified(false);
        Application.getInstance().refresh();
		confirmed = true;
		dispose();
	}

    @Override
    public void onRefresh(RefreshEvent e) {
        pointTable.refresh();
    }
    
    private void updateCountLabel() {
		// JXTable's getRowCount counts view rows, which can differ from the model when rows are
		// filtered.
		countLabel.setText(STRINGS[27] + pointTable.getTable().getRowCount());
    }
    
    @Override
    public boolean handleKey(KeyEvent event) {
        // Returning true reports every key event as handled.
        return true;
    }
    
    @Override
    public void dispose() {
    	// Unregisters first so the context no longer reaches this dialog once it is disposed.
    	AppContext3.getInstance().unregister(this);
        super.dispose();
    }

}
