/*
 * A modal Swing dialog for viewing, adding and deleting the ItemEntry rows of a FixedResource in
 * an EntryTable, then either discarding the edits (cancel) or writing them back to the resource
 * (applyChanges). The constructor builds the layout, loads the resource's entries into the table
 * and registers the dialog with AppContext3; dispose unregisters it again. Row selection drives
 * button enabling through updateButtonStates, and every row or column index is converted between
 * view and model because the table sorts its rows. Texts, layout constraints and icon names come
 * from a static string array built in the static initializer. Callers read isConfirmed after the
 * dialog closes to learn whether changes were applied.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTable;

public class PageListDialog extends JDialog implements ImportEventListener, KeyHandler
{
	private static final long serialVersionUID = 2627537664082565699L;
	private final JPanel contentPanel = new JPanel();
	private JPanel tablePanel;
	private JLabel headerLabel;
	private JButton addButton;
	private JButton deleteButton;
	private JLabel countLabel;
	private FixedResource project;
	private EntryTable entryTable;
	/**
	 * Registered on the root pane for the Escape key, so Escape closes the dialog the same way the
	 * cancel button does, leaving confirmed false.
	 */
	ActionListener escapeAction = (event) ->
	{
		cancel();
	};
	private JButton okButton;
	private JButton cancelButton;
	private JPanel buttonPanel;
	/**
	 * Set true only by applyChanges and false by cancel; closing through the window frame disposes
	 * without touching it, so it keeps its initial false.
	 */
	private boolean confirmed = false;
	private static final String[] table;

	public boolean isConfirmed()
	{
		return confirmed;
	}

	public static void main(String[] args)
	{
		java.awt.EventQueue.invokeLater(new DialogLauncher());
	}

	public PageListDialog(@NotNull FixedResource project, @Nullable Window parent)
	{
		super(parent, ModalityType.APPLICATION_MODAL);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setTitle(Messages2.f(table[24]));

		// A failure anywhere during construction is only logged with its message, and the
		// constructor still returns normally.
		try
		{
			this.project = project;

			KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			getRootPane().registerKeyboardAction(escapeAction, escapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
			setSize(666, 418);
			getContentPane().setLayout(new MigLayout(table[25], table[22], table[21]));
			contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(contentPanel, table[2]);
			contentPanel.setLayout(new MigLayout(table[27], table[12], table[34]));

			headerLabel = new JLabel(Messages2.f(table[19]));
			headerLabel.setFont(new Font(table[28], Font.BOLD, 12));
			contentPanel.add(headerLabel, table[15]);

			deleteButton = new JButton(Messages2.f(table[29]));
			deleteButton.addActionListener(event ->
			{
				// This local JXTable hides the static string array of the same name inside the
				// lambda.
				JXTable table = entryTable.b();
				int row = table.convertRowIndexToModel(table.getSelectedRow());

				// The entry is removed through entryTable.a().b only when project.m reports
				// ENABLED for that model row, but the count label is refreshed either way.
				if (project.m(row) == AccessState.ENABLED)
				{
					entryTable.a().b(row);
				}

				updateCountLabel();
			});
			deleteButton.setIcon(IconLoader.a(table[13], table[0], 24));
			contentPanel.add(deleteButton, table[7]);

			addButton = new JButton(" " + Messages2.f(table[1]));
			addButton.setIcon(IconLoader.a(table[33], table[3], 16));
			addButton.addActionListener(event ->
			{
				entryTable.a(new ItemEntry());
				updateCountLabel();

				JXTable table = entryTable.b();

				// The new entry is the last model row; with 5 model rows it is model index 4,
				// which sorting may show as view row 0, hence the conversion.
				int row = table.convertRowIndexToView(table.getModel().getRowCount() - 1);
				// nameColumn.b() is used as a model column index and converted, since columns can
				// be reordered in the view.
				int column = table.convertColumnIndexToView(Environment.nameColumn.b());
				entryTable.b().setRowSelectionInterval(row, row);
				startEditing(table, row, column);

			});
			contentPanel.add(addButton, table[4]);

			tablePanel = new JPanel();
			tablePanel.setBounds(0, 115, 584, 326);
			contentPanel.add(tablePanel, table[26]);
			tablePanel.setLayout(new MigLayout(table[27], table[21], table[11]));

			JScrollPane scrollPane = new JScrollPane();
			tablePanel.add(scrollPane, table[30]);

			entryTable = new EntryTable(project);
			scrollPane.setViewportView(entryTable.b());

			countLabel = new JLabel(table[17]);

			contentPanel.add(countLabel, table[6]);

			entryTable.b().getSelectionModel().addListSelectionListener(createSelectionListener());

			entryTable.a(Environment.idColumn.b());
			entryTable.a(Environment.editModeColumn.b());

			TableColumnModel columnModel = entryTable.b().getColumnModel();
			columnModel.getColumn(Environment.activeColumn.b()).setPreferredWidth(30);
			columnModel.getColumn(Environment.publicColumn.b()).setPreferredWidth(30);
			columnModel.getColumn(Environment.idColumn.b()).setPreferredWidth(20);
			columnModel.getColumn(Environment.nameColumn.b()).setPreferredWidth(100);
			columnModel.getColumn(Environment.XColumn.b()).setPreferredWidth(50);
			columnModel.getColumn(Environment.YColumn.b()).setPreferredWidth(50);
			columnModel.getColumn(Environment.ZColumn.b()).setPreferredWidth(50);
			columnModel.getColumn(Environment.inDataSysColumn.b()).setPreferredWidth(30);
			columnModel.getColumn(Environment.commentColumn.b()).setPreferredWidth(100);

			// This sorter is why the listeners convert between view and model indices instead of
			// using selected rows directly.
			entryTable.b().setAutoCreateRowSorter(true);

			setLocationRelativeTo(parent);

			for(ItemEntry entry : project.p())
			{
				entryTable.a(entry);
			}

			entryTable.b(project.t());

			// Starts disabled because nothing is selected yet; the first selection event lets
			// updateButtonStates decide.
			deleteButton.setEnabled(false);


			buttonPanel = new JPanel();
			contentPanel.add(buttonPanel, table[14]);
			buttonPanel.setLayout(new MigLayout(table[27], table[5], table[21]));
			cancelButton = new JButton(Messages2.f(table[23]));
			cancelButton.addActionListener(event -> cancel());
			cancelButton.setIcon(IconLoader.a(table[33], table[31], 16));
			buttonPanel.add(cancelButton, table[10]);

			okButton = new JButton(Messages2.f(table[8]));
			okButton.addActionListener(event -> applyChanges());
			okButton.setIcon(IconLoader.a(table[33], table[32], 16));
			buttonPanel.add(okButton, table[16]);

			// Paired with the unregistration in dispose so the dialog stops receiving events once
			// closed.
			AppContext3.bI().a(this);

		} catch(Exception exception)
		{
			AppLog.logger.error(table[20], exception.getMessage());
		}
	}

	private ListSelectionListener createSelectionListener()
	{
		return event ->
		{
			// Buttons are updated once the selection settles, not at every intermediate step of a
			// mouse drag.
			if(!event.getValueIsAdjusting())
			{
				updateButtonStates();
			}
		};
	}

	private void startEditing(JXTable table, int row, int column)
	{
		// Scrolls to the cell, selects it and opens its editor; a text editor is prefilled with a
		// prefix plus the row count (e.g. 5 rows after adding gives prefix + "5"), fully selected
		// so typing replaces it.
		table.scrollRectToVisible(new Rectangle(table.getCellRect(row, column, true)));
		table.changeSelection(row, column, false, false);
		table.editCellAt(row, column);

		Component component = table.getEditorComponent();

		if(component instanceof JTextField)
		{
			component.requestFocusInWindow();
			JTextField field = ((JTextField) component);
			field.setText(PageListDialog.table[9] + table.getRowCount());
			field.selectAll();
		}
	}

	protected void updateButtonStates()
	{
		int selectedRow = entryTable.b().getSelectedRow();
		// A negative index (no selection) is passed on unconverted; a null result leaves delete
		// disabled.
		ItemEntry entry = entryTable.c().a(selectedRow < 0 ? selectedRow : entryTable.b().convertRowIndexToModel(selectedRow));

		// Deleting needs a selected entry, project.dn() and entry.d(); adding depends only on
		// project.dn().
		boolean deletable = entry != null && project.dn() && entry.d();
		boolean editable = project.dn();

		addButton.setEnabled(editable);
		deleteButton.setEnabled(deletable);
	}

	public void cancel()
	{
		confirmed = false;
		dispose();
	}

	public void applyChanges()
	{
		List<ItemEntry> entries = entryTable.d();

		int userDefinedEntries = 0;
		// List positions below project.o() are matched to the project entry at the same index and
		// the rest are appended, so with o() = 3 and 5 rows, indices 0 to 2 update and 3 to 4 are
		// added.
		int existingEntries = project.o();

		for(int i = 0, s = entries.size(); i < s; i++)
		{
			ItemEntry src = entries.get(i);

			// Case 1: existing entry
			if(i < existingEntries)
			{
				ItemEntry tgt = project.c(i);
				// Entries for which d() holds get a full copy from the row; the others only
				// receive src.a().
				if(tgt.d())
				{
					tgt.a(src);
				} else
				{
					tgt.a(src.a());
				}
				project.a(i, tgt);
			}
			// Case 2: new entry
			else
			{
				project.c(src.q());
			}

			// User-defined rows are counted in both branches and the total is handed to project.n
			// afterwards.
			if(src.j() == ObjectType.USER_DEFINED)
			{
				userDefinedEntries++;
			}
		}

		project.n(userDefinedEntries);
		project.f(entryTable.f(), true);

		project.v(false);
		Application.ba().bj();

		// confirmed is set before dispose so a caller waiting on the modal dialog sees the result
		// once it closes.
		confirmed = true;
		this.dispose();
	}

	@Override
	public void onDataChanged(ImportEvent event)
	{
		entryTable.e();
	}

	private void updateCountLabel()
	{
		// Refreshed only after add and delete, so until then the label keeps its initial text.
		countLabel.setText(table[18] + entryTable.b().getRowCount());
	}

	@Override
	public boolean handleKeyEvent(KeyEvent event)
	{
		// Every key event is reported as handled.
		return true;
	}

	@Override
	public void dispose()
	{
		// cancel, applyChanges and the window close operation all end here, so unregistration
		// happens on each path.
		AppContext3.bI().b(this);
		super.dispose();
	}

	static
	{
		// Decodes the string table: length-prefixed parts, each XOR-encoded with a segment key and a 7-value mask
		String[] strings = new String[35];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// Length of the first part; later part lengths are read from the character that follows
		// each part.
		char partLength = '\f';
		int position = -1;
		int key = 90;
		boolean lastSegment = false;

		while(true)
		{
			position++;
			if (encoded.isEmpty()) break;
			char[] chars = encoded.substring(position, position + partLength).toCharArray();

			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 95;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 75;
						break;
					default:
						mask = 27;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			strings[count++] = new String(chars).intern();

			// After a part, position moves past it; if text remains, that character gives the next
			// length and the position++ at the loop top steps over it.
			if((position += partLength) < encodedLength)
			{
				partLength = encoded.charAt(position);
				continue;
			}

			if(lastSegment)
			{
				break;
			}

			// Switches to the second segment with its own key and first length; lastSegment makes
			// the loop end when this segment runs out.
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u0010';
			position = -1;
			key = 64;
			lastSegment = true;
		}

		table = strings;
	}
}
