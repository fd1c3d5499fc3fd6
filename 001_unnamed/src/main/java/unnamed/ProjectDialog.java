package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FilenameUtils;

public class ProjectDialog extends JDialog implements KeyHandler {
	private static final long serialVersionUID = 1L;
	
	private final @NotNull AppPaths2 workspace;
	
	ActionListener cancelListener = e -> cancel();
	
	private boolean modified = false;
	private JButton saveButton;
	private JTextField pathField;
	private JTextField nameField;
	private final @NotNull Group source;
	private JTextField versionField;
	private JTextField statusField;
	private @NotNull OperationResult result = new OperationResult();
	private JTextArea descriptionArea;
	private String baseName = "";
	private JButton removeButton;
	private JButton confirmButton;
	private final ButtonGroup modeGroup = new ButtonGroup();
	private SaveMode mode = SaveMode.DEFAULT;
	private Settings settings;
	private DocumentStore store;
	private boolean validating;
	private boolean validated = false;
	private @Nullable Document2 document;
	JComboBox<File> directoryCombo;
	JTextField pathHintField = new JTextField();
	private static final String[] STRINGS;

	static {
		// Decodes the string table: two blocks of length-prefixed chunks, each XOR-masked.
		String[] table = new String[111];
		int count = 0;
		String data = "";
		int length = ""
				.length();
		char chunkLength = '\u0006';
		int seed = 33;
		int index = -1;
		boolean secondBlock = false;
		while (true) {
			index++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
				case 0:
					mask = 127;
					break;
				case 1:
					mask = 120;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 24;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 14;
					break;
				default:
					mask = 84;
					break;
				}
				chars[position] = (char) (chars[position] ^ (seed ^ mask));
				position++;
			} while (position < chars.length);
			table[count++] = new String(chars).intern();
			index += chunkLength;
			if (index < length) {
				chunkLength = data.charAt(index);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			data = "";
			length = ""
					.length();
			chunkLength = '\u0012';
			seed = 9;
			index = -1;
		}
		STRINGS = table;
	}
	
	public ProjectDialog(final @Nullable Window parentFrame, final @NotNull AppRegistry registry, final @NotNull Group source) {
		this(parentFrame, registry, false, source);

		this.document = ProjectDialog.loadDocument(this.source);
		
		this.buildUi(parentFrame);
	}
	
	public ProjectDialog(final @Nullable Window parentFrame, final @NotNull AppPaths2 workspace,
			final @NotNull Document2 document, boolean validated) {
		this(parentFrame, workspace, validated, document.getGroup(true));
		
		this.document = document;
	}
	
	private ProjectDialog(final @Nullable Window parentFrame, final @NotNull AppPaths2 ws, boolean validated, 
			final @NotNull Group source) {
		super(parentFrame, ModalityType.APPLICATION_MODAL);
		this.source = Objects.requireNonNull(source);
		this.workspace = Objects.requireNonNull(ws);
		this.setIconImage(Toolkit.getDefaultToolkit()
				.getImage(ProjectDialog.class.getResource(STRINGS[110])));
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.settings = AppContext2.instance().settings();
		this.mode = this.settings.getSaveMode();
		this.store = this.settings.getDocumentStore();
		this.validated = validated;
		
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.rootPane.registerKeyboardAction(cancelListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		addWindowListener(new WindowCloseListener3(this));
	}
	
	protected static Document2 loadDocument(Group selected) {
		var prpath = selected == null ? null : selected.get(ProjectKeys.PATH);
		return prpath == null ? null
				:	
			AppContext2.instance().documents().find(Paths.get(prpath.toString()))
			;	
	}
	
	public final void buildUi(final Window parentFrame)  {
		try {
			setBounds(100, 100, 550, 400);
			ItemStyle style = new ItemStyle(STRINGS[66], STRINGS[67], STRINGS[50]);
			getContentPane().setLayout(style.toLayout());
			{
				final JPanel panel = new JPanel();
				panel.setFocusTraversalKeysEnabled(false);
				panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
				getContentPane().add(panel, STRINGS[79]);
				panel.setLayout(new MigLayout("", STRINGS[109], STRINGS[16]));
				{
					final JLabel definitionLabel = new JLabel(Messages.get(STRINGS[68]));
					panel.add(definitionLabel, STRINGS[64]);
				{
					final JRadioButton btnAutomatic = new JRadioButton(Messages.get(STRINGS[23]));
					final JRadioButton btnFromScratch = new JRadioButton(Messages.get(STRINGS[75]));
					pathField = new JTextField();
					pathField.setEnabled(false);
					pathField.setEditable(false);
					ActionListener l = e -> {
						if (btnAutomatic.isSelected()) {
							validating = true;
							pathField.setEnabled(false);
						}							

						if (btnFromScratch.isSelected()) {
							validating = false;
							pathField.setEnabled(false);							
						}
					};
					modeGroup.add(btnAutomatic);
					panel.add(btnAutomatic, STRINGS[74]);
					btnAutomatic.addActionListener(l);
					btnFromScratch.setSelected(true);
					modeGroup.add(btnFromScratch);
					panel.add(btnFromScratch, STRINGS[105]);
					btnFromScratch.addActionListener(l);
					switch (mode) {
					case DEFAULT:
						if (!btnFromScratch.isSelected()) {
							btnFromScratch.setSelected(true);
						}
						btnFromScratch.setEnabled(true);
						btnAutomatic.setEnabled(false);
						validating = false;
						break;
					case MANDATORYVALIDATION:
						if (!btnAutomatic.isSelected()) {
							btnAutomatic.setSelected(true);
						}
						btnFromScratch.setEnabled(false);
						validating = true;
						break;
					case VALIDATION:
						btnFromScratch.setEnabled(true);
						btnAutomatic.setEnabled(true);
						validating = false;
						if (requiresValidation(this.source)) {
							btnFromScratch.setEnabled(false);
							btnFromScratch.setSelected(false);
							btnAutomatic.doClick();
						}
						break;
					default:						
						if (AppLog.log != null) AppLog.log.error(STRINGS[34]);
						break;
					}
					if (validated) {
						btnAutomatic.doClick();
						btnAutomatic.setVisible(false);
						btnFromScratch.setVisible(false);
						definitionLabel.setText(STRINGS[33]);
					}
				}
				}
			}
			
			final JPanel locationPanel = new JPanel();
			final JLabel iconLabel = new JLabel("");
			getContentPane().add(locationPanel, STRINGS[104]);
			locationPanel.setLayout(new MigLayout("", STRINGS[94], STRINGS[41]));
			{
				{
					iconLabel.setIcon(IconLoader.load(STRINGS[40], STRINGS[71], 18));
					locationPanel.add(iconLabel, STRINGS[81]);
					locationPanel.add(pathField, STRINGS[73]);
					Path defaultDir = defaultDirectory();
					if (!TextUtil.isEmptyPath(defaultDir)) {
						pathField.setText(defaultDir.toString());
					}
				}
			}
			
			initDirectoryChooser();
			
			final JPanel namePanel = new JPanel();
			getContentPane().add(namePanel, STRINGS[84]);
			namePanel.setLayout(new MigLayout("", STRINGS[59], STRINGS[20]));
			namePanel.add(new JLabel(Messages.get(STRINGS[86])), STRINGS[22]);
			{
				nameField = new JTextField();
				namePanel.add(nameField, STRINGS[24]);
			}
			namePanel.add(new JLabel(Messages.get(STRINGS[52])), STRINGS[107]);
			namePanel.add(new JLabel(Messages.get(STRINGS[15])), STRINGS[101]);
			{
				statusField = new JTextField();
				statusField.setEditable(false);
				namePanel.add(statusField, STRINGS[17]);
			}
			{
				versionField = new JTextField();
				namePanel.add(versionField, STRINGS[25]);
			}
			
			JPanel panel_2 = new JPanel();
			panel_2.setBorder(new TitledBorder(null,
					Messages.get(STRINGS[87]),
					TitledBorder.LEADING, TitledBorder.TOP,
					null, null));
			getContentPane().add(panel_2, STRINGS[70]);
			panel_2.setLayout(new MigLayout(STRINGS[92], STRINGS[76], STRINGS[76]));
			{
				descriptionArea = new JTextArea();
				ComponentStyler.addChangeListener(descriptionArea, 
						t -> updateSaveButton());
				panel_2.add(descriptionArea, STRINGS[73]);
			}
			
			JPanel validateRadio = new JPanel();
			getContentPane().add(validateRadio, STRINGS[11]);
			validateRadio.setLayout(new MigLayout("", STRINGS[20], STRINGS[21]));
			{
				JCheckBox chkValidate = new JCheckBox(Messages.get(STRINGS[18]));
				chkValidate.setEnabled(false);
				validateRadio.add(chkValidate, STRINGS[22]);
			}
			
			{
				JPanel btnPanel = new JPanel();
				getContentPane().add(btnPanel, STRINGS[99]);
				btnPanel.setLayout(new MigLayout(STRINGS[29], STRINGS[102], STRINGS[76]));
				{
					if (!validated) {
						saveButton = new JButton(Messages.get(STRINGS[2]));
						saveButton.setIcon(IconLoader.load(STRINGS[54], STRINGS[95], 16));
					} else {
						saveButton = new JButton(Messages.get(STRINGS[45]));
						saveButton.setIcon(IconLoader.load(STRINGS[14], STRINGS[10], 16));
					}
					saveButton.setToolTipText(STRINGS[56]);
					saveButton.setActionCommand(STRINGS[51]);
					saveButton.setEnabled(true);
					saveButton.addActionListener(t -> {
						if (!nameField.getText().isEmpty()) {
							save();
						} else {
							JOptionPane.showMessageDialog(this,
									STRINGS[8],
									STRINGS[62], JOptionPane.ERROR_MESSAGE);
						}
					});
					btnPanel.add(saveButton, STRINGS[61]);
				}
				{
					JButton cancelButton = new JButton(Messages.get(STRINGS[93]));
						cancelButton.setIcon(IconLoader.load(STRINGS[54], STRINGS[35], 16));
						cancelButton.setActionCommand(STRINGS[98]);
						cancelButton.addActionListener(t -> cancel()); 
						cancelButton.setToolTipText(STRINGS[48]);
					btnPanel.add(cancelButton, STRINGS[73]);
				}
				if (!validated) {
					{
						removeButton = new JButton(Messages.get(STRINGS[5]));
						removeButton.setIcon(IconLoader.load(STRINGS[54], STRINGS[55], 24));
						removeButton.setRolloverIcon(IconLoader.load(STRINGS[54], STRINGS[1], 24));
						removeButton.setActionCommand(STRINGS[44]);
						removeButton.addActionListener(t -> removeDocument());
						btnPanel.add(removeButton, STRINGS[97]);
					}
				} else {
					{
						confirmButton = new JButton(Messages.get(STRINGS[85]));
						confirmButton.setEnabled(!descriptionArea.getText().isEmpty());
						confirmButton.setIcon(IconLoader.load(STRINGS[103], STRINGS[49], 24));
						confirmButton.setRolloverIcon(IconLoader.load(STRINGS[103], STRINGS[90], 24));
						confirmButton.setActionCommand(STRINGS[100]);
						confirmButton.addActionListener(t -> {
							if (document != null) {
								document.setDescription(descriptionArea.getText());
								store.onConfirmed(document);
								AppContext2.instance().documents().update(document);
								close();
							} else {
								if (AppLog.log != null) AppLog.log.error(STRINGS[65]);
							}
						});
						btnPanel.add(confirmButton, STRINGS[97]);
					}
				}
			}

			if (removeButton != null
					&& validating) {
				removeButton.setEnabled(false);
			}
			
			setLocationRelativeTo(parentFrame);
			
			refreshFields();
			
		} catch (Exception e) {
			AppLog.log.error(AppLog.describe(e));
		} 
	}
	
	private void initDirectoryChooser() {
		File[] subChildFiles = listDirectories(new File[]{});
		JPanel directoryPanel = new JPanel();
		getContentPane().add(directoryPanel, STRINGS[7]);
		directoryPanel.setLayout(new MigLayout("", STRINGS[13], STRINGS[77]));
		{
			JLabel foldernameLabel = new JLabel(Messages.get(STRINGS[36]));
			directoryPanel.add(foldernameLabel, STRINGS[47]);
		}
		{
			directoryCombo = new JComboBox<File>(subChildFiles);
			directoryCombo.setRenderer((list, value, index, isSelected, cellHasFocus) -> {
				JLabel label = new JLabel();
				if (value != null) {
					if ((index == -1 && directoryCombo.getSelectedIndex() == 0) 
							|| index == 0) {
						label.setText(" ");
					} else {
						label.setText(value.getName());
					}
				}
				return label;
			});
			directoryCombo.addActionListener(a -> {
				if (directoryCombo.getSelectedItem() != null) {
					pathField.setText(directoryCombo.getSelectedItem().toString());
				}
			});
			directoryCombo.setSelectedItem(defaultDirectory().toFile());
			directoryPanel.add(directoryCombo, STRINGS[39]);
		}
		JButton foldernameEditButton = new JButton(STRINGS[57]);
		foldernameEditButton.addActionListener(a -> {
			final Path newFolder = promptNewDirectory();
			if (newFolder != null) {
				DefaultComboBoxModel<File> model = (DefaultComboBoxModel<File>) directoryCombo.getModel();
				model.removeAllElements();
				for (File f : listDirectories(subChildFiles)) {
					model.addElement(f);
				}
				model.setSelectedItem(newFolder.toFile());
			}
		});
		directoryPanel.add(foldernameEditButton, STRINGS[83]);
		directoryCombo.setEnabled(!source.isPersisted());
		foldernameEditButton.setEnabled(!source.isPersisted());
	}
	
	private Path defaultDirectory() {
		Path path = Paths.get(source.getString(ProjectKeys.PATH));
		Path parent = null; 
		if (path != null) {
			parent = path.getParent();
		}
		if (parent == null) {
			parent  = workspace.getRoot();
		}
		return parent;
	}
			
	public Path promptNewDirectory() {
		NameDialog folderBrowser = new NameDialog(Messages.get(STRINGS[69]), 
				Messages.get(STRINGS[28]), 
				(d) -> {
					String folderName = d.getInput();
					Pattern pattern = Pattern.compile(STRINGS[3]);
					if (pattern.matcher(folderName).find()) {
						d.setMessage(Messages.get(STRINGS[72]));
						SwingUtilities.invokeLater(d::pack);
					} else {
						Path path = workspace.getRoot().resolve(folderName);
						if (TextUtil.isBlank(folderName)) {
							d.setMessage(Messages.get(STRINGS[6]));
						} else if(AppPaths.directoryExists(path)) {
							d.setMessage(Messages.get(STRINGS[96]));
							SwingUtilities.invokeLater(d::pack);
						} else {
							d.dispose();
						}
					}
				});
		Path path = null;
		String projectName = AppPaths.sanitize(folderBrowser.open(this)).toString();
		try {
			if (!TextUtil.isBlank(projectName)) {
				if (AppPaths.directoryExists(path)) {
					AppLog.log.error(Messages.get(STRINGS[46]));
				} else {
					path = Files.createDirectories(workspace.getRoot().resolve(projectName));
				}
			}
		} catch (Exception e) {
			AppLog.log.error(Messages.get(STRINGS[58]));
		}
		return path;
	}

	private File[] listDirectories(@NotNull File[] originalFiles) {
		File[] targetFiles = originalFiles;
		Path defaultParentPath = workspace.getRoot();
		if (defaultParentPath != null) {
			File defaultParent = defaultParentPath.toFile();
			if (defaultParent != null && defaultParent.exists() && defaultParent.isDirectory()) {
				File[] subChildFiles = defaultParent.listFiles(File::isDirectory);
				if (subChildFiles != null) {
					targetFiles = new File[subChildFiles.length + 1];
					targetFiles[0] = workspace.getRoot().toFile();
					for (int i = 1; i <= subChildFiles.length; i++) {
						targetFiles[i] = subChildFiles[i -1];
					}
				}
			}
		}
		return targetFiles;
	}
	
	private void updateSaveButton() {
		if (confirmButton != null) {
			confirmButton.setEnabled(!descriptionArea.getText().isEmpty());
		}
	}

	private void refreshFields() {
		try {
			modified = false;
			if (removeButton != null) {
				removeButton.setVisible(false);
			}
			String infoText = source.getLabel(), 
					versionText = "", 
					nameText = "";
			if (document != null) {
				setTitle(Messages.get(STRINGS[53]));
				versionText = document.getVersion();
				nameText = AppPaths.stripExtension(document.getPath().getFileName().toString());
				if (removeButton != null
						&& source.isPersisted()) {
					removeButton.setVisible(true);
				}
			} else {
				setTitle(Messages.get(STRINGS[82]));
				versionText = defaultName();
				String baseVersion = workspace.getVersion();
				String versionInfo = STRINGS[32] + versionText;
				if (!versionText.equals(baseVersion)) {
					versionInfo += STRINGS[60] + baseVersion + ""; 
				} 
				nameText = source.getLabel() + versionInfo;
				String rawPath = source.getString(ProjectKeys.PATH);
				if (!TextUtil.isBlank(rawPath)) {
					baseName = FilenameUtils.getBaseName(rawPath);
					nameText = baseName;
					if (!validated) {
						versionText = source.getString(ProjectKeys.VERSION);
					}		
					if (removeButton != null) {
						removeButton.setVisible(true);
					}
					saveButton.setText(Messages.get(STRINGS[37]));
				}
			}
			this.statusField.setText(infoText);
			this.statusField.setToolTipText(STRINGS[12]);
			this.versionField.setText(versionText);
			this.versionField.setToolTipText(STRINGS[27]);
			nameText = AppPaths.sanitize(nameText).toString();
			this.nameField.setText(nameText);
			this.nameField.setToolTipText(STRINGS[9]);
			descriptionArea.setText(this.document != null ? this.document.getDescription() : "");
			descriptionArea.setToolTipText(STRINGS[88]);
			Path defaultDir = defaultDirectory();
			if (!TextUtil.isEmptyPath(defaultDir)) {
				pathField.setText(defaultDir.toString());
			}
			pathField.setToolTipText(STRINGS[30]);
			
		} catch (Exception e) {
			AppLog.log.error(STRINGS[19] + AppLog.describe(e));
		}
	}

	private String defaultName() {
		String baseWorkspace = workspace.getReleaseName();
		if (TextUtil.isBlank(baseWorkspace)) {
			baseWorkspace = workspace.getVersion();
		}
		return baseWorkspace;
	}
	
	public void save() {
		if (directoryCombo.getSelectedItem() == null) {
			return;
		}
		Path projectFolder = ((File)directoryCombo.getSelectedItem()).toPath();
		String fileName = AppPaths.sanitize(nameField.getText()).toString(); 
		Path projectPath = projectFolder.resolve(ExportUtil.END_COLUMN.format(fileName, false));
		document = AppContext2.instance().documents().find(projectPath);
		if (document == null) {
			createDocument(projectFolder, fileName);
		}
		markUpToDate();
		if (!validateInput()) return;
		String status = buildStatusText();
		String versionName = versionField.getText();
		String physicalName = "";

		boolean perform = validating || validated;
		OperationResult opRes = 
				DocumentFactory.save(this, source, workspace, 
						fileName, projectFolder, versionName, physicalName, descriptionArea.getText(), document, 
						perform, status);
		if (document.getState() != null
				&& document.getState().equals(DocumentState.ERROR)) {
			if (AppPaths.fileExists(projectPath)) {
				document.setState(null, true);
			}
			document.reload();
		}
		handleResult(opRes);
		close();
	}

	public void close() {
		setVisible(false);
		dispose();
	}

	public void createDocument(Path projectFolder, String fileName) {
		App application = source.getApplication();
		String parentFolderName = "";
		if (projectFolder != null 
				&& projectFolder.getFileName() != null) {
			parentFolderName = projectFolder.getFileName().toString();
		}
		document = Document2.create(projectFolder.resolve(fileName + STRINGS[91]), 
				DocumentKind.Subscriptions, application);
		if (validated) {
			document.setState(DocumentState.PENDING, true);
		}
		document.setName(fileName);
		document.setModified(source.getModified());
		document.setCreatedVersion(AppPaths2.current().getVersion());
		document.setUpdatedVersion(AppPaths2.current().getVersion());
		document.setAuthor(workspace.getAuthor());
		document.setHeader(ConfigDefaults.getHeaderName());
		document.setFolder(parentFolderName);
	}

	private void markUpToDate() {
		source.setModified(new Date(), false);
		document.setModified(source.getModified());
		document.setDescription(this.descriptionArea.getText());
		document.setChangeType(ChangeType.UP_TO_DATE);
	}
	
	public boolean isStored() {
		if (document != null) {
			return document.isStored();
		}
		return false;
	}

	private boolean validateInput() {
		if (baseName.isEmpty()) return true;
		if (store == null) {
			isStored();
			return true;
		}
		if (validating 
				&& source.getDescriptor().getKindId() == DocumentKind.ValidationProcess.getId()) {
			saveButton.setEnabled(false);
			JOptionPane.showMessageDialog(this, 
					STRINGS[4], 
					STRINGS[89], 
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	private String buildStatusText() {
		String status = "";
		if (validating) {
			String statusName = String.valueOf(ValidationStatus2.Pending);
			status = STRINGS[38] + statusName;
		}
		if (validated) {
			String statusName = String.valueOf(ValidationStatus2.Validated);
			long statusVSource = document.getRevision();
			status = STRINGS[78] + statusName + STRINGS[80] + statusVSource;
			AppContext2.instance().documents().update(document);
		}
		return status;
	}

	private void handleResult(@NotNull OperationResult opRes) {
		if (opRes.getCode() == ResultCode.FILEOK) {
			result = opRes;
			AppContext2.instance().documents().add(document);
			if (!validated) {
				return;
			}
			store.onSaved(document);
			return;
		}
		opRes.getLog().error(Messages.get(STRINGS[108]));
		JOptionPane.showMessageDialog(this, 
				Messages.get(STRINGS[0]), 
				Messages.get(STRINGS[43]), 
				JOptionPane.ERROR_MESSAGE);
	}

	final void cancel() {
		boolean cancel = true;
		if (modified) {
			int opt = JOptionPane.showConfirmDialog(this, 
					Messages.get(STRINGS[31]), 
					Messages.get(""), 
					JOptionPane.OK_CANCEL_OPTION);
			if (opt != 0) {
				cancel = false;
			}
		}
		if (cancel) {
			result.setCode(ResultCode.CANCELED);
			close();
		}
	}

	private RemoveResult removeDocument() {
		int opt = JOptionPane.showConfirmDialog(this, 
				Messages.get(STRINGS[26]), 
				Messages.get(STRINGS[106]), 
				JOptionPane.OK_CANCEL_OPTION);
		if (opt != 0) {
			return RemoveResult.SKIP;
		}
		if (isStored()) {
			result.setCode(ResultCode.REMOVED);
			close();
			return RemoveResult.SUCCESS;
		}
		JOptionPane.showMessageDialog(this, 
				STRINGS[63], 
				STRINGS[42], 
				JOptionPane.WARNING_MESSAGE);
		return RemoveResult.FAIL;
	}

	private static boolean requiresValidation(Group select) {
		if (select.getStatus() == null) {
			return false;
		}
		if (!select.getStatus().toUpperCase().contains(ResultCode.INPENDING.name())
				&& !select.getStatus().toUpperCase().contains(ResultCode.INREFUSED.name())
				&& !select.getStatus().toUpperCase().contains(ResultCode.INVALIDATED.name())
				&& !select.getStatus().toUpperCase().contains(ResultCode.OUTPENDING.name())
				&& !select.getStatus().toUpperCase().contains(ResultCode.OUTREFUSED.name())
				&& !select.getStatus().toUpperCase().contains(ResultCode.OUTVALIDATED.name())) {
			return false;
		}
		return true;
	}

	public OperationResult showDialog() {
		setVisible(true);
		return this.result;
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			EventBus.instance().register(this);
		} else {
			EventBus.instance().unregister(this);
		}
		super.setVisible(visible);
	}

	@Override
	public boolean handleKeyPress(final KeyEvent e) {
		return true;
	}
}
