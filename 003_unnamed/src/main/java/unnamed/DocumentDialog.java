/*
 * Collects a destination folder, file name and notes for a share configuration. It then stores the
 * share locally or submits it for validation, or, in view-only mode, saves notes on an existing
 * document. The constructors capture the configuration and workspace, and read the edit mode and
 * share handler from the settings store. initUi builds the panels, applies the edit mode to the
 * two radio buttons and ends with refreshFields, which fills the fields from either the loaded
 * document or the configuration. Confirming runs onConfirm: it finds or creates the document in
 * the registry, stamps it, checks canProceed, submits through ShareFactory and keeps the outcome
 * in result. Because the dialog is application-modal, showAndGetResult returns only after the
 * dialog has been hidden.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.Dialog;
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
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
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

/**
 * A dialog to store a share document: the user chooses a destination folder,
 * a name and notes, and whether the share is saved locally or sent for validation.
 * 
 * Depending on the edit mode, these alternatives are selectable or forced.
 * 
 * A confirm button stores the document, a cancel button closes the dialog.
 * A delete button removes the current document; in view-only mode a save button
 * stores the notes instead.
 */
public class DocumentDialog extends JDialog implements KeyHandler {
  
  
  /**
	 * generated UID
	 */
	private static final long serialVersionUID = 1L;




	/**
   * The application workspace.
   */
  @NotNull private final AppPaths2 workspace;
  
  
  
  /**
   * Bound to Escape in the constructor; cancel asks for confirmation first only when modified is
   * set.
   */
  ActionListener cancelListener = e -> cancel();
  
  /**
   * Is settings current document changed and not saved?
   */
  private boolean modified = false;
  

  /**
   * The dialog confirm button.
   * 
   */
  private JButton confirmButton;



  /**
   * Disabled and read-only; it follows the folder combo through its action listener and is
   * refilled from defaultPath by initUi and refreshFields.
   */
  private JTextField pathField;
  /**
   * Holds the document base name; the confirm button's listener shows an error instead of
   * confirming while this is empty.
   */
  private JTextField nameField;

  /**
   * The share to fill from the dialog
   */
  @NotNull private final Group config;
  /**
   * Shows the default name for a new share, the configuration NAME when a stored path exists
   * outside view-only mode, or the document status; onConfirm passes its text to
   * ShareFactory.submit.
   */
  private JTextField statusField;
  /**
   * Non-editable; refreshFields puts config.getName() here.
   */
  private JTextField hashField;
  
  
  
  /**
   * Starts as a fresh instance so showAndGetResult never returns null; replaced on a FILEOK
   * submission, or given the CANCELED or REMOVED code by cancel and removeDocument.
   */
  @NotNull private DialogResult result = new DialogResult();
  /**
   * stampDocument and the view-only save button copy this text into the document, and its content
   * drives the save button's enabled state.
   */
  private JTextArea notesArea;
  /**
   * Base name of the configuration's stored PATH, set by refreshFields; while it stays empty,
   * canProceed allows the operation without further checks.
   */
  private String lastName = "";



  /**
   * initUi creates this only outside view-only mode and saveButton only inside it, so code must
   * null-check whichever it touches.
   */
  private JButton deleteButton;



  /**
   * Present only in view-only mode; enabled while the notes are non-empty.
   */
  private JButton saveButton;

  /**
   * The button group of single selection
   */
  private final ButtonGroup modeGroup = new ButtonGroup();

  /**
   * The share transmission mode 
   */
  private EditMode mode = EditMode.DEFAULT;


  /**
   * The application settings persistent store
   */
  private ParentFrame settingsStore;

  /**
   * The share handler from the settings
   */
  private ShareHandler documentStore;

  /**
   * Is the share sent for validation?
   */
  private boolean pending;

  /**
   * Is UI in view-only mode?
   */
  private boolean viewOnly = false;
  
  
  
  /**
   * Null until the first constructor loads it from the registry, the second assigns it, or
   * onConfirm finds or creates it; refreshFields chooses title and field sources by whether it is
   * null.
   */
  @Nullable
  private NameMapping document;

  /**
   * Folder selector combobox
   */
  JComboBox<File> folderCombo;

  
  /**
   * Folder creation test field
   */
  JTextField fileField = new JTextField();
  

  
/**
 * Indexed throughout for resource paths, layout constraints, message keys and dialog texts; filled
 * once by the static initializer below.
 */
private static final String[] strings;
  
  
  static {
		final String[] decoded = new String[111];
		int decodedIndex = 0;
		String crypted = "";
		int strLen = "".length();
		int coded = ',';
		int codedPart = -1;
		int key = 37;
		boolean lastBlock = false;
		 
		// Reads consecutive chunks: the first chunk's length is the initial coded value, and each
		// later length is the character that follows the previous chunk. Every chunk becomes the
		// next interned entry of the table.
		while (true) {
			codedPart ++;
			if (crypted.isEmpty()) break;
			// codedPart already points past the length character, so the substring covers exactly
			// coded characters.
			final char[] source = crypted.substring(codedPart, codedPart+coded).toCharArray();
			int sourceIndex = 0;
			do {
				int mask;
				switch (sourceIndex % 7) {
				case 0:
					mask = 30;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 67;
					break;
				case 3:
					mask = 25;
					break;
				case 4:
					mask = 71;
					break;
				case 5:
					mask = 61;
					break;
				default:
					mask = 74;
					break;
				}
				// Each character is XORed with the key combined with one of seven masks, chosen by
				// its position modulo 7.
				source[sourceIndex] =(char)( source[sourceIndex] ^ (key ^ mask) );
				sourceIndex++;
			} while (sourceIndex < source.length);
			decoded[decodedIndex++] = new String(source).intern();
			codedPart += coded;
			if (codedPart < strLen) {
				coded = crypted.charAt(codedPart);
				continue;
			}
			// A second exhausted block ends the loop; after the first, the state below restarts
			// the scan with a new key and a first length of 5.
			if (lastBlock) {
				break;
			}
			// the remaining strings come from a second block decoded with another key
			lastBlock = true;
			crypted = "";
			strLen = "".length();
			coded = 5;
			codedPart = -1;
			key = 17;
		}
		strings = decoded;
	}
  
  
  
  /**
   * Constructs a new share confirm dialog with latest configuration.
   * @param owner The dialog parent
   * @param config The application context
   * @param machine The share configuration
   */
  public DocumentDialog(@Nullable Window owner, @NotNull AppContext config, @NotNull Group machine) {
    // Passes view-only false, then loads the document recorded under the configuration's PATH and
    // builds the UI at once; the other public constructor leaves initUi to its caller.
    this(owner, config, false, machine);
    document = loadDocument(machine);
    initUi(owner);
  }
  
  
  /**
   * Constructs a new share confirm dialog for an existing document.
   * @param owner The dialog parent
   * @param workspace The application workspace
   * @param doc The document to show
   * @param view Whether the dialog is in view-only mode
   */
  public DocumentDialog(@Nullable Window owner, @NotNull AppPaths2 workspace, @NotNull NameMapping doc, boolean view) {
    // The configuration is derived from the document with toBalance(true); document can only be
    // assigned after the delegating this(...) call, which Java requires to come first.
    this(owner, workspace, view, doc.toBalance(true));
    document=doc;
    
  }


  /**
   * Creates a share configuration dialog.
   *
   * @param parent the dialog parent
   * @param workspace2 the application workspace
   * @param view whether the dialog is in view-only mode
   * @param machine the share configuration
   *
   * @throws NullPointerException if <code>workspace2</code> or <code>machine</code> is <code>null</code>.
   */
  private DocumentDialog(@Nullable Window parent, @NotNull AppPaths2 workspace2, 
      boolean view, @NotNull Group machine) {
    
    // Application-modal, so setVisible(true) blocks the caller until the dialog is hidden.
    super(parent, Dialog.ModalityType.APPLICATION_MODAL);
    this.config = Objects.requireNonNull(machine);
    workspace = Objects.requireNonNull(workspace2);
    setIconImage(Toolkit.getDefaultToolkit().getImage(DocumentDialog.class.getResource(strings[23])));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    settingsStore = AppContext3.getInstance().getSettingsStore();
    // The mode read here decides in initUi which transmission buttons are enabled and the initial
    // pending value.
    mode = settingsStore.getEditMode();
    documentStore = settingsStore.getShareHandler();
    viewOnly = view;

    final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    // WHEN_IN_FOCUSED_WINDOW makes Escape reach cancel from any focused component inside the
    // dialog.
    rootPane.registerKeyboardAction(cancelListener, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);
    addWindowListener(new DialogWindowListener(this));
  }
  
  
  


  /**
   * Loads the document stored at the path recorded in the balance.
   * 
   * @param machine A balance instance, may be null
   * @return the document, or null if there is none
   */
  protected static NameMapping loadDocument(Group machine) {
    // A null configuration, or one without a PATH entry, gives null without consulting the
    // registry.
    if (machine == null) return null;
    Object tmp = machine.get(MetaKeys.PATH);
    NameMapping doc = null;
    Path path = null;
    if (tmp != null) {
      // The stored value is used as a file path, for example "/w/team/doc.csv", and looked up in
      // the document registry.
      path = Paths.get(tmp.toString());
      doc = AppContext3.getInstance().getDocumentRegistry().find(path);
    }
    return doc;
  }
  
  
  
  
  
  /**
   * Creates the dialog contents.
   * @param owner The parent window
   */
  public final void initUi(Window owner) {
    DebugFlags.isEnabled();
    try {
      setBounds(100, 100, 550, 400);
      MigConstraints migLayout = new MigConstraints(strings[67], strings[58], strings[96]);
      getContentPane().setLayout(migLayout.createLayout());
      JPanel actionPanel = new JPanel();
      actionPanel.setFocusTraversalKeysEnabled(false);
      actionPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
      getContentPane().add(actionPanel, strings[101]);
      actionPanel.setLayout(new MigLayout("", strings[66], strings[94]));
      JLabel actionLabel = new JLabel(Messages.get(strings[78]));
      actionPanel.add(actionLabel, strings[26]);
      JRadioButton sendAsButton = new JRadioButton(Messages.get(strings[37]));
      JRadioButton saveLocalButton = new JRadioButton(Messages.get(strings[5]));
      pathField = new JTextField();

      pathField.setEnabled(false);
      pathField.setEditable(false);

      // Keeps pending in step with the selected radio button: true for sending, false for local
      // saving.
      ActionListener transmitL = e -> {
        if (sendAsButton.isSelected()) {
          pending = true;
          pathField.setEnabled(false);
        }
        if (saveLocalButton.isSelected()) {
          pending = false;
          pathField.setEnabled(false);
        }
      };
      /**
       * Manages the cases of external validation.
       */
      modeGroup.add(sendAsButton);
      actionPanel.add(sendAsButton, strings[22]);
      sendAsButton.addActionListener(transmitL);
      
      saveLocalButton.setSelected(true);
      modeGroup.add(saveLocalButton);
      actionPanel.add(saveLocalButton, strings[48]);
      saveLocalButton.addActionListener(transmitL);
      // DEFAULT forces local saving, MANDATORYVALIDATION forces sending, and VALIDATION leaves
      // both choices open unless the configuration's status names a validation state.
      switch (mode) {
        case DEFAULT:
          if (!saveLocalButton.isSelected()) saveLocalButton.setSelected(true);
          saveLocalButton.setEnabled(true);
          sendAsButton.setEnabled(false);
          pending = false;
          break;
        case MANDATORYVALIDATION:
          if (!sendAsButton.isSelected()) sendAsButton.setSelected(true);
          saveLocalButton.setEnabled(false);
          pending = true;
          break;
        case VALIDATION:
          saveLocalButton.setEnabled(true);
          sendAsButton.setEnabled(true);
          pending = false;
          if (isInProgress(config)) {
            saveLocalButton.setEnabled(false);
            saveLocalButton.setSelected(false);
            // doClick fires transmitL, which sets pending to true; that later disables the delete
            // button.
            sendAsButton.doClick();
          }
          break;
        default:
          if (AppLog.logger != null) AppLog.logger.error(strings[56]);
          break;
      }
      // View-only always submits as pending: the click sets pending through transmitL, then both
      // choices are hidden and the label is replaced.
      if (viewOnly) {
        sendAsButton.doClick();
        sendAsButton.setVisible(false);
        saveLocalButton.setVisible(false);
        actionLabel.setText(strings[46]);
      }
      JPanel fileSelectPanel = new JPanel();
      getContentPane().add(fileSelectPanel, strings[98]);
      fileSelectPanel.setLayout(new MigLayout("", strings[76], strings[25]));
      JLabel folderIcon = new JLabel("");
      folderIcon.setIcon(IconLoader.load(strings[69], strings[34], 18));
      fileSelectPanel.add(folderIcon, strings[61]);
      fileSelectPanel.add(pathField, strings[82]);
      Path path = defaultPath();
      if ( !CollectionUtils.isEmpty(path)) {
        pathField.setText(path.toString());
      }
      initFolderChooser();
      
      JPanel namePanel = new JPanel();
      getContentPane().add(namePanel, strings[8]);
      namePanel.setLayout(new MigLayout("", strings[99], strings[60]));
      JLabel NameLabel = new JLabel(Messages.get(strings[110]));
      namePanel.add(NameLabel, strings[3]);
      nameField = new JTextField();
      namePanel.add(nameField, strings[15]);
      JLabel statusLabel = new JLabel(Messages.get(strings[57]));
      namePanel.add(statusLabel, strings[12]);
      JLabel hashLabel = new JLabel(Messages.get(strings[41]));
      namePanel.add(hashLabel, strings[104]);
      hashField = new JTextField();
      hashField.setEditable(false);
      namePanel.add(hashField, strings[89]);
      statusField = new JTextField();
      namePanel.add(statusField, strings[42]);
      JPanel notesPanel = new JPanel();
      notesPanel.setBorder(new TitledBorder(null, Messages.get(strings[62]), TitledBorder.LEADING, TitledBorder.TOP, null, null));
      getContentPane().add(notesPanel, strings[79]);
      notesPanel.setLayout(new MigLayout(strings[85], strings[105], strings[105]));
      notesArea = new JTextArea();
      // Re-evaluates the save button on every notes change; outside view-only mode saveButton is
      // null and updateSaveButton does nothing.
      ComponentStyler.onChange(notesArea, ev-> {updateSaveButton();});
      notesPanel.add(notesArea, strings[82]);
      JPanel checkPanel = new JPanel();
      getContentPane().add(checkPanel, strings[73]);
      checkPanel.setLayout(new MigLayout("", strings[60], strings[83]));
      JCheckBox setDefaultFolderCheck = new JCheckBox(Messages.get(strings[9]));
      setDefaultFolderCheck.setEnabled(false);
      checkPanel.add(setDefaultFolderCheck, strings[3]);
      JPanel buttonsPanel = new JPanel();
      getContentPane().add(buttonsPanel, strings[87]);
      buttonsPanel.setLayout(new MigLayout(strings[29], strings[93], strings[105]));
      if (!viewOnly) confirmButton = new JButton(Messages.get(strings[27]));
      else confirmButton = new JButton(Messages.get(strings[64]));
      Icon icon = viewOnly ? IconLoader.load(strings[16], strings[39], 16) : IconLoader.load(strings[30], strings[49], 16);
      confirmButton.setIcon(icon);
      confirmButton.setToolTipText(strings[35]);
      confirmButton.setActionCommand(strings[28]);
      confirmButton.setEnabled(true);
      confirmButton.addActionListener(ev-> {
        DebugFlags.isActive();
        // Only a completely empty name is refused here; text of spaces passes on to onConfirm.
        if(!nameField.getText().isEmpty()){
          onConfirm();
          return;
        }
        JOptionPane.showMessageDialog(this, strings[38], strings[90], JOptionPane.ERROR_MESSAGE);
      });
      buttonsPanel.add(confirmButton, strings[72]);
      JButton cancelButton = new JButton(Messages.get(strings[13]));
      icon = IconLoader.load(strings[30], strings[32], 16);
      cancelButton.setIcon(icon);
      cancelButton.setActionCommand(strings[24]);
      cancelButton.addActionListener(ev-> {
        cancel();
      });
      cancelButton.setToolTipText(strings[102]);
      buttonsPanel.add(cancelButton, strings[82]);
      if (!viewOnly) {
        deleteButton = new JButton(Messages.get(strings[68]));
        deleteButton.setIcon(IconLoader.load(strings[30], strings[11], 24));
        deleteButton.setRolloverIcon(IconLoader.load(strings[30], strings[86], 24));
        deleteButton.setActionCommand(strings[14]);
        deleteButton.addActionListener(ev-> {
          removeDocument();
        });
        buttonsPanel.add(deleteButton, strings[75]);
      }
      else {
        saveButton = new JButton(Messages.get(strings[59]));
        // Starts disabled for empty notes; updateSaveButton keeps it current afterwards.
        saveButton.setEnabled(!notesArea.getText().isEmpty());
        saveButton.setIcon(IconLoader.load(strings[70], strings[33], 24));
        saveButton.setRolloverIcon(IconLoader.load(strings[70], strings[47], 24));
        saveButton.setActionCommand(strings[40]);
        saveButton.addActionListener(ev-> {
          DebugFlags.isActive();
          // Saving needs a document; without one, only an error is logged and the dialog stays
          // open.
          if (document != null) {
            document.setNotes(notesArea.getText());
            documentStore.sendRefusal(document);
            AppContext3.getInstance().getDocumentRegistry().update(document);
            closeDialog();
            return;
          }
          if (AppLog.logger != null)AppLog.logger.error(strings[107]);
        });
       
        buttonsPanel.add(saveButton, strings[75]);
      }
      // Placed after the mode switch and view-only handling so pending holds its final value.
      if (deleteButton != null) {
        if(pending)
          deleteButton.setEnabled(false);
      }
      
      
      setLocationRelativeTo(owner);
      // refreshFields writes to every field and to the confirm and delete buttons, so it must run
      // after all of them exist.
      refreshFields();

    } catch (Exception e1) {
      // Any failure while building leaves a partly built dialog; it is only logged.
      AppLog.logger.error(AppLog.describe(e1));
    }
  }



  private void initFolderChooser() {
    // Passing an empty array means an unreadable workspace gives an empty combo box.
    File[] folders = listFolders(new File[0]);
    
    JPanel folderChooserPanel = new JPanel();
    getContentPane().add(folderChooserPanel, strings[4]);
    folderChooserPanel.setLayout(new MigLayout("", strings[53], strings[84]));
    JLabel folderLabel = new JLabel(Messages.get(strings[65]));
    folderChooserPanel.add(folderLabel, strings[21]);
    folderCombo = new JComboBox<>(folders);
    // Index 0 is the workspace root. It is drawn blank both in the open list and in the closed box
    // (index -1) while it is selected; other entries show only their last name component.
    folderCombo.setRenderer((list,file,index,isSelected,cellHasFocus) -> {
      DebugFlags.isActive();
      
      JLabel l = new JLabel();
      if (file != null) {
        if ((index == -1 && folderCombo.getSelectedIndex() == 0) || index == 0) {
          l.setText(" ");
          return l;
        }
        l.setText(file.getName());
      }
      return l;
    });
    // Mirrors the selected folder into the read-only path field.
    folderCombo.addActionListener(e -> {
      if (folderCombo.getSelectedItem() != null) {
        pathField.setText(folderCombo.getSelectedItem().toString());
      }
    });
    
    folderCombo.setSelectedItem(defaultPath().toFile());
    folderChooserPanel.add(folderCombo, strings[103]);
    JButton addFolder = new JButton(strings[71]);
    addFolder.addActionListener(e -> {
      DebugFlags.isActive();
      Path p = askNewFolder();
      if (p != null) {
        DefaultComboBoxModel<File> model = (DefaultComboBoxModel) folderCombo.getModel();
        model.removeAllElements();
        
        // Rebuilt from the workspace each time so the new folder appears; the original array is
        // the fallback when the workspace cannot be listed.
        for (File item : listFolders(folders)) {
          model.addElement(item);
        }
        model.setSelectedItem(p.toFile());
      }
      
    });
    
    folderChooserPanel.add(addFolder, strings[17]);
    // A configuration already stored keeps its folder: the combo box and the add button are both
    // disabled.
    folderCombo.setEnabled(!config.isStored());
    addFolder.setEnabled(!config.isStored());
    
  }
  
  
  
  private Path defaultPath() {
    // The parent of the stored file is preferred, for example "/w/team/doc.csv" gives "/w/team";
    // the workspace path is used when there is no parent.
    Path path = Paths.get(config.getString(MetaKeys.PATH));
    if (path != null) path = path.getParent();
    if (path == null) path = workspace.getWorkspacePath();
    return path;
  }
  
  
 
  /**
   * Shows a dialog to input the name of a new directory and creates it in the workspace.
   * @return the created directory, or null
   */
  public Path askNewFolder() {
    
    Consumer<FolderPromptDialog> addFolderHandler = i -> {
      String text = i.getText();
      
      // Input matching this pattern is rejected with a message, and the prompt is repacked to fit
      // it; the prompt stays open because it is not disposed.
      if (Pattern.compile(strings[108]).matcher(text).find()) {
        i.setMessage(Messages.get(strings[91]));
        SwingUtilities.invokeLater(i::pack);
        return;
      }
      
      Path path = workspace.getWorkspacePath().resolve(text);
      
      if (CollectionUtils.isBlank(text)) {
        i.setMessage(Messages.get(strings[81]));
        return;
      }
      // A name that already exists under the workspace is rejected the same way; only input
      // passing all checks disposes the prompt.
      if (AppPaths.exists(path)) {
        i.setMessage(Messages.get(strings[0]));
        SwingUtilities.invokeLater(i::pack);
        return;
      }
      i.dispose();
    };

    boolean bik = DebugFlags.isActive();
    FolderPromptDialog dialog = new FolderPromptDialog(Messages.get(strings[95]), Messages.get(strings[20]), addFolderHandler);
    Path path = null;
    // The returned text is normalized first; a blank result returns null without creating
    // anything.
    String relPath = AppPaths.normalize(dialog.prompt(this)).toString();
    try {
      if (CollectionUtils.isBlank(relPath)) return path;
      if (AppPaths.exists( path)) {
        AppLog.logger.error(Messages.get(strings[51]));
        if (bik) return path;
      }
      // createDirectories also creates missing parents and returns the new path; any failure is
      // logged and leaves null as the result.
      path = Files.createDirectories(workspace.getWorkspacePath().resolve(relPath));
    } catch (Exception e) {
      AppLog.logger.error(Messages.get(strings[55]));
    }
    return path;
  }


  /**
   * Lists the workspace folder followed by its subfolders, or returns the given
   * array when the workspace is not a readable directory.
   */
  private File[] listFolders(@NotNull File[] folders) {
    DebugFlags.isEnabled();
    
    Path path = workspace.getWorkspacePath();
    if (path == null) return folders;
    File file = path.toFile();
    if (file == null || !file.exists() || !file.isDirectory()) return folders;
    File[] temp = file.listFiles(File::isDirectory);
    if (temp == null) return folders;
    
    // Slot 0 holds the workspace itself, followed by its subdirectories; two subfolders a and b
    // give [workspace, a, b].
    folders = new File[temp.length + 1];
    folders[0] = workspace.getWorkspacePath().toFile();
    for (int i = 1; i <= temp.length; i++) {
      folders[i] = temp[(i-1)];
    }
      
    return folders;
  }



  /**
   * Updates save button status according to changes of special fields.
   */
  private void updateSaveButton() {
    if (saveButton != null) saveButton.setEnabled(!notesArea.getText().isEmpty());
  }
  
  
  /**
   * Fills the dialog fields with the share values.
   */

  private void refreshFields() {
    DebugFlags.isEnabled();
    try {
      // Filling the fields resets the unsaved-change flag that cancel consults.
      modified = false;
      if (deleteButton != null) deleteButton.setVisible(false);
      // Despite its name, hash holds the configuration name shown in hashField.
      String hash = config.getName();
      String status;
      String path;
      if (document == null) {
        setTitle(Messages.get(strings[63]));
        // For a configuration named X, default name Ann and user Bob, path becomes X +
        // strings[109] + Ann + strings[36] + Bob; the user part is left out when both names match.
        status = defaultName();
        String userName = workspace.getUserName();
        String suffix = strings[109] + status;
        if (!status.equals(userName)) suffix += strings[36] + userName + "";
        path = config.getName() +  suffix;
        String storedPath = config.getString(MetaKeys.PATH);
        // A configuration with a stored path reuses that file's base name, shows the delete button
        // and relabels the confirm button.
        if (!CollectionUtils.isBlank(storedPath)) {
          lastName = FilenameUtils.getBaseName(storedPath);
          path = lastName;
          if (!viewOnly) status = config.getString(MetaKeys.NAME);
          if (deleteButton != null) deleteButton.setVisible(true);
          confirmButton.setText(Messages.get(strings[77]));
        }
      }
      else {
        setTitle(Messages.get(strings[18]));
        status = document.getStatus();
        // An existing document supplies its status and the base name of its file.
        path = AppPaths.baseName(document.getPath().getFileName().toString());
        if (deleteButton != null) {
          if (config.isStored()) deleteButton.setVisible(true);
        }
      }
      hashField.setText(hash);
      hashField.setToolTipText(strings[106]);
      statusField.setText(status);
      statusField.setToolTipText(strings[7]);
      String file_ = AppPaths.normalize(path).toString();
      nameField.setText(file_);
      nameField.setToolTipText(strings[97]);
      // A new share starts with empty notes.
      notesArea.setText(document != null ? document.getNotes() : "");
      notesArea.setToolTipText(strings[1]);
      Path path2 = defaultPath();
      if ( !CollectionUtils.isEmpty(path2)) {
        pathField.setText(path2.toString());
      }
      pathField.setToolTipText(strings[92]);
    } catch (Exception e1) {
      AppLog.logger.error(strings[10] + AppLog.describe(e1));
    }
  }
  
  /**
   * Provides default document name
   * @return default document name, or the user name if there is none
   */
  private String defaultName() {
    String defaultName = workspace.getDefaultName();
    if (CollectionUtils.isBlank(defaultName)) defaultName = workspace.getUserName();
    return defaultName;
    
  }


  

  
  
  
  
  /**
   * What happens when the user clicks the confirm button? Stores the
   * document described by the dialog fields and closes the dialog.
   * 
   */
  public void onConfirm() {
    /**
     * Check the destination folder
     */
    if (folderCombo.getSelectedItem() == null) return;
    // The selected folder becomes the document's directory.
    Path path = ((File)folderCombo.getSelectedItem()).toPath();
    String name =  AppPaths.normalize(nameField.getText()).toString();
    // This file name is only used for the registry lookup and the file check below; createDocument
    // builds its own name from name and strings[31].
    Path path2 = path.resolve(ExportUtil.END_COLUMN.toFileName(name, false));
    
    // An existing document at that path is reused, so confirming the same folder and name updates
    // rather than duplicates.
    document = AppContext3.getInstance().getDocumentRegistry().find(path2);
    if (document == null) createDocument(path, name);
    
    // Stamping comes before canProceed, so a refused operation still leaves the new date on
    // configuration and document.
    stampDocument();
    
    // A refusal returns with the dialog still open.
    if ( !canProceed()) return;
    {
      String status = buildStatusText();
      String sr = statusField.getText();
      String dr = "";
      DialogResult tempResult = ShareFactory.submit(this, config, workspace
          , name, path, sr, dr, notesArea.getText(), document, pending || viewOnly, status);
      // A document left in ERROR has its state reset when its file exists, and its errors are
      // cleared in every case.
      if (document.getState() != null && document.getState().equals(ItemState.ERROR)) {
        if (AppPaths.isFile(path2)) {
          document.setState(null, true);
        }
        document.clearErrors();
      }
      handleResult(tempResult);
    }
    // Once submission has been attempted, the dialog closes whatever the result.
    closeDialog();
  }


  
  public void closeDialog() {
    // Goes through the setVisible override, so the dialog is unregistered before being disposed.
    setVisible(false);
    dispose();
  }
  
  
  
  
  

  /**
   * Provides new document data pojo
   * @param path its file path
   * @param file_ its file name
   */
  public void createDocument(Path path, String file_) {
    App proj = AppContext3.getInstance().getProject();
    // The user profile is the folder's last path component, for example "team" for "/w/team", or
    // empty when there is none.
    String userProfile = path != null &&  path.getFileName() != null ?  path.getFileName().toString() : "";
    // The file name is the given name plus the strings[31] suffix inside the chosen folder.
    document = NameMapping.create(path.resolve(file_ + strings[31]), DocumentKind.Subscriptions, proj);
    // In view-only mode a new document starts as PENDING.
    if (viewOnly) document.setState(ItemState.PENDING, true);
    
    document.setName(file_);
    document.setDate(config.getModified());
    // Creator and editor are both the current user of the workspace.
    document.setCreator(AppPaths2.current().getUserName());
    document.setEditor(AppPaths2.current().getUserName());
    document.setProfile(workspace.getProfile());
    document.setColumns(ConfigDefaults.getHeaderName());
    document.setUserProfile(userProfile);
    
    
  }

  private void stampDocument() {
    // The configuration gets the current time, and the document copies it so both carry the same
    // date.
    config.setModified(new Date(), false);
    document.setDate(config.getModified());
    document.setNotes(notesArea.getText());
    document.setSyncStatus(ChangeType.UP_TO_DATE);
  }



  /**
   * Deletes the current document, if any.
   * 
   * @return true if a document was deleted.
   */
  public boolean isSaved() {
    if (document != null) {
       // The result of delete tells removeDocument whether to close or warn.
       return document.delete();
    }
    return false;
  }
  
  


  /**
   * Is the operation permitted? It is refused while a validation process is in progress.
   * @return true if operation can continue, false otherwise.
   */
  private boolean canProceed() {
    DebugFlags.isActive();
    // A share without a stored path has nothing pending to conflict with.
    if (lastName.isEmpty()) return true;
    if (documentStore == null) {
      isSaved();
      return true;
    }
    // A pending submission is refused when the configuration's category id equals the
    // ValidationProcess id; the confirm button is disabled for the rest of the dialog's life.
    if (pending
        && config.getCategory().getId()
        == DocumentKind.ValidationProcess.getId()) {
      confirmButton.setEnabled(false);
      JOptionPane.showMessageDialog(this, strings[45], strings[50], JOptionPane.ERROR_MESSAGE);
      return false;
    }
    return true;
  }



  /**
   * Build new status string.
   * @return The pending or validated state text, if any.
   */
  private String buildStatusText() {
    String statusSuffix = ("");
    if (pending) {
      // String.valueOf uses the enum's toString for the status text.
      String requestState = String.valueOf(RequestState.Pending);
      statusSuffix = (strings[100] + requestState);
    }
    // In view-only mode this suffix replaces the pending one and includes the document timestamp;
    // the registry entry is updated as a side effect.
    if (viewOnly) {
      String requestState = String.valueOf(RequestState.Validated);
      long db = document.getTimestamp();
      statusSuffix = (strings[80] + requestState + strings[6] + db);
      
      AppContext3.getInstance().getDocumentRegistry().update(document);
    }
    return statusSuffix;
  }

  private void handleResult(@NotNull DialogResult result) {
    boolean bik = DebugFlags.isEnabled();
    // On FILEOK the submitted result is kept for showAndGetResult and the document is added to the
    // registry; view-only mode also copies it through the share handler.
    if (result.getCode() == ResultCode.FILEOK) {
      this.result = result;
      AppContext3.getInstance().getDocumentRegistry().add(document);
      if (!viewOnly) return;
      documentStore.copyToDirectory(document);
      if (!bik) return;
    }
    // The failure path marks the returned task with a status message and shows an error dialog.
    ProgressTask progress = result.getTask();
    progress.setStatus(Messages.get(strings[44]));
    JOptionPane.showMessageDialog(this, Messages.get(strings[43]), Messages.get(strings[54]), JOptionPane.ERROR_MESSAGE);
  }

  
  final void cancel() {
    int ret = 0;
    // When nothing is modified, ret stays 0, which equals JOptionPane.OK_OPTION, so the dialog
    // closes without asking.
    if (modified) ret = JOptionPane.showConfirmDialog(this, Messages.get(strings[52]),
        Messages.get(""), JOptionPane.OK_CANCEL_OPTION);
    boolean cancel_ = ret == JOptionPane.OK_OPTION;
    if (cancel_) {
      result.setCode(ResultCode.CANCELED);
      
      closeDialog();
    }
    
  }
  
  
  
  private RemoveResult removeDocument() {
    // Declining the confirmation returns SKIP and changes nothing.
    int ret = JOptionPane.showConfirmDialog(this, Messages.get(strings[88]),
        Messages.get(strings[19]), JOptionPane.OK_CANCEL_OPTION);
    boolean cancel_ = ret == JOptionPane.OK_OPTION;
    if (cancel_) {
      
      boolean isSaved = isSaved();
      
      
      // Only a successful delete sets REMOVED and closes; otherwise a warning is shown and the
      // dialog stays open.
      if (isSaved) {
        result.setCode(ResultCode.REMOVED);
        closeDialog();
        return RemoveResult.SUCCESS;
      }
      
      JOptionPane.showMessageDialog(this, strings[2],
          strings[74], JOptionPane.WARNING_MESSAGE);
      return RemoveResult.FAIL;
    }
    return RemoveResult.SKIP;
  }



  
  
  
  /**
   * Tells whether the share status names one of the validation states.
   * @return whether share is validation related?
   */
  private static boolean isInProgress(Group machine) {
    // The check is case-insensitive containment, so a status such as "OutPending since" becomes
    // "OUTPENDING SINCE" and matches OUTPENDING.
    if (machine.getStatus() == null) return false;
    if (machine.getStatus().toUpperCase().contains(ResultCode.INPENDING.name()) 
        || machine.getStatus().toUpperCase().contains(ResultCode.INREFUSED.name()) 
        || machine.getStatus().toUpperCase().contains(ResultCode.INVALIDATED.name()) 
        || machine.getStatus().toUpperCase().contains(ResultCode.OUTPENDING.name()) 
        || machine.getStatus().toUpperCase().contains(ResultCode.OUTREFUSED.name()) 
        || machine.getStatus().toUpperCase().contains(ResultCode.OUTVALIDATED.name())) 
        return true;
    return false;
  }



  /**
   * Displays the dialog and returns the result of the last user action.
   * 
   * @return the result of the last user action.
   */
  public DialogResult showAndGetResult() {
    // The modal setVisible blocks here until closeDialog hides the dialog, so the returned result
    // is final.
    setVisible(true);
    return result;
  }



  @Override
  public void setVisible(boolean visible) {
    boolean bik = DebugFlags.isEnabled();
    if (visible) {
      // Showing registers the dialog with the application, and hiding unregisters it.
      Application.getInstance().register(this);
      if (bik) Application.getInstance().unregister(this);
    }
    else Application.getInstance().unregister(this);
    super.setVisible(visible);
  }



  @Override
  public boolean acceptKey(KeyEvent event) {
    // Every key event is accepted.
    return true;
  }
  
  
}
