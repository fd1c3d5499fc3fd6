/*
 * Builds and runs a modal preferences dialog that edits the folder, sharing, key binding,
 * interface and system settings held by an AppContext, across five tabs. The constructor builds
 * every tab, then loadSettings and refreshFields copy the stored values into the fields, and
 * validateFields marks each path's status and enables the apply button only when there are unsaved
 * changes that pass validation. Apply leads to closeDialog(true), which calls applySettings to run
 * the registered validators, create missing directories and write the fields back, then persists
 * language, theme and verbose mode, migrates the shared folder and saves. Escape and Cancel go
 * through confirmClose, which asks first when the dirty flag is set. The dirty and updating flags
 * are shared by all listeners, and the static selectedTab carries the last open tab over to the
 * next instance.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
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
import java.util.Iterator;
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
import javax.swing.JFileChooser;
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
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

import net.miginfocom.swing.MigLayout;

/**
 * Besides building the UI, the dialog receives settings-change callbacks through onSettingsChanged
 * and answers key events through consumeKeyEvent. It registers itself with the application only
 * while visible.
 */
public class PreferencesDialog extends JDialog implements RefreshListener, KeyHandler
{
    private static final long serialVersionUID = 1L;
    /**
     * Bound to the Escape key in the constructor, so Escape takes the same confirm-before-close
     * path as the Cancel button.
     */
    ActionListener escapeListener = event -> confirmClose();

    /**
     * Supplies the main frame whose cursor is switched during validation, the preferences, the
     * icon size and the application used for register and unregister calls.
     */
    @NotNull
    private final Document3 controller;

    /**
     * Taken from the controller in the constructor. loadSettings and refreshFields read from it,
     * and applySettings and closeDialog write back into it before prefs.save() persists it.
     */
    @NotNull
    private final AppContext prefs;
    /**
     * Stays false until the constructor has built and filled every tab. validateFields does
     * nothing and the language listener returns at once while it is false, so events fired during
     * construction have no effect.
     */
    private boolean initialized = false;

    /**
     * Guards against programmatic changes being taken as user edits. loadSettings and
     * applyLanguage set it while they fill fields, and validateFields sets it around its own work.
     * While it is set, enableApply and the check box and list listeners leave the dirty flag
     * alone.
     */
    @Deprecated
    boolean updating = false;

    /**
     * Set when the user picks a cache directory with the sharing tab's button. From then on,
     * validateFields counts an invalid cacheDirField against the apply button. loadSettings clears
     * it.
     */
    boolean requireFirstPath = false;

    /**
     * Set by the shared directory button, so validateFields counts an invalid sharedDirField
     * against the apply button.
     */
    boolean requireSecondPath = false;

    /**
     * Set when the general tab's cache chooser accepts a path, so validateFields counts an invalid
     * cachePathField against the apply button. loadSettings clears it.
     */
    boolean requireThirdPath = false;
    /**
     * Created by createBottomBar before any tab exists, because loadSettings calls setEnabled on
     * it without a null check.
     */
    private JButton applyButton;

    /**
     * Marks unsaved edits. confirmClose only asks the user when it is set, and validateFields
     * enables Apply only when it is set and validation passed.
     */
    boolean dirty = false;

    /**
     * Holds LookAndFeelManager.lookAndFeelClassNames. A selection here is applied immediately
     * through refreshLookAndFeel.
     */
    protected JList<?> optionList = null;
    /**
     * Index of the look and feel last applied. refreshLookAndFeel installs this index, and the
     * list listener puts the selection back to it when the selection is cleared. It starts at 0 to
     * match the list's initial selection.
     */
    protected int lastSelectedIndex = 0;

    protected ListSelectionListener selectionListener = null;

    @NotNull
    private final JTabbedPane tabs;
    private JTextField rootPathField;
    private JTextField profileField;

    private JTextField dirField;
    private JTextField dataPathField;
    private JCheckBox customPathCheck;
    private JButton resetButton;
    private JButton browseButton;
    private JTextField cachePathField;
    private JLabel statusLabel;
    private JPanel generalPanel;
    private LanguageSelector languageCombo;
    /**
     * Holds a language code, not a path. It is captured from AppContext.getLanguage() on the first
     * load and again after a successful apply. closeDialog stores the chosen language only when
     * selectedLanguage differs from it.
     */
    private String originalPath = "";
    /**
     * Updated by the language combo listener and reset to originalPath by loadSettings.
     * closeDialog compares it with originalPath before persisting.
     */
    public String selectedLanguage = "";

    private JCheckBox shareEnabledCheck;
    private JLabel shareLabel;
    private JTextField shareField;
    private JCheckBox keepBackupsCheck;
    private JCheckBox autoUpdateCheck;

    /**
     * Static, so it survives between dialog instances. updateTabIcons and selectTab update it, and
     * the constructor reopens the dialog on that tab.
     */
    private static int selectedTab = 0;
    private JCheckBox lockedCheck;
    private JCheckBox verboseCheck;
    private JLabel titleLabel;
    private JTextField cacheDirField;
    private JLabel cacheDirStatus;
    private JLabel cacheDirLabel;
    private JTextField sharedDirField;
    private JLabel sharedDirStatus;
    private JLabel sharedDirLabel;

    @NotNull
    private final JPanel contentPanel;
    private JPanel listPanel;
    private PathChooser pathChooser;
    /**
     * Holds a theme name. It starts as LookAndFeelManager.currentThemeName, refreshLookAndFeel
     * replaces it after each switch, and closeDialog stores it with prefs.setTheme.
     */
    private String savedLanguage = LookAndFeelManager.currentThemeName;

    /**
     * Looked up again on every save in closeDialog. It stays null when AppContext3 has no shared
     * folder service, which skips migration.
     */
    @Nullable
    private SharedFolderService migrator;
    private JTextField infoField;
    private JLabel hintLabel;
    private JRadioButton compactRadio;
    private JRadioButton normalRadio;
    private JRadioButton largeRadio;

    /**
     * Checks run in registration order by runValidators before anything is written. The bindings
     * tab adds its saveIfValid here.
     */
    @NotNull
    private List<Callable<Boolean>> validators = new ArrayList<>();

    /**
     * The shared directory as it was when the dialog opened. After closeDialog migrates to the
     * newly saved directory, this old location is passed to cleanUp.
     */
    @NotNull
    private final Path sharedPath;
    private JLabel infoLabel;
    private JPanel advancedPanel;

    protected Document3 getController()
    {
        return this.controller;
    }

    /**
     * Uses JList.getNextMatch to find the first entry, searching forward from index 0, whose text
     * starts with the given prefix. Whether a match stays selected or the code goes on to
     * clearSelection depends on SettingsDialog.getStyleFlag(). A null prefix or a missing list
     * raises an exception, which is logged rather than passed on.
     */
    public void selectMatching(String s)
    {
        boolean styleFlag = SettingsDialog.getStyleFlag();
        try
        {
            int toolkitPosition = optionList.getNextMatch(s, 0, Position.Bias.Forward);
            try {
            if (toolkitPosition != -1)
            {
                optionList.setSelectedIndex(toolkitPosition);
                if ( styleFlag )
                    return;
            }
            } catch(Exception ex) {
                // The wrapped exception is caught by the outer handler below and only logged.
                throw wrapException(ex);
            }
            optionList.clearSelection();
        }
        catch (Exception ex)
        {
            Log.logger.error(ex);
        }
    }

    /**
     * Recomputes the status labels and the apply button. The profile and path checks run only once
     * the dialog is initialized and no other update is in progress. Each PathChooser.validatePath
     * call reports a failure by returning null. The cache-directory, shared-directory and
     * cache-path results count against Apply only when their require flag is set. For example,
     * with dirty true, requireFirstPath true and an unusable cache directory, validationPassed
     * becomes false and Apply stays disabled.
     */
    public void validateFields()
    {
        boolean reducedMode = SettingsDialog.isNotStyleFlag();
        boolean validationPassed = true;
        boolean profileValid = false;
        Boolean validationResult = false;
        if (this.initialized)
        {
            // A wait cursor is shown on both the dialog and the main frame while the service
            // lookups and path checks run. Both are reset at the end.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.controller.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Log.trace(strings[75]);
            // A nested call, made while this body or a field load is running, skips the checks and
            // only recomputes the apply button below. With validationPassed still true, Apply is
            // then enabled exactly when dirty is set.
            if (!this.updating)
            {
                this.updating = true;
                if (profileField.getText().trim() != "")
                {
                    AppContext4 context = AppContext4.getInstance();
                    // The presence of an AppInfo service decides whether the profile is valid.
                    // Only this branch sets profileValid, which the data and cache path checks
                    // below depend on.
                    AppInfo appInfo = context.getService(AppInfo.class);
                    JLabel customer_label = new JLabel();
                    JLabel expire_label = new JLabel();
                    if ((appInfo != null))
                    {
                        customer_label.setIcon(IconLoader.load(
                            strings[62], strings[66], 14));
                        customer_label
                            .setToolTipText(Messages2.text(strings[171]));

                        // The status text is built as name, a separator taken from the string
                        // table, and then the description.
                        statusLabel.setText(appInfo.getName() + strings[78] + appInfo.getDescription());
                        statusLabel.setToolTipText(null);
                        profileField.setToolTipText(null);
                        expire_label.setVisible(true);
                        expire_label.setToolTipText(AppInfoTooltips.describe(appInfo));
                        profileValid = true;
                    }
                    // Without an AppInfo service, or when SettingsDialog reports the reduced mode,
                    // the status text and profile field turn red and get an error tooltip.
                    if (appInfo == null || reducedMode)
                    {
                        customer_label.setIcon(IconLoader.load(strings[62],
                            strings[111], 14));
                        customer_label.setToolTipText(Messages2.text(strings[129]));

                        statusLabel.setForeground(Color.RED);
                        statusLabel.setToolTipText(Messages2.text(strings[20]));

                        profileField.setForeground(Color.RED);
                        profileField.setToolTipText(Messages2.text(strings[20]));
                        expire_label.setVisible(false);
                    }
                }

                // A root name made only of spaces counts as missing, so the data and cache path
                // checks below are skipped.
                boolean rootPathValid = rootPathField.getText().trim().equals("") ? false : true;
                validationResult = false;
                JLabel dataStatus = new JLabel();
                JLabel cacheStatus = new JLabel();

                // The data path and cache path are checked only when a root name exists and the
                // profile was accepted.
                if ((rootPathValid) && (profileValid))
                {
                    // check data path
                    boolean customPath = this.customPathCheck.isSelected();
                    boolean pathRejected = false;
                    // The reset button, data path field and browse button are usable only while
                    // the custom data path box is ticked. A data path failure here always blocks
                    // Apply, unlike the other paths.
                    if (customPath)
                    {
                        this.resetButton.setEnabled(true);
                        this.dataPathField.setEnabled(true);
                        this.browseButton.setEnabled(true);
                        dataStatus.setVisible(true);
                        validationResult = PathChooser.validatePath(this.dataPathField, dataStatus, "",
                            "", false, false);
                        if (validationResult == null)
                        {
                            validationPassed = false;
                            // In reduced mode, a rejected path also disables the data path
                            // controls again in the next block.
                            pathRejected = reducedMode;
                        }
                    }
                    if (!customPath || pathRejected)
                    {
                        dataStatus.setVisible(false);
                        this.resetButton.setEnabled(false);
                        this.dataPathField.setEnabled(false);
                        this.browseButton.setEnabled(false);
                    }

                    // Check cache path
                    cacheStatus.setVisible(true);
                    validationResult = PathChooser.validatePath(this.cachePathField, cacheStatus, "",
                        "", false, false);
                    // Cache path problems block Apply only after the user has picked a cache path
                    // with its chooser during this session.
                    if ((this.requireThirdPath) && (validationResult == null))
                    {
                        validationPassed = false;
                    }

                }
                // Check cache directory
                validationResult = PathChooser.validatePath(this.cacheDirField, this.cacheDirStatus, "",
                    "", false, false);
                if ((this.requireFirstPath) && (validationResult == null))
                {
                    validationPassed = false;
                }

                // Check share path
                validationResult = PathChooser.validatePath(this.sharedDirField,
                    this.sharedDirStatus, "", "", true, false);
                if ((this.requireSecondPath) && (validationResult == null))
                {
                    validationPassed = false;
                }
                this.updating = false;
            }
            // The button is disabled first and re-enabled only for dirty, valid input. A clean
            // dialog therefore never offers Apply, even when every path is valid.
            this.applyButton.setEnabled(false);
            if ((this.dirty) && (validationPassed))
            {
                this.applyButton.setEnabled(true);
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            this.controller.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Stores the current tab index into the static selectedTab, then reloads every tab's 24-pixel
     * icon from one of two folders chosen by the suffix. The selected tab uses one folder and the
     * rest use the other. When SettingsDialog.isNotStyleFlag() is set, every tab uses the same
     * suffix, and the first pass starts without testing the bound.
     */
    public void updateTabIcons()
    {
        boolean styleFlag = SettingsDialog.isNotStyleFlag();
        selectedTab = tabs.getSelectedIndex();
        int i = 0;
        for (boolean skipBoundCheck = styleFlag; skipBoundCheck || ( i < tabs.getTabCount() ); i++)
        {
            skipBoundCheck = false;
            String blackSuffix;
            if (i != selectedTab && !styleFlag) {
                blackSuffix = strings[154];
            } else {
                blackSuffix = strings[98];
            }
            // Indices that PreferencesTab.forIndex does not map are skipped and keep their current
            // icon.
            PreferencesTab oaddoption = PreferencesTab.forIndex(i);

            if (oaddoption == null)
            {
                continue;
            }
            ImageIcon icon = IconLoader.load(strings[62] + blackSuffix,
        oaddoption.getIconName(), 24);
        tabs.setIconAt(i, icon);
        }

        tabs.repaint();
    }

    /**
     * Out-of-range indices are ignored and the dialog comes back unchanged, so a remembered tab
     * from a dialog with more tabs cannot fail. With five tabs, selectTab(5) and selectTab(-1) do
     * nothing, while selectTab(2) stores 2 in the static field and shows the third tab.
     */
    @NotNull
    public PreferencesDialog selectTab(int selectedTab)
    {
        if ((selectedTab <= -1) || (selectedTab >= tabs.getTabCount()))
        {
            return this;
        }
        PreferencesDialog.selectedTab = selectedTab;
        this.tabs.setSelectedIndex(selectedTab);
        return this;
    }

    /**
     * The order of construction matters. The controller and preferences must be set before the
     * tabs are built, because the builders read prefs. The bottom bar must exist before
     * loadSettings disables Apply. initialized is set only after all loading, so the validation
     * triggered while filling the fields is skipped. An exception during construction is logged
     * and leaves a partly built dialog.
     */
    public PreferencesDialog(Window paramFrame, @NotNull Document3 controller)
    {
        super(paramFrame, ModalityType.APPLICATION_MODAL);

        // The window and locale listeners receive this dialog, so window events and locale changes
        // reach it for as long as it exists.
        addWindowListener(new DialogWindowListener(this));

        LocaleEvents.addListener(new DialogLocaleListener(this));

        getContentPane().setLayout(new MigLayout("", strings[121], strings[155]));

        this.contentPanel = createContentPanel();
        this.tabs = new JTabbedPane(SwingConstants.TOP);
        this.controller = Objects.requireNonNull(controller, strings[4]);
        this.prefs = controller.getPreferences();
        this.sharedPath = prefs.getSharedDir();
        try
        {
            // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
            final KeyStroke k = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

            this.getRootPane().registerKeyboardAction(escapeListener, k, JComponent.WHEN_IN_FOCUSED_WINDOW);

            setSize(650, 720);
            setResizable(true);

            Log.logger.debug(strings[41]);
            contentPanel.add(tabs);
            // Keeping the tab strip out of the focus cycle leaves keyboard focus on the fields.
            tabs.setFocusable(false);
            tabs.addChangeListener(new TabChangeHandler(this));
            String fontFace = strings[94];
            // Created before the tabs because loadSettings, which runs below, disables the
            // returned button directly.
            applyButton = createBottomBar(fontFace);
            // The order of addTab calls fixes the tab indices that selectTab, updateTabIcons and
            // the static selectedTab use. The sharing tab must follow the general tab because it
            // borrows cachePathField's border.
            tabs.addTab(PreferencesTab.GENERAL.getTitle(), PreferencesTab.GENERAL.getIcon(), createGeneralTab(fontFace), null);
            tabs.addTab(PreferencesTab.SHARING.getTitle(), PreferencesTab.SHARING.getIcon(), createSharingTab(fontFace), null);
            tabs.addTab(PreferencesTab.BINDINGS.getTitle(), PreferencesTab.BINDINGS.getIcon(), createBindingsTab(), null);
            tabs.addTab(PreferencesTab.INTERFACE.getTitle(), PreferencesTab.INTERFACE.getIcon(), createInterfaceTab(fontFace), null);
            tabs.addTab(PreferencesTab.SYSTEM.getTitle(), PreferencesTab.SYSTEM.getIcon(), createSystemTab(), null);

            // Fields are filled from the preferences first, then refreshFields re-reads them and
            // clears updating, and then applyLanguage sets the language combo. During all three
            // steps validateFields returns early because initialized is still false.
            loadSettings();

            refreshFields();

            applyLanguage();

            this.initialized = true;
            // Loading may have marked the dialog as changed, so the flag is cleared before the
            // user sees it.
            this.dirty = false;

            // Reopens the tab that was shown when the previous dialog closed. An out-of-range
            // value is ignored by selectTab.
            selectTab(selectedTab);

            setLocationRelativeTo(paramFrame);
        }
        catch (Exception ex)
        {
            Log.logger.error((Messages2.text(strings[0])) + ex.getMessage());
            Log.logger.error(Log.stackTrace(ex));
        }
    }

    /**
     * The panel goes into the content pane's MigLayout using a constraint from the string table.
     * The tab pane is later placed in its BorderLayout.
     */
    private JPanel createContentPanel()
    {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout(0, 0));
        getContentPane().add(contentPanel, strings[12]);
        return contentPanel;
    }

    /**
     * The bindings panel reports edits through enableApply. Its saveIfValid becomes a validator,
     * so an Apply that it rejects stops applySettings before any preference is written.
     */
    private ViewControlPanel createBindingsTab() {
        ViewControlPanel bindingsPanel = new ViewControlPanel(getController(), this::enableApply);
        validators.add(bindingsPanel::saveIfValid);
        return bindingsPanel;
    }

    /**
     * Runs all registered validators.
     * @return true if all validations passed, false otherwise
     */
    public boolean runValidators() {
        boolean isStyleMode = SettingsDialog.isNotStyleFlag();
        // Stops at the first validator that returns anything other than Boolean.TRUE, including
        // null, or that throws. A thrown exception is logged and counts as a failure. An empty
        // list returns true when the flag is off.
        Iterator<Callable<Boolean>> iterator = validators.iterator();
        boolean skipBoundCheck = isStyleMode;
        // When SettingsDialog.isNotStyleFlag() is set, the first pass calls next() without testing
        // hasNext() first.
        while (skipBoundCheck || iterator.hasNext()) {
            skipBoundCheck = false;
            Callable<Boolean> validator = iterator.next();
            try {
                if ( !Boolean.TRUE.equals(validator.call())) {
                    return false;
                }
            } catch (Exception e) {
                Log.logger.error(Log.stackTrace(e));
                return false;
            }
        }
        return true;
    }


    /**
     * Builds the general tab in four bordered sections: folders (install, data and cache paths),
     * files and profile, properties (root name), and archive options. The fields it creates are
     * stored in instance fields so that loadSettings, refreshFields, validateFields and
     * applySettings can reach them. The Font style arguments 0, 1 and 2 are AWT's PLAIN, BOLD and
     * ITALIC.
     */
    private JPanel createGeneralTab(String paramThemeSpecification)
    {
        JPanel folders_panel = new JPanel();

        generalPanel = new JPanel();
        generalPanel.setPreferredSize(new Dimension(503, 90));

        JLabel selection_label = new JLabel(Messages2.text(strings[186]));
        selection_label.setOpaque(true);
        selection_label.setFont((selection_label.getFont()).deriveFont(Font.BOLD | Font.ITALIC));

        folders_panel.setLayout(new MigLayout("", strings[181], strings[59]));

        // The bold-italic label is drawn as the title inside an etched border around generalPanel.
        TitledEtchedBorder folders_panel_border = new TitledEtchedBorder(
            selection_label,
            generalPanel, BorderFactory.createEtchedBorder());

        generalPanel.setBorder(folders_panel_border);

        folders_panel.add(generalPanel, strings[24]);
        generalPanel.setLayout(new MigLayout("", strings[38], strings[173]));

        JLabel install_label = new JLabel(Messages2.text(strings[26]));
        install_label.setToolTipText(Messages2.text(strings[53]));
        generalPanel.add(install_label, strings[76]);
        install_label.setFont(new Font(paramThemeSpecification, 2, 11));

        dirField = new JTextField();
        generalPanel.add(dirField, strings[60]);

        // The install directory is shown only. refreshFields fills it from prefs.getInstallDir.
        dirField.setEnabled(false);
        dirField.setEditable(false);

        dirField.setToolTipText(Messages2.text(strings[81]));
        dirField.setFont(new Font(paramThemeSpecification, 0, 11));
        dirField.setColumns(10);
        // Wrapping the field's own border in a compound border adds five pixels of left padding
        // inside it. The same pattern is repeated for the other path fields.
        Border prim_cpp1 = dirField.getBorder();
        Border em1 = BorderFactory.createEmptyBorder(0, 5, 0, 0);
        dirField.setBorder(BorderFactory.createCompoundBorder(prim_cpp1, em1));

        this.customPathCheck = new JCheckBox(Messages2.text(strings[132]));

        // The box is created disabled. validateFields reads its state to decide whether the data
        // path controls are enabled.
        this.customPathCheck.setEnabled(false);
        generalPanel.add(this.customPathCheck, strings[189]);
        // Programmatic toggles made while updating is set are ignored. A user toggle marks the
        // dialog changed and revalidates, which enables or disables the data path field, browse
        // button and reset button.
        this.customPathCheck.addActionListener(e -> {
            if (!this.updating)
            {
                this.dirty = true;
                validateFields();
            }
        });
        String data_dir_name = Messages2.text(strings[95]);
        this.customPathCheck.setToolTipText(strings[152] + data_dir_name + strings[67]);
        this.customPathCheck.setFont(new Font(paramThemeSpecification, 0, 11));

        this.dataPathField = new JTextField();
        this.dataPathField.setToolTipText(Messages2.text(strings[52]));
        // Typing in the data path field is handled by DataPathKeyListener, which is given this
        // dialog.
        this.dataPathField.addKeyListener(new DataPathKeyListener(this));
        generalPanel.add(this.dataPathField, strings[174]);

        this.dataPathField.setEnabled(false);
        this.dataPathField.setFont(new Font(paramThemeSpecification, 0, 11));
        this.dataPathField.setColumns(10);
        Border border = this.dataPathField.getBorder();
        Border em2 = BorderFactory.createEmptyBorder(0, 5, 0, 0);
        this.dataPathField.setBorder(BorderFactory.createCompoundBorder(border, em2));

        this.browseButton = new JButton("");
        this.browseButton.setIcon(IconLoader.load(strings[9],
            strings[13], 24));
        generalPanel.add(this.browseButton, strings[35]);

        // Opens a chooser at the path in the field, accepting files or folders. If the chosen
        // entry does not exist, its parent folder is recorded instead, so a new name typed in an
        // existing folder yields that folder. Approving marks the dialog changed. Cancel or close
        // leaves the field unchanged.
        this.browseButton.addActionListener(e -> {
            File oldFile = new File(this.dataPathField.getText());
            FileChooser chooser = new FileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setCurrentDirectory(oldFile.getAbsoluteFile());
            chooser.setSelectedFile(oldFile.getAbsoluteFile());
            chooser.setDialogTitle(Messages2
                .text(strings[36]));
            chooser.setApproveButtonText(Messages2
                .text(strings[89]));
            int state = chooser.showOpenDialog(this);
            File file = null;
            // Focus goes back to the dialog after the modal chooser closes.
            requestFocus();
            switch (state)
            {
                case JFileChooser.APPROVE_OPTION:
                    if (chooser.getSelectedFile() != null) {
                        file = chooser.getSelectedFile().exists() ? chooser.getSelectedFile() : new File(chooser.getSelectedFile().getParent());
                        this.dirty = true;
                        this.dataPathField.setText(file.getAbsolutePath());
                        this.dataPathField.setToolTipText(this.dataPathField.getText());
                    }
                    break;
                case JFileChooser.CANCEL_OPTION:
                default:
                    break;
            }

            // Cleanup
            chooser.removeAll();
            chooser = null;
            file = null;
        });

        this.browseButton.setEnabled(false);

        this.cachePathField = new JTextField();
        this.cachePathField.addKeyListener(new CachePathKeyListener(this));

        JLabel cache_label = new JLabel(Messages2.text(strings[25]));
        generalPanel.add(cache_label, strings[97]);
        cache_label.setToolTipText(null);
        cache_label.setFont(new Font(paramThemeSpecification, 2, 11));
        generalPanel.add(this.cachePathField, strings[33]);
        this.cachePathField.setToolTipText(Messages2
            .text(strings[163]));

        this.cachePathField.setFont(new Font(paramThemeSpecification, 0, 11));
        this.cachePathField.setColumns(10);
        Border border2 = this.cachePathField.getBorder();
        Border em3 = BorderFactory.createEmptyBorder(0, 5, 0, 0);
        this.cachePathField.setBorder(BorderFactory.createCompoundBorder(border2, em3));

        JLabel data_status_label = new JLabel("");
        data_status_label.setIcon(IconLoader.load(strings[62],
            strings[177], 14));
        data_status_label.setHorizontalAlignment(SwingConstants.CENTER);
        data_status_label.setFont(new Font(paramThemeSpecification, 0, 11));
        generalPanel.add(data_status_label, strings[109]);

        JLabel install_status_label = new JLabel("");
        install_status_label.setIcon(IconLoader.load(strings[62],
            strings[66], 14));
        install_status_label.setHorizontalAlignment(SwingConstants.CENTER);
        install_status_label.setFont(new Font(paramThemeSpecification, 0, 11));
        generalPanel.add(install_status_label, strings[144]);

        JLabel cache_status_label = new JLabel("");
        cache_status_label.setIcon(IconLoader.load(strings[62],
            strings[66], 14));
        cache_status_label.setHorizontalAlignment(SwingConstants.CENTER);
        cache_status_label.setFont(new Font(paramThemeSpecification, 0, 11));
        generalPanel.add(cache_status_label, strings[57]);

        final JButton cache_button = new JButton();
        cache_button.setIcon(IconLoader.load(strings[62],
            strings[103], 24));
        cache_button.setMaximumSize(new Dimension(30, 30));

        // The cache path button can be used only when the preferences do not mark the cache path
        // as fixed. refreshFields applies the same rule to the field itself.
        cache_button.setEnabled(!prefs.isCachePathFixed());
        generalPanel.add(cache_button, strings[146]);

        this.resetButton = (new JButton(Messages2
            .text(strings[112])));
        generalPanel.add(this.resetButton, strings[73]);

        // Starts disabled. validateFields enables it together with the data path field while the
        // custom path box is ticked.
        this.resetButton.setEnabled(false);

        // Works like the data path browse button, and also sets requireThirdPath, so from then on
        // an invalid cache path blocks Apply.
        cache_button.addActionListener(e -> {
            File cacheFile = new File(this.cachePathField.getText());
            FileChooser chooser = new FileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setCurrentDirectory(cacheFile.getAbsoluteFile());
            chooser.setSelectedFile(cacheFile.getAbsoluteFile());
            chooser.setDialogTitle(Messages2
                .text(strings[124]));
            chooser.setApproveButtonText(Messages2
                .text(strings[91]));
            int state = chooser.showOpenDialog(this);
            File file = null;
            requestFocus();
            switch (state)
            {
                case JFileChooser.APPROVE_OPTION:
                    if (chooser.getSelectedFile() != null) {
                        file = chooser.getSelectedFile().exists() ? chooser.getSelectedFile() : new File(chooser.getSelectedFile().getParent());
                        this.dirty = true;
                        this.requireThirdPath = true;
                        this.cachePathField.setText(file.getAbsolutePath());
                        this.cachePathField.setToolTipText(this.cachePathField.getText());
                    }
                    break;
                case JFileChooser.CANCEL_OPTION:
                default:
                    break;
            }

            // Cleanup
            chooser.removeAll();
            chooser = null;
            file = null;
        });

        JPanel files_panel = new JPanel();
        files_panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        folders_panel.add(files_panel, strings[65]);
        files_panel.setLayout(new MigLayout("", strings[180], strings[79]));

        JLabel files_label = new JLabel("");
        files_panel.add(files_label, strings[82]);
        files_label.setIcon(IconLoader.load(strings[62],
            strings[86], 24));
        files_label.setHorizontalAlignment(SwingConstants.CENTER);
        files_label.setFont(new Font(paramThemeSpecification, 0, 11));

        // The placeholder text is replaced by validateFields with the application's name and
        // description when an AppInfo service exists.
        this.statusLabel = new JLabel(strings[64]);
        files_panel.add(this.statusLabel, strings[32]);
        this.statusLabel.setFont(new Font(paramThemeSpecification, 1, 11));

        JLabel profile_status_label = new JLabel("");
        files_panel.add(profile_status_label, strings[104]);
        profile_status_label.setIcon(IconLoader.load(strings[62],
            strings[66], 14));
        profile_status_label.setHorizontalAlignment(SwingConstants.CENTER);
        profile_status_label.setFont(new Font(paramThemeSpecification, 0, 11));

        // Read-only. validateFields only changes its colour and tooltip to report the profile
        // state.
        this.profileField = new JTextField("");
        files_panel.add(this.profileField, strings[80]);

        this.profileField.setEnabled(false);
        this.profileField.setEditable(false);
        this.profileField.setFont(new Font(paramThemeSpecification, 0, 11));
        this.profileField.setColumns(10);
        Border border8 = this.profileField.getBorder();
        Border em8 = BorderFactory.createEmptyBorder(0, 5, 0, 0);
        this.profileField.setBorder(BorderFactory.createCompoundBorder(border8, em8));

        // The converter supplies the default path handed to the PathChooser, while loadSettings
        // sets the chooser's current path from the open project's location.
        CoordinateConverter coco = AppContext4.getInstance().getConverter();
        String source_title = Messages.format(strings[165],
            new Object[0]);

        this.pathChooser = new PathChooser(this, prefs.getSourcePath(),
            coco.getDefaultPath(), source_title, "", strings[85], true, true, false);
        files_panel.add(this.pathChooser, strings[18]);
        // The whole chooser, including its children, is disabled, so the project path is shown
        // only.
        ComponentUtil.setEnabledDeep(this.pathChooser, false);

        JPanel properties_panel = new JPanel();
        properties_panel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        folders_panel.add(properties_panel, strings[123]);
        properties_panel.setLayout(new MigLayout("", strings[153], strings[63]));

        this.titleLabel = new JLabel("");
        properties_panel.add(this.titleLabel, strings[156]);
        this.titleLabel.setFont(new Font(paramThemeSpecification, 0, 11));

        JLabel root_label = new JLabel(Messages2.text(strings[87]));
        properties_panel.add(root_label, strings[14]);
        root_label.setFont(new Font(paramThemeSpecification, 0, 11));

        // Filled with the root name by refreshFields. validateFields requires it to be non-blank
        // before checking the data and cache paths.
        rootPathField = new JTextField();
        properties_panel.add(rootPathField, strings[133]);

        rootPathField.setEditable(false);
        rootPathField.setToolTipText(Messages2.text(strings[160]));
        rootPathField.setFont(new Font(paramThemeSpecification, 1, 14));

        rootPathField.setColumns(10);

        JTextField server_name_field = new JTextField();
        properties_panel.add(server_name_field, strings[69]);
        server_name_field.setEditable(false);
        server_name_field.setEnabled(false);

        server_name_field.setColumns(10);
        JPanel archive_panel = new JPanel();
        archive_panel.setBorder(new TitledBorder(UIManager.getBorder(strings[113]),
            Messages2.text(strings[11]), TitledBorder.LEADING, TitledBorder.TOP, null));
        archive_panel.setLayout(new MigLayout(strings[157], strings[72], strings[28]));

        // Both archive boxes are disabled. loadSettings clears them, and applySettings hands their
        // state to the Application.
        this.keepBackupsCheck = new JCheckBox(Messages2
            .text(strings[77]));
        this.keepBackupsCheck.setEnabled(false);
        this.keepBackupsCheck.addActionListener(e -> enableApply());
        archive_panel.add(this.keepBackupsCheck, strings[31]);

        this.autoUpdateCheck = new JCheckBox(Messages2
            .text(strings[164]));
        this.autoUpdateCheck.setEnabled(false);
        this.autoUpdateCheck.addActionListener(e -> enableApply());
        this.autoUpdateCheck.setSelected(false);
        archive_panel.add(this.autoUpdateCheck, strings[166]);
        folders_panel.add(archive_panel, strings[182]);
        return folders_panel;
    }

    /**
     * Builds the sharing tab: a section with the cache directory field and its chooser button, a
     * share sub-panel with an enable box and a share name field, and a section for the shared
     * directory. When AppContext3 finds a shared folder service, a read-only field also shows that
     * service's location.
     */
    private Component createSharingTab(String paramThemeSpecification)
    {
        JPanel sharing_panel = new JPanel();
        sharing_panel.setLayout(new MigLayout("", strings[56], strings[50]));

        JPanel cache_panel = new JPanel();

        cache_panel.setPreferredSize(new Dimension(503, 90));
        cache_panel.setBounds(3, 339, 581, 119);

        JLabel cache_label = new JLabel(Messages2.text(strings[170]));
        cache_label.setOpaque(true);
        cache_label.setFont((cache_label.getFont()).deriveFont(Font.BOLD | Font.ITALIC));

        TitledEtchedBorder cache_panel_border = new TitledEtchedBorder(
            cache_label,
            cache_panel, BorderFactory.createEtchedBorder());

        cache_panel.setBorder(cache_panel_border);

        sharing_panel.add(cache_panel, strings[12]);
        cache_panel.setLayout(new MigLayout(strings[167], strings[116], strings[100]));

        this.cacheDirLabel = new JLabel(Messages2.text(strings[187]));
        this.cacheDirLabel.setToolTipText(strings[110]);
        this.cacheDirLabel.setFont(new Font(paramThemeSpecification, 2, 11));
        cache_panel.add(this.cacheDirLabel, strings[23]);

        this.cacheDirStatus = new JLabel("");
        this.cacheDirStatus.setIcon(IconLoader.load(strings[62],
            strings[66], 14));
        this.cacheDirStatus.setHorizontalAlignment(SwingConstants.CENTER);
        this.cacheDirStatus.setFont(new Font(paramThemeSpecification, 0, 11));
        cache_panel.add(this.cacheDirStatus, strings[96]);

        this.cacheDirField = new JTextField();
        this.cacheDirField.addKeyListener(new CacheDirKeyListener(this));

        this.cacheDirField.setFont(new Font(paramThemeSpecification, 0, 11));
        this.cacheDirField.setColumns(10);
        // Borrows cachePathField's border, so the general tab must already be built. The
        // constructor adds the general tab first for this reason.
        Border border21 = this.cachePathField.getBorder();
        Border em9 = BorderFactory.createEmptyBorder(0, 5, 0, 0);
        this.cacheDirField.setBorder(BorderFactory.createCompoundBorder(border21, em9));
        cache_panel.add(this.cacheDirField, strings[40]);

        JButton shared_folder_button = new JButton("");
        cache_panel.add(shared_folder_button, strings[90]);

        shared_folder_button.setMaximumSize(new Dimension(30, 30));
        shared_folder_button.setIcon(IconLoader.load(strings[62],
            strings[103], 24));

        // The chooser button is disabled when the preferences mark the cache directory as fixed.
        shared_folder_button.setEnabled(!prefs.isCacheDirFixed());

        // A null result from FileChooserBuilder.choose means nothing was picked, and then nothing
        // changes. An accepted entry that does not exist is replaced by its parent. The new path
        // sets dirty and requireFirstPath and revalidates, so an unusable directory now disables
        // Apply.
        shared_folder_button.addActionListener(e -> {
            controller.getApplication().prepareDialog();
            File cacheDir = new File(this.cacheDirField.getText());
            Messages title = new Messages(strings[178]);
            File newCache;
            newCache = FileChooserBuilder.choose(ChooserMode.OPEN_ONE,
                cacheDir, title);
            requestFocus();

            if (newCache != null)
            {
                if (!newCache.exists())
                {
                    newCache = newCache.getParentFile();
                }

                this.cacheDirField.setText(newCache.getAbsolutePath());

                this.dirty = true;
                this.requireFirstPath = true;
                validateFields();
            }
        });

        JPanel server_info_status_panel = new JPanel();
        cache_panel.add(server_info_status_panel, strings[88]);
        server_info_status_panel.setLayout(new MigLayout(strings[167],
            strings[136], strings[2]));

        shareEnabledCheck = new JCheckBox(Messages2
            .text(strings[48]));
        // Display only. Its state comes from prefs.isShareEnabled() in refreshFields and is
        // written back by applySettings.
        shareEnabledCheck.setEnabled(false);
        server_info_status_panel.add(shareEnabledCheck, strings[43]);

        shareLabel = new JLabel(Messages2.text(strings[108]));
        server_info_status_panel.add(shareLabel, strings[7]);
        shareField = new JTextField();
        // Typing in the share name field is handled by ShareNameKeyListener, which is given this
        // dialog.
        shareField.addKeyListener(new ShareNameKeyListener(this));
        server_info_status_panel.add(shareField, strings[142]);
        shareField.setColumns(10);

        JPanel server_info_panel = new JPanel();
        server_info_panel.setPreferredSize(new Dimension(503, 90));
        server_info_panel.setBounds(3, 339, 581, 119);

        JLabel share_label = new JLabel(Messages2.text(strings[149]));
        share_label.setOpaque(true);
        share_label.setFont((share_label.getFont()).deriveFont(Font.BOLD | Font.ITALIC));

        TitledEtchedBorder server_info_panel_border = new TitledEtchedBorder(
            share_label,
            server_info_panel, BorderFactory.createEtchedBorder());

        server_info_panel.setBorder(server_info_panel_border);

        sharing_panel.add(server_info_panel, strings[65]);
        server_info_panel.setLayout(new MigLayout(strings[167],
            strings[37], strings[8]));

        this.sharedDirLabel = new JLabel(Messages2.text(strings[175]));
        this.sharedDirLabel.setToolTipText(strings[70]);
        this.sharedDirLabel.setFont(new Font(paramThemeSpecification, 2, 11));
        server_info_panel.add(this.sharedDirLabel, strings[21]);

        this.sharedDirStatus = new JLabel();
        this.sharedDirStatus.setIcon(IconLoader.load(strings[62],
            strings[66], 14));
        this.sharedDirStatus.setHorizontalAlignment(SwingConstants.CENTER);
        server_info_panel.add(this.sharedDirStatus, strings[93]);

        this.sharedDirField = new JTextField();
        this.sharedDirField.addKeyListener(new SharedDirKeyListener(this));

        this.sharedDirField.setFont(new Font(paramThemeSpecification, 0, 11));
        this.sharedDirField.setColumns(10);
        Border border22 = this.cachePathField.getBorder();
        Border em10 = BorderFactory.createEmptyBorder(0, 5, 0, 0);
        this.sharedDirField.setBorder(BorderFactory.createCompoundBorder(border22, em10));
        server_info_panel.add(this.sharedDirField, strings[40]);

        JButton shared_dir_button = new JButton("");
        server_info_panel.add(shared_dir_button, strings[71]);

        shared_dir_button.setMaximumSize(new Dimension(30, 30));
        shared_dir_button.setIcon(IconLoader.load(strings[62],
            strings[103], 24));

        shared_dir_button.setEnabled(!prefs.isSharedDirFixed());

        // Only when a shared folder service is found does the tab get the extra label and the
        // read-only location field. Otherwise infoField stays null.
        AppContext3 q = AppContext3.getInstance();
        if (q.findSharedFolderService() != null) {
            server_info_panel.add(new JLabel(Messages2.text(strings[120])), strings[15]);
            infoField = new JTextField();
            infoField.setEditable(false);
            infoField.setText(q.getSharedFolderService().getInfo().getLocation().toString());
            server_info_panel.add(infoField, strings[140]);
            infoField.setColumns(10);
        }

        // Works like the cache directory button, except that dirty and requireSecondPath are set
        // and validation runs even when the chooser returns null.
        shared_dir_button.addActionListener(e -> {
            controller.getApplication().prepareDialog();
            File currentDir = new File(sharedDirField.getText());
            Messages title = new Messages(strings[102]);
            File newSharedDir = FileChooserBuilder.choose(ChooserMode.OPEN_ONE,
                    currentDir, title);
            requestFocus();

            if (newSharedDir != null)
            {
                if (!newSharedDir.exists())
                {
                    newSharedDir = newSharedDir.getParentFile();
                }

                sharedDirField.setText(newSharedDir.getAbsolutePath());

            }
            this.dirty = true;
            this.requireSecondPath = true;
            validateFields();
        });

        return sharing_panel;
    }

    /**
     * The interface tab is assembled in two passes on one panel. The list section must come first,
     * because the advanced section builder runs last.
     */
    private Component createInterfaceTab(String paramThemeSpecification)
    {
        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new MigLayout("", strings[184],
            strings[188]));
        buildInterfaceTab(optionsPanel, paramThemeSpecification);
        buildInterfaceSection(optionsPanel);
        return optionsPanel;
    }

    /**
     * addAdvancedSection must run before addVerboseCheck, which adds to advancedPanel.
     */
    protected void buildInterfaceSection(JPanel mainPanel)
    {
        addAdvancedSection(mainPanel);
        addVerboseCheck();
    }

    /**
     * Creates advancedPanel with a gray titled border. The verbose check box is added to it later.
     */
    protected void addAdvancedSection(JPanel mainPanel)
    {
        advancedPanel = new JPanel();
        mainPanel.add(advancedPanel, strings[159]);
        advancedPanel.setLayout(new MigLayout("", strings[74],
            strings[141]));
        TitledBorder optionsPanelBorder = ComponentUtil.createTitledBorder(
            strings[127], Color.GRAY, 2, new Font(
            strings[42], 1, 14));
        advancedPanel.setBorder(optionsPanelBorder);
    }

    /**
     * A ButtonGroup keeps at most one of the three size buttons selected. The action listeners are
     * attached before syncRadioSelection runs. Because AbstractButton.setSelected fires no
     * ActionEvent, the initial sync does not call onRadioChanged.
     */
    protected void addRadioButtons()
    {
        ButtonGroup group = new ButtonGroup();
        compactRadio = new JRadioButton(Messages2
            .text(strings[176]));

        listPanel.add(compactRadio, strings[34]);

        normalRadio = new JRadioButton(Messages2
            .text(strings[125]));

        listPanel.add(normalRadio, strings[172]);

        largeRadio = new JRadioButton(Messages2
            .text(strings[44]));
        listPanel.add(largeRadio, strings[92]);
        group.add(compactRadio);
        group.add(normalRadio);
        group.add(largeRadio);

        compactRadio.addActionListener(this::onRadioChanged);
        normalRadio.addActionListener(this::onRadioChanged);
        largeRadio.addActionListener(this::onRadioChanged);

        syncRadioSelection();
    }

    /**
     * Maps the controller's icon size to a button: 16 selects compact, 48 selects large, and
     * anything else selects normal. The early returns depend on SettingsDialog.getStyleFlag().
     * When the flag is false, the final normal selection also runs, and the button group leaves
     * only normal selected.
     */
    protected void syncRadioSelection()
    {
        boolean styleFlag = SettingsDialog.getStyleFlag();
        if (controller.getIconSize() == 16) {
            compactRadio.setSelected(true);
            if ( styleFlag )
                return;
        }

        if (controller.getIconSize() == 48) {
            largeRadio.setSelected(true);
            if ( styleFlag )
                return;
        }
        normalRadio.setSelected(true);
    }

    /**
     * A disabled, ticked box that shows a setting without allowing a change. Nothing reads it
     * back.
     */
    protected void addLockedCheck()
    {
        lockedCheck = new JCheckBox(Messages2
            .text(strings[45]));
        lockedCheck.setEnabled(false);
        lockedCheck.setSelected(true);
        listPanel.add(lockedCheck, strings[46]);
    }

    /**
     * The box starts ticked, and its listener switches the shared ToolTipManager on or off at
     * once, before Apply, for the whole application.
     */
    protected void addFeatureCheck()
    {
        JCheckBox feature_check = new JCheckBox(Messages2
            .text(strings[49]));
        feature_check.addActionListener(createTooltipListener(feature_check));
        feature_check.setSelected(true);
        listPanel.add(feature_check, strings[58]);
    }

    protected void addHintLabel()
    {
        hintLabel = new JLabel(Messages2.text(strings[54]));
        listPanel.add(hintLabel, strings[61]);
    }

    /**
     * Starts from prefs.isVerbose(). Its state is stored only by closeDialog on a save.
     */
    protected void addVerboseCheck()
    {
        verboseCheck = new JCheckBox(Messages2
            .text(strings[83]));
        verboseCheck.addActionListener(createVerboseListener());
        verboseCheck.setSelected(prefs.isVerbose());
        advancedPanel.add(verboseCheck, strings[68]);
    }

    private ActionListener createVerboseListener()
    {
        return e -> enableApply();
    }

    /**
     * Besides marking the dialog changed, the listener switches tooltips globally at the moment
     * the box is clicked.
     */
    protected ActionListener createTooltipListener(JCheckBox feature_check)
    {
        return e -> {
            enableApply();
            ToolTipManager.sharedInstance().setEnabled(feature_check.isSelected());
        };
    }

    /**
     * addSelectionPanel must run first because it creates listPanel, which every later step adds
     * to. The label, combo, check boxes, look-and-feel list, hint and size buttons then appear in
     * call order.
     */
    protected void buildInterfaceTab(JPanel optionsPanel, String family)
    {
        addSelectionPanel(optionsPanel);
        addSelectionLabel();
        addLanguageCombo();
        addFeatureCheck();
        addLockedCheck();
        buildListSection(family);
        addHintLabel();
        addRadioButtons();
    }

    /**
     * Creates listPanel with a gray titled border and places it in the interface tab.
     */
    protected void addSelectionPanel(JPanel mainPanel)
    {
        listPanel = new JPanel();
        mainPanel.add(listPanel, strings[115]);
        listPanel.setLayout(new MigLayout("", strings[185],
            strings[16]));

        TitledBorder listBorder = ComponentUtil.createTitledBorder(
            strings[148],
            Color.GRAY, 2, new Font(strings[17], 1, 14));
        listPanel.setBorder(listBorder);
    }

    /**
     * The combo's listener switches the UI language as soon as a language is picked.
     */
    protected void addLanguageCombo()
    {
        languageCombo = new LanguageSelector();
        languageCombo.addActionListener(createLanguageListener());
        listPanel.add(languageCombo, strings[30]);
    }

    protected void addSelectionLabel()
    {
        JLabel selection_label = new JLabel(Messages2.text(strings[5]));
        listPanel.add(selection_label, strings[84]);
    }

    /**
     * Returns at once before construction ends. After that, a pick changes the Messages2 locale
     * and notifies all locale listeners, including this dialog's, resets CollectionUtils, shows a
     * notice and marks the dialog changed. The language is stored in AppContext only when
     * closeDialog saves and the code differs from originalPath.
     */
    protected ActionListener createLanguageListener()
    {
        return e -> {
            if ( !initialized ) return;
            var comboCode = languageCombo.getLanguage();
            selectedLanguage = comboCode;
            // Locale.Builder throws IllformedLocaleException for a code that is not a valid
            // language subtag.
            Locale updated = new Locale.Builder().setLanguage(comboCode).build();
            Messages2.setLocale(updated);
            LocaleEvents.fireLocaleChanged(updated);
            String msgText = Messages2.text(strings[99]);
            CollectionUtils.reset();
            JOptionPane.showMessageDialog(this, msgText, Messages2.text(strings[122]), JOptionPane.INFORMATION_MESSAGE);
            enableApply();
            applyLanguage();
        };
    }

    protected void buildListSection(String family)
    {
        addListLabel();
        createOptionList(family);
    }

    protected void addListLabel()
    {
        JLabel listLabel = new JLabel(Messages2.text(strings[3]));
        listPanel.add(listLabel, strings[179]);
    }

    /**
     * Ignores events while the selection is still adjusting. A new index is recorded and the
     * switch is scheduled with invokeLater, so the look and feel changes after the event has been
     * handled. A cleared selection (-1) is put back to lastSelectedIndex. The event that
     * reselection fires then returns early because the index matches.
     */
    protected ListSelectionListener createListListener()
    {
        return e -> {
            boolean styleFlag = SettingsDialog.isNotStyleFlag();
            if (e.getValueIsAdjusting())
            {
                return;
            }
            if (!this.updating)
            {
                this.dirty = true;
            }

            if (this.optionList.getSelectedIndex() != -1)
            {
                if (this.lastSelectedIndex == this.optionList.getSelectedIndex()) return;

                this.enableApply();
                this.lastSelectedIndex = optionList.getSelectedIndex();
                SwingUtilities.invokeLater(this::refreshLookAndFeel);
                if ( !styleFlag ) return;
            }
            optionList.setSelectedIndex(this.lastSelectedIndex);
        };
    }

    /**
     * Index 0 is selected before the listener is attached, so this initial selection triggers no
     * theme switch and matches lastSelectedIndex's starting value of 0. Single selection mode
     * means one index describes the choice.
     */
    protected void createOptionList(String family) {
        optionList = new JList<>(LookAndFeelManager.lookAndFeelClassNames);
        optionList.setFont(new Font(family, Font.PLAIN, 12));
        optionList.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        optionList.setSelectedIndex(0);
        optionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        selectionListener = createListListener();
        optionList.addListSelectionListener(selectionListener);
        listPanel.add(optionList, strings[39]);
    }

    /**
     * Apply saves and closes through closeDialog(true), and Cancel goes through the same
     * confirmation as Escape. Apply is set as the root pane's default button, so Enter in a field
     * triggers it. The button is returned to be stored in the applyButton field.
     */
    private JButton createBottomBar(String paramThemeSpecification)
    {
        JPanel bottomBarPanel = new JPanel();
        bottomBarPanel.setBorder(null);
        bottomBarPanel.setBounds(0, 513, 589, 37);
        final JButton applyButton = new JButton(Messages2
            .text(strings[145]));
        applyButton.setIcon(IconLoader.load(strings[62], strings[66], 24));
        applyButton.setFont(new Font(paramThemeSpecification, 1, 11));
        applyButton.addActionListener(e -> closeDialog(true));

        final JButton cancelButton = new JButton(Messages2
            .text(strings[143]));
        cancelButton.addActionListener(event -> confirmClose());

        bottomBarPanel.setLayout(new MigLayout("", strings[47], strings[117]));

        cancelButton.setIcon(IconLoader.load(strings[62], strings[162], 24));
        cancelButton.setActionCommand(strings[107]);
        bottomBarPanel.add(cancelButton, strings[12]);

        applyButton.setActionCommand(strings[55]);
        bottomBarPanel.add(applyButton, strings[151]);
        getRootPane().setDefaultButton(applyButton);
        getContentPane().add(bottomBarPanel, strings[65]);
        return applyButton;
    }

    /**
     * Builds a system tab that holds a connection-style form (two radio buttons, three
     * right-aligned text fields, a check box) and a SystemInfoPanel. None of these controls has a
     * listener, and applySettings reads none of them. Only the first radio button is enabled and
     * selected.
     */
    private JPanel createSystemTab()
    {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(UIManager
            .getBorder(strings[161]), Messages2.text(
            strings[150]), TitledBorder.LEADING,
            TitledBorder.TOP, null));

        // MigConstraints builds the panel's layout from two constraints taken from the string
        // table.
        panel.setLayout(new MigConstraints().setSecondary(strings[137]).setTertiary(strings[138])
            .createLayout());

        JRadioButton jdbcRadioButton1 = new JRadioButton(
            Messages2.text(strings[168]));
        jdbcRadioButton1.setSelected(true);
        panel.add(jdbcRadioButton1, strings[105]);
        JRadioButton jdbcRadioButton2 = new JRadioButton(
            Messages2.text(strings[158]));

        jdbcRadioButton2.setEnabled(false);
        panel.add(jdbcRadioButton2, strings[19]);

        panel.add(new JLabel(Messages2.text(strings[134])),
            strings[29]);

        JLabel jdbcDriver = new JLabel(strings[147]);
        panel.add(jdbcDriver, strings[106]);

        JTextField jdTextField1 = new JTextField();
        jdTextField1.setEnabled(false);
        jdTextField1.setText("");
        jdTextField1.setHorizontalAlignment(SwingConstants.RIGHT);
        jdTextField1.setColumns(10);
        panel.add(jdTextField1, strings[6]);

        JLabel jdbcUrl = new JLabel(strings[10]);
        panel.add(jdbcUrl, strings[22]);

        JTextField jdTextField2 = new JTextField();
        jdTextField2.setEnabled(false);
        jdTextField2.setText("");
        jdTextField2.setHorizontalAlignment(SwingConstants.RIGHT);
        jdTextField2.setColumns(10);
        panel.add(jdTextField2, strings[126]);

        JLabel jdbcUser = new JLabel(strings[183]);
        panel.add(jdbcUser, strings[169]);

        JTextField jdTextField3 = new JTextField();
        jdTextField3.setEnabled(false);
        jdTextField3.setText("");
        jdTextField3.setHorizontalAlignment(SwingConstants.RIGHT);
        jdTextField3.setColumns(10);
        panel.add(jdTextField3, strings[27]);

        JCheckBox jdbcMsgCheck = new JCheckBox(
            Messages2.text(strings[130]));
        jdbcMsgCheck.setEnabled(false);
        panel.add(jdbcMsgCheck, strings[1]);
        panel.add(new SystemInfoPanel(), strings[114]);
        return panel;
    }

    /**
     * Maps the selected size button to 48 (large), 16 (compact) or 32 (normal), and returns early
     * when the controller already uses that size, so nothing is reloaded. Otherwise the new size
     * is stored through AppContext.storeIconSize at once, before Apply, and then icons, toolbar
     * and view are refreshed. sizeHandled only becomes true when SettingsDialog.getStyleFlag() is
     * set, and otherwise the normal-size block is reached after either earlier branch.
     */
    public void onRadioChanged(ActionEvent actionEvent) {
        boolean styleFlag = SettingsDialog.getStyleFlag();
        boolean sizeHandled = false;
        if (largeRadio.isSelected()) { // Large
            if (controller.getIconSize() == 48) return;
            controller.setIconSize(48);
            sizeHandled = styleFlag;
        }

        if (!sizeHandled && compactRadio.isSelected()) {
            if (controller.getIconSize() == 16) return;
            controller.setIconSize(16);
            sizeHandled = styleFlag;
        }

        if (!sizeHandled) {
            if (controller.getIconSize() == 32) return;
            controller.setIconSize(32);
        }
        AppContext.storeIconSize(controller.getIconSize());
        controller.reloadIcons();
        controller.rebuildToolbar();

        // Refresh Look and Feel to update all components
        String currentTheme = LookAndFeelManager.getThemeName();
        // Switching to the entry at index 8 and then back to the current theme name reinstalls the
        // current look and feel, so every component is redrawn with the new icons.
        LookAndFeelManager.setLookAndFeelByName(LookAndFeelManager.lookAndFeelNames[8]);
        LookAndFeelManager.setLookAndFeelByName(currentTheme);
        controller.refreshView();
        // updateComponentTreeUI pushes the reinstalled look and feel into every component of the
        // main frame.
        SwingUtilities.updateComponentTreeUI(controller.getFrame());
        enableApply();
    }

    /**
     * Unregisters from the application before the window is released, whether disposal comes from
     * closeDialog or elsewhere.
     */
    @Override
    public void dispose()
    {
        controller.getApplication().unregister(this);
        super.dispose();
    }

    /**
     * Registers the dialog with the application while it is shown and unregisters it when hidden.
     * When SettingsDialog.isNotStyleFlag() is set, a show registers and at once unregisters again.
     */
    @Override
    public void setVisible(boolean paramBoolean)
    {
        boolean styleFlag = SettingsDialog.isNotStyleFlag();
        if (paramBoolean)
        {
            controller.getApplication().register(this);
            if ( styleFlag )
                controller.getApplication().unregister(this);
        }
        else
        {
            controller.getApplication().unregister(this);
        }
        super.setVisible(paramBoolean);
    }

    /**
     * Marks the dialog changed and enables Apply without running validateFields, so a change
     * reported this way can enable Apply even while a path check would fail. Calls made while
     * updating is set are ignored. The null check covers calls made before the bottom bar exists.
     */
    public void enableApply()
    {
        if (!this.updating)
        {
            this.dirty = true;
            if (this.applyButton != null)
            {
                this.applyButton.setEnabled(true);
            }
        }
    }

    /**
     * Runs with updating set, so filling the fields does not mark the dialog changed. It clears
     * dirty, requireFirstPath and requireThirdPath and disables Apply, then copies the preferences
     * and the current project's location into the fields. refreshFields runs even when loading
     * throws. It re-reads the same preferences, clears updating and revalidates. The Cancel path
     * uses this to discard edits.
     */
    public void loadSettings()
    {
        this.updating = true;
        try {
            CoordinateConverter uq1 = AppContext4.getInstance().getConverter();
            try {
                this.dirty = false;
                this.requireFirstPath = false;
                this.requireThirdPath = false;
                this.applyButton.setEnabled(false);
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            // originalPath is captured only on the first load, so later loads keep the language
            // the dialog started with until an apply updates it.
            if (this.originalPath.isEmpty()) {
                this.originalPath = AppContext.getLanguage();
            }

            this.selectedLanguage = this.originalPath;
            this.dataPathField.setText(this.prefs.getDataPath(uq1));
            this.dataPathField.setToolTipText(this.dataPathField.getText());
            this.customPathCheck.setSelected(this.prefs.isCustomDataPath());
            this.cachePathField.setText(this.prefs.getCachePath(uq1).toString());
            this.cachePathField.setToolTipText(this.cachePathField.getText());
            Project project = AppContext2.getCurrentProject();
            this.pathChooser.setPath(project.getLocation().toString());
            String shareName = this.prefs.getShareName();
            if (shareName.isEmpty()) {
                shareName = this.prefs.getRootName();
            }

            this.shareField.setText(shareName);
            // The archive boxes are not read from anywhere: every load clears them.
            this.keepBackupsCheck.setSelected(false);
            this.autoUpdateCheck.setSelected(false);
        } catch (Exception ex) {
            Log.logger.error(Log.stackTrace(ex));
        }

        refreshFields();
    }

    /**
     * Writes the fields into the preferences and the Application, and returns false to keep the
     * dialog open. That happens when a validator rejects the input, which stops before anything is
     * written, or when errors were collected. Missing data and cache folders are created first.
     * File.mkdirs reports failure by returning false, so only an exception it throws adds to the
     * error text. For example, a shared directory that does not exist appends a newline, the
     * message from the string table, another newline and the path, and the error dialog is shown.
     */
    private boolean applySettings()
    {
            boolean styleFlag = SettingsDialog.getStyleFlag();
            try {
                if ( !runValidators() ) {
                    return false;
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            String errorMessage = Messages.format(
                strings[119], new Object[0]);
            String errors = "";
            File dataDir = new File(this.dataPathField.getText());
            if (!dataDir.exists())
            {
                try
                {
                    dataDir.mkdirs();
                }
                catch (Exception ex1)
                {
                    errors = (errors + "\n" + errorMessage) + dataDir.getAbsolutePath();
                    Log.logger.error(errors);
                }
            }
            File cacheDir = new File(this.cachePathField.getText());
            if (!cacheDir.exists())
            {
                try
                {
                    cacheDir.mkdirs();
                }
                catch (Exception ex1)
                {
                    errors = (errors + "\n" + errorMessage) + cacheDir.getAbsolutePath();
                    Log.logger.error(errors);
                }
            }

            if (!cacheDir.exists())
            {
                try
                {
                    cacheDir.mkdirs();
                }
                catch (Exception ex1)
                {
                    errors = (errors + "\n" + errorMessage) + cacheDir.getAbsolutePath();
                    Log.logger.error(errors);
                }
            }
            try {
            this.prefs.setDataPath(this.dataPathField.getText());
            this.prefs.setCustomDataPath(String.valueOf(this.customPathCheck.isSelected()));
            // A cache path marked fixed in the preferences is never overwritten, even if the field
            // text differs.
            if (!this.prefs.isCachePathFixed()) {
                this.prefs.setCachePath(this.cachePathField.getText());
            }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            // Update cache directory
            if (!this.cacheDirField.getText().equalsIgnoreCase(this.prefs.getCacheDir().toString()))
            {
                File cacheField = new File(this.cacheDirField.getText());

                if (!cacheField.exists())
                {
                    try
                    {
                        cacheField.mkdirs();

                         this.prefs.setCacheDir(this.cacheDirField.getText());
                    }
                    catch (Exception e2)
                    {
                        errors = errors + "\n" + errorMessage + "\n" + cacheField.getAbsolutePath();
                        try {
                            Log.logger.error(errors);
                            // Whether the value is still stored after a failed create depends on
                            // SettingsDialog.getStyleFlag().
                            if ( !styleFlag ) {
                                this.prefs.setCacheDir(this.cacheDirField.getText());
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                    }
                }
                else {
                    try {
                    this.prefs.setCacheDir(this.cacheDirField.getText());
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }
            }
            try {
            this.prefs.setShareEnabled(String.valueOf(this.shareEnabledCheck.isSelected()));
            // The share enabled state is always written, but the share name is kept when the
            // preferences mark it fixed.
            if (!this.prefs.isShareNameFixed())
            {
                this.prefs.setShareName(this.shareField.getText());
            }
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            // Update shared directory
            if (!this.sharedDirField.getText().equalsIgnoreCase(this.prefs.getSharedDir().toString()))
            {
                File cacheField = new File(this.sharedDirField.getText());

                if (!cacheField.exists())
                {
                    errors = errors + "\n" + Messages.format(
                        strings[131], new Object[0]) + "\n" + cacheField.getAbsolutePath();
                    try {
                        Log.logger.error(errors);
                        if ( !styleFlag ) {
                            this.prefs.setSharedDir(this.sharedDirField.getText());
                        }
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }
                else
                {
                try {
                this.prefs.setSharedDir(this.sharedDirField.getText());
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                }
            }
            Application f = getController().getApplication();
            try {
            f.setKeepBackups(this.keepBackupsCheck.isSelected());
            f.setAutoUpdate(this.autoUpdateCheck.isSelected());

            // After a successful write the current stored language becomes the new baseline for
            // closeDialog's language comparison.
            this.originalPath = AppContext.getLanguage();

            if (errors.isEmpty()) return true;
            } catch (Exception ex) {
                throw wrapException(ex);
            }
            JOptionPane.showMessageDialog(this, errors, strings[51], JOptionPane.ERROR_MESSAGE);
            return false;
    }

    /**
     * On save, a failed applySettings leaves the dialog open and sets DO_NOTHING_ON_CLOSE.
     * Otherwise language, theme and verbose mode are stored, the shared folder is migrated, and
     * the preferences are saved and applied through the converter. Without saving, loadSettings
     * first puts the fields back to the stored values. Both paths clear dirty and dispose the
     * dialog.
     */
    private void closeDialog(boolean save)
    {
        boolean styleFlag = SettingsDialog.isNotStyleFlag();
        if (save)
        {
            if ( !applySettings() ) {
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                return;
            }
            if (!this.selectedLanguage.equals(this.originalPath))
            {
                // The language is written to AppContext only when the combo choice differs from
                // the language the dialog started with or last applied.
                AppContext.setLanguage(this.selectedLanguage);
            }

            if (this.savedLanguage != null)
            {
                this.prefs.setTheme(this.savedLanguage);
            }

            this.prefs.setVerbose(this.verboseCheck.isSelected());
            CoordinateConverter uq1 = AppContext4.getInstance().getConverter();

            // Read after applySettings has stored the field, so this is the new shared directory.
            File sharedDir = this.prefs.getSharedDir().toFile();

            AppContext3 service = AppContext3.getInstance();

            this.migrator = null;
            if (service != null) {
                this.migrator = service.getSharedFolderService();
            }

            if (this.migrator != null)
            {
                // The old directory captured at construction is cleaned up only when migration to
                // the new one reports SUCCESS. Any other result leaves it in place.
                if (this.migrator.migrate(sharedDir) == MigrationResult.SUCCESS)
                {
                    this.migrator.cleanUp(this.sharedPath);
                }
            }

            this.prefs.save();

            this.prefs.apply(uq1);
            if ( styleFlag )
                loadSettings();
        }
        else
        {
            loadSettings();
        }
        this.dirty = false;
        dispose();
    }

    /**
     * Without unsaved edits the result stays NO_OPTION, and the dialog closes without saving and
     * without asking. With edits, Yes saves and closes, No discards and closes, and Cancel or
     * closing the prompt leaves the dialog open. Cancel also sets DO_NOTHING_ON_CLOSE so the
     * window stays up. When SettingsDialog.isNotStyleFlag() is set, Cancel falls through to
     * saving, and a save is followed by a second, non-saving closeDialog call.
     */
    final void confirmClose() {
        boolean styleFlag = SettingsDialog.isNotStyleFlag();
        int result = JOptionPane.NO_OPTION;
        if (this.dirty)
        {
            result = JOptionPane.showConfirmDialog(this,
                Messages2.text(strings[101]),
                Messages2.text(strings[118]), JOptionPane.YES_NO_CANCEL_OPTION);
        }
        switch (result)
        {
            case JOptionPane.YES_OPTION:
                break;
            case JOptionPane.NO_OPTION:
                closeDialog(false);
                return;
            case JOptionPane.CANCEL_OPTION:
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                if ( styleFlag )
                    break;
                return;
            default:
                return;
        }
        closeDialog(true);
        if ( !styleFlag )
            return;
        closeDialog(false);
    }

    /**
     * Switches to the look and feel named at index 8, then installs the one at lastSelectedIndex,
     * and records its theme name in savedLanguage, which closeDialog persists on save. The new
     * theme affects the whole application at once: the controller's icons, toolbar and view are
     * rebuilt, and every displayable window is refreshed. pack() then resizes this dialog to fit
     * the new component sizes. Failures are logged at debug level only.
     */
    public void refreshLookAndFeel() {
        boolean styleFlag = SettingsDialog.getStyleFlag();
        try {
            String nonNativeLaF = LookAndFeelManager.lookAndFeelNames[8];
            LookAndFeelManager.setLookAndFeelByName(nonNativeLaF);
            LookAndFeelManager.applyLookAndFeelByIndex(this.lastSelectedIndex);
            this.savedLanguage = LookAndFeelManager.getThemeName();
            controller.reloadIcons();
            controller.rebuildToolbar();
            controller.refreshView();
            SwingUtilities.updateComponentTreeUI(controller.getFrame());

            Window[] windows = Window.getWindows();

            int i = 0;
            // When SettingsDialog.getStyleFlag() is false, the first pass starts without testing
            // the bound. After that, each window from Window.getWindows is visited, and only
            // displayable ones are updated.
            for (boolean skipBoundCheck = !styleFlag; skipBoundCheck || i < windows.length; i++) {
                skipBoundCheck = false;
                Window w = windows[i];
                if (w.isDisplayable())
                {
                    SwingUtilities.updateComponentTreeUI(w);
                }
            }
            pack();
            enableApply();
        } catch (Exception ex) {
            Log.logger.debug(Log.stackTrace(ex));
        }
    }

    /**
     * JList.getCellBounds returns null when there is no lead selection (index -1), and in that
     * case nothing is scrolled.
     */
    public void scrollToLeadSelection(JList<?> paramJList)
    {
        int itemIndex = paramJList.getLeadSelectionIndex();
        Rectangle cellBounds = paramJList.getCellBounds(itemIndex, itemIndex);
        if (cellBounds != null)
        {
            paramJList.scrollRectToVisible(cellBounds);
        }
    }

    /**
     * A settings change reported from outside counts as an edit, so the dialog becomes dirty and
     * revalidates, which may enable Apply.
     */
    @Override
    public void onSettingsChanged(RefreshEvent refreshEvent)
    {
        this.dirty = true;
        validateFields();
    }

    /**
     * Re-reads every path, share and fixed flag from the preferences into the fields, and disables
     * each field whose value is marked fixed. It clears updating, which ends the load started by
     * loadSettings, and then validates. Clearing updating before validateFields is needed, because
     * otherwise the checks would be skipped.
     */
    private void refreshFields()
    {
        setTitle(Messages2.text(strings[135]));
        this.titleLabel.setText(Messages2.text(strings[128]));
        CoordinateConverter uq1 = AppContext4.getInstance().getConverter();
        this.rootPathField.setText(this.prefs.getRootName());
        this.dirField.setText(this.prefs.getInstallDir(uq1, false).toString());
        this.dataPathField.setText(this.prefs.getDataPath(uq1));
        this.customPathCheck.setSelected(this.prefs.isCustomDataPath());
        this.cachePathField.setText(this.prefs.getCachePath(uq1).toString());
        var enabled = !this.prefs.isCachePathFixed();
        this.cachePathField.setEnabled(enabled);
        this.cacheDirField.setText(this.prefs.getCacheDir().toString());
        this.cacheDirField.setEnabled(!this.prefs.isCacheDirFixed());
        this.cacheDirField.setToolTipText(this.cacheDirField.getText());
        this.shareEnabledCheck.setSelected(this.prefs.isShareEnabled());
        this.shareField.setText(this.prefs.getShareName());
        this.shareField.setEnabled(!this.prefs.isShareNameFixed());
        this.sharedDirField.setText(this.prefs.getSharedDir().toString());
        this.sharedDirField.setEnabled(!this.prefs.isSharedDirFixed());
        this.sharedDirField.setToolTipText(this.sharedDirField.getText());
        this.updating = false;
        validateFields();
    }

    /**
     * Selects the combo entry for the current Messages2 language. When the locale has no language
     * code, a default code from the string table is used. The validateFields call here runs with
     * updating set, so only the apply button is recomputed.
     */
    private void applyLanguage()
    {
        this.updating = true;
        String localeCode = Messages2.getLocale().getLanguage();

        if (localeCode.equals(""))
        {
            localeCode = strings[139];
        }
        this.languageCombo.setLanguage(localeCode);
        validateFields();
        this.updating = false;
    }

    /**
     * Shows the dialog, which registers it with the application through setVisible, and brings it
     * in front of other windows.
     */
    public void showAndFocus()
    {
        setVisible(true);
        toFront();
    }

    /**
     * Reports every key event as consumed, whatever the key.
     */
    @Override
    public boolean consumeKeyEvent(KeyEvent event)
    {
        return true;
    }

    /**
     * Filled once by the static initializer below. All text, layout constraints, icon folders and
     * message keys in this class are read from it by index.
     */
    private static final String[] strings;

    // Decodes the string table: two blocks of length-prefixed chunks, each with its own salt
    static {
        // Holds 190 entries, and the index of each entry is its order of appearance across both
        // blocks.
        String[] decoded = new String[190];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '>';
        int salt = 4;
        int position = -1;
        boolean lastBlock = false;
        while (true) {
            position++;
            // The loop stops as soon as the current block text is empty, leaving the remaining
            // slots null.
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven constants by character index. It is combined with
                // the block's salt by XOR, and each character is XORed with the result.
                switch (index % 7) {
                    case 0:
                        key = 41;
                        break;
                    case 1:
                        key = 37;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 15;
                        break;
                    case 4:
                        key = 36;
                        break;
                    case 5:
                        key = 89;
                        break;
                    default:
                        key = 32;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            // Interning lets equal table entries share one String instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // The character right after a chunk holds the length of the next chunk. When the block
            // is used up, decoding switches once to the second block with its own starting length
            // and salt, and ends after that.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = '\u0016';
            salt = 91;
            position = -1;
        }
        strings = decoded;
    }

    /**
     * Runtime exceptions are returned as they are. Checked exceptions are wrapped in a
     * RuntimeException with the original as cause, so callers can rethrow the result in any
     * method.
     */
    private static RuntimeException wrapException(Exception var0) {
        return var0 instanceof RuntimeException ? (RuntimeException) var0 : new RuntimeException(var0);
    }
}
