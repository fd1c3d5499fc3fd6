/*
 * A modal Swing dialog that lets the user pick or create a project and choose where its files go,
 * then records the choice in the app and entry registries. The constructor builds the header,
 * project, options and button panels in that order, turns on the `listening` flag, applies the
 * current language and shows the dialog; because it is modal, `setVisible(true)` blocks until the
 * dialog is hidden. The combo, radios, name field and language chooser all feed one re-validation
 * path: `updateEnabled` loads the current path, then `updateStatus`, `validateName` and
 * `updateControls` run, and the last decides whether OK is enabled. The fields `project`,
 * `customPath` and `projectName` are shared state that these handlers overwrite. `listening` stays
 * false while the panels are built and while the combo is reordered, so component events fired
 * then are ignored.
 */
package unnamed;

import annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

public class ProjectSetupDialog extends JDialog implements ImportEventListener {
	private static final String ICON_SET;
	/**
	 * Holds the same table entry that the font constructors below read directly as STRINGS[94].
	 */
	private static final String FONT_NAME;
	private static final long serialVersionUID = 1L;
	private final AppRegistry appRegistry;
	private final EntryRegistry entryRegistry;
	private ProductInfo project = null;
	private String projectName = "";
	private String displayName = "";
	private String customPath;
	/**
	 * Set to true only in confirmAndSave after the choices are stored, and to false by the Cancel
	 * button; callers read it after the blocking constructor returns.
	 */
	public boolean confirmed = false;
	/**
	 * A fresh random id is generated for each dialog instance in the constructor.
	 */
	private UUID projectId = null;
	/**
	 * Gate for the event handlers: while false, updateEnabled, updateControls, refreshVisibility
	 * and the language listener do nothing.
	 */
	private boolean listening = false;
	private final JPanel mainPanel = new JPanel();
	private JButton okButton;
	private JButton cancelButton;
	private JComboBox<ProjectEntry> projectCombo;
	private JTextField nameField;
	private JTextField pathField;
	private JTextField customPathField;
	private JRadioButton customRadio;
	private JRadioButton defaultRadio;
	private JLabel projectLabel;
	private JLabel statusLabel;
	private JLabel pathStatusLabel;
	private JLabel customStatusLabel;
	private JLabel defaultStatusLabel;
	private JLabel infoLabel;
	private JLabel versionLabel;
	private JLabel nameLabel;
	private JButton browseButton;
	private LanguageChooser languageChooser;
	private String languageCode = "";
	/**
	 * Language picked in the chooser; confirmAndSave stores it only when StringUtils.e does not
	 * hold for it.
	 */
	public String selectedLanguage = "";
	/**
	 * Bound to Escape below; it only hides the dialog, leaving projectName, project and confirmed
	 * as they are, unlike the Cancel button.
	 */
	ActionListener cancelListener = e -> setVisible(false);
	private final ButtonGroup radioGroup = new ButtonGroup();
	private JPanel customPanel;
	private JPanel defaultPanel;
	private JPanel projectPanel;
	private JLabel headerLabel;
	private JButton browseProjectButton;
	private JButton openButton;
	/**
	 * True when no project was passed in; it enables editing and drag-and-drop on the combo and
	 * the browse and open buttons.
	 */
	private boolean isNew;
	private boolean advanced;
	/**
	 * Table of 119 entries indexed throughout for layout constraints, font and icon names and
	 * message keys passed to Messages2.f.
	 */
	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[119];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0019';
		int offset = -1;
		int key = 90;
		boolean secondPart = false;
		// Each pass takes one chunk; the chunk length comes from the character just after the
		// previous chunk, and after the first text is used up a second one is read with its own
		// key and starting length before the loop stops.
		while (true) {
			offset++;
			if (encoded.isEmpty()) break;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 87;
					break;
				case 2:
					mask = 116;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 7;
					break;
				default:
					mask = 15;
					break;
				}
				// Each character is XORed with the key combined with a mask picked by its position
				// modulo 7.
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			encoded = "";
			encodedLength = "".length();
			chunkLength = '3';
			offset = -1;
			key = 27;
		}
		STRINGS = decoded;
		FONT_NAME = STRINGS[94];
		ICON_SET = STRINGS[52];
	}

	public ProjectSetupDialog(final AppRegistry appRegistry, final EntryRegistry entryRegistry) {
		this(appRegistry, entryRegistry, null);
	}

	public ProjectSetupDialog(final AppRegistry appRegistry, final EntryRegistry entryRegistry, final ProductInfo project) {
		// The window starts toolkit-modal and is switched to application-modal below, before it is
		// shown.
		super(null, Dialog.ModalityType.TOOLKIT_MODAL);
		this.appRegistry = appRegistry;
		this.entryRegistry = entryRegistry;
		this.advanced = (Boolean) EventBus.a(EventBus::bl, false);
		if (project != null) {
			this.project = project;
			this.isNew = false;
		} else
			this.isNew = true;
		final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(cancelListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setResizable(false);
		Toolkit kit = Toolkit.getDefaultToolkit();
		setIconImage(kit.getImage(ResourceLocator.c(this.advanced ? STRINGS[91] : STRINGS[21])));
		// For a new project the label text comes first from the global config, then from a
		// localized message, then from the first stored entry; the last branch reads
		// entries.get(0), so the StringUtils.a test before it must catch an empty list.
		if (this.isNew) {
			List<ProjectEntry> entries = entryRegistry.a();
			GlobalConfig globalConfig = AppContext3.q().z();
			if (globalConfig != null) {
				final String devName = globalConfig.aA();
				final String projName = globalConfig.ay();
				displayName = devName + STRINGS[56] + projName;
			} else if (StringUtils.a((Collection<?>) entries)) {
				displayName = Messages2.f(STRINGS[118]);
			} else {
				final ProjectEntry rec = entries.get(0);
				final String devName = rec.a();
				final String projName = rec.b();
				displayName = devName + STRINGS[56] + projName;
			}
		} else {
			final String devName = project.aA();
			final String projName = project.ay();
			displayName = devName + STRINGS[56] + projName;
		}
		projectId = UUID.randomUUID();
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		String title = (this.advanced) ? Messages2.f(STRINGS[8]) : Messages2.f(STRINGS[27]);
		setTitle(title);
		// Centering example: on a 1920x1080 screen the 747x439 dialog goes to x = (1920-747)/2 =
		// 586 and y = (1080-439)/2 = 320, using integer division.
		setBounds(100, 100, 747, 439);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int posX = (screenSize.width - getWidth()) / 2;
		int posY = (screenSize.height - getHeight()) / 2;
		this.setLocation(posX, posY);
		getContentPane().setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(this.mainPanel, STRINGS[31]);
		mainPanel.setLayout(new MigLayout("", STRINGS[72], STRINGS[104]));
		// The builders must run in this order: the combo selection made while building the project
		// panel happens with listening still false, and applyLanguage later needs every field and
		// both buttons to exist.
		buildHeaderPanel();
		buildProjectPanel();
		buildOptionsPanel();
		buildButtons();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// With listening turned on, refreshVisibility applies the registry defaults, and
		// applyLanguage ends in updateEnabled, which validates the preselected project before the
		// dialog appears.
		listening = true;
		refreshVisibility();
		applyLanguage();
		languageChooser.a(languageCode);
		// Blocks until the dialog is hidden, because it is modal; the getters and confirmed are
		// meaningful only after this returns.
		this.setVisible(true);
		if (Diagnostics.cG() != null)
			Files2.b(Files2.ae() + 1);
	}

	public ProductInfo getProject() {
		return project;
	}

	public String getProjectName() {
		return projectName;
	}

	public UUID getProjectId() {
		return projectId;
	}

	private void buildHeaderPanel() {
		JPanel headerPanel = new JPanel();
		mainPanel.add(headerPanel, STRINGS[11]);
		headerPanel.setLayout(new MigLayout(Messages2.f(STRINGS[25]), STRINGS[46], STRINGS[18]));
		JLabel logo = new JLabel("");
		logo.setHorizontalAlignment(SwingConstants.CENTER);
		logo.setIcon(ResourceLocator.b(true));
		headerPanel.add(logo, STRINGS[14]);
		headerLabel = new JLabel("");
		headerLabel.setFont(new Font(STRINGS[94], Font.ITALIC, 9));
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headerPanel.add(headerLabel, STRINGS[100]);
		versionLabel = new JLabel("");
		final String versionDescription = BuildInfo.getDescription();
		final String versionDate = BuildInfo.getTimestamp();
		// applyLanguage later replaces this tooltip with a differently keyed prefix.
		versionLabel.setText(STRINGS[106] + versionDescription + " " + versionDate + " ");
		versionLabel.setToolTipText(Messages2.f(STRINGS[73]) + appRegistry.w());
		versionLabel.setFont(new Font(STRINGS[94], Font.ITALIC, 9));
		versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		headerPanel.add(versionLabel, STRINGS[105]);
	}

	private void buildProjectPanel() {
		projectPanel = new JPanel();
		mainPanel.add(projectPanel, STRINGS[34]);
		projectPanel.setLayout(new MigLayout("", STRINGS[22], STRINGS[32]));
		infoLabel = new JLabel("");
		projectPanel.add(infoLabel, STRINGS[62]);
		infoLabel.addMouseListener(new KeyTriggerListener(this));
		infoLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[20], 16));
		// The label starts as a prefix plus the constructor's display name; updateStatus later
		// replaces the text with displayName alone.
		final String projectName = displayName;
		projectLabel = new JLabel(STRINGS[28] + projectName);
		projectPanel.add(projectLabel, STRINGS[57]);
		projectLabel.setAlignmentX(4.0F);
		projectLabel.setHorizontalTextPosition(SwingConstants.LEADING);
		projectLabel.setFont(new Font(STRINGS[94], Font.BOLD, 12));
		statusLabel = new JLabel("");
		projectPanel.add(statusLabel, STRINGS[36]);
		statusLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[97], 12));
		buildProjectCombo();
		browseProjectButton = new JButton("", IconLoader.a(STRINGS[52], STRINGS[85], 16));
		browseProjectButton.addActionListener(e -> browseProject());
		projectPanel.add(browseProjectButton, STRINGS[55]);
		// An existing project cannot be swapped, so browsing is allowed only in new mode.
		browseProjectButton.setEnabled(this.isNew);
		// The open button is created only in advanced mode, and it is added to the panel only when
		// AppSettings.MSCREATOR.d() holds; applyLanguage null-checks it for the non-advanced case.
		if (!advanced)
			return;
		openButton = new JButton("", IconLoader.a(STRINGS[52], STRINGS[17], 16));
		openButton.addActionListener(e -> {
			if (!openProjectFile())
				showError();
		});
		openButton.setEnabled(this.isNew);
		if (!AppSettings.MSCREATOR.d())
			return;
		projectPanel.add(openButton, STRINGS[66]);
	}

	/**
	 * Logs the localized message and shows it in an error box owned by this dialog.
	 */
	private void showError() {
		String message = Messages2.f(STRINGS[80]);
		AppLog.logger.error(message);
		JOptionPane.showMessageDialog(this, message, STRINGS[60], JOptionPane.ERROR_MESSAGE);
	}

	private void buildOptionsPanel() {
		JPanel optionsPanel = new JPanel();
		optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		mainPanel.add(optionsPanel, STRINGS[95]);
		optionsPanel.setLayout(new MigLayout("", STRINGS[75], STRINGS[103]));
		addPathField(optionsPanel);
		addChooserPanel(optionsPanel);
		customPanel = new JPanel();
		optionsPanel.add(customPanel, STRINGS[24]);
		customPanel.setLayout(new MigLayout(STRINGS[29], STRINGS[44], STRINGS[38]));
		customRadio = new JRadioButton(Messages2.f(STRINGS[23]));
		customPanel.add(customRadio, STRINGS[58]);
		radioGroup.add(customRadio);
		// Choosing the custom radio enables its path field and re-checks the location with create
		// forced to true, without re-validating the name.
		customRadio.addActionListener(e -> {
			pathField.setEnabled(customRadio.isSelected());
			updateControls(true);
		});
		customRadio.setFont(new Font(STRINGS[94], Font.ITALIC, 11));
		customRadio.setVerticalAlignment(SwingConstants.TOP);
		customRadio.setText(Messages2.f(STRINGS[35]));
		customStatusLabel = new JLabel("");
		customPanel.add(customStatusLabel, STRINGS[67]);
		customStatusLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[97], 12));
		pathField = new JTextField("");
		styleField(pathField, STRINGS[53]);
		customPanel.add(pathField, STRINGS[16]);
		defaultPanel = new JPanel();
		optionsPanel.add(defaultPanel, STRINGS[3]);
		defaultPanel.setLayout(new MigLayout(STRINGS[33], STRINGS[2], STRINGS[77]));
		defaultRadio = new JRadioButton(Messages2.f(STRINGS[54]));
		defaultPanel.add(defaultRadio, STRINGS[81]);
		defaultRadio.addActionListener(e -> {
			customPathField.setEnabled(defaultRadio.isSelected());
			updateControls(true);
		});
		// The default location is preselected; refreshVisibility may switch to the custom radio
		// from the registry.
		defaultRadio.setSelected(true);
		radioGroup.add(defaultRadio);
		defaultRadio.setFont(new Font(STRINGS[94], Font.ITALIC, 11));
		defaultRadio.setVerticalAlignment(SwingConstants.TOP);
		defaultStatusLabel = new JLabel("");
		defaultStatusLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[97], 12));
		defaultPanel.add(defaultStatusLabel, STRINGS[67]);
		customPathField = new JTextField("");
		styleField(customPathField, STRINGS[64]);
		defaultPanel.add(customPathField, STRINGS[74]);
		browseButton = new JButton("");
		browseButton.setIcon(IconLoader.a(STRINGS[52], STRINGS[40], 16));
		defaultPanel.add(browseButton, STRINGS[113]);
		browseButton.setToolTipText(Messages2.f(STRINGS[117]));
		browseButton.addActionListener(e -> chooseFolder());
		pathStatusLabel = new JLabel("");
		pathStatusLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[97], 12));
		optionsPanel.add(pathStatusLabel, STRINGS[45]);
	}

	/**
	 * Starts the folder chooser at the path currently shown; only an approved selection replaces
	 * customPath, so cancelling keeps the previous choice, after which both path fields and the
	 * controls are refreshed.
	 */
	private void chooseFolder() {
		String path = customPathField.getText();
		File location = new File(path);
		FileChooser chooser = new FileChooser(location);
		chooser.setDialogTitle(Messages2.f(STRINGS[90]));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		int result = chooser.showOpenDialog(this);
		File path1 = null;
		if (result == JFileChooser.APPROVE_OPTION)
			path1 = chooser.getSelectedFile();
		if (path1 == null)
			return;
		customPath = path1.getAbsolutePath();
		updateFields();
		updateControls(true);
	}

	/**
	 * The name is prefilled from the entry registry, or from appRegistry.R() when StringUtils.e
	 * holds for the stored name.
	 */
	private void addPathField(JPanel optionsPanel) {
		nameField = new JTextField("");
		nameField.setHorizontalAlignment(SwingConstants.CENTER);
		nameField.setToolTipText(Messages2.f(STRINGS[43]));
		nameField.addKeyListener(new PathKeyListener(this));
		nameLabel = new JLabel(Messages2.f(STRINGS[78]));
		nameLabel.setFont(new Font(STRINGS[94], Font.BOLD, 12));
		optionsPanel.add(nameLabel, STRINGS[6]);
		String projectName = entryRegistry.f();
		String devName = appRegistry.R();
		if (StringUtils.e(projectName))
			nameField.setText(devName);
		else
			nameField.setText(projectName);
		nameField.setFont(new Font(STRINGS[94], Font.BOLD, 14));
		nameField.setColumns(10);
		optionsPanel.add(nameField, STRINGS[61]);
	}

	private void addChooserPanel(JPanel optionsPanel) {
		languageChooser = new LanguageChooser();
		languageChooser.setVisible(true);
		// Language changes are ignored during construction; afterwards the new locale is pushed to
		// Messages2 and Observers, and applyLanguage re-labels and re-validates the whole dialog.
		languageChooser.addActionListener(e -> {
			if (listening) {
				selectedLanguage = languageChooser.a();
				Locale locale = new Locale(selectedLanguage);
				Messages2.b(locale);
				Observers.b(locale);
				applyLanguage();
			}
		});
		optionsPanel.add(languageChooser, STRINGS[87]);
	}

	/**
	 * Turns a text field into a read-only, borderless, transparent display line with a localized
	 * tooltip.
	 */
	private void styleField(JTextField field, String messageCode) {
		field.setEditable(false);
		field.setBorder(null);
		field.setBackground(null);
		field.setOpaque(false);
		field.setFont(new Font(STRINGS[94], Font.PLAIN, 11));
		field.setColumns(10);
		field.setToolTipText(Messages2.f(messageCode));
	}

	private void buildButtons() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		getContentPane().add(buttonPanel, STRINGS[48]);
		cancelButton = new JButton(Messages2.f(STRINGS[26]), IconLoader.a(STRINGS[49], STRINGS[7], 12));
		// Clears the result fields so a caller sees no project and confirmed false, then hides and
		// disposes the dialog.
		cancelButton.addActionListener(e -> {
			projectName = "";
			project = null;
			confirmed = false;
			setVisible(false);
			dispose();
		});
		cancelButton.setFont(new Font(STRINGS[19], Font.PLAIN, 14));
		cancelButton.setActionCommand(STRINGS[93]);
		buttonPanel.add(cancelButton);
		String createAction = (this.advanced) ? Messages2.f(STRINGS[92]) : Messages2.f(STRINGS[84]);
		okButton = new JButton(createAction, IconLoader.a(STRINGS[52], STRINGS[109], 12));
		okButton.addActionListener(e -> confirmAndSave());
		okButton.setFont(new Font(STRINGS[94], Font.BOLD, 14));
		// OK stays disabled until updateControls or updateEnabled finds a valid, writable
		// location.
		okButton.setEnabled(false);
		okButton.setActionCommand(STRINGS[111]);
		buttonPanel.add(okButton);
		// Enter triggers OK, and so confirmAndSave, while the button is enabled.
		getRootPane().setDefaultButton(okButton);
	}

	private void buildProjectCombo() {
		projectCombo = new JComboBox<>();
		// The combo is editable and enabled only for a new project; for an existing one it just
		// shows that project's entry.
		projectCombo.setEditable(isNew);
		projectCombo.setEnabled(isNew);
		projectPanel.add(projectCombo, STRINGS[108]);
		refreshProjects();
	}

	/**
	 * In new mode this installs the renderer, editor, change listener and drop targets on both the
	 * panel and the combo, then lists all stored entries; otherwise only the entry for the given
	 * project is listed.
	 */
	private void refreshProjects() {
		Vector<ProjectEntry> v = new Vector<>();
		if (isNew) {
			projectCombo.setRenderer(new BasicComboBoxRenderer());
			projectCombo.setEditor(new ProjectComboEditor());
			projectCombo.addActionListener(e -> updateEnabled());
			new DropSupport(projectPanel, this::applyFile);
			new DropSupport(projectCombo, this::applyFile);
			List<ProjectEntry> list = entryRegistry.a();
			if (list != null)
				for (ProjectEntry rec : list)
					v.add(rec);
		} else {
			ProjectEntry rec = entryRegistry.a(appRegistry, project);
			if (rec != null)
				v.add(rec);
		}
		DefaultComboBoxModel<ProjectEntry> m = new DefaultComboBoxModel<>(v);
		projectCombo.setModel(m);
		// Selecting index 0 here happens while listening is still false during construction, so
		// the updateEnabled listener returns at once.
		if (!v.isEmpty())
			projectCombo.setSelectedIndex(0);
	}

	/**
	 * Ignores a path for which StringUtils.e holds; anything else is loaded as a project folder.
	 */
	private void openPath(String path) {
		if (StringUtils.e(path))
			return;
		loadProject(Paths.get(path));
	}

	/**
	 * Reads the project at the path, then restores the stored location choice only when an entry
	 * already existed before entryRegistry.a(appRegistry, project) was called.
	 */
	private void loadProject(Path path) {
		project = ProductInfo.a(path, false);
		boolean isNew = entryRegistry.a(appRegistry.G(), project) == null;
		ProjectEntry rec = entryRegistry.a(appRegistry, project);
		rec.b(project.aM());
		if (!isNew) {
			customPath = rec.d();
			customRadio.setSelected(rec.i());
			defaultRadio.setSelected(!rec.i());
		}
		// Removing and reinserting the entry at index 0 fires combo events; listening is off
		// meanwhile so they do not re-enter updateEnabled, and the finally block turns it back on
		// even if the combo throws.
		listening = false;
		try {
			projectCombo.removeItem(rec);
			projectCombo.insertItemAt(rec, 0);
		} finally {
			listening = true;
		}
		projectCombo.setSelectedIndex(0);
	}

	/**
	 * Returns false when no file is chosen or when App.a cannot read the file as a ProductInfo;
	 * the caller then shows the error box.
	 */
	private boolean openProjectFile() {
		Path startPath = currentPath();
		Messages msg = new Messages(STRINGS[68]);
		File file = FileChoosers.a(ChooserMode.OPEN_ONE, startPath.toFile(), msg);
		if (file == null)
			return false;
		if (App.a(file.toPath(), ProductInfo.class, ProductInfo.aN) == null)
			return false;
		applyFile(Files2.b(file, false));
		return true;
	}

	/**
	 * A null file, for example from a drop with nothing usable, is ignored; the parent folder's
	 * path goes into the combo editor and loadProject re-reads the project from that folder,
	 * replacing the one read from the file, before dl() and the path refresh run on it.
	 */
	private void applyFile(final File file) {
		if (file == null)
			return;
		project = ProductInfo.a(file.toPath(), true);
		Path projectPath = file.toPath().getParent();
		projectCombo.getEditor().setItem(projectPath.toString());
		loadProject(projectPath);
		project.dl();
		updateFields();
	}

	/**
	 * Picking a directory is allowed: Files2.b resolves the project file inside it before
	 * applyFile; the boolean result is ignored by the button's listener.
	 */
	private boolean browseProject() {
		Path startPath = currentPath();

		List<ExtensionFilter> extensionFilters = new ArrayList<>();
		extensionFilters.add(new ExtensionFilter(Messages2.f(STRINGS[99]), STRINGS[10]));
		ChooserResult result = FileChoosers.a(ChooserMode.OPEN_ONE, startPath.toFile(), "", extensionFilters,
				null, new Messages(STRINGS[114]));
		File file = null;
		if (!result.d())
			return false;
		file = result.b();
		if (file.isDirectory())
			file = Files2.b(file, false);
		applyFile(file);
		return true;
	}

	/**
	 * True only when StringUtils.a does not hold for the path, the path is a directory, and
	 * Files2.b finds an existing project file in it.
	 */
	private boolean isProjectDir(Path path) {
		if (!StringUtils.a(path) && path.toFile().isDirectory()) {
			File projectFile = Files2.b(path.toFile(), false);
			if (projectFile != null && projectFile.exists())
				return true;
		}
		return false;
	}

	/**
	 * Loads the project only when the combo path is a project folder; the result drives the valid
	 * flag in updateEnabled.
	 */
	private boolean openCurrentPath() {
		Path path = currentPath();
		if (isProjectDir(path)) {
			loadProject(path);
			project.dl();
			updateFields();
			return true;
		}
		return false;
	}

	/**
	 * Uses the combo editor text, falling back to the selected entry's path or AppPaths.a when
	 * StringUtils.a holds for it; Paths.get throws InvalidPathException on text the file system
	 * cannot parse.
	 */
	@NotNull
	private Path currentPath() {
		ProjectEntry selected = selectedProject();
		Path startPath = Paths.get(projectCombo.getEditor().getItem().toString());
		if (StringUtils.a(startPath)) {
			if (selected != null)
				startPath = selected.j();
			else
				startPath = AppPaths.a;
		}
		return startPath;
	}

	private ProjectEntry selectedProject() {
		ProjectEntry selected = null;
		Object selectedItem = projectCombo.getSelectedItem();
		if (selectedItem instanceof ProjectEntry)
			selected = (ProjectEntry) selectedItem;
		return selected;
	}

	/**
	 * A valid project shows black text, its names and the info icon with a profile tooltip; an
	 * invalid one shows red text, an error icon and a localized message, and hides the info icon.
	 */
	private void updateStatus(boolean vaild) {
		String projectTitle;
		Color fontColor;
		if (vaild) {
			projectTitle = Messages2.f(STRINGS[41]);
			fontColor = Color.BLACK;
			statusLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[97], 12));
			final String projName = project.aA();
			final String author = project.ay();
			displayName = projName + STRINGS[39] + author;
			infoLabel.setVisible(true);
			infoLabel.setToolTipText(ProfileLabels.a(project));
		} else {
			projectTitle = Messages2.f(STRINGS[112]);
			fontColor = Color.RED;
			statusLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[102], 12));
			displayName = Messages2.f(STRINGS[79]);
			infoLabel.setVisible(false);
		}
		statusLabel.setToolTipText(projectTitle);
		projectLabel.setForeground(fontColor);
		projectLabel.setText(displayName);
		projectLabel.setToolTipText(projectTitle);
		projectCombo.setForeground(fontColor);
		projectCombo.setToolTipText(projectTitle);
	}

	/**
	 * Runs only once listening is on; it sets name editability, preselects the custom radio from
	 * appRegistry.d, and hides the other location panel when appRegistry.T() holds.
	 */
	private void refreshVisibility() {
		if (!listening)
			return;
		nameField.setEditable(!appRegistry.Q());
		boolean createCustom = appRegistry.d(project);
		customRadio.setSelected(createCustom);
		if (createCustom)
			defaultPanel.setVisible(!appRegistry.T());
		else
			customPanel.setVisible(!appRegistry.T());
	}

	/**
	 * Full re-validation: loading the current path sets valid, the name check sets nameOK, and the
	 * location check only runs with create true when both pass. Example: a blank name makes nameOK
	 * false, so updateControls(false) disables every location control and OK stays off.
	 */
	private void updateEnabled() {
		boolean valid = false;
		boolean canWrite = false;
		if (listening) {
			pathField.setEnabled(customRadio.isSelected());
			customPathField.setEnabled(defaultRadio.isSelected());
			browseButton.setEnabled(defaultRadio.isSelected());
			valid = openCurrentPath();
			updateStatus(valid);
			updateFields();
			boolean nameOK = validateName();
			canWrite = updateControls(valid && nameOK);
			okButton.setEnabled(valid && nameOK && canWrite);
		}
	}

	/**
	 * Called from outside this class's own handlers; unlike updateEnabled it neither reloads the
	 * project nor updates the status label, and only re-checks the location controls.
	 */
	final void refreshState() {
		boolean nameOK = validateName();
		final boolean b = nameOK && isProjectDir(currentPath());
		updateControls(b);
	}

	/**
	 * With create true, both radios are enabled, only the selected side keeps its field and status
	 * icon, and validity comes from that side's folder; with create false, every location control
	 * is disabled and the result is false. OK is enabled exactly when the result is true.
	 */
	private boolean updateControls(boolean create) {
		boolean valid = false;
		if (!listening)
			return valid;
		pathField.setEnabled(customRadio.isSelected());
		customPathField.setEnabled(defaultRadio.isSelected());
		browseButton.setEnabled(defaultRadio.isSelected());
		if (create) {
			customRadio.setEnabled(true);
			defaultRadio.setEnabled(true);
			boolean customSelected = customRadio.isSelected();
			customStatusLabel.setVisible(customSelected);
			defaultStatusLabel.setVisible(!customSelected);
			updateLowerControls(!customSelected);
			if (customSelected)
				valid = updateLabelIcon(customSelected, customStatusLabel);
			else
				valid = updateLabelIcon(customSelected, defaultStatusLabel);
		} else {
			valid = false;
			customRadio.setEnabled(false);
			pathField.setEnabled(false);
			customStatusLabel.setVisible(false);
			defaultRadio.setEnabled(false);
			customPathField.setEnabled(false);
			browseButton.setEnabled(false);
			defaultStatusLabel.setVisible(false);
		}
		okButton.setEnabled(valid);
		return valid;
	}

	/**
	 * lower is true when the default side is selected, so the custom side's field and icon are
	 * switched off; otherwise the default side's field, browse button and icon are.
	 */
	private void updateLowerControls(boolean lower) {
		if (lower) {
			pathField.setEnabled(false);
			customStatusLabel.setVisible(false);
		} else {
			customPathField.setEnabled(false);
			browseButton.setEnabled(false);
			defaultStatusLabel.setVisible(false);
		}
	}

	/**
	 * An existing folder is valid only if it is writable; a missing one counts as valid because
	 * confirmAndSave creates it with mkdirs. Any invalid result replaces the label icon and
	 * tooltip with the error ones. The OK text is reset here, after the text applyLanguage set.
	 */
	private boolean updateLabelIcon(boolean custom, JLabel label) {
		boolean valid = false;
		File path = null;
		if (custom)
			path = getProjectPath().toFile();
		else
			path = getDefaultPath().toFile();
		if (path != null) {
			okButton.setText(
					(advanced) ? Messages2.f(STRINGS[116]) : Messages2.f(STRINGS[71]));
			if (path.exists()) {
				label.setIcon(IconLoader.a(STRINGS[52], STRINGS[97], 12));
				label.setToolTipText(Messages2.f(STRINGS[70]));
				okButton.setIcon(IconLoader.a(STRINGS[52], STRINGS[97], 12));
				valid = path.canWrite();
			} else {
				label.setIcon(IconLoader.a(STRINGS[52], STRINGS[13], 12));
				label.setToolTipText(Messages2.f(STRINGS[88]));
				okButton.setIcon(IconLoader.a(STRINGS[52], STRINGS[13], 12));
				valid = true;
			}
		}
		if (!valid) {
			label.setIcon(IconLoader.a(STRINGS[52], STRINGS[102], 12));
			label.setToolTipText(Messages2.f(STRINGS[1]));
		}
		return valid;
	}

	/**
	 * A name that is empty after trimming, such as three spaces, fails with an error icon;
	 * otherwise the name is normalized by AppPaths2.k, stored in the app registry and written back
	 * into the field, so the user sees the normalized form.
	 */
	private boolean validateName() {
		String text = nameField.getText();
		if (text.trim().equals("")) {
			pathStatusLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[30], 12));
			pathStatusLabel.setToolTipText(Messages2.f(STRINGS[101]));
			return false;
		}
		projectName = AppPaths2.k(text);
		appRegistry.p(projectName);
		nameField.setText(projectName);
		// The icon and tooltip depend on EntryRegistry.a for a loaded project; without a project
		// the second branch is always taken.
		if (project != null && EntryRegistry.a(appRegistry.C(), appRegistry.I(), project)) {
			pathStatusLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[97], 12));
			pathStatusLabel.setToolTipText(
					Messages2.f(STRINGS[4]) + projectName
							+ Messages2.f(STRINGS[82]));
		} else {
			pathStatusLabel.setIcon(IconLoader.a(STRINGS[52], STRINGS[69], 12));
			pathStatusLabel.setToolTipText(Messages2.f(STRINGS[0]) + projectName
					+ Messages2.f(STRINGS[5]));
		}
		updateFields();
		return true;
	}

	/**
	 * Shows both candidate locations so the user can compare them before choosing a radio.
	 */
	private void updateFields() {
		customPathField.setText(getDefaultPath().toString());
		pathField.setText(getProjectPath().toString());
	}

	/**
	 * Without a loaded project this returns the AppPaths.a fallback; otherwise appRegistry.a
	 * builds the path from the project and its aM() value.
	 */
	private Path getProjectPath() {
		Path path = AppPaths.a;
		if (project == null)
			return path;
		path = appRegistry.a(project, false, project.aM().toString());
		return path;
	}

	private Path getDefaultPath() {
		String defPath = getChosenPath();
		Path path = appRegistry.a(project, false, defPath);
		return path;
	}

	/**
	 * A folder chosen with the browse button or restored from an entry wins; otherwise
	 * appRegistry.U() supplies the path.
	 */
	private String getChosenPath() {
		String path = (StringUtils.e(customPath)) ? appRegistry.U() : customPath;
		return path;
	}

	/**
	 * An empty locale language falls back to a fixed table entry, so the chooser always has a code
	 * to select.
	 */
	private void applyLanguage() {
		languageCode = Messages.a().getLanguage();
		if (languageCode.equals(""))
			languageCode = STRINGS[76];
		selectedLanguage = languageCode;
		String frameTitle = (advanced) ? Messages2.f(STRINGS[15])
				: Messages2.f(STRINGS[89]);
		setTitle(frameTitle);
		String headerText = Messages2.f(STRINGS[9]);
		Helpers helper = appRegistry.aJ();
		if (helper != null)
			headerText = String.format(headerText,
					Messages.get(helper.g().d(), new Object[0]) + " ");
		else
			headerText = String.format(headerText,
					Messages.get(STRINGS[115], new Object[0]) + " ");
		headerLabel.setText(headerText);
		versionLabel
				.setToolTipText(Messages2.f(STRINGS[86]) + appRegistry.w());
		browseProjectButton.setToolTipText(Messages2.f(STRINGS[51]));
		if (openButton != null)
			openButton.setToolTipText(Messages2.f(STRINGS[63]));
		nameField.setToolTipText(Messages2.f(STRINGS[50]));
		nameLabel.setText(Messages2.f(STRINGS[37]));
		customPathField.setToolTipText(Messages2.f(STRINGS[12]));
		browseButton.setToolTipText(Messages2.f(STRINGS[42]));
		pathField.setToolTipText(Messages2.f(STRINGS[47]));
		cancelButton.setText(Messages2.f(STRINGS[83]));
		// updateEnabled below runs updateLabelIcon whenever the location check is reached, which
		// overwrites this OK text.
		okButton.setText(Messages2.f(STRINGS[65]));
		customRadio.setText(Messages2.f(STRINGS[110]));
		defaultRadio.setText(Messages2.f(STRINGS[107]));
		updateEnabled();
	}

	/**
	 * Steps run in order: store the language, call appRegistry.l(), save the trimmed name, pick
	 * the location from the selected radio, create a missing folder, and ask before using a
	 * non-empty one when appRegistry.M() holds.
	 */
	private void confirmAndSave() {
		try {
			if (!StringUtils.e(selectedLanguage))
				AppRegistry.K(selectedLanguage);
			Path projectPath = null;
			appRegistry.l();
			projectName = nameField.getText().trim();
			entryRegistry.b(projectName);
			if (customRadio.isSelected())
				projectPath = getProjectPath();
			else
				projectPath = getDefaultPath();
			File location = projectPath.toFile();
			if (!location.exists())
				location.mkdirs();
			else if (location.list().length > 0 && appRegistry.M()) {
				String path = projectPath.toString();
				String message = Messages2.f(STRINGS[59]) + "\n";
				message += path + "\n";
				message += Messages2.f(STRINGS[96]);
				System.out.println(message);
				int result = JOptionPane.showConfirmDialog(this, message,
						Messages2.f(STRINGS[98]), JOptionPane.OK_CANCEL_OPTION);
				// Cancelling the prompt swaps in AppPaths.a; the save block below runs only when
				// StringUtils.a does not hold for the path, and otherwise the dialog stays open.
				if (result == JOptionPane.CANCEL_OPTION)
					projectPath = AppPaths.a;
			}
			if (!StringUtils.a(projectPath)) {
				entryRegistry.b(projectName);
				ProjectEntry rec = entryRegistry.a(appRegistry, project);
				rec.a(projectPath);
				rec.b(customRadio.isSelected());
				// The custom choice stores ConfigKey.PROJECT_PATH.a() as the app's location
				// setting; the default choice stores the chosen folder there and also passes it to
				// the entry.
				if (customRadio.isSelected()) {
					appRegistry.r(ConfigKey.PROJECT_PATH.a());
				} else {
					String chosenPath = getChosenPath();
					appRegistry.r(chosenPath);
					rec.a(chosenPath);
				}
				confirmed = true;
				setVisible(false);
				dispose();
			}
		} catch (HeadlessException e) {
			setVisible(false);
			AppLog.logger.debug(AppLog.stackTrace(e));
			System.exit(-1);
		}
	}

	/**
	 * Required by ImportEventListener; import events are ignored here.
	 */
	@Override
	public void onEvent(ImportEvent event) {}
}
