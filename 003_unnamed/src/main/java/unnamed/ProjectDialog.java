/*
 * Runs a modal Swing dialog that lets the user pick or open a project, name it, choose a default
 * or custom storage location and a UI language, and then records the choice. The constructor
 * builds four panels in order, sets `ready`, applies the language, and then calls
 * `setVisible(true)`. Because the dialog is modal, that call blocks, so callers read `accepted`,
 * `getProject()` and `getProjectName()` after the constructor returns. Combo selection, radio
 * clicks, browsing and language changes all lead to `refreshState` or `updateLocationState`. These
 * re-derive validity from the opened project, the sanitized name and the resolved path, and enable
 * OK only when all three pass. `confirmAndSave` then writes the result into the `ProfileStore`
 * entry and `AppContext`.
 */
package unnamed;

import annotations.NeverNull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import javafx.stage.FileChooser;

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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * Project dialog supporting both new project creation and opening existing projects.
 */
public class ProjectDialog extends JDialog implements RefreshListener
{

  // Miscellaneous strings
  private static final class _Texts
  {

    /**
     * Used as the initial text of every label and field that is filled in later, and as the value
     * compared against in `validateName` and `applyLanguage`.
     */
    static final String EMPTY_STRING = "";

  }

  /**
   * Directory argument passed to `IconLoader.load` for nearly every icon; it is taken from the
   * string table in the static initializer.
   */
  private static final String ICON_DIRECTORY;
  private static final String FONT_NAME;
  private static final long serialVersionUID = 1L;
  private final AppContext settings;
  private final ProfileStore projectManager;

  /**
   * The project currently shown; it is replaced each time `loadProject` or `openProjectFile` opens
   * a path, and the cancel button sets it back to null.
   */
  private AppInfo project;
  private String projectName;
  private String projectTitle;
  /**
   * Directory picked through the browse button, or restored from an existing profile entry; while
   * blank, `getPathText` falls back to the settings' default location.
   */
  private String selectedPath;
  /**
   * Set to true only in `confirmAndSave`, just before the dialog is disposed; the Escape key and
   * the cancel button leave it false.
   */
  public boolean accepted;
  /**
   * Random per dialog instance, assigned in the constructor.
   */
  private UUID sessionId;
  /**
   * Guards every refresh path (`refreshState`, `updateLocationState`, `updateVisibility`, the
   * language listener) so that events fired while components are still being built or reordered do
   * nothing; `loadProject` clears it briefly.
   */
  private boolean ready;

  private final JPanel mainPanel;
  private JButton okButton;
  private JButton cancelButton;
  private JComboBox<ProfileEntry> projectCombo;
  private JTextField nameField;
  private JTextField defaultPathField;
  private JTextField browsePathField;

  private JRadioButton defaultLocationRadio;
  private JRadioButton customLocationRadio;
  private JLabel projectLabel;
  private JLabel statusIcon;
  private JLabel nameStatusLabel;
  private JLabel defaultPathStatus;
  private JLabel customPathStatus;
  private JLabel openIcon;
  private JLabel versionLabel;

  private JLabel nameLabel;
  private JButton browseButton;

  private LanguageSelector languageSelector;
  private String language;
  /**
   * Language code last chosen in the selector or derived by `applyLanguage`; `confirmAndSave`
   * passes it to `AppContext.setLanguage` when it is not blank.
   */
  public String localeCode;

  ActionListener cancelListener;
  private final ButtonGroup locationGroup;
  private JPanel defaultPathPanel;
  private JPanel customPathPanel;
  private JPanel projectPanel;
  private JLabel infoLabel;
  private JButton openProjectButton;
  private JButton openFileButton;
  /**
   * True when the constructor received no project; it makes the combo editable and enables the
   * open buttons, drag and drop and the full profile list.
   */
  private boolean projectListEnabled;
  private boolean advancedMode;
  private static final String[] STRINGS;

  // Decodes the string table used throughout the dialog.
  static
  {
    // Entries are filled strictly in order, so each index used elsewhere in the class depends on
    // the segment order in the data.
    String[] decoded = new String[119];
    int count = 0;
    String data = "";
    int dataLength = ""
        .length();
    // Each segment's length is a char: the first comes from here, and later ones are read from the
    // character that follows the previous segment.
    char partLength = '\u0019';
    int index = -1;
    int key = 48;
    boolean lastBlock = false;
    while (true)
    {
      index++;
      if (data.isEmpty()) break;
      char[] chars = data.substring(index, index + partLength).toCharArray();
      int pos = 0;
      do
      {
        int mask;
        // The mask cycles through seven values by character position within a segment and is
        // combined with the block key before being XORed into the character.
        switch (pos % 7)
        {
          case 0:
            mask = 108;
            break;
          case 1:
            mask = 117;
            break;
          case 2:
            mask = 22;
            break;
          case 3:
            mask = 122;
            break;
          case 4:
            mask = 99;
            break;
          case 5:
            mask = 117;
            break;
          default:
            mask = 40;
            break;
        }
        chars[pos] = (char) (chars[pos] ^ (key ^ mask));
        pos++;
      }
      while (pos < chars.length);
      // Interning lets identical table entries share one instance.
      decoded[count++] = new String(chars).intern();
      index += partLength;
      if (index < dataLength)
      {
        partLength = data.charAt(index);
        continue;
      }
      // Once the first block is exhausted, the loop switches once to a second block with its own
      // key and first segment length; `lastBlock` ends the loop after that block.
      if (lastBlock)
      {
        break;
      }
      data = "";
      dataLength = ""
          .length();
      partLength = '-';
      index = -1;
      key = 34;
      lastBlock = true;
    }
    STRINGS = decoded;
    // Both constants are read only after the table is complete, so the static fields must be
    // assigned after the loop.
    ICON_DIRECTORY = STRINGS[102];
    FONT_NAME = STRINGS[104];
  }


  public AppInfo getProject()
  {
    return project;
  }

  public String getProjectName()
  {
    return projectName;
  }

  public UUID getSessionId()
  {
    return sessionId;
  }

  /**
   * Creates a new ProjectDialog and shows it.
   * @param settings       The AppContext instance
   * @param projectManager The ProfileStore instance
   * @param project        The AppInfo instance, or null to choose the project in the dialog
   */
  public ProjectDialog(AppContext settings, ProfileStore projectManager, AppInfo project)
  {
    // The modality is changed to `APPLICATION_MODAL` later in the constructor, before the dialog
    // is shown.
    super(null, ModalityType.TOOLKIT_MODAL);

    this.project = null;
    projectName = _Texts.EMPTY_STRING;
    projectTitle = _Texts.EMPTY_STRING;
    accepted = false;
    sessionId = null;
    ready = false;
    mainPanel = new JPanel();
    language = _Texts.EMPTY_STRING;
    localeCode = _Texts.EMPTY_STRING;
    // Bound to Escape below; it only hides the dialog and, unlike the cancel button, does not
    // clear `project` or `projectName`.
    cancelListener = e -> setVisible(false);
    locationGroup = new ButtonGroup();

    this.settings = settings;
    this.projectManager = projectManager;
    advancedMode = (Boolean) Application.get(Application::advanced, false);

    // A supplied project locks the dialog to that single project; with null, the user chooses from
    // the stored profiles.
    if (project != null)
    {
      this.project = project;
      projectListEnabled = false;
    }
    else
    {
      projectListEnabled = true;
    }

    // ------------------------------------------------------------------
    // Keyboard shortcuts
    // ------------------------------------------------------------------
    KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    rootPane.registerKeyboardAction(cancelListener, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);

    setResizable(false);
    Toolkit tk = Toolkit.getDefaultToolkit();

    String iconPath = advancedMode ? STRINGS[14] : STRINGS[3];

    Image img = tk.getImage(ResourceLocator.resolveUrl(iconPath));
    setIconImage(img);

    if (this.projectListEnabled)
    {
      // The header title comes from the first available source: the current instance from
      // `AppAccess4`, then the first sorted profile entry, then a localized fallback message.
      List<ProfileEntry> items = projectManager.sortedEntries();
      AppAccess4 bot = AppAccess4.getInstance();
      AppInfo controller = bot.getCurrent();
      if (controller != null)
      {
        String title = controller.getTitle();
        String version = controller.getVersion();
        this.projectTitle = title + STRINGS[34] + version;
      }
      else if (!CollectionUtils.isEmpty(items))
      {
        ProfileEntry rec = items.get(0);
        String title = rec.getTitle();
        String version = rec.getVersion();
        this.projectTitle = title + STRINGS[20] + version;
      }
      else
      {
        this.projectTitle = Messages.get(STRINGS[64]);
      }
    }
    else
    {
      String title = this.project.getTitle();
      String version = this.project.getVersion();
      this.projectTitle = title + STRINGS[20] + version;
    }

    // A fresh random ID for every dialog instance, exposed through `getSessionId`.
    this.sessionId = UUID.randomUUID();

    this.setModalityType(ModalityType.APPLICATION_MODAL);

    String title = advancedMode
        ? Messages.get(STRINGS[18])
        : Messages.get(STRINGS[32]);

    setTitle(title);

    setBounds(100, 100, 747, 439);

    Dimension dim =
        Toolkit.getDefaultToolkit().getScreenSize();

    // Centers the fixed 747x439 window; for example, on a 1920x1080 screen x = (1920-747)/2 = 586
    // and y = (1080-439)/2 = 320 after integer division.
    int x = (dim.width - getWidth()) / 2;
    int y = (dim.height - getHeight()) / 2;

    setLocation(x, y);

    getContentPane().setLayout(new BorderLayout());

    mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

    getContentPane().add(mainPanel, STRINGS[115]);

    mainPanel.setLayout(new MigLayout("", STRINGS[77], STRINGS[16]));

    // The build order matters: `buildLocationPanel` and `buildButtonPanel` create fields that the
    // refresh methods dereference, so `ready` is set only after all four builders have run.
    buildHeaderPanel();

    buildProjectPanel();

    buildLocationPanel();

    buildButtonPanel();

    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    ready = true;

    // `applyLanguage` ends with `refreshState`, so this is the first full validation pass; it runs
    // before `setVisible` blocks on the modal dialog.
    updateVisibility();
    applyLanguage();
    languageSelector.setLanguage(language);
    setVisible(true);

  }

  /**
   * Convenience constructor for list mode, in which the user chooses the project inside the
   * dialog.
   */
  public ProjectDialog(AppContext settings, ProfileStore projectManager)
  {
    this(settings, projectManager, null);
  }

  private void buildHeaderPanel()
  {
    JPanel panel = new JPanel();

    mainPanel.add(panel, STRINGS[72]);

    panel.setLayout(
        new MigLayout(Messages.get(STRINGS[57]),
            STRINGS[9], STRINGS[24]));

    JLabel lbl = new JLabel(_Texts.EMPTY_STRING);
    lbl.setHorizontalAlignment(SwingConstants.CENTER);
    // Shows a logo at the left of the header; the other two labels are filled later, the info
    // label by `applyLanguage` and the version label from `BuildInfo`.
    lbl.setIcon(ResourceLocator.getIconForMode(true));
    panel.add(lbl, STRINGS[0]);

    this.infoLabel = new JLabel(_Texts.EMPTY_STRING);
    this.infoLabel.setFont(new Font(STRINGS[35], Font.ITALIC, 9));
    this.infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
    panel.add(this.infoLabel, STRINGS[47]);

    this.versionLabel = new JLabel(_Texts.EMPTY_STRING);
    this.versionLabel.setText(STRINGS[2] + BuildInfo.getBuildSummary() + " " + BuildInfo.getBuildDate() + " ");
    this.versionLabel.setToolTipText(Messages.get(STRINGS[90]) + settings.getVersionInfo());
    this.versionLabel.setFont(new Font(FONT_NAME, Font.ITALIC, 9));
    this.versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    panel.add(this.versionLabel, STRINGS[113]);
  }

  private void buildProjectPanel()
  {
    this.projectPanel = new JPanel();

    mainPanel.add(this.projectPanel, STRINGS[84]);

    this.projectPanel.setLayout(new MigLayout("", STRINGS[114], STRINGS[107]));

    this.openIcon = new JLabel(_Texts.EMPTY_STRING);
    this.projectPanel.add(this.openIcon, STRINGS[59]);
    // The icon reacts to mouse clicks through `KeyTriggerListener`; it is hidden whenever
    // `updateStatus` reports an invalid project.
    this.openIcon.addMouseListener(new KeyTriggerListener(this));
    this.openIcon.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[66], 16));

    projectLabel = new JLabel(STRINGS[108] + projectTitle);
    this.projectPanel.add(this.projectLabel, STRINGS[87]);
    this.projectLabel.setAlignmentX(4.0F);
    this.projectLabel.setHorizontalTextPosition(SwingConstants.LEADING);
    this.projectLabel.setFont(new Font(FONT_NAME, Font.BOLD, 12));

    this.statusIcon = new JLabel(_Texts.EMPTY_STRING);
    this.projectPanel.add(this.statusIcon, STRINGS[105]);
    this.statusIcon.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[10], 12));

    buildProjectCombo();

    this.openProjectButton = new JButton(
        _Texts.EMPTY_STRING, IconLoader.load(
        ICON_DIRECTORY, STRINGS[81], 16
    )
    );
    this.openProjectButton.addActionListener(e -> chooseProjectFile());
    this.projectPanel.add(this.openProjectButton, STRINGS[51]);
    // Choosing another project file is possible only in list mode.
    this.openProjectButton.setEnabled(projectListEnabled);

    if (!advancedMode)
    {
      return;
    }

    // Created only in advanced mode and added to the panel only when the `MSCREATOR` feature is
    // enabled, so the button can exist without being shown; `applyLanguage` checks it for null
    // because outside advanced mode it is never created.
    this.openFileButton = new JButton(_Texts.EMPTY_STRING, IconLoader.load(ICON_DIRECTORY, STRINGS[8], 16));
    this.openFileButton.addActionListener(e -> {
      boolean opened = openExistingFile();
      if (!opened)
      {
        showError();
      }
    });
    this.openFileButton.setEnabled(projectListEnabled);

    if (!Feature.MSCREATOR.isEnabled())
    {
      return;
    }

    this.projectPanel.add(this.openFileButton, STRINGS[101]);
  }

  private void showError()
  {
    String msg = Messages.get(STRINGS[95]);
    AppLog.LOGGER.error(msg);
    JOptionPane.showMessageDialog(this,
        msg,
        STRINGS[62], JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Builds the bordered middle section: the name field, the language selector, and two rows for
   * the default and custom location, grouped so that only one radio can be selected.
   */
  private void buildLocationPanel()
  {
    JPanel panel = new JPanel();
    panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));

    mainPanel.add(panel,
        STRINGS[69]);

    panel.setLayout(new MigLayout("", STRINGS[15], STRINGS[11]));

    buildNameField(panel);
    buildLanguageSelector(panel);

    this.defaultPathPanel = new JPanel();
    panel.add(this.defaultPathPanel, STRINGS[22]);

    this.defaultPathPanel.setLayout(
        new MigLayout(STRINGS[31], STRINGS[43], STRINGS[25]));

    this.defaultLocationRadio =
        new JRadioButton(Messages.get(STRINGS[116]));
    this.defaultPathPanel.add(this.defaultLocationRadio, STRINGS[21]);
    locationGroup.add(this.defaultLocationRadio);

    // Each radio enables only its own path field and re-runs the location check as if the
    // directory were valid, which re-evaluates the path status icons and the OK button.
    this.defaultLocationRadio.addActionListener(e -> {
      defaultPathField.setEnabled(defaultLocationRadio.isSelected());
      updateLocationState(true);
    });

    this.defaultLocationRadio.setFont(
        new Font(FONT_NAME, Font.ITALIC, 11));

    this.defaultLocationRadio.setVerticalAlignment(SwingConstants.TOP);

    this.defaultLocationRadio.setText(Messages.get(STRINGS[98]));

    this.defaultPathStatus = new JLabel(_Texts.EMPTY_STRING);
    this.defaultPathPanel.add(this.defaultPathStatus, STRINGS[45]);
    this.defaultPathStatus.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[10], 12));

    this.defaultPathField = new JTextField(_Texts.EMPTY_STRING);

    styleReadOnlyField(defaultPathField, STRINGS[97]);
    this.defaultPathPanel.add(this.defaultPathField, STRINGS[110]);

    this.customPathPanel = new JPanel();
    panel.add(this.customPathPanel, STRINGS[53]);
    this.customPathPanel.setLayout(
        new MigLayout(STRINGS[63], STRINGS[79], STRINGS[100]));

    this.customLocationRadio =
        new JRadioButton(Messages.get(STRINGS[40]));
    this.customPathPanel.add(this.customLocationRadio, STRINGS[92]);

    this.customLocationRadio.addActionListener(
        e -> {
          browsePathField.setEnabled(customLocationRadio.isSelected());
          updateLocationState(true);
        }
    );
    // Custom location is the initial choice; `updateVisibility` and `loadProject` may switch to
    // the default location afterwards.
    this.customLocationRadio.setSelected(true);
    locationGroup.add(this.customLocationRadio);

    this.customLocationRadio.setFont(new Font(FONT_NAME, Font.ITALIC, 11));
    this.customLocationRadio.setVerticalAlignment(SwingConstants.TOP);

    this.customPathStatus = new JLabel(_Texts.EMPTY_STRING);
    this.customPathStatus.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[10], 12));
    this.customPathPanel.add(this.customPathStatus, STRINGS[105]);

    this.browsePathField = new JTextField(_Texts.EMPTY_STRING);

    styleReadOnlyField(this.browsePathField, STRINGS[80]);

    this.customPathPanel.add(this.browsePathField, STRINGS[70]);

    this.browseButton = new JButton(_Texts.EMPTY_STRING);
    this.browseButton.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[5], 16));
    this.customPathPanel.add(this.browseButton, STRINGS[91]);
    this.browseButton.setToolTipText(Messages.get(STRINGS[74]));
    this.browseButton.addActionListener(e -> browseDirectory());

    this.nameStatusLabel = new JLabel(_Texts.EMPTY_STRING);
    this.nameStatusLabel.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[10], 12));

    // The name status icon is placed in the outer location panel, not in a location row;
    // `validateName` sets its icon and tooltip.
    panel.add(this.nameStatusLabel, STRINGS[109]);
  }

  /**
   * Opens a directory-only chooser that starts from the current custom path text; on approval it
   * stores the absolute path in `selectedPath`, refreshes both path fields and re-checks the
   * location, and on cancel it changes nothing.
   */
  private void browseDirectory()
  {
    String currentPath = this.browsePathField.getText();
    File currentDir = new File(currentPath);

    ProjectDirectoryChooser fc = new ProjectDirectoryChooser(currentDir);
    fc.setDialogTitle(Messages.get(STRINGS[78]));
    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fc.setAcceptAllFileFilterUsed(false);

    int result = fc.showOpenDialog(this);
    File selectedDir = null;

    if (result == JFileChooser.APPROVE_OPTION)
    {
      selectedDir = fc.getSelectedFile();
    }

    if (selectedDir == null)
    {
      return;
    }

    this.selectedPath = selectedDir.getAbsolutePath();

    updateFieldTexts();
    updateLocationState(true);
  }

  private void buildNameField(JPanel panel)
  {
    this.nameField = new JTextField(_Texts.EMPTY_STRING);
    nameField.setHorizontalAlignment(SwingConstants.CENTER);

    nameField.setToolTipText(Messages.get(STRINGS[58]));
    // Key presses are handed to `NameFieldKeyListener`, which receives this dialog.
    nameField.addKeyListener(new NameFieldKeyListener(this));

    this.nameLabel =
        new JLabel(Messages.get(STRINGS[6]));
    nameLabel.setFont(new Font(FONT_NAME, Font.BOLD, 12));

    panel.add(nameLabel, STRINGS[55]);

    // The name remembered in the profile store takes precedence, and the settings default is used
    // only when the stored name is blank.
    String safeName = projectManager.getSafeName();
    String defaultProjectName = settings.getDefaultProjectName();

    if (CollectionUtils.isBlank(safeName))
    {
      nameField.setText(defaultProjectName);
    }
    else
    {
      nameField.setText(safeName);
    }
    nameField.setFont(new Font(FONT_NAME, Font.BOLD, 14));

    nameField.setColumns(10);

    panel.add(nameField, STRINGS[68]);
  }

  private void buildLanguageSelector(JPanel panel)
  {
    languageSelector = new LanguageSelector();
    languageSelector.setVisible(true);
    // Changes are ignored until construction finishes; afterwards a choice updates the global
    // `Messages` locale, notifies observers and relabels this dialog.
    languageSelector.addActionListener(
        e -> {
          if (ready)
          {
            localeCode = languageSelector.getLanguage();
            Locale locale = new Locale(localeCode);
            Messages.setLocale(locale);
            Observers.applyLocale(locale);
            applyLanguage();
          }
        }
    );
    panel.add(languageSelector, STRINGS[23]);
  }

  /**
   * Makes a path field look like plain text: not editable, with no border or background; the paths
   * shown are computed, not typed.
   */
  private void styleReadOnlyField(JTextField field, String tooltipKey)
  {
    field.setEditable(false);
    field.setBorder(null);
    field.setBackground(null);
    field.setOpaque(false);
    field.setFont(new Font(FONT_NAME, Font.PLAIN, 11));
    field.setColumns(10);
    field.setToolTipText(Messages.get(tooltipKey));
  }

  private void buildButtonPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.CENTER));

    getContentPane().add(panel, STRINGS[76]);

    cancelButton = new JButton(
        Messages.get(STRINGS[61]),
        IconLoader.load(ICON_DIRECTORY, STRINGS[56], 12)
    );

    // Clears the outcome before disposing, so a caller that checks `accepted` or `getProject()`
    // after a cancel sees false and null.
    cancelButton.addActionListener(e -> {
      projectName = _Texts.EMPTY_STRING;
      project = null;
      accepted = false;
      setVisible(false);
      dispose();
    });

    cancelButton.setFont(new Font(FONT_NAME, Font.PLAIN, 14));
    cancelButton.setActionCommand(STRINGS[49]);
    panel.add(cancelButton);

    String okText = advancedMode
        ? Messages.get(STRINGS[38])
        : Messages.get(STRINGS[112]);
    okButton = new JButton(
        okText,
        IconLoader.load(ICON_DIRECTORY, STRINGS[10], 12)
    );

    okButton.addActionListener(e -> confirmAndSave());
    okButton.setFont(new Font(FONT_NAME, Font.BOLD, 14));
    // OK starts disabled; only `refreshState`, `updateLocationState` and `updatePathStatus` decide
    // when it becomes usable.
    okButton.setEnabled(false);
    okButton.setActionCommand(STRINGS[103]);
    panel.add(okButton);

    // Enter activates OK through the root pane default button.
    this.getRootPane().setDefaultButton(okButton);
  }

  private void buildProjectCombo()
  {
    projectCombo = new JComboBox<>();
    projectCombo.setEditable(projectListEnabled);
    projectCombo.setEnabled(projectListEnabled);
    this.projectPanel.add(projectCombo, STRINGS[37]);

    populateProjectCombo();
  }

  /**
   * In list mode it installs the custom editor, the refresh listener and drag and drop, then lists
   * every sorted entry (a null list gives an empty combo); in single mode it shows only the entry
   * for the given project. The first item is selected, but since `ready` is still false during
   * construction, the listener's `refreshState` does nothing at that point.
   */
  private void populateProjectCombo()
  {
    Vector<ProfileEntry> entries = new Vector<>();

    if (projectListEnabled)
    {
      projectCombo.setRenderer(new BasicComboBoxRenderer());
      projectCombo.setEditor(new PathComboEditor());
      projectCombo.addActionListener(
          e -> refreshState()
      );
      // Dropping files on the panel or on the combo loads only the first dropped file's path.
      new DropSupport(this.projectPanel, files -> setProjectPath(files[0].getPath()));
      new DropSupport(projectCombo, files -> setProjectPath(files[0].getPath()));

      List<ProfileEntry> allEntries = this.projectManager.sortedEntries();
      if (allEntries != null)
      {
        for (ProfileEntry entry : allEntries)
        {
          entries.add(entry);
        }
      }
    }
    else
    {
      ProfileEntry single =
          projectManager.getOrCreateEntry(settings, this.project);
      if (single != null)
      {
        entries.add(single);
      }
    }

    DefaultComboBoxModel<ProfileEntry> model = new DefaultComboBoxModel<>(entries);
    projectCombo.setModel(model);

    if (!entries.isEmpty())
    {
      projectCombo.setSelectedIndex(0);
    }
  }

  private void setProjectPath(String filePath)
  {
    // Blank input is ignored, so an empty drop or path leaves the current project unchanged.
    if (CollectionUtils.isBlank(filePath))
    {
      return;
    }
    Path path = Paths.get(filePath);
    loadProject(path);
  }


  /**
   * Opens the project at `path` and makes its profile entry the first combo item. `missing` is
   * computed before `getOrCreateEntry`, so it reflects whether an entry existed beforehand; only
   * such an existing entry restores its stored location and radio choice.
   */
  private void loadProject(Path path)
  {
    this.project = AppInfo.open(path, false);

    boolean missing = projectManager.findEntry(
        settings.getProfileKey(),
        this.project
    ) == null;

    ProfileEntry entry =
        projectManager.getOrCreateEntry(settings, this.project);

    // Keeps the entry's key in step with the newly opened project.
    entry.setKey(this.project.getKey());
    if (!missing)
    {
      this.selectedPath = entry.getLocation();
      defaultLocationRadio.setSelected(entry.isDefaultLocation());
      customLocationRadio.setSelected(!entry.isDefaultLocation());
    }

    // Suppress refreshes while the entry is moved to the top of the list.
    ready = false;
    try
    {
      projectCombo.removeItem(entry);
      projectCombo.insertItemAt(entry, 0);
    }
    finally
    {
      ready = true;
    }
    projectCombo.setSelectedIndex(0);
  }

  /**
   * Returns false when the chooser is cancelled or when the chosen file cannot be read as an
   * `AppInfo` under its schema; the caller then shows the error dialog.
   */
  private boolean openExistingFile()
  {
    Path startPath = resolveSelectedPath();
    Messages desc = new Messages(STRINGS[42]);

    File selected = FileChooserBuilder.openFile(
        ChooserMode.OPEN_ONE,
        startPath.toFile(),
        desc
    );

    if (selected == null)
    {
      return false;
    }

    if (App.read(selected.toPath(),
        AppInfo.class, AppInfo.SCHEMA
    ) == null)
    {
      return false;
    }

    openProjectFile(FileResolver.findProjectFile(
        selected, false));

    return true;
  }

  /**
   * Opens the chosen project file, puts its parent directory into the combo editor, and then
   * reloads through `loadProject` on that directory, so `project` ends up as the instance
   * `loadProject` opened. A null file, such as a directory with no project file, is ignored.
   */
  private void openProjectFile(File selected)
  {
    if (selected == null)
    {
      return;
    }

    this.project =
        AppInfo.open(selected.toPath(), true);

    Path path = selected.toPath().getParent();
    this.projectCombo.getEditor().setItem(path.toString());
    loadProject(path);

    project.refresh();
    updateFieldTexts();
  }

  private boolean chooseProjectFile()
  {
    Path start = resolveSelectedPath();

    List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
    // Uses the JavaFX `FileChooser` filter type, because `FileChooserBuilder.select` takes a list
    // of them.
    filters.add(new FileChooser.ExtensionFilter(
        Messages.get(STRINGS[44]),
        STRINGS[106]));

    FileSelection selection =
        FileChooserBuilder.select(
            ChooserMode.OPEN_ONE,
            start.toFile(),
            "",
            filters,
            null,
            new Messages(STRINGS[65]));
    if (!selection.isApproved())
    {
      return false;
    }
    File selected = selection.getFile();
    // A directory selection is resolved to the project file inside it; if none is found,
    // `openProjectFile` receives null and does nothing.
    if (selected.isDirectory())
    {
      selected = FileResolver.findProjectFile(selected, false);
    }
    openProjectFile(selected);
    return true;
  }

  /**
   * Used by `refreshState` on every combo change: it reopens the project from whatever path the
   * combo currently shows, and returns false without touching `project` when that path is not a
   * project directory.
   */
  private boolean tryOpenDirectory()
  {
    Path path = resolveSelectedPath();

    if (!isValidProjectDir(path))
    {
      return false;
    }

    loadProject(path);

    project.refresh();
    updateFieldTexts();

    return true;
  }

  /**
   * A directory is valid only when it is set, is a directory, and `FileResolver` finds a project
   * file in it that exists.
   */
  private boolean isValidProjectDir(Path path)
  {
    if (CollectionUtils.isUnset(path))
    {
      return false;
    }

    File projectDir = path.toFile();

    if (!projectDir.isDirectory())
    {
      return false;
    }

    File mcp = FileResolver.findProjectFile(projectDir, false);

    return mcp != null && mcp.exists();
  }

  /**
   * Gives priority to the editor text over the selected entry, because the editable combo may hold
   * a typed or dropped path that matches no entry; if both are unset, it returns `AppPaths.NONE`
   * rather than null.
   */
  @NeverNull
  private Path resolveSelectedPath()
  {
    ProfileEntry selected = getSelectedProject();

    Path pathSelect =
        Paths.get(projectCombo.getEditor().getItem().toString());

    if (!CollectionUtils.isUnset(pathSelect))
    {
      return pathSelect;
    }
    if (selected != null)
    {
      return selected.getPath();
    }
    return AppPaths.NONE;
  }

  private ProfileEntry getSelectedProject()
  {
    ProfileEntry selectedProject = null;

    // When the user has typed in the editable combo, the selected item can be a plain string,
    // which is why the type check is needed.
    Object obj = projectCombo.getSelectedItem();

    if (obj instanceof ProfileEntry)
    {
      selectedProject = (ProfileEntry) obj;
    }
    return selectedProject;
  }

  /**
   * Sets the header label, status icon and combo tooltip and colour from one flag: black with the
   * project's title and version when valid, red with a localized message when invalid. On the
   * valid path it reads `project`, so it must follow a successful open.
   */
  private void updateStatus(boolean isValid)
  {
    String message;
    Color color;

    if (isValid)
    {
      message = Messages.get(STRINGS[88]);
      color = Color.BLACK;

      statusIcon.setIcon(IconLoader.load(
          ICON_DIRECTORY, STRINGS[10], 12));

      String title = project.getTitle();
      String version = project.getVersion();
      projectTitle = title + STRINGS[20] + version;
      openIcon.setVisible(true);
      openIcon.setToolTipText(ProjectInfoText.describe(project));
    }
    else
    {
      message = Messages.get(STRINGS[12]);
      color = Color.RED;

      statusIcon.setIcon(IconLoader.load(
          ICON_DIRECTORY, STRINGS[86], 12));

      projectTitle = Messages.get(STRINGS[27]);
      openIcon.setVisible(false);
    }
    statusIcon.setToolTipText(message);
    projectLabel.setForeground(color);
    projectLabel.setText(projectTitle);
    projectLabel.setToolTipText(message);
    projectCombo.setForeground(color);
    projectCombo.setToolTipText(message);
  }

  private void updateVisibility()
  {
    if (!ready)
    {
      return;
    }

    // When the settings lock the name, it can no longer be edited.
    nameField.setEditable(!settings.isNameLocked());

    boolean useDefault = settings.usesDefaultLocation(this.project);
    defaultLocationRadio.setSelected(useDefault);

    // When the location is fixed in the settings, the row that is not in use is hidden, so the
    // user cannot switch.
    if (useDefault)
    {
      customPathPanel.setVisible(!settings.isLocationFixed());
    }
    else
    {
      defaultPathPanel.setVisible(!settings.isLocationFixed());
    }
  }

  /**
   * Runs the full validation chain in order: it opens the directory, updates the project status,
   * refreshes the path texts, validates the name, and checks the location. OK is enabled only when
   * all three checks pass. For example, a valid directory with a blank name gives `valid=false`,
   * so `updateLocationState(false)` disables both location rows and OK stays off.
   */
  private void refreshState()
  {
    boolean check = false;
    boolean valid = false;

    if (ready)
    {
      defaultPathField.setEnabled(defaultLocationRadio.isSelected());
      browsePathField.setEnabled(customLocationRadio.isSelected());
      browseButton.setEnabled(customLocationRadio.isSelected());
      check = tryOpenDirectory();
      updateStatus(check);

      updateFieldTexts();
      valid = validateName();
      // `updateLocationState` also sets OK itself; the next line repeats the combined result so
      // that the name and directory checks are included.
      boolean pathValid = updateLocationState(check && valid);
      okButton.setEnabled(check && valid && pathValid);
    }
  }

  /**
   * Package-visible lighter check: it re-validates the name and the directory but does not reopen
   * the project or change the status header.
   */
  final void validateAndRefresh()
  {
    boolean valid = validateName() && isValidProjectDir(resolveSelectedPath());
    updateLocationState(valid);
  }

  /**
   * With `validDir` true, the selected radio decides which row shows its status icon and whose
   * path is checked. For example, with the default location selected, the default icon is shown,
   * the custom controls are disabled, and the default path's writability decides the result. With
   * `validDir` false, both rows are disabled and the result is false. In both cases the result
   * also becomes OK's enabled state.
   */
  private boolean updateLocationState(boolean validDir)
  {
    boolean processLabelEnababled;
    boolean result;

    if (!ready)
    {
      return false;
    }

    defaultPathField.setEnabled(defaultLocationRadio.isSelected());
    browsePathField.setEnabled(customLocationRadio.isSelected());
    browseButton.setEnabled(customLocationRadio.isSelected());

    if (validDir)
    {
      defaultLocationRadio.setEnabled(true);
      customLocationRadio.setEnabled(true);
      processLabelEnababled = defaultLocationRadio.isSelected();

      defaultPathStatus.setVisible(processLabelEnababled);
      customPathStatus.setVisible(!processLabelEnababled);

      updateCustomPathControls(!processLabelEnababled);

      result = updatePathStatus(processLabelEnababled,
            processLabelEnababled ? defaultPathStatus : customPathStatus);
    }
    else
    {
      result = false;
      defaultLocationRadio.setEnabled(result);
      defaultPathField.setEnabled(result);
      defaultPathStatus.setVisible(result);
      customLocationRadio.setEnabled(result);
      browsePathField.setEnabled(result);
      browseButton.setEnabled(result);
      customPathStatus.setVisible(result);
    }

    okButton.setEnabled(result);
    return result;
  }


  // Disables the controls of the location that is not selected.
  private void updateCustomPathControls(boolean enabled)
  {
    if (enabled)
    {
      defaultPathField.setEnabled(false);
      defaultPathStatus.setVisible(false);
    }
    else
    {
      browsePathField.setEnabled(false);
      browseButton.setEnabled(false);
      customPathStatus.setVisible(false);
    }
  }

  /**
   * An existing directory passes only if it is writable. A path that does not exist yet passes
   * with a different icon, because `confirmAndSave` creates it with `mkdirs`. A failure overrides
   * the icon with the error icon and tooltip.
   */
  private boolean updatePathStatus(boolean processLabelEnabled, JLabel pathStatus)
  {
    boolean statusOk = false;
    File resolved;

    resolved = processLabelEnabled
        ? getDefaultPath().toFile()
        : getCustomPath().toFile();

    if (resolved != null)
    {
      // The OK label switches to a location-specific text here, and `applyLanguage` later replaces
      // it with its own text.
      okButton.setText(
          advancedMode
              ? Messages.get(STRINGS[89])
              : Messages.get(STRINGS[50]));
      if (resolved.exists())
      {
        pathStatus.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[10], 12));
        pathStatus.setToolTipText(Messages.get(STRINGS[28]));
        okButton.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[10], 12));
        statusOk = resolved.canWrite();
      }
      else
      {
        pathStatus.setIcon
            (IconLoader.load(ICON_DIRECTORY, STRINGS[36], 12));
        pathStatus.setToolTipText(
            Messages.get(STRINGS[94])
        );
        okButton.setIcon
            (IconLoader.load(ICON_DIRECTORY, STRINGS[36], 12));
        statusOk = true;
      }
    }
    if (!statusOk)
    {
      pathStatus.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[86], 12));
      pathStatus.setToolTipText(Messages.get(STRINGS[71]));
    }
    return statusOk;
  }


  /**
   * A blank or all-space name fails with an error icon. Otherwise the sanitized name is written
   * back into the field and into the settings, so each validation may rewrite what the user typed.
   * The icon then shows whether the store already holds a file for the current project; with no
   * project, it always shows the "new" variant.
   */
  private boolean validateName()
  {
    String input = nameField.getText();
    if (input.trim().equals(_Texts.EMPTY_STRING))
    {
      // Unlike the other icons, this one is loaded from a directory taken from the string table
      // rather than from `ICON_DIRECTORY`.
      nameStatusLabel.setIcon(IconLoader.load(STRINGS[52], STRINGS[29], 12));
      nameStatusLabel.setToolTipText(Messages.get(STRINGS[73]));
      return false;
    }

    projectName = AppPaths2.sanitize(input);
    settings.setProjectName(projectName);
    nameField.setText(projectName);

    boolean exists = this.project != null
        && ProfileStore.fileExists(
        settings.getStoreRoot(), settings.getStoreIndex(), this.project);
    if (exists)
    {
      nameStatusLabel.setIcon(
          IconLoader.load(ICON_DIRECTORY, STRINGS[82], 12));

      nameStatusLabel.setToolTipText(Messages.get(STRINGS[99])
          + projectName + Messages.get(STRINGS[96]));
    }
    else
    {
      nameStatusLabel.setIcon(IconLoader.load(ICON_DIRECTORY, STRINGS[67], 12));
      nameStatusLabel.setToolTipText(
          Messages.get(STRINGS[93])
              + projectName + Messages.get(STRINGS[26]));
    }

    updateFieldTexts();
    return true;
  }

  /**
   * Both path fields are recomputed from the current `project` and `selectedPath`; they are never
   * edited directly.
   */
  private void updateFieldTexts()
  {
    browsePathField.setText(getCustomPath().toString());
    defaultPathField.setText(getDefaultPath().toString());
  }

  /**
   * The default location is derived from the project's key, so it is unavailable (`AppPaths.NONE`)
   * until a project is open.
   */
  private Path getDefaultPath()
  {
    if (project == null)
    {
      return AppPaths.NONE;
    }
    return settings.resolvePath(
        project, false,
        project.getKey().toString());
  }

  private Path getCustomPath()
  {
    String raw = getPathText();
    return settings.resolvePath(project, false, raw);
  }

  /**
   * An explicit browse choice takes precedence; otherwise the settings' default location is used
   * as the raw custom path.
   */
  private String getPathText()
  {
    return CollectionUtils.isBlank(selectedPath)
        ? settings.getDefaultLocation() : selectedPath;
  }

  // Apply language settings to UI components
  private void applyLanguage()
  {
    // When the locale reports no language, a fixed code from the string table is used instead, so
    // `localeCode` is never left empty here.
    language = Messages.getLocale()
        .getLanguage();
    if (language.equals(_Texts.EMPTY_STRING))
    {
      language = STRINGS[17];
    }

    localeCode = language;
    String title = advancedMode ? Messages.get(STRINGS[48]) : Messages.get(STRINGS[7]);
    setTitle(title);

    String licenseType = Messages.get(STRINGS[118]);

    LicenceSettings as = this.settings.getAppSettings();
    if (as != null)
    {
      Edition e = as.getEdition();
      // The license label is a format string whose single placeholder receives the edition name,
      // or a fallback name when there are no license settings, followed by a space.
      licenseType = String.format(
          licenseType, Messages.format(
              e.getNameKey()) + " ");
    }
    else
    {
      licenseType = String.format(
          licenseType, Messages.format(
              STRINGS[46]) + " ");
    }
    infoLabel.setText(licenseType);

    versionLabel.setToolTipText(
        Messages.get(STRINGS[75])
            + settings.getVersionInfo());
    openProjectButton.setToolTipText(
        Messages.get(STRINGS[85]));

    if (openFileButton != null)
    {
      openFileButton.setToolTipText(Messages.get(STRINGS[19]));
    }

    nameField.setToolTipText(Messages.get(STRINGS[39]));
    nameLabel.setText(Messages.get(STRINGS[117]));
    defaultPathField.setToolTipText(Messages.get(STRINGS[4]));
    browseButton.setToolTipText(Messages.get(STRINGS[60]));
    browsePathField.setToolTipText(Messages.get(STRINGS[1]));
    cancelButton.setText(Messages.get(STRINGS[13]));
    okButton.setText(Messages.get(STRINGS[41]));
    defaultLocationRadio.setText(Messages.get(STRINGS[54]));
    customLocationRadio.setText(Messages.get(STRINGS[30]));

    // Relabelling ends with a full refresh, so every language change also re-runs validation and
    // recomputes OK.
    refreshState();
  }

  // Handle OK button click
  private void confirmAndSave()
  {
    File resolvedLocation;
    int option;
    try
    {
      // The language and settings are saved before the location is checked, so they persist even
      // if the user declines the non-empty directory prompt.
      if (!CollectionUtils.isBlank(localeCode))
      {
        AppContext.setLanguage(localeCode);
      }
      this.settings.saveSettings();

      projectName = nameField.getText().trim();
      projectManager.setSafeName(projectName);

      // The target follows the selected radio, matching the path that `updatePathStatus` checked
      // when it enabled OK.
      Path targetPath = defaultLocationRadio.isSelected()
          ? getDefaultPath()
          : getCustomPath();
      resolvedLocation = targetPath.toFile();
      // A missing directory is created. An existing, non-empty one triggers a confirmation only
      // when the settings ask for it; a cancel answer replaces the target with `AppPaths.NONE`,
      // which skips the save block below and leaves the dialog open.
      if (!resolvedLocation.exists())
      {
        resolvedLocation.mkdirs();
      }
      else if (resolvedLocation.list().length > 0)
      {
        if (this.settings.confirmsNonEmptyDirectory())
        {
          String msg = Messages.get(STRINGS[111])
              + "\n" + targetPath
              + "\n" + Messages.get(STRINGS[83]);
          System.out.println(msg);
          option = JOptionPane.showConfirmDialog(this, msg,
              Messages.get(STRINGS[33]),
              JOptionPane.OK_CANCEL_OPTION);
          if (option == JOptionPane.CANCEL_OPTION)
          {
            targetPath = AppPaths.NONE;
          }
        }
      }
      if (!CollectionUtils.isUnset(targetPath))
      {
        projectManager.setSafeName(projectName);
        ProfileEntry entryObj =
            projectManager.getOrCreateEntry(settings, this.project);
        entryObj.setPath(targetPath);
        entryObj.setDefaultLocation(defaultLocationRadio.isSelected());
        if (defaultLocationRadio.isSelected())
        {
          // With the default location, the settings record the `PROJECT_PATH` marker rather than a
          // concrete directory; a custom location is stored both in the settings and on the entry.
          settings.setLastLocation(ProjectSource.PROJECT_PATH.getValue());
        }
        else
        {
          String pathTextValue = getPathText();
          settings.setLastLocation(pathTextValue);
          entryObj.setLocation(pathTextValue);
        }
        accepted = true;

        setVisible(false);
        dispose();
      }
    }
    catch (HeadlessException hex)
    {
      setVisible(false);
      AppLog.LOGGER.debug(AppLog.describe(hex));
      System.exit(-1);
    }
  }

  @Override
  public void onChanged(RefreshEvent event)
  {

  }
}
