package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.json.Json;
import javax.json.JsonWriter;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class FileSelectDialog extends JDialog implements MouseListener, KeyHandler {

	ActionListener escapeAction = this::onExport;

	private static final long serialVersionUID = 1L;
	private static final String ICON_NAME;
	private final AppContext3 project;
	private final ResourceLocator services;
	private final AppContext prefs;
	private JLabel messageLabel;
	private JLabel nameLabel;
	private JLabel pathLabel;
	private JButton favoriteButton;
	private JRadioButton firstRadio;
	private JRadioButton secondRadio;
	private JRadioButton thirdRadio;
	@NotNull
	private Path selectedPath = AppPaths.DEFAULT_PATH;

	private boolean accepted = false;
	private SearchPanel detailView = null;
	private JPanel tablePanel = null;
	private final ButtonGroup modeGroup = new ButtonGroup();
	private JTextField pathField;
	@Nullable
	private Row selection;
	@Nullable
	protected TreeTable treeTable = null;
	
	public FileSelectDialog(@Nullable Window parent,@NotNull AppContext3 project, @NotNull AppContext prefs, @NotNull ResourceLocator services,
							@Nullable Row selection) {
		super(parent, ModalityType.APPLICATION_MODAL);

		this.services = Objects.requireNonNull(services);
		this.project = Objects.requireNonNull(project);
		this.prefs = Objects.requireNonNull(prefs);
		this.selection = selection;
	}

	public FileSelectDialog initialize() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setIconImage(Toolkit.getDefaultToolkit().getImage(FileSelectDialog.class.getResource(STRINGS[12])));
		setTitle(Messages.get(STRINGS[34]));
		
		addWindowListener(new DialogWindowListener(this));
		FileTree tree = this.project.getFileTree();
		ColumnTreeModel model = buildTreeTable(tree);

		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(escapeAction, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setBounds(100, 100, 700, 600);

		getContentPane().setLayout(new MigLayout(STRINGS[66], STRINGS[43], STRINGS[29]));
		getContentPane().add(createToolPanel(), STRINGS[74]);
		RowData rowData = model.getRow(tree.findNode(selection == null ? STRINGS[51] : selection.getName()), null);
		treeTable.selectRow(rowData);
		getContentPane().add(createMainPanel(), STRINGS[59]);
		refreshStatus();
		return this;
	}

	private JPanel createToolPanel() {
		JPanel toolPanel = new JPanel();
		toolPanel.setLayout(new MigLayout(STRINGS[66], STRINGS[44], STRINGS[62]));
		pathField = new JTextField();
		pathField.setEditable(false);
		toolPanel.add(pathField, STRINGS[50]);

		JButton openFolderButton = new JButton();
		openFolderButton.setIcon(IconLoader.load(ICON_NAME, STRINGS[75], 24));
		openFolderButton.setMaximumSize(new Dimension(30, 30));
		openFolderButton.addActionListener(e -> Attribute.openFolder(getPath()));
		openFolderButton.setToolTipText(Messages.get(STRINGS[28]));
		toolPanel.add(openFolderButton, STRINGS[30]);
		return toolPanel;

	}
	

	private JPanel createMainPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		mainPanel.setLayout(new MigLayout("", STRINGS[23], STRINGS[36]));
		mainPanel.add(createTreePanel(), STRINGS[73]);
		buildTablePanel();
		mainPanel.add(tablePanel, STRINGS[58]);
		mainPanel.add(createInfoPanel(), STRINGS[35]);
		mainPanel.add(createRadioPanel(), STRINGS[55]);
		return mainPanel;
	}

	private JPanel createTreePanel() {
		JPanel treePanel = new JPanel();
		treePanel.setLayout(new MigLayout(STRINGS[66], STRINGS[26], STRINGS[45]));
		detailView = new SearchPanel(project, TreeTable.SEARCH_CONFIG);
		detailView.setTreeTable(treeTable);
		treePanel.add(detailView, STRINGS[46]);
		return treePanel;
	}

	private void buildTablePanel() {
		tablePanel = new JPanel();
		tablePanel.setLayout(new MigLayout(STRINGS[39], STRINGS[7], STRINGS[71]));
		JScrollPane scrollTable = new JScrollPane(treeTable);
		treeTable.setHorizontalScrollEnabled(true);
		tablePanel.add(scrollTable, STRINGS[74]);
		treeTable.addMouseListener(new TreeMouseListener(this));
	}

	private JPanel createInfoPanel() {
		JPanel infoPanel = new JPanel();
		infoPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		infoPanel.setLayout(new MigLayout(STRINGS[66], STRINGS[43], STRINGS[61]));
		nameLabel = new JLabel("");
		nameLabel.setFont(new Font(STRINGS[79], Font.BOLD, 11));
		favoriteButton = new JButton("");
		favoriteButton.setBorderPainted(false);
		favoriteButton.setContentAreaFilled(false);
		favoriteButton.setFocusPainted(false);
		favoriteButton.setOpaque(false);
		favoriteButton.setFont(favoriteButton.getFont().deriveFont(25f));
		favoriteButton.setForeground(getResult().isFavorite() ? Color.ORANGE : Color.GRAY);
		favoriteButton.addActionListener(e -> {
			boolean b = SettingsDialog.getLayoutFlag();
			if (getResult().isFavorite()) {
				favoriteButton.setForeground(Color.GRAY);
				getResult().setFavorite(false);
				favoriteButton.setSelected(false);
				favoriteButton.setToolTipText(Messages.get(STRINGS[68]));
				if (!b) return;
			}
			favoriteButton.setForeground(Color.ORANGE);
			getResult().setFavorite(true);
			favoriteButton.setSelected(true);
			favoriteButton.setToolTipText(Messages.get(STRINGS[42]));
			
		});
		JPanel namePanel = new JPanel(new MigLayout(STRINGS[65],STRINGS[33], STRINGS[48]));
		namePanel.add(nameLabel, STRINGS[70]);
		namePanel.add(favoriteButton);
		infoPanel.add(namePanel, STRINGS[40]);
		pathLabel = new JLabel("");
		pathLabel.setFont(new Font(STRINGS[27], Font.ITALIC, 10));
		infoPanel.add(pathLabel, STRINGS[41]);
		messageLabel = new JLabel(Messages.get(STRINGS[67]));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		infoPanel.add(messageLabel, STRINGS[31]);
		infoPanel.add(createButtonPanel(), STRINGS[53]);
		return infoPanel;
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new MigLayout(STRINGS[21], STRINGS[64], STRINGS[57]));
		JButton exportButton = new JButton(Messages.get(hasSelection() ? STRINGS[3] : STRINGS[6]));
		if (hasSelection()) {
			exportButton.setIcon(IconLoader.load(STRINGS[78], STRINGS[22], 16));
		}
		buttonPanel.add(exportButton, STRINGS[4]);
		exportButton.addActionListener(e -> exportSettings());
		exportButton.setActionCommand(STRINGS[14]);
		if (hasSelection()) {
			JButton importButton = new JButton(Messages.get(STRINGS[18]));
			importButton.setIcon(IconLoader.load(ICON_NAME, STRINGS[60], 16));
			buttonPanel.add(importButton, STRINGS[63]);
			importButton.addActionListener(e -> confirm());
			importButton.setActionCommand(STRINGS[77]);
			getRootPane().setDefaultButton(importButton);
		}
		return buttonPanel;
	}

	private JPanel createRadioPanel() {
		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new MigLayout(STRINGS[1], STRINGS[10], STRINGS[69]));
		radioPanel.add(new JLabel(Messages2.getText(STRINGS[24])), STRINGS[20]);
		firstRadio = new JRadioButton(Messages2.getText(STRINGS[49]));
		firstRadio.addActionListener(e -> updateRowHeight());
		firstRadio.setSelected(true);
		modeGroup.add(firstRadio);
		radioPanel.add(firstRadio, STRINGS[47]);
		secondRadio = new JRadioButton(Messages2.getText(STRINGS[2]));
		secondRadio.addActionListener(e -> updateRowHeight());
		modeGroup.add(secondRadio);
		radioPanel.add(secondRadio, STRINGS[54]);
		thirdRadio = new JRadioButton(Messages2.getText(STRINGS[5]));
		thirdRadio.addActionListener(e -> updateRowHeight());
		modeGroup.add(thirdRadio);
		radioPanel.add(thirdRadio, STRINGS[32]);
		return radioPanel;
	}

	final boolean hasSelection() {
		return selection != null;
	}

	public final DialogResult2 showDialog() {
		try {
			accepted = false;
			loadSettings();
			setLocationRelativeTo(getParent());
			Application.getInstance().register(this);
			tablePanel.requestFocus();
			setVisible(true);
		} catch (Exception ex) {
			Log.LOGGER.error(STRINGS[38], ex.getMessage());
		}
		return accepted ? getResult() : null;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public DialogResult2 getResult() {
		return treeTable.getSelectedResult();
	}

	@NotNull
	protected Path getPath() {
		return Paths.get(pathField.getText());
	}

	private boolean setPathText(@Nullable String text) {
		if (text == null) {
			return false;
		}
		pathField.setText(text);
		return true;
	}

	public boolean validatePath() {
		Path text = getPath();
		if (text.equals(selectedPath)) {
			return true;
		}
		File file = text.toFile();
		return file.exists() && loadPath(file.toPath());
	}

	public boolean loadPath(Path path) {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		displayPath(path);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return true;
	}

	private void loadSettings() {
		try {
			selectModeFromPrefs();
			updateRowHeight();
		} catch (Exception ex) {
			Log.LOGGER.error(STRINGS[25], ex.getMessage());
		}
	}

	private String selectedMode() {
		boolean b = SettingsDialog.getLayoutFlag();
		String newMode = "";
		if (firstRadio.isSelected()) {
			newMode = STRINGS[0];
			if (!b) return newMode;
		}
		if (thirdRadio.isSelected()) {
			newMode = STRINGS[19];
			if (!b) return newMode;
		}
		newMode = STRINGS[37];
		return newMode;
	}

	private void saveMode() {
		String mode = selectedMode();
		prefs.setMode(mode);
	}

	private void updateRowHeight() {
		boolean b = SettingsDialog.getStyleFlag();
		int size = 20;
		if (firstRadio.isSelected()) {
			size = 16;
			if (b) {
				treeTable.setRowHeight(size+size/2);
				return;
			}
		}
		if (thirdRadio.isSelected()) {
			size = 26;
		}
		treeTable.setRowHeight(size+size/2);
	}

	private void selectModeFromPrefs() {
		Calculator calc = AppContext4.getInstance().getCalculator();
		boolean b = SettingsDialog.getLayoutFlag();
		setPathText(prefs.getDirectory(calc).toString());

		String mode = prefs.getMode();
		if (mode.equals(STRINGS[16])) {
			firstRadio.setSelected(true);
			if (!b) return;
		}
		if (mode.equals(STRINGS[8])) {
			thirdRadio.setSelected(true);
			if (!b) return;
		}
		secondRadio.setSelected(true);
	}

	@Override
	public void dispose() {
		Application.getInstance().unregister(this);
		super.dispose();
	}

	@Override
	public boolean consumeKey(KeyEvent e) {
		return true;
	}

	final void confirm() {
		accepted = true;
		String s = selectedMode();
		prefs.setMode(s);
		Calculator calc = AppContext4.getInstance().getCalculator();
		prefs.store(calc);
		dispose();
		detailView.reset();
		refreshStatus();
	}

	public void displayPath(Path path) {
		setPathText(project.toDisplayPath(path));
	}

	private ColumnTreeModel buildTreeTable(FileTree fileTree) {
		boolean b = SettingsDialog.getStyleFlag();
		String[] hierarchicalColumns = new String[]{STRINGS[52]};
		String[] propertyColumns = new String[]{STRINGS[56]};
		FileNode fileRoot = fileTree.getRoot();
		ColumnTreeModel treeTableModel = new ColumnTreeModel(fileRoot, Arrays.asList(hierarchicalColumns), Arrays.asList(propertyColumns));
		treeTableModel.addTreeModelListener(new TreeChangeListener());
		int rowHeight = 23;
		List<String> iconNames = new ArrayList<>();
		iconNames.add(STRINGS[15]);
		ColumnRenderer ctr = new ColumnRenderer(iconNames, STRINGS[17], 500, rowHeight);

		if (treeTable == null) {

			treeTable = new TreeTable(treeTableModel, ctr, rowHeight);
			treeTable.setSortable(true);
			treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);
			treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			fileTree.attach(treeTable);
			treeTable.applyOptions(project.getOptions());
			treeTable.addMouseListener(this);
			if (b) {
				return treeTableModel;
			}
		}

		treeTable.setTreeTableModel(treeTableModel);
		treeTable.setTreeCellRenderer(ctr);
		treeTable.getColumnModel().getColumn(0).setPreferredWidth(200);
		return treeTableModel;
	}

	private boolean writeJsonFile(Map<String, Object> config, File folder) {
		try {
			boolean b = SettingsDialog.getLayoutFlag();

			try (OutputStream outputStream = new FileOutputStream(folder);
				 JsonWriter writer = Json.createWriterFactory(config).createWriter(outputStream)) {

				FileTree fileTree = Application.getInstance().getFileTree();
				fileTree.write(writer);
				List<String> projectName = fileTree.getEntries();
				project.getWorkspace().getSettings().getHistory().update(projectName);

				ModeSelectionPanel.getInstance().unload(ModeSelectionPanel.getCurrent());
				ModeSelectionPanel.getInstance().load(ModeSelectionPanel.getCurrent());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
			
		}

		return true;
	}

	final void exportSettings() {
		accepted = false;
		saveMode();
		Calculator calc = AppContext4.getInstance().getCalculator();
		Path directory = AppPaths2.getInstance().getConfigDirectory().resolve(STRINGS[9]);
		Map<String, Object> config = new HashMap<>(1);
		config.put(STRINGS[72], true);
		writeJsonFile(config, directory.toFile());
		prefs.store(calc);
		detailView.reset();
		dispose();
	}
	
	private void refreshStatus() {
		try {
			Calculator calc = AppContext4.getInstance().getCalculator();
			Path path = prefs.getDirectory(calc);
			if (CollectionUtils.isEmpty(selectedPath)) {
				selectedPath = path;
			}
			DialogResult2 res = getResult();

			boolean hasResult = res != null;
			nameLabel.setVisible(hasResult);
			pathLabel.setVisible(hasResult);
			messageLabel.setVisible(hasResult);
			if (hasResult) {
				String fileName = TextUtils.removeChar(res.getFile().toString(), '\u2605').trim();
				String fileFullPath = path.resolve(fileName).toString();
				String optionTitle = TextUtils.removeChar(res.getTitle(), '\u2605').trim();
				nameLabel.setText(optionTitle);
				pathLabel.setText(fileName);
				pathLabel.setToolTipText(fileFullPath);
				messageLabel.setText("");
				messageLabel.setIcon(res.getIcon());
				messageLabel.setToolTipText(fileFullPath);
				favoriteButton.setForeground(getResult().isFavorite() ? Color.ORANGE : Color.GRAY );
				favoriteButton.setToolTipText(getResult().isFavorite() ? Messages.get(STRINGS[11]) : Messages.get(STRINGS[76]));
				favoriteButton.setSelected(!getResult().isFavorite());
			}
		} catch (Exception ex) {
			Log.LOGGER.debug(Log.stackTrace(ex));
			accepted = false;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		refreshStatus();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	private void onExport(ActionEvent event) {
		exportSettings();
	}

	private static final String[] STRINGS;
	
	
	// Decodes the string table: each block is split into length-prefixed parts, every char XORed with the block key and a position mask.
	static {
		String[] decoded = new String[80];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0005';
		int position = -1;
		int key = 67;
		boolean secondBlock = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0 : mask = 11;
					break;
					case 1 : mask = 15;
					break;
					case 2 : mask = 32;
					break;
					case 3 : mask = 70;
					break;
					case 4 : mask = 21;
					break;
					case 5 : mask = 118;
					break;
					default : mask = 51;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u000f';
			position = -1;
			key = 105;
			secondBlock = true;
		}
		STRINGS = decoded;
		ICON_NAME = STRINGS[13];
	}
}
