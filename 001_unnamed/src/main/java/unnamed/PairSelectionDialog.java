/*
 * Modal Swing dialog that lists a Group's pairs in a table, preselects the row matching the
 * group's current pair, and on OK writes the chosen row's pair back to the group and asks the
 * application to refresh. The constructor builds nested MigLayout panels, fills the table and
 * registers the dialog with AppContext3 as a key handler. The overridden dispose unregisters it,
 * and every close path ends in dispose. Cancel and OK both close the dialog, and isConfirmed tells
 * the caller afterwards which one ran.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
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
 * A pair selector dialog.
 *
 */
public class PairSelectionDialog extends JDialog implements ImportEventListener,
		KeyHandler {

	private static final long serialVersionUID = 1L;

	private final JPanel mainPanel = new JPanel();

	private JPanel tablePanel;

	private JLabel titleLabel;

	private JLabel infoLabel;

	/**
	 * Group read when the table is filled and written back by confirm.
	 */
	private Group source;

	private PairTable table;

	/**
	 * Bound to Escape in the constructor, so Escape takes the same path as the cancel button.
	 */
	ActionListener escapeListener = e -> cancel();

	private JButton okButton;

	private JButton cancelButton;

	private JPanel buttonBar;

	/**
	 * Stays false unless confirm runs; cancel sets it false again.
	 */
	private boolean confirmed = false;

	/**
	 * Layout constraints, labels, font and icon names read by index in the constructor; assigned
	 * exactly once by the static initializer.
	 */
	private static final String[] STRINGS;

	// decodes the string table used by the dialog
	static {
		// The packed text is read chunk by chunk, and the character after each chunk gives the
		// next chunk's length. Each character is XOR-ed with a key and a per-position salt, and
		// the result is interned and stored in the next slot of the table. The labelled breaks
		// ensure the final field is assigned once on every exit.
		String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '2';
		int position = -1;
		outer: while (true) {
			int key = 93;
			position++;
			if (packed.isEmpty()) {
				STRINGS = decoded;
				break;
			}
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int stageCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int keyValue = key;
				int checkLimit;
				if (charCount <= 1) {
					checkLimit = 0;
				} else {
					checkLimit = 1;
				}
				while (true) {
					if (checkLimit != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy = keyValue;
						limit = limitCopy;
						if (limitCopy <= index) {
							String value = new String(buffer).intern();
							int limitSnapshot = limit;
							switch (currentStage) {
								case 0:
									decoded[count++] = value;
									// Moves past the chunk just stored; the character found there,
									// used as a number, becomes the next chunk length.
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										break;
									}
									STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < packedLength) {
										chunkLength = packed.charAt(position);
										continue outer;
									}
									// The default stage is the first pass; when its text runs out,
									// the loop switches to a second packed text with key 61. Stage
									// 0 then makes the end of that text store the table and leave
									// the outer loop.
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\u0010';
									position = -1;
									break;
							}
							key = 61;
							position++;
							chunk = packed.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						checkLimit = 0;
						continue;
					}
					int mixKey = keyValue;
					char[] target = buffer;
					int targetIndex = index;
					while (true) {
						char[] out = target;
						int outIndex = targetIndex;
						int outKey = mixKey;
						char original = target[targetIndex];
						int salt;
						// The salt cycles through seven values by character position, so equal
						// characters at different positions map to different outputs.
						switch (index % 7) {
							case 0:
								salt = 43;
								break;
							case 1:
								salt = 108;
								break;
							case 2:
								salt = 35;
								break;
							case 3:
								salt = 3;
								break;
							case 4:
								salt = 2;
								break;
							case 5:
								salt = 26;
								break;
							default:
								salt = 22;
								break;
						}
						// XOR with the same key and salt is its own inverse, so this step both
						// encodes and decodes.
						out[outIndex] = (char) (original ^ (outKey ^ salt));
						index++;
						if (keyValue != 0) {
							checkLimit = 1;
							break;
						}
						mixKey = keyValue;
						target = buffer;
						targetIndex = keyValue;
					}
				}
			}
		}
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	/**
	 * Create the dialog.
	 *
	 * @param source the group whose pair is selected
	 * @param owner the parent window
	 */
	public PairSelectionDialog(@NotNull Group source, @Nullable final Window owner) {
		
	    // Application-modal, so setVisible blocks the caller until dispose, after which
	    // isConfirmed can be read.
	    super(owner, ModalityType.APPLICATION_MODAL);
	    
	    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    setTitle(Messages.translate(STRINGS[14]));
		
		// Any exception while building the dialog is logged and the constructor still returns
		// normally.
		try {
			
			// members
			this.source = source;
			
			// register parent frame ESC key:
			KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// WHEN_IN_FOCUSED_WINDOW makes Escape fire whichever component inside the dialog has
			// focus.
			this.getRootPane().registerKeyboardAction(escapeListener, keyStroke,
							JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			// dialog size
			setSize(666, 418);
			
			// main panel
			getContentPane().setLayout(new MigLayout(STRINGS[23], STRINGS[3], STRINGS[8]));
			mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			getContentPane().add(mainPanel, STRINGS[6]);
			mainPanel.setLayout(new MigLayout(STRINGS[9], STRINGS[20],
							STRINGS[1]));
			
			titleLabel = new JLabel(Messages.translate(STRINGS[12]));
			titleLabel.setFont(new Font(STRINGS[18], Font.BOLD, 12));
			mainPanel.add(titleLabel, STRINGS[15]);
			
			tablePanel = new JPanel();
			tablePanel.setBounds(0, 115, 584, 326);
			mainPanel.add(tablePanel, STRINGS[21]);
			tablePanel.setLayout(new MigLayout(STRINGS[9], STRINGS[8],
							STRINGS[22]));
			
			JScrollPane scrollPane = new JScrollPane();
			tablePanel.add(scrollPane, STRINGS[17]);
			
			this.table = new PairTable();
			scrollPane.setViewportView(table.getTable());
			
			infoLabel = new JLabel(STRINGS[26]);
			mainPanel.add(this.infoLabel, STRINGS[24]);
			
			table.getTable().getSelectionModel()
				.addListSelectionListener(selectionListener());
			
			// Set the column widths
			TableColumnModel columnModel = table.getTable().getColumnModel();
			// Column positions come from ColumnIds; the widths are preferred sizes, so the layout
			// may still stretch them.
			columnModel.getColumn(ColumnIds.activeColumn.getIndex()).setPreferredWidth(30);
			columnModel.getColumn(ColumnIds.inDataSysColumn.getIndex()).setPreferredWidth(30);
			columnModel.getColumn(ColumnIds.itemNameColumn.getIndex()).setPreferredWidth(100);
			columnModel.getColumn(ColumnIds.nameColumn.getIndex()).setPreferredWidth(100);
			columnModel.getColumn(ColumnIds.commentColumn.getIndex()).setPreferredWidth(100);
			
			table.getTable().setAutoCreateRowSorter(true);
			
			// Called after setSize so the centring uses the final dialog size.
			this.setLocationRelativeTo(owner);
			
			// fill the table with the available pairs
			Pair pair = source.getSelectedPair();
			List ioPairs = source.getPairs();
			
			// Stays -1 when the list is empty or no pair matches, and that value is passed to
			// selectRow.
			int index = -1;
			if(!CollectionUtils.isEmpty((Collection) ioPairs)) {
				for(int i = 0; i < ioPairs.size(); i++) {
					Pair p = (Pair)ioPairs.get(i);
					boolean selected = false;
					
					table.addPair(p);
					
					if(pair != null) {
						// Keys and values are compared with ==, by reference, so equal but
						// distinct objects do not match; if several rows match, the last one wins.
						if(p.getKey() == pair.getKey() &&
							p.getValue() == pair.getValue())
							selected = true;
					}
					
					if(selected)
						index = i;
				}
			}
			
			// Select the current pair.
			table.selectRow(index);
			
			buttonBar = new JPanel();
			mainPanel.add(buttonBar, STRINGS[2]);
			buttonBar.setLayout(new MigLayout(STRINGS[9], STRINGS[11],
							STRINGS[8]));
			
			cancelButton = new JButton(Messages.translate(STRINGS[4]));
			// Goes through cancel, so confirmed ends false.
			cancelButton.addActionListener(e -> cancel());
			cancelButton.setIcon(IconLoader.getIcon(STRINGS[25], STRINGS[10], 16));
			buttonBar.add(cancelButton, STRINGS[16]);

			okButton = new JButton(Messages.translate(STRINGS[0]));
			okButton.addActionListener(e -> confirm());
			okButton.setIcon(IconLoader.getIcon(STRINGS[7], STRINGS[5], 16));
			buttonBar.add(okButton, STRINGS[19]);
			
			// keyboard handler
			AppContext3.getInstance().register(this);
			
		} catch(Exception e) {
			// Only the exception message is passed to the logger, not the stack trace.
			AppLog.logger.error(STRINGS[13], e.getMessage());
		}
	}
	
	/**
	 * Skips the intermediate events fired while a selection is still changing, so onRowSelected
	 * runs once per finished change.
	 */
	private ListSelectionListener selectionListener() {
		return e -> {
			if(!e.getValueIsAdjusting()) {
				onRowSelected();
			}
		};
	}
	
	/**
	 * Row selection handler.
	 */
	protected void onRowSelected() {
		
		table.getTable().getSelectedRow();
	}
	
	public void cancel() {
		confirmed = false;
		dispose();
	}
	
	public void confirm() {
		// The group is updated before the application refresh so the refresh sees the new pair;
		// confirmed is set before dispose ends the modal wait.
		source.setSelectedPair(this.table.getSelectedPair());
		Application.getInstance().refresh();
		confirmed = true;
		dispose();
	}
	
	/* (non-Javadoc)
	 * @see ImportEventListener#refresh(ImportEvent)
	 */
	@Override
	public void refresh(ImportEvent e) {
		// Reloads the table on import events; the selection is not reapplied here.
		table.reload();
	}
	
	/* (non-Javadoc)
	 * @see KeyHandler#handleKey(java.awt.event.KeyEvent)
	 */
	@Override
	public boolean handleKey(KeyEvent k) {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose() {
		// Unregistering here covers OK, Cancel, Escape and the window close button, since
		// DISPOSE_ON_CLOSE also calls dispose.
		AppContext3.getInstance().unregister(this);
		super.dispose();
	}
	
}
