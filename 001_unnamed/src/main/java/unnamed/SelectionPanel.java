/*
 * Builds a Swing panel that shows the links of one schedule in a table and offers controls for
 * picking another task of the current day, browsing entries of schedule resources, and opening
 * sub-dialogs. The constructor sets titled borders on panels inherited from EventFrame and then
 * calls build(). The protected overrides supply the options row, the table columns and rows, the
 * table listener and the dialog buttons. buildOptionsRow runs populateCombos before
 * addWorkflowControls, because the latter reads sourceCombo and itemMap, which the former fills.
 * Every label and layout constraint comes from the static strings table, indexed by position.
 */
package unnamed;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class SelectionPanel extends EventFrame implements KeyHandler, MouseListener {

	/**
	 * Maps task name to Schedule for each task of the current day except this panel's own
	 * schedule, filled by populateCombos; getSchedulesByName hands out this same map, and
	 * addWorkflowControls uses it to resolve the sourceCombo selection.
	 */
	HashMap<String, Schedule> itemMap = new HashMap<String, Schedule>();
	private HashMap<String, ItemGroup2> groupMap = new HashMap<String, ItemGroup2>();
	
	CoordinateFields pendingRefA = null;
	CoordinateFields pendingRefB = null;
	private List<Document2> childList;
	JComboBox sourceCombo;
	JComboBox pathCombo = null;
	private JTextField filterField;
	private JComboBox unusedCombo;
	private JComboBox unusedCombo2;
	JTextField nameField2;
	private String[] names;
	JComboBox itemCombo;
	JComboBox secondItemCombo;
	/**
	 * itemsByName holds entries of this schedule's resource and secondItemsByName those of the
	 * selected source schedule's resource, both keyed by entry name, so a duplicate name keeps
	 * only the later entry.
	 */
	HashMap<String, ItemEntry> itemsByName = new HashMap<String, ItemEntry>();
	HashMap<String, ItemEntry> secondItemsByName = new HashMap<String, ItemEntry>();
	JComboBox extraCombo;
	JComboBox extraCombo2;
	ActionButtonSet buttonSetA;
	ActionButtonSet buttonSetB;
	ActionButtonSet buttonSetC;
	ActionButtonSet buttonSetD;
	ActionButtonSet buttonSetE;
	ActionButtonSet buttonSetF;
	JButton clearButton = null;
	JComboBox modeCombo = null;
	CoordinateFields refY = null;
	CoordinateFields refZ = null;
	private EventFrame parentPanel = null;
	JTextField searchField = null;
	JCheckBox enableCheck;
	JButton detailButton;
	JButton editButton;
	JLabel statusLabelA;
	JLabel statusLabelB;
	JCheckBox includeCheck;
	JRadioButton modeRadio = null;
	JPanel optionsPanel2;
	private JCheckBox toggleCheck;
	JPanel actionPanel;
	EventFrame subDialog;
	JCheckBox recursiveCheck;
	
	public static void main(String[] args) {
		// Queues LaunchTask on the AWT event dispatch thread rather than running it on the main
		// thread.
		EventQueue.invokeLater(new LaunchTask());
	}

	@Override
	public HashMap<String, Schedule> getSchedulesByName() {
		return itemMap;
	}

	public HashMap<String, ItemGroup2> getGroupMap() {
		return groupMap;
	}

	@Override
	public List<Bond> getDays() {
		return store.getDays();
	}
	
	public SelectionPanel(String name, MainFrame window, Schedule task) {
		super(name, window, task);
		// The borders go on panels the superclass already created, and they are set before build()
		// fills those panels.
		fieldsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[48], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[18], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		build();
	}
	
	private void showAllPanels() {
		// Passes true for all six flags; posButton is wired to this method.
		openDialog(true, true, true, true, true, true);
	}

	/**
	 * Each call creates a new SubDialog window and forwards the six flags unchanged, then removes
	 * its table panel before build() so that only the option panels are laid out.
	 */
	final void openDialog(boolean optionalA, 
			boolean optionalB, 
			boolean required, 
			boolean includeAngle, 
			boolean includeScale,
			boolean includeFlip) {
		
		EventFrame dialog = new SubDialog(
				this,
				strings[40], 
				context, 
				schedule, 
				optionalA, 
				optionalB,  
				required, 
				includeAngle, 
				includeScale,
				includeFlip);
				dialog.optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[38], TitledBorder.CENTER, TitledBorder.TOP, null, null));
				dialog.centerPanel.remove(dialog.tablePanel);
				dialog.build();
				dialog.setVisible(true);
	}
	
	@Override
	protected void buildOptionsRow() {
		// Order matters: optionsPanel2 and actionPanel must exist before populateCombos and
		// addWorkflowControls add components to them.
		optionsPanel2 = new JPanel();
		optionsPanel2.setLayout(new MigLayout("", strings[47], strings[43]));
		optionsPanel.add(optionsPanel2, strings[10]);
		toggleCheck = new JCheckBox(strings[25]);
		optionsPanel.add(toggleCheck, strings[29]);
		actionPanel = new EnableCascadePanel(this);
		toggleCheck.addActionListener(new ToggleCheckListener(this));
		actionPanel.setLayout(new MigLayout("", strings[45], strings[22]));
		populateCombos();
		addWorkflowControls(true);
		addRefreshButton();
	}
	
	private void addRefreshButton() {
		JButton btnNewButton = new JButton(strings[44]);
		btnNewButton.addActionListener(new RefreshButtonListener(this));
		optionsPanel.add(btnNewButton, strings[42]);
	}

	private void populateCombos() {
		String linkage = EventFrame.getCurrentName();
		childList = null;
		if (store != null) {
			childList = store.getObjects();
		}
		names = null;
		if (currentDay.getTasks().size() > 0) {
			// Sized one short of the task count because this panel's own schedule is skipped; for
			// example, four tasks including this schedule give three names. With no tasks, names
			// stays null.
			names = new String[currentDay.getTasks().size() - 1];
		}
		int index = 0;
		Iterator iterator = currentDay.getTasks().iterator();
		// with a current name set, the first element is taken without a hasNext check
		boolean skipCheck = linkage != null;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			Schedule child = (Schedule) iterator.next();
			// The comparison is by identity, so this schedule never lists itself, and skipping it
			// keeps index within the size-1 array.
			if (child == schedule) {
				continue;
			}
			child.getResource();
			names[index] = child.getName();
			itemMap.put(child.getName(), child);
			index++;
		}
	    if (names != null && names.length > 0) {
	    	pathCombo = new JComboBox(names);
	    } else {
	    	pathCombo = new JComboBox();
	    }
	    // When a current name is set, an empty combo replaces the filled one, so the names only
	    // appear when no current name is set.
	    if (linkage != null) {
			pathCombo = new JComboBox();
		}
		JLabel lblNewLabel = new JLabel(strings[37]);
		optionsPanel2.add(lblNewLabel, strings[17]);
		nameField2 = new JTextField();
		nameField2.setText("");
		nameField2.setColumns(10);
		optionsPanel2.add(nameField2, strings[35]);
		JLabel label2 = new JLabel(strings[1]);
		optionsPanel2.add(label2, strings[8]);
		if (names != null && names.length > 0) {
			sourceCombo = new JComboBox(names);
		} else {
			sourceCombo = new JComboBox();
		}
		if (linkage != null) {
			sourceCombo = new JComboBox();
		}
		sourceCombo.addActionListener(new SourceComboListener(this));
		optionsPanel2.add(sourceCombo, strings[2]);
		JPanel detailPanel2 = new JPanel();
		detailPanel2.setLayout(new MigLayout("", strings[45], strings[22]));
		JLabel label3 = new JLabel(strings[52]);
		optionsPanel2.add(label3, strings[24]);
		recursiveCheck = new JCheckBox(strings[54], true);
		optionsPanel2.add(recursiveCheck, strings[14]);
		// detailPanel2 and the two buttons added to it reach the listener together with
		// recursiveCheck; the panel itself is not added to optionsPanel2 here.
		recursiveCheck.addActionListener(new RecursiveCheckListener(this, detailPanel2));
		JButton btnNewButton = new JButton(strings[32]);
		btnNewButton.addActionListener(new DetailPanelActionListener(this));
		detailPanel2.add(btnNewButton, strings[50]);
		JButton btnNewButton2 = new JButton(strings[28]);
		btnNewButton2.addActionListener(new DetailPanelAltActionListener(this));
		detailPanel2.add(btnNewButton2, strings[15]);
	}
	
	@SuppressWarnings("unchecked")
	private void addWorkflowControls(boolean includeProps) {
		String linkage = EventFrame.getCurrentName();
		// Dispatches a Document2 to the store's handler by runtime type. An AudioSettings is
		// handled and, when no current name is set, the lambda returns before the Group test; a
		// Group is handled otherwise.
		final Consumer<Document2> callback = (s)-> {
			String linkageB = EventFrame.getCurrentName();
			if (s instanceof AudioSettings) {
				store.getHandler().handle((AudioSettings) s, this);
				if (linkageB == null) {
					return;
				}
			}
			if (s instanceof Group) {
				store.getHandler().handle((Group) s, this);
			}
		};
		// This checkbox remains in use only when the feature below is off; otherwise it is
		// replaced further down.
		includeCheck = new JCheckBox(strings[5]);
		// All remaining controls are created only when this feature is on; when it is off, fields
		// such as modeCombo, clearButton, itemCombo and editButton stay null.
		if (Feature.MY4D_EXTENDED.isEnabled()) {
			JLabel lblNewLabel = new JLabel(strings[30]);
			lblNewLabel.setEnabled(includeProps);
			actionPanel.add(lblNewLabel, strings[58]);
			JButton posButton = new JButton(strings[6]);
			posButton.addActionListener((event)->showAllPanels());
			posButton.setEnabled(includeProps);
			actionPanel.add(posButton, strings[50]);
					JRadioButton defaultButton = new JRadioButton(strings[12]);
					defaultButton.setMnemonic(KeyEvent.VK_B);
					defaultButton.setActionCommand(strings[39]);
					defaultButton.setSelected(true);
					defaultButton.addActionListener(new DefaultModeRadioListener(this));
					defaultButton.setEnabled(includeProps);
					actionPanel.add(defaultButton, strings[0]);

					modeRadio = new JRadioButton(strings[7]);
					modeRadio.setMnemonic(KeyEvent.VK_C);
					modeRadio.setActionCommand(strings[63]);
					modeRadio.addActionListener(new ModeRadioListener(this));
					modeRadio.setEnabled(includeProps);
					actionPanel.add(modeRadio, strings[61]);

					// Group the radio buttons.
					ButtonGroup group = new ButtonGroup();
					group.add(defaultButton);
					group.add(modeRadio);

					String[] modes = { strings[13] };
					if (modes != null && modes.length > 0) {
						modeCombo = new JComboBox(modes);
					} else {
						modeCombo = new JComboBox();
					}
					if (linkage != null) {
						modeCombo = new JComboBox();
					}
					// modeCombo starts disabled while the default radio button is selected.
					modeCombo.setEnabled(false);
					modeCombo.addActionListener(new ModeComboListener(this));
					actionPanel.add(modeCombo, strings[33]);

					// The DetailDialog is built once, shares the same callback, and is kept hidden
					// in subDialog rather than recreated on each use.
					subDialog = new DetailDialog(
							this,
							strings[66], 
							context, 
							schedule, 
							callback);
							subDialog.optionsPanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null), strings[19], TitledBorder.CENTER, TitledBorder.TOP, null, null));
							subDialog.centerPanel.remove(subDialog.tablePanel);
							subDialog.build();
							subDialog.setVisible(false);

					clearButton = new JButton(strings[53]);
					clearButton.setEnabled(false);
					clearButton.addActionListener(new ClearButtonListener(this));
					
					actionPanel.add(clearButton, strings[20]);
					
				
				includeCheck = new JCheckBox(strings[59]);
				includeCheck.addActionListener(new IncludeCheckListener(this));
				includeCheck.setEnabled(includeProps);
					actionPanel.add(includeCheck, strings[4]);

					statusLabelA = new JLabel(strings[64]);
					statusLabelA.setVisible(false);
					statusLabelA.setEnabled(false);
					statusLabelA.setEnabled(includeProps);
					actionPanel.add(statusLabelA, strings[69]);
				
				
					// The cast throws ClassCastException if the resource is non-null and not a
					// Document2; a null resource leaves linkages null, so itemCombo ends up empty.
					Document2 linkageObject = (Document2) schedule.getResource();
					@SuppressWarnings("rawtypes")
					List linkages = null;
					if (linkageObject != null) {
						linkages = linkageObject.getEntries();
					}
					String[] linkageArray = null;
					if (linkages != null) {
						linkageArray = new String[linkages.size()];
						int index2 = 0;
						// with a current name set, the first entry is taken without a bounds check
						boolean skipCheck = linkage != null;
						// Fills linkageArray and itemsByName in list order, so combo position i
						// matches entry i.
						while (skipCheck || index2 < linkages.size()) {
							skipCheck = false;
							ItemEntry item = (ItemEntry) linkages.get(index2);
							linkageArray[index2] = item.getName();
							itemsByName.put(item.getName(), item);
							index2++;
						}
					}
					if (linkageArray != null && linkageArray.length > 0) {
						itemCombo = new JComboBox(linkageArray);
					} else {
						itemCombo = new JComboBox();
					}
					if (linkage != null) {
						itemCombo = new JComboBox();
					}
					itemCombo.setVisible(false);
					itemCombo.setEnabled(false);
					itemCombo.setEnabled(includeProps);
					actionPanel.add(itemCombo, strings[65]);
					// The instanceof test is true only for a non-null resource, so detailButton
					// stays null when this schedule has none.
					if (linkageObject instanceof Document2) {
						detailButton = new JButton(strings[55]);
						detailButton.addActionListener(new DetailButtonListener(
								this,
								callback,
								linkageObject));
						detailButton.setVisible(false);
						detailButton.setEnabled(false);
					detailButton.setEnabled(includeProps);
					actionPanel.add(detailButton, strings[26]);
					}
					
					statusLabelB = new JLabel(strings[72]);
					statusLabelB.setVisible(false);
					statusLabelB.setEnabled(false);
					statusLabelB.setEnabled(includeProps);
					actionPanel.add(statusLabelB, strings[73]);

					// Reads the selection populateCombos left in sourceCombo, which is its first
					// name when it was filled; an empty combo yields null, HashMap.get returns
					// null, and no second entries are loaded.
					String selection = (String) sourceCombo.getSelectedItem();
					Schedule selected = itemMap.get(selection);
					Document2 target = null;
					if (selected != null) {
						target = (Document2) selected.getResource();
					}
					List options = null;
					if (target != null) {
						options = target.getEntries();
					}
					String[] optionNames = null;
					if (options != null) {
						optionNames = new String[options.size()];
						int index3 = 0;
						// with a current name set, the first entry is taken without a bounds check
						boolean skipCheck = linkage != null;
						while (skipCheck || index3 < options.size()) {
							skipCheck = false;
							ItemEntry item = (ItemEntry) options.get(index3);
							optionNames[index3] = item.getName();
							secondItemsByName.put(item.getName(), item);
							index3++;
						}
					}
					if (optionNames != null && optionNames.length > 0) {
						secondItemCombo = new JComboBox(optionNames);
					} else {
						secondItemCombo = new JComboBox();
					}
					if (linkage != null) {
						secondItemCombo = new JComboBox();
					}
					// Each of these controls is hidden first and its enabled state is then
					// overwritten by includeProps, so only visibility stays off.
					secondItemCombo.setVisible(false);
					secondItemCombo.setEnabled(false);
					secondItemCombo.setEnabled(includeProps);
					actionPanel.add(secondItemCombo, strings[36]);

					editButton = new JButton(strings[62]);
					editButton.setVisible(false);
					editButton.setEnabled(false);
					editButton.addActionListener(new EditButtonListener(
							this, 
							callback));
					editButton.setEnabled(includeProps);
					actionPanel.add(editButton, strings[51]);
					
				}
	}

	@Override
	protected Object[] columnNames() {
		return new Object[] {strings[56], strings[70], strings[67], strings[3], strings[27],
				strings[16], strings[21], strings[68], strings[31], };
	}

	@Override
	protected void loadRows() {
		String linkage = EventFrame.getCurrentName();
		if (schedule.getLinks().size() > 0) {
			Iterator iterator = schedule.getLinks().iterator();
			// with a current name set, the first link is taken without a hasNext check
			boolean skipCheck = linkage != null;
			while (skipCheck || iterator.hasNext()) {
				skipCheck = false;
				Link link = (Link) iterator.next();
				Object[] row = new Object[] {
						link.getStartPoint(),
						link.getEndPoint(),
						link.getPredecessor() != null ? link.getPredecessor().getName() : "",
						strings[46], 
						strings[60], 
						strings[60], 
						TimeFormat.formatDuration(link
								.getLag()),
						DateFormatter.format(new Date(link.getStart()), strings[57]), 
						DateFormatter.format(new Date(link.getFinish()), strings[41]), };
				tableModel.addRow(row);
			}
		}
	}

	@Override
	protected void addTableListener() {
		// Table clicks go to TableMouseListener2, which receives this panel.
		table.addMouseListener(new TableMouseListener2(this));
	}

	@Override
	protected void addDialogButtons() {
		JButton btnAdd = new JButton(strings[71]);
		btnAdd.addActionListener(new AddButtonListener(
				this));
		buttonPanel.setLayout(new MigLayout("", 
				strings[11], strings[49]));
		buttonPanel.add(btnAdd, strings[34]);
		
		JButton btnReset = new JButton(strings[23]);
		btnReset.addActionListener(new ResetButtonListener(
				this));
		buttonPanel.add(btnReset, strings[9]);
	}

	/**
	 * Filled once in the static initializer with 74 slots; every strings[n] used above reads from
	 * it.
	 */
	private static final String[] strings;

	// XORs each character with the key and a mask cycling over seven values
	private static String decipher(String chunk, int key) {
		char[] input = chunk.toCharArray();
		int i = 0;
		do {
			// The mask repeats every seven characters, so positions 0 and 7 use the same value.
			char mask = switch (i % 7) {
			case 0:  yield 21;
			case 1:  yield 74;
			case 2:  yield 27;
			case 3:  yield 82;
			case 4:  yield 76;
			case 5:  yield 80;
			default: yield 109;
			};
			input[i] ^= key ^ mask;
			i++;
		} while (i < input.length);
		return new String(input).intern();
	}

	static {
		// Chunks are stored in the order they are read; index counts across both packed strings.
		String[] decoded = new String[74];
		int index = 0;
		// the table is packed as length-prefixed chunks in two strings
		String packed = "";
		int packedLength = packed.length();
		// The first chunk of each packed string has a fixed length (14 here, 26 for the second
		// part); every later chunk length is the character code found just after the previous
		// chunk.
		int chunkLength = 14;
		int key = 20;
		boolean secondPart = false;
		int ptr = -1;
		while (true) {
			// ptr starts at -1 so this step reaches 0; after a chunk, ptr points at that length
			// character and this step moves past it. Example: the first chunk spans 0 to 13, its
			// successor's length sits at 14, and the next chunk starts at 15.
			ptr++;
			if (packed.isEmpty()) break;
			String chunk = packed.substring(ptr, ptr + chunkLength);
			decoded[index++] = decipher(chunk, key);
			ptr += chunkLength;
			if (ptr < packedLength) {
				chunkLength = packed.charAt(ptr);
				continue;
			}
			if (secondPart) {
				break;
			}
			// Switches to the second packed string, with its own starting chunk length and key;
			// secondPart makes the loop stop after that string is used up.
			packed = "";
			packedLength = packed.length();
			chunkLength = 26;
			ptr = -1;
			key = 17;
			secondPart = true;
		}
		strings = decoded;
	}

}
