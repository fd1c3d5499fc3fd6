/*
 * Builds a modal, tabbed settings dialog and copies stored settings from the registry object held
 * in manager into its widgets. It tracks edits through the modified flag and the per-path dirty
 * flags, and writes the values back when the user applies. During construction each tab is built
 * first; then reload and loadValues fill the widgets while updating is set, so listeners ignore
 * those writes, and initLanguage syncs the language selector. updateState revalidates the path
 * fields and enables Apply only when something changed and every dirty path is valid. Closing goes
 * through requestClose or closeDialog, which either saves, persists and applies the profile or
 * reloads stored values, then disposes. Every visible text and layout constraint comes from the
 * static strings table.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;
import javax.swing.JFileChooser;

import net.miginfocom.swing.MigLayout;

/**
 * As an ImportEventListener it gets onDataChanged, which marks the dialog modified and revalidates
 * it. As a KeyHandler its onKeyPressed accepts every key event.
 */
public class PreferencesDialog extends JDialog implements ImportEventListener, KeyHandler {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Host context, used for the main frame, the event bus and the UI mode. The constructor
	 * rejects null with a NullPointerException.
	 */
	private final @NotNull AppContext4 context;
	/**
	 * Registry taken from context.getRegistry() once, in the constructor. All reads in loadValues
	 * and all writes in save and closeDialog go through it.
	 */
	private final @NotNull AppContext manager;
	
	/**
	 * Bound to Escape in the constructor. It goes through requestClose, so unsaved edits still
	 * trigger the confirmation prompt rather than closing silently.
	 */
	ActionListener escapeAction = (e) -> {
		requestClose();
	};
	
	/**
	 * Stays false until the constructor has built and filled every tab. Until then updateState
	 * does nothing and the language listener returns at once.
	 */
	private boolean initialized = false;
	
	@Deprecated
	boolean updating = false;
	
    // These flags are to track whether the respective paths have been 
    // modified. If they've been modified and are invalid, we disable 
    // the save button.
	boolean cacheDirDirty = false;
	/**
	 * In updateState, cacheDirDirty gates the check on outputField, outputDirDirty the one on
	 * outputDirField, and dataDirDirty the one on dataField. reload clears cacheDirDirty and
	 * dataDirDirty but not outputDirDirty.
	 */
	boolean outputDirDirty = false;
	boolean dataDirDirty = false;
	
	/**
	 * The button returned by createButtonBar, which is also the root pane's default button, so
	 * Enter triggers apply. reload dereferences it, so createButtonBar has to run first.
	 */
	private JButton applyButton;
	/**
	 * Set by listeners, markModified and onDataChanged, and cleared by reload, closeDialog and the
	 * end of the constructor. requestClose asks for confirmation only while it is true.
	 */
	boolean modified = false;
	
	/**
	 * Look-and-feel list. lastSelectedIndex holds the previous selection so the listener can skip
	 * repeats and restore the selection when it is cleared.
	 */
	protected JList<?> list = null;
	protected int lastSelectedIndex = 0;
	protected ListSelectionListener selectionListener = null;
	
	private @NotNull final JTabbedPane tabbedPane;
	
	private JTextField nameField;
	
	private JTextField urlField;
	private JTextField dirField;
	private JTextField cacheField;
	private JCheckBox enabledCheckBox;
	private JButton browseButton;
	private JButton resetButton;
	private JTextField dataField;
	private JLabel statusLabel;
	private JPanel generalPanel;
	private LanguageSelector languageBox;
	/**
	 * Language last saved. reload fills it only while it is empty, save refreshes it, and
	 * closeDialog stores language only when it differs from this value.
	 */
	private String savedDir = "";
	/**
	 * Language code picked in the selector. The language listener updates it, and closeDialog
	 * saves it.
	 */
	public String language = "";
	private JCheckBox sharedCheckBox;
	private JLabel sharedLabel;
	private JTextField sharedField;
	private JCheckBox flagCheckBox;
	private JCheckBox flagCheckBox2;
	/**
	 * Static, so it is shared by every instance. A newly built dialog reopens on the tab that was
	 * selected last, because the constructor ends with selectTab(selectedTab).
	 */
	private static int selectedTab = 0;
	private JCheckBox lockedCheckBox;
	private JCheckBox optionCheckBox;
	private JLabel bindingsLabel;
	private JTextField outputField;
	private JLabel outputLabel;
	private JLabel sharingLabel;
	private JTextField outputDirField;
	private JLabel outputStatusLabel;
	private JLabel dataLabel;
	private @NotNull
	final JPanel contentPanel;
	private JPanel bindingsPanel;
	private PathChooser pathChooser;
	/**
	 * Starts as the current theme name and is replaced by refreshLookAndFeel. closeDialog writes
	 * it to the registry only when it is not null.
	 */
	private String themeName = LookAndFeelManager.currentThemeName;
	@Nullable
	private SaveResult pendingResult;
	private JTextField projectField;
	private JLabel hintLabel;
	private JRadioButton radioA;
	private JRadioButton radioB;
	private JRadioButton radioC;
	@NotNull
	private List<Callable<Boolean>> validators = new ArrayList<>();
	/**
	 * Output directory path read from the registry at construction, before the user can change it.
	 * closeDialog restores the workspace to this path.
	 */
	private @NotNull final Path basePath;
	private JLabel iconLabel;
	private JPanel extrasPanel;
	
	protected AppContext4 getHost() {
		return context;
	}
	
	/**
	 * JList.getNextMatch looks, starting at index 0, for the first entry whose text begins with
	 * the prefix, ignoring case. When none matches, the selection is cleared, and the list
	 * listener then puts back lastSelectedIndex. Any exception, including one thrown while list is
	 * still null, is logged instead of thrown.
	 */
	public void selectMatch(String prefix) {
		int i = -1;
		try {
			i = list.getNextMatch(prefix, 0, Position.Bias.Forward);
			if (i != -1) {
				list.setSelectedIndex(i);
			} else {
				list.clearSelection();
			}
		} catch(Exception e) {
			AppLog.LOGGER.error(e);
		}
	}
	
	/**
	 * Does nothing until construction has finished. It shows a wait cursor on both the dialog and
	 * the main frame, revalidates the path fields and toggles the caching controls, then
	 * recomputes whether Apply is enabled and restores the default cursor. For example, if
	 * modified is true, caching is enabled and the cache path fails validation, valid becomes
	 * false and Apply stays disabled.
	 */
	public void updateState() {
		if (initialized) {
			boolean valid = true;
			boolean packFound = false;
			setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			context.getMainFrame().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			AppLog.trace(strings[114]);
			// While updating is set, the validation block is skipped. Only the button step runs,
			// with valid still true, so Apply then simply follows modified.
			if (!updating) {
				updating = true;
				String profilePath = "";
				profilePath = urlField.getText().trim();
				if (profilePath != "") {
					// The looked-up AppInfo decides packFound; the later cache and data checks run
					// only when a pack was found and a name is present.
					AppInfo packInfo = AppContext4.getInstance().lookup(AppInfo.class);
					JLabel iconLabel = new JLabel();
					JLabel stateLabel = new JLabel();
					if (packInfo != null) {
						iconLabel.setIcon(IconLoader.load(strings[6], strings[42], 14));
						iconLabel.setToolTipText(Messages
								.get(strings[27]));
						// Shows the pack name and version joined by a separator from the strings
						// table, and clears the error tooltips left by an earlier failure.
						statusLabel.setText(packInfo.getName() + strings[160] + packInfo.getVersion());
						statusLabel.setToolTipText(null);
						urlField.setToolTipText(null);
						stateLabel.setVisible(true);
						stateLabel.setToolTipText(Tooltips.describe(packInfo));
						packFound = true;
					} else {
						iconLabel.setIcon(IconLoader.load(strings[6], strings[151], 14));
						iconLabel.setToolTipText(Messages
								.get(strings[167]));
						
						// No pack: the status label and URL field turn red and get the same
						// explanatory tooltip.
						statusLabel.setForeground(Color.RED);
						statusLabel.setToolTipText(Messages
								.get(strings[136]));
						urlField.setForeground(Color.RED);
						urlField.setToolTipText(Messages
								.get(strings[136]));
						stateLabel.setVisible(false);
					}
					
				}
				
				// True only when nameField holds non-blank text; loadValues fills nameField from
				// the registry's display name.
				boolean hasName = "".equals(nameField.getText().trim()) ? false : true;
				
				JLabel iconLabel = new JLabel();
				JLabel stateLabel = new JLabel();
				
				// Group for enabled controls of cache directory
				if (hasName && packFound) {
					
					// The caching checkbox turns the browse button, cache field and reset button
					// on or off together. The cache path is validated only while caching is on.
					if (enabledCheckBox.isSelected()) {
						browseButton.setEnabled(true);
						cacheField.setEnabled(true);
						resetButton.setEnabled(true);
						
						iconLabel.setVisible(true);
						// A null result from validatePath counts as invalid. Here it blocks Apply
						// without needing a dirty flag.
						if (PathChooser.validatePath(cacheField,
								iconLabel, "", "", false, false) == null) {
							valid = false;
						}
					} else {
						iconLabel.setVisible(false);
						browseButton.setEnabled(false);
						cacheField.setEnabled(false);
						resetButton.setEnabled(false);
					}
					
					stateLabel.setVisible(true);
					Boolean dataValid = PathChooser.validatePath(dataField,
							stateLabel, "","", false, false);
					// A bad data path blocks Apply only after the user has picked one with its
					// browse button, which sets dataDirDirty.
					if (dataDirDirty && (dataValid == null) ) {
						valid = false;
					}
				}
				
				// Checked whether or not a pack was found, but it only counts once cacheDirDirty
				// is set by the output-path browse button.
				Boolean outputValid = PathChooser.validatePath(outputField,
						outputLabel, "","", false, false);
				if (cacheDirDirty && (outputValid == null) ) {
					valid = false;
				}
				
				Boolean outputDirValid = PathChooser.validatePath(outputDirField,
						outputStatusLabel, "","", true, false);
				if (outputDirDirty && (outputDirValid == null) ) {
					valid = false;
				}
				updating = false;
			}

			// Configure buttons to show available operations
			applyButton.setEnabled(false);
			// Apply ends up enabled only when modified is set and every gated path check passed.
			// markModified can enable it earlier without validating, until the next call here.
			if (modified && valid) {
				applyButton.setEnabled(true);
			}
			
			setCursor(Cursor
					.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			context.getMainFrame().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Records the selected tab in the static field, then reloads every tab's 24-pixel icon, using
	 * one name suffix for the selected tab and another for the rest. Tabs with no SettingsTab
	 * entry keep their current icon.
	 */
	public void updateTabIcons() {
		selectedTab = tabbedPane.getSelectedIndex();
		String suffix = "";
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			suffix = strings[106];
			if (i == selectedTab) {
				suffix = strings[117];
			}
			
			SettingsTab enumEntry = SettingsTab.fromIndex(i);
			if(enumEntry != null) {
				ImageIcon icon = IconLoader.load(strings[94] 
						+ suffix, enumEntry.getIconName(), 24);
				tabbedPane.setIconAt(i, icon);
			}
		}
		tabbedPane.repaint();
	}
	
	/**
	 * Out-of-range indexes, including -1, are ignored and leave the selection as it was. Returning
	 * this allows chained calls such as selectTab(2).showDialog().
	 */
	@NotNull
	public PreferencesDialog selectTab(int index) {
		
		if(index > -1 && index < tabbedPane.getTabCount()) {
			selectedTab = index;
			tabbedPane.setSelectedIndex(selectedTab);
		}
		
		return this;
	}
	
	/**
	 * Builds an application-modal dialog. The order matters: the button bar must exist before
	 * reload touches applyButton, every tab must exist before reload and loadValues write to its
	 * fields, and initialized is set last so that the updateState calls made during setup do
	 * nothing. Any exception after the escape binding is logged, leaving a partly built dialog.
	 */
	public PreferencesDialog(Window parent, @NotNull AppContext4 context) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		
		addWindowListener(new WindowCloseListener4(this));
		Observers.register(new LocaleListener(this));
		
		getContentPane().setLayout(new MigLayout("", strings[111], strings[23]));
		
		contentPanel = createContentPanel();
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);

		// Checked only after the superclass, layout and content panel are set up; a null context
		// throws before the registry is read.
		this.context = Objects.requireNonNull(context,
				strings[28]);
		manager = context.getRegistry();
		// Captured once here, so later registry changes do not affect basePath.
		basePath = manager.getOutputDirPath();
		
		// Add the escape keystroke
		try {
			// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
			KeyStroke escapeStroke = KeyStroke.getKeyStroke(
					KeyEvent.VK_ESCAPE, 0);
			getRootPane().registerKeyboardAction(
					escapeAction,
					escapeStroke,
					JComponent.WHEN_IN_FOCUSED_WINDOW);
			
			setSize(650, 720);
			setResizable(true);
			AppLog.LOGGER.debug(strings[72]);
			contentPanel.add(tabbedPane);
			
			// Non-focusable tabs keep keyboard focus on the fields inside the tabs.
			tabbedPane.setFocusable(false);
			tabbedPane.addChangeListener(new TabChangeListener(this));
			
			final String fontName = strings[93];
			// Must run before the tabs and reload because it sets applyButton, which reload and
			// markModified use.
			applyButton = createButtonBar(fontName);
			
			// The following will be populated by the General preferences panel
			tabbedPane.addTab(SettingsTab.GENERAL.getTitle(),
					SettingsTab.GENERAL.getIcon(),
					createGeneralTab(fontName), null);

			// Create sharing tab
			tabbedPane.addTab(SettingsTab.SHARING.getTitle(),
					SettingsTab.SHARING.getIcon(),
					createSharingTab(fontName), null);
			
			// Create bindings tab
			tabbedPane.addTab(SettingsTab.BINDINGS.getTitle(),
					SettingsTab.BINDINGS.getIcon(),
					createBindingsTab(), null);
			
			tabbedPane.addTab(SettingsTab.INTERFACE.getTitle(),
					SettingsTab.INTERFACE.getIcon(),
					createInterfaceTab(fontName), null);
			
			tabbedPane.addTab(SettingsTab.SYSTEM.getTitle(),
					SettingsTab.SYSTEM.getIcon(),
					createSystemTab(), null);
			
			// reload sets updating, fills the widgets and ends by calling loadValues itself, which
			// clears updating. With initialized still false, updateState makes no changes yet.
			reload();
			loadValues();
			
			initLanguage();
			
			// Clears modified afterwards so that writes made during setup never count as user
			// edits.
			initialized = true;
			modified = false;
			selectTab(selectedTab);
			
			setLocationRelativeTo(parent);
			
		} catch (Exception ex) {
			AppLog.LOGGER.error(Messages.get(strings[63]) + ex.getMessage());
			AppLog.LOGGER.error(AppLog.stackTrace(ex));
		}
	}
	
	/**
	 * A BorderLayout panel added to the content pane; the tabbed pane is later added to it.
	 */
	private JPanel createContentPanel() {
		final JPanel result = new JPanel();
		result.setLayout(new BorderLayout(0, 0));
		getContentPane().add(result, strings[165]);
		return result;
	}
	
	/**
	 * The panel gets markModified as its change callback, and its saveIfValid becomes a validator.
	 * Its own settings are therefore checked and saved during runValidators, before the dialog's
	 * own save.
	 */
	private CameraSettingsPanel createBindingsTab() {
		CameraSettingsPanel panel = new CameraSettingsPanel(getHost(), this::markModified); 
		validators.add(panel::saveIfValid);
		return panel;
	}

	/**
	 * Runs each validator in order and stops at the first one that does not return Boolean.TRUE; a
	 * null or false result and any thrown exception all count as failure, and exceptions are
	 * logged. With no validators the result is true.
	 */
	public boolean runValidators() {
		for (Callable<Boolean> v : validators) {
			try {
				if (!Boolean.TRUE.equals(v.call())) {
					return false; // stop on first failure
				}
			} catch (Exception e) {
				AppLog.LOGGER.error(AppLog.stackTrace(e));
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the general tab: a titled section with the package directory, caching checkbox, cache
	 * field with chooser and data field with chooser; a package panel with a status label and path
	 * chooser; an output panel with the display name; and a box with two flag checkboxes. Several
	 * controls start disabled and are enabled later by updateState or loadValues.
	 */
	private JPanel createGeneralTab(String fontName) {
		JPanel panel = new JPanel();
		
		
		generalPanel = new JPanel();
		generalPanel.setPreferredSize(new Dimension(503, 90));
		
		
		JLabel lblGeneralSettings = new JLabel(
				Messages.get(strings[126]));
		lblGeneralSettings.setOpaque(true);
		lblGeneralSettings.setFont(lblGeneralSettings.getFont()
				.deriveFont(Font.BOLD | Font.ITALIC));
		panel.setLayout(new MigLayout("", strings[77], strings[40]));
		
		MouseForwardingBorder separatorBorder = new MouseForwardingBorder(
				lblGeneralSettings, generalPanel, 
				BorderFactory.createEtchedBorder());
		generalPanel.setBorder(separatorBorder);
		panel.add(generalPanel, strings[181]);
		generalPanel.setLayout(new MigLayout("", 
				strings[19], 
				strings[125]));
		
		//
		JLabel lblDir = new JLabel(Messages.get(strings[91]));
		lblDir.setToolTipText(Messages
				.get(strings[22]));
		generalPanel.add(lblDir, strings[122]);
		lblDir.setFont(new Font(fontName, Font.ITALIC, 11));
		
		dirField = new JTextField();
		generalPanel.add(dirField, strings[139]);
		// Display only: the text comes from the registry's package directory in loadValues.
		dirField.setEnabled(false);
		dirField.setEditable(false);
		dirField.setToolTipText(Messages
				.get(strings[171]));
		dirField.setFont(new Font(fontName, Font.PLAIN, 11));
		dirField.setColumns(10);
		
		dirField.setBorder(BorderFactory.createCompoundBorder(
				dirField.getBorder(),
				BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		
		enabledCheckBox = new JCheckBox(
				Messages.get(strings[109]));
		enabledCheckBox.setEnabled(false);
		generalPanel.add(enabledCheckBox, strings[112]);
		
		// Writes modified directly rather than calling markModified, then calls updateState so the
		// cache controls follow the checkbox and Apply is revalidated. It does nothing while
		// updating is set.
		enabledCheckBox.addActionListener((e) -> {
			if (!updating) {
				modified = true;
				updateState();
			}
		});
		
		final String productAutoHash = Messages.get(strings[70]);
		
		enabledCheckBox.setToolTipText(strings[177] + productAutoHash + strings[52]);
		enabledCheckBox.setFont(new Font(fontName, Font.PLAIN, 11));
		
		//
		cacheField = new JTextField();
		cacheField.setToolTipText(Messages.get(strings[43]));
		cacheField.addKeyListener(new ProfileKeyListener(this));
		generalPanel.add(cacheField, strings[98]);
		cacheField.setEnabled(false);
		cacheField.setFont(new Font(fontName, Font.PLAIN, 11));
		cacheField.setColumns(10);
		
		cacheField.setBorder(BorderFactory.createCompoundBorder(
				cacheField.getBorder(),
				BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		
		//
		resetButton = new JButton("");
		resetButton.setIcon(IconLoader
				.load(strings[6], strings[118], 24));
		generalPanel.add(resetButton,
				strings[66]);
		// Opens a file chooser on the current cache path. On approval it stores the selection if
		// it exists, otherwise the selection's parent; for example, choosing a missing /tmp/new
		// stores /tmp. It sets modified but no dirty flag, and does not call updateState.
		resetButton.addActionListener((ae) -> {
			File f = new File(cacheField.getText());
			FileChooser fileChooser = new FileChooser();
			
			// files and directories
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fileChooser.setCurrentDirectory(f.getAbsoluteFile());
			fileChooser.setSelectedFile(f.getAbsoluteFile());
			fileChooser.setDialogTitle(Messages
					.get(strings[2]));
			fileChooser.setApproveButtonText(Messages
					.get(strings[124]));
			int result = fileChooser.showOpenDialog(PreferencesDialog.this);
			f = null;
			requestFocus();
			switch (result) {
			// Value 0 is JFileChooser.APPROVE_OPTION; cancel and error results match no case and
			// leave the field unchanged.
			case 0: // approved
				if (fileChooser.getSelectedFile() != null) {
					if (fileChooser.getSelectedFile().exists()) {
						f = fileChooser.getSelectedFile();
					} else {
						f = new File(fileChooser.getSelectedFile().getParent());
					}
					
					modified = true;
					cacheField.setText(f.getAbsolutePath());
					cacheField.setToolTipText(cacheField.getText());
				}
				break;
			}
			// Clean up memory
			fileChooser.removeAll();
			fileChooser = null;
			f = null;
		});
		resetButton.setEnabled(false);
		
		//
		dataField = new JTextField();
		dataField.addKeyListener(new ProfileKeyListener(this));

		JLabel dirLabel = new JLabel(Messages
				.get(strings[108]));
		generalPanel.add(dirLabel, strings[64]);
		dirLabel.setToolTipText(null);
		dirLabel.setFont(new Font(fontName, Font.ITALIC, 11));
		
		generalPanel.add(dataField,
				strings[156]);
		dataField
				.setToolTipText(Messages.get(strings[141]));
		dataField.setFont(new Font(fontName, Font.PLAIN, 11));
		dataField.setColumns(10);
		
		dataField.setBorder(BorderFactory.createCompoundBorder(
				dataField.getBorder(),
				BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		
		//
		JLabel dataStatusLabel = new JLabel("");
		dataStatusLabel.setIcon(IconLoader
				.load(strings[6], strings[147], 14));
		dataStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		dataStatusLabel.setFont(new Font(fontName, Font.PLAIN,
				11));
		generalPanel.add(dataStatusLabel,
				strings[130]);
		//
		JLabel cacheLabel = new JLabel("");
		cacheLabel.setIcon(IconLoader.load(strings[6], strings[147],
				14));
		cacheLabel.setHorizontalAlignment(SwingConstants.CENTER);
		cacheLabel.setFont(new Font(fontName, Font.PLAIN, 11));
		generalPanel.add(cacheLabel,
				strings[172]);
		//
		
		JLabel lblNewLabel2 = new JLabel("");
		lblNewLabel2.setIcon(IconLoader.load(strings[6], strings[147],
				14));
		lblNewLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		lblNewLabel2.setFont(new Font(fontName, Font.PLAIN, 11));
		generalPanel.add(lblNewLabel2, strings[140]);
		//
		JButton directoryButton = new JButton();
		directoryButton.setIcon(IconLoader.load(strings[6], strings[11],
				24));
		directoryButton.setMaximumSize(new Dimension(30, 30));
		// Locked data directories cannot be changed through the chooser.
		directoryButton.setEnabled(!manager.isDataDirLocked());
		generalPanel.add(directoryButton, strings[41]);
		//
		browseButton = new JButton(Messages.get(strings[183]));
		
		generalPanel.add(browseButton, strings[76]);
		browseButton.setEnabled(false);
		// Same selection rules as the cache chooser, but it also sets dataDirDirty so that the
		// data path's validity counts in updateState from then on.
		directoryButton.addActionListener((ae) -> {
			File f = new File(dataField.getText());
			FileChooser fileChooser = new FileChooser();
			
			// files and directories
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			fileChooser.setCurrentDirectory(f.getAbsoluteFile());
			fileChooser.setSelectedFile(f.getAbsoluteFile());
			fileChooser.setDialogTitle(Messages.get(strings[89]));
			fileChooser.setApproveButtonText(Messages.get(strings[115]));
			
			int result = fileChooser.showOpenDialog(PreferencesDialog.this);
			f = null;
			requestFocus();
			
			switch (result) {
			case 0: // approved
				if (fileChooser.getSelectedFile() != null) {
					if (fileChooser.getSelectedFile().exists()) {
						f = fileChooser.getSelectedFile();
					} else {
						f = new File(fileChooser.getSelectedFile().getParent());
					}
					
					modified = true;
					dataDirDirty = true;
					dataField.setText(f.getAbsolutePath());
					dataField.setToolTipText(dataField.getText());
				}
				break;
			}
			// Clean up memory
			fileChooser.removeAll();
			fileChooser = null;
			f = null;
		});
		
		JPanel paihtsPanel = new JPanel();
		paihtsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null,
				null));
		
		panel.add(paihtsPanel, strings[83]);
		paihtsPanel.setLayout(new MigLayout("", strings[162], strings[54]));
		
		JLabel lblLoadAPackage = new JLabel("");
		paihtsPanel.add(lblLoadAPackage, strings[85]);
		lblLoadAPackage.setIcon(IconLoader.load(strings[6],
				strings[153], 24));
		lblLoadAPackage.setHorizontalAlignment(SwingConstants.CENTER);
		lblLoadAPackage.setFont(new Font(fontName, Font.PLAIN, 11));
		
		statusLabel = new JLabel(strings[34]);
		paihtsPanel.add(statusLabel, strings[7]);
		statusLabel.setFont(new Font(fontName, Font.BOLD, 11));
		
		JLabel lblWorkingSet = new JLabel("");
		paihtsPanel.add(lblWorkingSet, strings[132]);
		lblWorkingSet.setIcon(IconLoader.load(strings[6], strings[147],
				14));
		lblWorkingSet.setHorizontalAlignment(SwingConstants.CENTER);
		lblWorkingSet.setFont(new Font(fontName, Font.PLAIN, 11));
		
		// URL panel
		
		urlField = new JTextField("");
		paihtsPanel.add(urlField, strings[185]);
		urlField.setEnabled(false);
		urlField.setEditable(false);
		urlField.setFont(new Font(fontName, Font.PLAIN, 11));
		urlField.setColumns(10);
		
		urlField.setBorder(BorderFactory.createCompoundBorder(
				urlField.getBorder(),
				BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		
		ProfileStore key = AppContext4.getInstance().getConfigKey();
		
		String filterDescription = Messages.format(strings[157]);
		
		// The path chooser starts at the registry's package location with the stored profile path.
		// ComponentStyler disables it, and reload later sets its path from the current app's file.
		pathChooser = new PathChooser(this, manager.getPackageLocation(),
				key.getProfilePath(), filterDescription, "", strings[142], 
				true, true, false);
		paihtsPanel.add(pathChooser, strings[1]);
		ComponentStyler.setEnabled(pathChooser, false);
		
		JPanel outputPanel = new JPanel();
		outputPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null,
				null));
		
		panel.add(outputPanel, strings[9]);
		outputPanel.setLayout(
				new MigLayout("", strings[86], strings[148]));
		
		bindingsLabel = new JLabel("");
		outputPanel.add(bindingsLabel, strings[104]);
		bindingsLabel.setFont(new Font(fontName, Font.PLAIN, 11));
		
		JLabel outputFileLabel = new JLabel(Messages
				.get(strings[37]));
		outputPanel.add(outputFileLabel,
				strings[178]);
		outputFileLabel.setFont(new Font(fontName, Font.PLAIN, 11));
		
		//
		nameField = new JTextField();
		// Read-only. Its text decides hasName in updateState, which gates the cache and data
		// checks.
		outputPanel.add(nameField, strings[127]);
		nameField.setEditable(false);
		nameField.setToolTipText(Messages
				.get(strings[31]));
		nameField.setFont(new Font(fontName, Font.BOLD, 14));
		nameField.setColumns(10);
		//
		JTextField textField_1 = new JTextField();
		outputPanel.add(textField_1, strings[75]);
		textField_1.setEditable(false);
		textField_1.setEnabled(false);
		
		textField_1.setColumns(10);
		
		//
		JPanel loaderPanelMetaFlags = new JPanel();		
		loaderPanelMetaFlags.setBorder(new TitledBorder(UIManager.getBorder(strings[73]), Messages.get(strings[88]), TitledBorder.LEADING, TitledBorder.TOP, null));		
		loaderPanelMetaFlags.setLayout(new MigLayout(strings[20], strings[87], strings[25]));
		
		// Both flags start disabled and are reset to unchecked by each reload. save copies them to
		// the event bus's primary and secondary flags.
		flagCheckBox = new JCheckBox(Messages.get(strings[32]));
		flagCheckBox.setEnabled(false);
		flagCheckBox.addActionListener((e) -> {
			markModified();
		});
		loaderPanelMetaFlags.add(flagCheckBox, strings[102]);
		
		flagCheckBox2 = new JCheckBox(Messages.get(strings[186]));
		flagCheckBox2.setEnabled(false);
		flagCheckBox2.addActionListener((e) -> {
			markModified();
		});
		flagCheckBox2.setSelected(false);
		loaderPanelMetaFlags.add(flagCheckBox2, strings[60]);
				
		panel.add(loaderPanelMetaFlags, strings[135]);
		return panel;
	}

	/**
	 * Builds the sharing tab: a section with the output path, its chooser and the sharing checkbox
	 * and shared path, then a section with the output directory, its chooser and, when a project
	 * is open, its workspace root shown read-only.
	 */
	private Component createSharingTab(String fontName) {
		JPanel sharingPane = new JPanel();
		sharingPane.setLayout(new MigLayout("", strings[119], strings[58]));

		JPanel shareCachePanel = new JPanel();
		shareCachePanel.setPreferredSize(new Dimension(503, 90));
		
		
		shareCachePanel.setBounds(3, 339, 581, 119);
		String sharingText = Messages.get(strings[99]);
		JLabel sharingTitle = new JLabel(sharingText);
		sharingTitle.setOpaque(true);
		sharingTitle.setFont(sharingTitle.getFont().deriveFont(
				Font.BOLD | Font.ITALIC));
		MouseForwardingBorder separatorBorder = new MouseForwardingBorder(
				sharingTitle, shareCachePanel, 
				BorderFactory.createEtchedBorder());
		shareCachePanel.setBorder(separatorBorder);
		sharingPane.add(shareCachePanel, strings[165]);
		shareCachePanel.setLayout(
				new MigLayout(strings[144], strings[13], strings[170]));
		
		//
		sharingLabel = new JLabel(
				Messages.get(strings[97]));
		sharingLabel.setToolTipText(strings[187]);
		sharingLabel.setFont(new Font(fontName, Font.ITALIC, 11));
		shareCachePanel.add(sharingLabel,
				strings[8]);
		//
		outputLabel = new JLabel("");
		outputLabel.setIcon(IconLoader.load(strings[6], strings[147],
				14));
		outputLabel.setHorizontalAlignment(SwingConstants.CENTER);
		outputLabel.setFont(new Font(fontName, Font.PLAIN, 11));
		shareCachePanel.add(outputLabel,
				strings[26]);
		//
		outputField = new JTextField();
		outputField
				.addKeyListener(new ProfileKeyListener(this));
		outputField.setFont(new Font(fontName, Font.PLAIN, 11));
		outputField.setColumns(10);
		outputField.setBorder(BorderFactory.createCompoundBorder(
				dataField.getBorder(),
				BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		shareCachePanel.add(outputField, strings[92]);
		//
		JButton directoryButton2 = new JButton("");
		shareCachePanel.add(directoryButton2, strings[17]);
		directoryButton2.setMaximumSize(new Dimension(30, 30));
		directoryButton2.setIcon(IconLoader.load(strings[6], strings[11],
				24));
		directoryButton2.setEnabled(!manager.isOutputPathLocked());
		// Lets the event bus prepare for a file dialog, then picks a single file or directory. A
		// null result means nothing was chosen and changes nothing; a path that doesn't exist is
		// replaced by its parent. A valid choice sets modified and cacheDirDirty, then
		// revalidates.
		directoryButton2.addActionListener((ae) -> {
			context.getEventBus().prepareFileDialog();
			File f = new File(outputField.getText());
			Messages title = new Messages(strings[46]);
			File file = FileChoosers.choose(ChooserMode.OPEN_ONE, f, title);
			requestFocus();
			if (file != null) {
				if (file.exists() == false) {
					file = file.getParentFile();
				}
				outputField.setText(file.getAbsolutePath());
				
				modified = true;
				cacheDirDirty = true;
				updateState();
			}
		});
		
		JPanel sharedPanel = new JPanel();
		shareCachePanel.add(sharedPanel, strings[68]);
		sharedPanel.setLayout(new MigLayout(strings[144], strings[179], strings[154]));
		
		this.sharedCheckBox = new JCheckBox(
				Messages.get(strings[69]));
		this.sharedCheckBox.setEnabled(false);
		sharedPanel.add(this.sharedCheckBox, strings[101]);
		//
		sharedLabel = new JLabel(Messages
				.get(strings[138]));
		sharedPanel.add(sharedLabel, strings[149]);
		//
		sharedField = new JTextField();
		sharedField.addKeyListener(new ProfileKeyListener(this));
		sharedPanel.add(sharedField,
				strings[180]);
		sharedField.setColumns(10);
		
		JPanel shareDataPanel = new JPanel();
		shareDataPanel.setPreferredSize(new Dimension(503, 90));
		shareDataPanel.setBounds(3, 339, 581, 119);
		String sharedText = Messages.get(strings[131]);
		JLabel sharedTitle = new JLabel(sharedText);
		sharedTitle.setOpaque(true);
		sharedTitle.setFont(sharedTitle.getFont().deriveFont(
				Font.BOLD | Font.ITALIC));
		MouseForwardingBorder separatorBorder2 = new MouseForwardingBorder(
				sharedTitle, shareDataPanel, 
				BorderFactory.createEtchedBorder());
		shareDataPanel.setBorder(separatorBorder2);
		sharingPane.add(shareDataPanel, strings[83]);
		shareDataPanel.setLayout(new MigLayout(strings[144], strings[145], strings[14]));
		//
		dataLabel = new JLabel(Messages.get(strings[152]));
		dataLabel.setToolTipText(strings[51]);
		dataLabel.setFont(new Font(fontName, Font.ITALIC, 11));
		shareDataPanel.add(dataLabel,
				strings[161]);
		
		outputStatusLabel = new JLabel();
		outputStatusLabel.setIcon(IconLoader.load(strings[6], strings[147],
				14));
		outputStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		shareDataPanel.add(outputStatusLabel, strings[48]);
		//
		outputDirField = new JTextField();
		outputDirField.addKeyListener(new ProfileKeyListener(this));
		outputDirField.setFont(new Font(fontName, Font.PLAIN, 11));
		outputDirField.setColumns(10);
		outputDirField.setBorder(BorderFactory.createCompoundBorder(
				dataField.getBorder(),
				BorderFactory.createEmptyBorder(0, 5, 0, 0)));
		shareDataPanel.add(outputDirField,
				strings[92]);
		//
		JButton directoryButton3 = new JButton("");
		shareDataPanel.add(directoryButton3, strings[53]);
		directoryButton3.setMaximumSize(new Dimension(30, 30));
		directoryButton3.setIcon(IconLoader
				.load(strings[6], strings[11], 24));
		// Disabled when the registry reports the output directory as locked; loadValues disables
		// the text field under the same condition.
		directoryButton3.setEnabled(!manager.isOutputDirLocked());
		
		AppContext3 pack = AppContext3.getInstance();
		// The project row is added only when a project is open; projectField stays null otherwise.
		if (pack.getProject() != null) {
			shareDataPanel.add(new JLabel(Messages
					.get(strings[82])), strings[103]);
			projectField = new JTextField();
			projectField.setEditable(false);
			projectField.setText(pack.getWorkspace().getRoot().getPath()
					.toString());
			shareDataPanel.add(projectField, strings[29]);
			projectField.setColumns(10);
		}
		
		// Same chooser flow as the output path, writing to outputDirField. modified and
		// outputDirDirty are set and updateState runs after the chooser closes, whatever its
		// result.
		directoryButton3.addActionListener((ae) -> {
			context.getEventBus().prepareFileDialog();
			File f = new File(outputDirField.getText());
			Messages title = new Messages(strings[62]);
			File file = FileChoosers.choose(ChooserMode.OPEN_ONE, f, title);
			requestFocus();
			if (file != null) {
				if (file.exists() == false) {
					file = file.getParentFile();
				}
				outputDirField.setText(file.getAbsolutePath());
			}
			modified = true;
			outputDirDirty = true;
			updateState();
		});
		
		return sharingPane;
	}

	/**
	 * The bindings section has to be built before the interface section, because the radio buttons
	 * and other controls go into bindingsPanel, which the first step creates.
	 */
	private Component createInterfaceTab(String fontName) {
		JPanel bindingsPane = new JPanel();
		bindingsPane.setLayout(new MigLayout("", strings[65], strings[59]));
		
		// Build sections
		buildBindingsPanel(bindingsPane, fontName);
		buildInterfaceSection(bindingsPane);
		
		return bindingsPane;
	}

	/**
	 * createExtrasSection must come first; addOptionCheckBox adds to extrasPanel, which it
	 * creates.
	 */
	protected void buildInterfaceSection(JPanel bindingsPane) {
		createExtrasSection(bindingsPane);
		addOptionCheckBox();
	}
	
	protected void createExtrasSection(JPanel bindingsPane) {
		// Build section where extra interface options are held
		this.extrasPanel = new JPanel();
		bindingsPane.add(this.extrasPanel, strings[49]);
		extrasPanel.setLayout(
				new MigLayout("", strings[128], strings[18]));

		TitledBorder extrasBorder = ComponentStyler.createTitledBorder(
				strings[55],
				Color.GRAY, TitledBorder.TOP, new Font(strings[44], 
						Font.BOLD, 14));
		extrasPanel.setBorder(extrasBorder);
	}

	/**
	 * The ButtonGroup keeps the three choices exclusive. selectRadio runs after the listeners are
	 * attached, but setSelected fires no ActionEvent, so the initial selection does not call
	 * onRadioChanged.
	 */
	protected void initRadioButtons() {
		ButtonGroup rdbtnStyle = new ButtonGroup();

		radioA = new JRadioButton(Messages
				.get(strings[56]));
		bindingsPanel.add(this.radioA, strings[107]);

		radioB = new JRadioButton(Messages
				.get(strings[146]));
		bindingsPanel.add(this.radioB, strings[33]);

		radioC = new JRadioButton(Messages
				.get(strings[79]));
		bindingsPanel.add(this.radioC, strings[3]);

		rdbtnStyle.add(this.radioA);
		rdbtnStyle.add(this.radioB);
		rdbtnStyle.add(this.radioC);

		this.radioA.addActionListener(this::onRadioChanged);
		
		this.radioB.addActionListener(this::onRadioChanged);
		
		this.radioC.addActionListener(this::onRadioChanged);

		selectRadio();
	}

	/**
	 * Maps the stored UI mode to a button: 0x10 (16) selects A, 0x30 (48) selects C, and any other
	 * value, such as 32, selects B. These are the values onRadioChanged writes back.
	 */
	protected void selectRadio() {
		if (context.getUiMode() == 0x10) {
			this.radioA.setSelected(true);
		} else if (context.getUiMode() == 0x30) {
			this.radioC.setSelected(true);
		} else {
			this.radioB.setSelected(true);
		}
	}

	/**
	 * Always shown checked and disabled.
	 */
	protected void addLockedCheckBox() {
		lockedCheckBox = new JCheckBox(Messages
				.get(strings[188]));
		lockedCheckBox.setEnabled(false);
		lockedCheckBox.setSelected(true);
		bindingsPanel.add(this.lockedCheckBox, strings[71]);
	}

	/**
	 * Starts checked. Toggling it marks the dialog modified and turns tooltips on or off for the
	 * whole application at once, through the shared ToolTipManager, without waiting for Apply.
	 */
	protected void addTooltipCheckBox() {
		JCheckBox chckbxShowTooltips = new JCheckBox(
				Messages.get(strings[164]));
		chckbxShowTooltips.addActionListener(createTooltipListener(chckbxShowTooltips));

		chckbxShowTooltips.setSelected(true);
		bindingsPanel.add(chckbxShowTooltips, strings[137]);
	}

	protected void addHintLabel() {
		hintLabel = new JLabel(Messages
				.get(strings[175]));
		bindingsPanel.add(hintLabel, strings[113]);
	}

	/**
	 * Starts from the registry's option flag; closeDialog writes its state back only after save
	 * succeeds.
	 */
	protected void addOptionCheckBox() {
		//
		optionCheckBox = new JCheckBox(Messages
				.get(strings[10]));
		optionCheckBox.addActionListener(createActionListener());
		optionCheckBox.setSelected(manager.isOptionEnabled());
		extrasPanel.add(optionCheckBox, strings[38]);
	}
	
	/**
	 * Plain change marker; it goes through markModified, so it is ignored while updating is set.
	 */
	private ActionListener createActionListener() {
		return (ae) -> {
				markModified();
		};
	}
	
	protected ActionListener createTooltipListener(JCheckBox chckbxShowTooltips) {
		return (ae) -> { 
			markModified();
			ToolTipManager.sharedInstance().setEnabled(
					chckbxShowTooltips.isSelected());
			};
	}

	/**
	 * Adds the rows in a fixed sequence: section, language label and selector, tooltip and locked
	 * checkboxes, the look-and-feel list, the hint, then the radio buttons. Each add step needs
	 * bindingsPanel, which createBindingsSection makes first.
	 */
	protected void buildBindingsPanel(JPanel bindingsPane, String fontName) {
		// The view panel
		createBindingsSection(bindingsPane);

		addBindingsLabel();
		addLanguageSelector();
		addTooltipCheckBox();
		addLockedCheckBox();
		
		buildListSection(fontName);
		// Create Hint text
		addHintLabel();
		
		initRadioButtons();
	}

	protected void createBindingsSection(JPanel bindingsPane) {
		bindingsPanel = new JPanel();
		bindingsPane.add(bindingsPanel, strings[143]);
		bindingsPanel.setLayout(
				new MigLayout("", strings[100], strings[120]));

		TitledBorder separatorBorder = ComponentStyler.createTitledBorder(
				strings[121], Color.GRAY, 
				TitledBorder.TOP, new Font(strings[30], Font.BOLD, 14));
		bindingsPanel.setBorder(separatorBorder);
	}

	protected void addLanguageSelector() {
		languageBox = new LanguageSelector();
		languageBox.addActionListener(createLanguageListener());
		
		bindingsPanel.add(languageBox, strings[74]);
	}

	protected void addBindingsLabel() {
		JLabel languageLabel = new JLabel(Messages
				.get(strings[155]));
		bindingsPanel.add(languageLabel, strings[173]);
	}

	/**
	 * Ignored until construction ends. After that it switches the Messages locale at once,
	 * notifies locale observers, refreshes localized texts and shows an information dialog. The
	 * message text is fetched before the refresh and the title after it. It then marks the dialog
	 * modified and re-syncs the selector; the language itself is saved only on apply, when
	 * closeDialog sees it differ from savedDir.
	 */
	protected ActionListener createLanguageListener() {
		return (ae) -> {
				if (!initialized) {
					return;
				}
				language = languageBox.getSelectedLanguage();
				// Builds the Locale from the language code alone, with no country or variant.
				Locale locale = new Locale.Builder().setLanguage(language)
						.build();
				
				Messages.setLocale(locale);
				Observers.fireLocaleChanged(locale);
				
				String message = Messages
						.get(strings[81]);
				LocaleRefresher.refresh();
				String title = Messages
						.get(strings[90]);
				JOptionPane.showMessageDialog(this, message, title,
						JOptionPane.INFORMATION_MESSAGE);

				markModified();
				
				// This will update the selector too
				initLanguage();
			};
	}

	protected void buildListSection(String fontName) {
		addListLabel();
		createList(fontName);
	}

	/**
	 * Lists the look-and-feel class names. Index 0 is selected before the listener is attached, so
	 * no event fires, and it matches the initial lastSelectedIndex of 0.
	 */
	protected void createList(String fontName) {
		list = new JList<>(LookAndFeelManager.lookAndFeelClassNames);
		
		list.setFont(new Font(fontName, Font.PLAIN, 12));
		list.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		list.setSelectedIndex(0);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		selectionListener = createListListener();
		list.addListSelectionListener(selectionListener);
		
		bindingsPanel.add(list, strings[163]);
	}

	protected void addListLabel() {
		JLabel myLabel = new JLabel(Messages
				.get(strings[95]));
		bindingsPanel.add(myLabel, strings[166]);
	}
	
	/**
	 * Ignores events sent while the selection is still adjusting. Picking the same index again
	 * returns early. A new index, for example 3 after 0, is remembered and refreshLookAndFeel is
	 * queued with invokeLater, so the switch runs after this event has finished. A cleared
	 * selection is put back to the remembered index, and the event that causes returns at the
	 * same-index check.
	 */
	protected ListSelectionListener createListListener() {
		return (lse) -> 
		{
				if (lse.getValueIsAdjusting()) {
					return;
				}
				if (!updating) {
					modified = true;
				}
				if (list.getSelectedIndex() != -1) {
					if (lastSelectedIndex == list.getSelectedIndex()) {
						return;
					}
					markModified();
					
					
					lastSelectedIndex = list.getSelectedIndex();
					SwingUtilities.invokeLater(this::refreshLookAndFeel);
				} else {
					list.setSelectedIndex(lastSelectedIndex);
				}
		};
	}

	/**
	 * Builds the bottom bar. Apply calls closeDialog(true) directly, without a prompt, while
	 * Cancel goes through requestClose so that unsaved edits prompt. Apply is made the default
	 * button, and it is returned so the constructor can keep it in applyButton.
	 */
	private JButton createButtonBar(String fontName) {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(null);
		buttonPanel.setBounds(0, 513, 589, 37);
		
		JButton applyButton2 = new JButton(Messages
				.get(strings[182]));
		applyButton2.setIcon(IconLoader.load(strings[6], strings[147],
				24));
		applyButton2.setFont(new Font(fontName, Font.BOLD, 11));
		applyButton2.addActionListener((ae) -> closeDialog(true));
		//
		JButton cancelButton = new JButton(Messages
				.get(strings[12]));
		cancelButton.addActionListener(
				(actionEvent) -> { 
					requestClose(); 
				});
		buttonPanel.setLayout(
				new MigLayout("", strings[168], strings[4]));
		cancelButton.setIcon(
				IconLoader.load(strings[6], strings[158], 24));
		cancelButton.setActionCommand(strings[15]);
		// CANCEL
		buttonPanel.add(cancelButton, strings[165]);
		applyButton2.setActionCommand(strings[35]);
		//
		buttonPanel.add(applyButton2, strings[84]);
		getRootPane().setDefaultButton(applyButton2);
		getContentPane().add(buttonPanel, strings[83]);
		return applyButton2;
	}

	/**
	 * Every control here is a local variable that starts blank or disabled. save and loadValues
	 * never read them, so this tab has no effect on what gets stored.
	 */
	private JPanel createSystemTab() {
		JPanel systemPanel = new JPanel();
		systemPanel.setBorder(new TitledBorder(UIManager.getBorder(strings[116]), Messages.get(strings[16]), TitledBorder.LEADING, TitledBorder.TOP, null));
		systemPanel.setLayout(new ItemStyle().columnConstraints(strings[150]).rowConstraints(strings[21]).build());
		
		//
		JRadioButton formUp = new JRadioButton(Messages
				.get(strings[133]));
		formUp.setSelected(true);
		systemPanel.add(formUp, strings[96]);
		
		JRadioButton radioDown = new JRadioButton(Messages
				.get(strings[123]));
		radioDown.setEnabled(false);
		systemPanel.add(radioDown, strings[57]);
		//
		JLabel heapLabel = new JLabel(Messages
				.get(strings[80]));
		systemPanel.add(heapLabel, strings[67]);
		//
		JLabel thousandsLabel = new JLabel(strings[5]);
		systemPanel.add(thousandsLabel, strings[189]);
		//
		JTextField warmupField = new JTextField();
		warmupField.setEnabled(false);
		warmupField.setText(""); // leave it blank
		warmupField.setHorizontalAlignment(SwingConstants.RIGHT);
		warmupField.setColumns(10);
		systemPanel.add(warmupField, strings[105]);
		//
		JLabel label = new JLabel(strings[39]);
		systemPanel.add(label, strings[50]);
		//
		JTextField productSizeField = new JTextField();
		productSizeField.setEnabled(false);
		productSizeField.setText("");
		productSizeField.setHorizontalAlignment(SwingConstants.RIGHT);
		productSizeField.setColumns(10);
		systemPanel.add(productSizeField, strings[129]);
		//
		JLabel label_1 = new JLabel(strings[174]);
		systemPanel.add(label_1, strings[0]);
		//
		JTextField formatHeapField = new JTextField();
		formatHeapField.setEnabled(false);
		formatHeapField.setText("");
		formatHeapField.setHorizontalAlignment(SwingConstants.RIGHT);
		formatHeapField.setColumns(10);
		systemPanel.add(formatHeapField, strings[45]);
		//
		JCheckBox chckbxManualHeapField = new JCheckBox(Messages
				.get(strings[159]));
		chckbxManualHeapField.setEnabled(false);
		systemPanel.add(chckbxManualHeapField, strings[36]);
		
		systemPanel.add(new HelpPanel(), strings[110]);
		
		return systemPanel;
	}
	
	/**
	 * Maps the selected button to UI mode 48, 16 or 32 and returns early when the mode is already
	 * set, so repeat clicks do nothing. A real change is stored at once through
	 * AppContext.storeUiMode, without waiting for Apply. The host is then restyled, the look and
	 * feel is switched to entry 8 and back to the saved theme, and the main frame's component tree
	 * is updated before the dialog is marked modified.
	 */
	public void onRadioChanged(ActionEvent ae) {
		if (radioC.isSelected()) {
			if (context.getUiMode() == 48) {
				return;
			}
			context.setUiMode(48);
		} else if (radioA.isSelected()) {
			if (context.getUiMode() == 16) {
				return;
			}
			context.setUiMode(16);
		} else {
			if (context.getUiMode() == 32)
				return;
			context.setUiMode(32);
		}
		
		AppContext.storeUiMode(context.getUiMode());
		
		context.applyStyle();
		context.refreshUi();
		
		String savedTheme = LookAndFeelManager.getThemeName();
		LookAndFeelManager.setLookAndFeelByName(LookAndFeelManager.lookAndFeelNames[8]);
		
		LookAndFeelManager.setLookAndFeelByName(savedTheme);
		context.revalidateUi();
		
		SwingUtilities.updateComponentTreeUI(context.getMainFrame());
		
		markModified();
	}
	
	/**
	 * Unregisters from the event bus so that a disposed dialog stops getting import events.
	 */
	@Override
	public void dispose() {
		context.getEventBus().unregister(this);
		super.dispose();
	}
	
	/**
	 * Registers before super.setVisible(true), because for a modal dialog that call blocks until
	 * the dialog is hidden; import events therefore reach onDataChanged only while it is shown.
	 */
	@Override
	public void setVisible(boolean flag) {
		if (flag) {
			context.getEventBus().register(this);
		} else {
			context.getEventBus().unregister(this);
		}
		super.setVisible(flag);
	}
	
	/**
	 * Ignored while updating is set. It enables Apply without checking path validity; the null
	 * check covers calls that come before createButtonBar has set the field.
	 */
	public void markModified() {
		if (this.updating) {
			return;
		}
		this.modified = true;
		if (this.applyButton != null) {
			this.applyButton.setEnabled(true);
		}
	}
	
	// Loads saved profile
	public void reload() {
		// updating stays set for the whole reload and is cleared only by the loadValues call at
		// the end, which runs even when an exception is caught here. The method also resets
		// modified and two dirty flags and disables Apply before it copies stored values back into
		// the fields.
		updating = true;
		try {
			ProfileStore key = AppContext4.getInstance().getConfigKey();
			modified = false;
			cacheDirDirty = false;
			dataDirDirty = false;
			applyButton.setEnabled(false);
			// savedDir is read only the first time, while it is empty; later reloads reuse the
			// cached value.
			if (savedDir.isEmpty()) {
				savedDir = AppContext.getSavedLanguage();
			}
			language = savedDir;
			
			cacheField.setText(manager.getCacheDir(key));
			cacheField.setToolTipText(cacheField.getText());
			
			this.enabledCheckBox.setSelected(
					manager.isCachingEnabled());
			
			this.dataField.setText(manager.getDataDir(key).toString());
			dataField.setToolTipText(dataField.getText());
			
			App pack = AppContext.getCurrentApp();
			// The path chooser shows the file of the app currently loaded.
			pathChooser.setPath(pack.getFile().toString());
			
			String sharedPath = manager.getSharedPath();
			if (sharedPath.isEmpty()) {
				sharedPath = manager.getDisplayName();
			}
			sharedField.setText(sharedPath);
			
			// The flag checkboxes are reset to unchecked rather than read back from the event bus.
			flagCheckBox.setSelected(false);
			flagCheckBox2.setSelected(false);
			
		} catch (Exception ex) {
			AppLog.LOGGER.error(AppLog.stackTrace(ex));
		}
		loadValues();
	}
	
	/**
	 * Returns false without writing anything when a validator fails. Otherwise it creates missing
	 * cache and data directories, then writes each setting to the registry, skipping locked paths.
	 * Directory problems are collected into one message. If the message is not empty it is shown
	 * as an error and the result is false, but settings already written to the registry stay
	 * written.
	 */
	private boolean save() {
		if (!runValidators()) {
			return false;
		}
		
		// Shared prefix for every directory error; each appended error adds a newline, this text
		// and the absolute path.
		String storeCacheError = Messages.format(
				strings[78], new Object[] {});
		String message = "";
		File dir = new File(cacheField.getText());
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			} catch (Exception ex) {
				message += "\n" + storeCacheError + dir.getAbsolutePath();
				AppLog.LOGGER.error(message);
			}
		}
		
		File workingDir = new File(dataField.getText());
		if (!workingDir.exists()) {
			try {
				workingDir.mkdirs();
			} catch (Exception ex) {
				message += "\n" + storeCacheError + workingDir.getAbsolutePath();
				AppLog.LOGGER.error(message);
			}
		}
		
		if (!workingDir.exists()) {
			try {
				workingDir.mkdirs();
			} catch (Exception ex) {
				message += "\n" + storeCacheError + workingDir.getAbsolutePath();
				AppLog.LOGGER.error(message);
			}
		}
		
		
		// Save the cache and data directories
		manager.setCacheDir(cacheField.getText());
		manager.setCachingEnabled(String.valueOf(
				this.enabledCheckBox.isSelected()));
		if (!manager.isDataDirLocked()) {
			manager.setDataDir(dataField.getText());
		}
		
		// Compared ignoring case, so changing only the letter case of the output path stores
		// nothing. A new path has its directory created if it is missing and is then stored.
		if (outputField.getText()
				.equalsIgnoreCase(manager.getOutputPath().toString()) == false) {
			
			File outputDir = new File(outputField.getText());
			if (!outputDir.exists()) {
				try {
					outputDir.mkdirs();
					manager.setOutputPath(outputField.getText());
				} catch (Exception ex) {
					message += "\n" + storeCacheError + "\n" + outputDir.getAbsolutePath();
					AppLog.LOGGER.error(message);
				}
			} else {
				manager.setOutputPath(outputField.getText());
			}
		}
		manager.setSharingEnabled(String.valueOf(sharedCheckBox.isSelected()));
		// A locked shared path is kept; only the sharing flag is written.
		if (!manager.isSharedPathLocked()) {
			manager.setSharedPath(sharedField.getText());
		}
		
		// The output directory is stored only when it already exists. For example, a missing
		// /x/out adds an error line and the path to message, so save returns false and the dialog
		// stays open.
		if (outputDirField.getText()
				.equalsIgnoreCase(manager.getOutputDirPath().toString()) == false) {
			File outputDir2 = new File(outputDirField.getText());
			if (!outputDir2.exists()) {
				message += "\n"
						+ Messages.format(
						strings[169],
						new Object[] {});
				message += "\n" + outputDir2.getAbsolutePath();
				AppLog.LOGGER.error(message);
			} else {
				manager.setOutputDirPath(outputDirField.getText());
			}
		}
		//
		Application bus = getHost().getEventBus();
		bus.setPrimaryFlag(flagCheckBox.isSelected());
		bus.setSecondaryFlag(flagCheckBox2.isSelected()); 
		//
		savedDir = AppContext.getSavedLanguage();
		//
		if (!message.isEmpty()) {
			JOptionPane.showMessageDialog(this, message,
					strings[134], JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * With result true and a failed save, it sets DO_NOTHING_ON_CLOSE and returns, so the dialog
	 * stays open and modified stays set. After a successful save it stores the language, theme and
	 * option, adjusts the workspace, then persists and applies the profile. With result false,
	 * reload restores the stored values. Both paths that get past save end in dispose.
	 */
	private void closeDialog(boolean result) {
		if (result) {
			if (!save()) {
				setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				return;
			}
			
			if (!language.equals(savedDir)) {
				AppContext.setSavedLanguage(language);
			}
			// Save the look and feel
			if (themeName != null) {
				manager.setThemeName(themeName);
			}
			//
			manager.setOptionEnabled(this.optionCheckBox.isSelected());
			
			ProfileStore configKey = AppContext4.getInstance().getConfigKey();
			
			// Get the working set context
			File outputPath = manager.getOutputDirPath().toFile();
			AppContext3 docContext = AppContext3.getInstance();
			
			// Clean up the working set
			pendingResult = null;
			if (docContext != null) {
				pendingResult = docContext.getWorkspace();
			}
			
			if (pendingResult != null) {
				if (pendingResult.removeFolder(outputPath) == RemoveResult.SUCCESS) {
					pendingResult.restore(basePath);
				}
			}
			
			// persist runs before applyProfile, so the profile is applied from the settings just
			// stored.
			manager.persist();
			
			manager.applyProfile(configKey);
		} else {
			reload();
		}
		modified = false;
		
		dispose();
	}
	
	/**
	 * Asks only when something changed; otherwise it takes the discard path, which reloads and
	 * disposes. YES saves, NO discards and CANCEL keeps the dialog open. Closing the prompt with
	 * its window button returns CLOSED_OPTION, which matches no case, so nothing happens.
	 */
	final void requestClose() {
		int returnValue = JOptionPane.NO_OPTION;
		if (modified) {
			returnValue = JOptionPane.showConfirmDialog(this, 
					Messages.get(strings[24]), 
					Messages.get(strings[184]), 
					JOptionPane.YES_NO_CANCEL_OPTION);
		}
		switch (returnValue) {
		case JOptionPane.YES_OPTION:
			closeDialog(true);
			break;
		case JOptionPane.NO_OPTION:
			closeDialog(false);
			break;
		case JOptionPane.CANCEL_OPTION:
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			break;
		}
	}
	
	/**
	 * Switches to look-and-feel entry 8, then applies the one at lastSelectedIndex, and records
	 * the resulting theme name for closeDialog. It restyles the host and updates the component
	 * tree of every displayable window. pack then resizes the dialog to its preferred size,
	 * replacing the 650 by 720 set in the constructor. Failures are only logged at debug level.
	 */
	public void refreshLookAndFeel() {
		try {
			// Show default, then show current look and feel
			LookAndFeelManager.setLookAndFeelByName(LookAndFeelManager.lookAndFeelNames[8]);
			// Set the current theme
			LookAndFeelManager.applyLookAndFeelByIndex(lastSelectedIndex);
			
			themeName = LookAndFeelManager.getThemeName();
			context.applyStyle();
			context.refreshUi();
			context.revalidateUi();
			SwingUtilities.updateComponentTreeUI(context.getMainFrame());
			
			for (Window window : Window.getWindows()) {
				if (window.isDisplayable()) {
					SwingUtilities.updateComponentTreeUI(window);
				}
			}
			
			pack();
			markModified();
		} catch (Exception ex) {
			AppLog.LOGGER.debug(AppLog.stackTrace(ex));
		}
	}
	
	/**
	 * getCellBounds returns null when there is no lead index, for example -1, so scrolling is
	 * skipped.
	 */
	public void scrollListToLead(JList<?> myList) {
		// Get the current lead list item
		int index = myList.getLeadSelectionIndex();
		Rectangle rect = myList.getCellBounds(index, index);
		
		if (rect != null) {
			myList.scrollRectToVisible(rect);
		}
	}
	
	/**
	 * Any import event counts as a change, even while updating is set, and revalidates the paths.
	 */
	@Override
	public void onDataChanged(ImportEvent event) {
		modified = true;
		updateState();
	}
	
	/**
	 * Sets the title and bindings label, then copies every registry value into its field. A locked
	 * path disables its field, so the user cannot edit a value that save would not write. It ends
	 * by clearing updating and calling updateState; this is the point where reload's guard is
	 * released.
	 */
	private void loadValues() {
		setTitle(Messages
				.get(strings[47]));
		bindingsLabel.setText(Messages
				.get(strings[61]));
		final ProfileStore configKey = AppContext4
				.getInstance().getConfigKey();
		nameField.setText(manager.getDisplayName());
		
		dirField.setText(manager.getPackageDir(configKey, false).toString());
		cacheField.setText(manager.getCacheDir(configKey));
		this.enabledCheckBox.setSelected(
				manager.isCachingEnabled());
		
		this.dataField.setText(manager.getDataDir(configKey)
				.toString());
		this.dataField.setEnabled(!manager.isDataDirLocked());
		outputField.setText(manager.getOutputPath().toString());
		this.outputField.setEnabled(!manager.isOutputPathLocked());
		this.outputField.setToolTipText(outputField
				.getText());
		sharedCheckBox.setSelected(manager.isSharingEnabled());
		sharedField.setText(manager.getSharedPath());
		sharedField.setEnabled(!manager.isSharedPathLocked());
		
		outputDirField.setText(manager.getOutputDirPath().toString());
		outputDirField.setEnabled(!manager.isOutputDirLocked());
		outputDirField.setToolTipText(outputDirField.getText());
		
		updating = false;
		updateState();
	}
	
	// Select the current locale's language in the selector
	private void initLanguage() {
		// updating is set so that selecting the language does not mark the dialog modified. The
		// updateState call inside therefore skips validation and only syncs Apply with modified.
		updating = true;
		
		Locale locale = Messages.getLocale();
		String language = locale.getLanguage();
		String defaultLanguage = "";
		
		// A locale with an empty language code falls back to a default code from the strings
		// table. The local language hides the field of the same name, which is left unchanged.
		if (language.equals(defaultLanguage)) {
			language = strings[176];
		}
		languageBox.setSelectedLanguage(language);
		
		updateState();
		
		updating = false;
	}
	
	/**
	 * setVisible registers the dialog with the event bus before showing it.
	 */
	public void showDialog() {
		setVisible(true);
		toFront();
	}
	
	/**
	 * Always reports the key as handled, whatever the event.
	 */
	@Override
	public boolean onKeyPressed(KeyEvent event) {
		return true;
	}
	
	/**
	 * Every visible text, resource name and layout constraint this class uses, looked up by index;
	 * the static initializer below fills it.
	 */
	private static final String[] strings;

	static {
		// Sized for indexes 0 to 189, the range the class uses. count is the next slot to fill and
		// grows by one for each decoded entry.
		String[] decoded = new String[190];
		int count = 0;
		// Two encoded blocks, each a run of length-prefixed entries with its own key
		String[] blocks = { "", "" };
		// Each block's first entry length is given here; the length of every later entry is the
		// character stored just before it.
		char[] firstLengths = { '\u0015', '+' };
		for (int block = 0; block < blocks.length; block++) {
			String encoded = blocks[block];
			// Block 0 uses key 7 and block 1 uses key 52.
			int key = block == 0 ? 7 : 52;
			int length = firstLengths[block];
			int pos = 0;
			while (true) {
				if (encoded.isEmpty()) break;
				// Takes exactly length characters starting at pos, so each length prefix has to
				// match its entry.
				char[] chars = encoded.substring(pos, pos + length).toCharArray();
				int index = 0;
				do {
					int mask;
					// The mask cycles through seven values by position within the entry; position
					// 8, for example, uses case 8 % 7 = 1, mask 44, combined with the block's key.
					switch (index % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 44;
						break;
					case 2:
						mask = 93;
						break;
					case 3:
						mask = 86;
						break;
					case 4:
						mask = 1;
						break;
					case 5:
						mask = 27;
						break;
					default:
						mask = 28;
						break;
					}
					chars[index] ^= (char) (key ^ mask);
					index++;
				} while (index < chars.length);
				// Interned, so equal texts share a single String instance.
				decoded[count++] = new String(chars).intern();
				pos += length;
				// Stops at the end of the block; otherwise the next character is the next entry's
				// length, and pos moves past it.
				if (pos >= encoded.length()) {
					break;
				}
				length = encoded.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}
	
}
