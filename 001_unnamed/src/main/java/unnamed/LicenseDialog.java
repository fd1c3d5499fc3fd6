/*
 * A modal Swing dialog that shows the license state reported by a LicenseManager and lets the user
 * activate, deactivate or load a license file. The constructor builds the panels (buildLayout,
 * then initInfoPanel with initLicensePanel and initButtons, then initUserPanel and
 * initBottomPanel) and packs only when the manager reports it is ready. refresh() redraws the
 * dialog: it reads validity, product and version, then refreshFields, updateForState and
 * refreshStatus set the texts and colours. They also decide which of the three license buttons are
 * shown and which action command each carries. Click handlers read those commands and hand over to
 * background tasks, sub-dialogs or file loading, and the sub-dialog and file paths call refresh
 * afterwards. All fixed texts, layout constraints and icon names come from a static string table
 * that is filled once when the class loads, usually passed through Translator.
 */
package unnamed;

import com.license4j.HardwareID;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * This dialog lets users change their product activation key or enter and save a
 * license file.
 */
public class LicenseDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Table of fixed strings read by index throughout the dialog: translation keys, MigLayout
     * constraints, font names and icon names. It is written only by the static initializer, so a
     * change in its order shifts every lookup.
     */
    private static final String[] strings;

    /** Licensing file types supported */
    private static List<LicenseFileType> licenseFileTypes;

    private Icon icon;
    /**
     * Only used to obtain the license manager and the product code passed to the activation
     * progress dialogs.
     */
    AppContext context;
    /**
     * Source of every value the dialog displays; it is read again on each refresh rather than
     * cached in fields.
     */
    LicenseManager licenseManager;
    /**
     * Shared by the Escape key binding; it calls close(), which hides the dialog instead of
     * disposing it.
     */
    ActionListener escapeListener;

    private JButton primaryButton;
    /**
     * Bottom button that opens the key entry or activation dialog; the background task paths
     * disable it while they run.
     */
    JButton actionButton;
    private JTextField companyField;
    private JTextField mailField;
    private JPanel infoPanel;
    private JPanel userPanel;
    private JTextField statusField;
    private JTextField messageField;

    private JTextField userNameField;
    /**
     * Progress caption written when an activation or deactivation task starts.
     */
    JLabel statusLabel;
    private JPanel buttonPanel;

    private JLabel productLabel;
    private JPanel licensePanel;
    private JButton purchaseButton;
    private JTextField versionField;

    private JTextField keyField;

    JButton secondaryButton;
    private JTextField hardwareIdField;

    private JButton thirdButton;

    /**
     * Static, so it is shared by every instance and survives closing the dialog; it is set to true
     * only after onActivate succeeds and is never reset in this class after class loading.
     */
    static boolean activated;

    static {
        // Room for 118 table entries, filled in order by the decoding loop below.
        final String[] decoded = new String[118];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Length of the first segment; each later segment's length is read from the character
        // stored just before it.
        int segmentLength = 25;
        int position = -1;
        int key = 13;
        boolean lastBlob = false;
        // Walks one encoded blob segment by segment, then switches once to a second blob with its
        // own first length and key. Trace: position starts at -1 and becomes 0, the segment [0,
        // 25) is decoded, and position moves to 25. If 25 is still inside the blob, the character
        // there becomes the next length, and the increment at the top of the loop steps past it to
        // 26.
        while (true) {
            position++;
            // Stops before any substring is taken when the current blob has no characters.
            if (blob.isEmpty()) break;
            decoded[count++] = decode(blob.substring(position, position + segmentLength), key);
            position += segmentLength;
            // More characters remain in this blob, so the character at position is a length prefix
            // and not segment data.
            if (position < blobLength) {
                // the next segment length is stored in front of the segment
                segmentLength = blob.charAt(position);
                continue;
            }
            // The second blob is finished, so decoding ends; lastBlob limits the loop to two
            // blobs.
            if (lastBlob) {
                break;
            }
            // continue with the second encoded block
            lastBlob = true;
            blob = "";
            blobLength = blob.length();
            segmentLength = 12;
            position = -1;
            key = 2;
        }
        // The table must be complete before licenseFileTypes is built, because those types are
        // created from table entries.
        strings = decoded;
        licenseFileTypes = List.of(
            new LicenseFileType(strings[18]),
            new LicenseFileType(strings[80]),
            new LicenseFileType(strings[104])
        );

        activated = false;
    }

    /**
     * Reports only whether onActivate succeeded in this JVM run, not what the license manager
     * currently says.
     */
    public static boolean isActivated() {
        return activated;
    }

    /**
     * Constructor.
     * @param window parent window
     */
    public LicenseDialog(final Window window, final AppContext context) {
        // Application-modal: setVisible(true) blocks the caller and input to the other windows
        // until the dialog is hidden.
        super(window, Dialog.ModalityType.APPLICATION_MODAL);
        icon = IconLoader.loadIcon(strings[111], strings[93], 24);
        escapeListener = e -> {
            close();
        };

        this.context = context;
        // The manager is fetched once; the context must already hold one, since buildLayout below
        // calls it.
        this.licenseManager = this.context.getLicenseManager();

        // The window icon is set only when the image loads; otherwise the platform default stays.
        final BufferedImage icon = IconLoader.loadImage(strings[1]);
        if (icon != null) {
            this.setIconImage(icon);
        }
        setResizable(false);
        addComponentListener(new ResizeListener(this));
        addWindowListener(new WindowCloser(this));
        // Must run before the key binding and before any refresh, because refresh writes to the
        // fields created here.
        buildLayout();

        final KeyStroke strokeEscape = KeyStroke.getKeyStroke(
            KeyEvent.VK_ESCAPE,
            0
        );

        getRootPane().registerKeyboardAction(
            escapeListener,
            strokeEscape,
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );
        // When the manager is not ready, the dialog is closed at once and never packed or
        // positioned; close may still show the license notifier.
        if (licenseManager.isReady()) {
            pack();
            setLocationRelativeTo(window);
        } else {
            close();
            return;
        }
    }

    private ProductType getProductType() {
        final LicenseRecord license = licenseManager.getLicenseRecord();
        // Falls back to MYSURVEYAPPLICATION when there is no license record or the record has no
        // product type.
        return (license == null || license.getProductType() == null) ? ProductType.MYSURVEYAPPLICATION : license.getProductType();
    }

    /**
     * Shows this dialog centered to the frame.
     * @param frame the frame referencing the dialog
     */
    public void showRelativeTo(final JFrame frame) {
        // Because the dialog is modal, this call returns only after the dialog is hidden.
        setLocationRelativeTo(frame);
        setVisible(true);
    }

    @Override
    public void dispose() {
        // Any path that disposes the dialog, including the window close button (DISPOSE_ON_CLOSE),
        // ends the JVM with status -1 when the license is not valid. close() only hides the dialog
        // and skips this check.
        if (!licenseManager.isValid()) {
            System.exit(-1);
        }
        super.dispose();
    }

    /**
     * Updates the license field and panel.
     * This panel displays license dates, message and license key.
     */
    final void refresh() {
        // Both panels are made visible first so that computeHeight can count the user panel.
        licensePanel.setVisible(true);
        userPanel.setVisible(true);
        this.hardwareIdField.setText(licenseManager.getHardwareId());

        // These early calls set a first button and purchase state; refreshFields later overrides
        // it through updateButtons and updatePurchaseButton.
        boolean validKey = licenseManager.hasValidKey();
        this.setButtonsEnabled(validKey);
        this.updatePurchaseButton(validKey);
        if (!validKey) {
            // Without a valid key the product and version are not read; the placeholder label and
            // a red message are shown instead.
            this.productLabel.setText(strings[61]);
            this.messageField.setText(Translator
                .translate(strings[72]));
            this.messageField.setForeground(Color.red);
            this.userNameField.setText("");
            this.mailField.setText("");
            this.companyField.setText("");
            this.refreshFields();
            // The height is taken from bounds of the previous layout pass, and pack then
            // recomputes the preferred size.
            this.setSize(this.getWidth(), this.computeHeight());
            this.pack();
            return;
        }

        this.productLabel.setText(licenseManager.getProductName());
        this.versionField.setText(licenseManager.getVersion());
        this.versionField.setToolTipText(licenseManager.getVersion());

        this.refreshFields();
        this.setSize(this.getWidth(), this.computeHeight());
        this.pack();
    }

    private int computeHeight() {
        // Fixed allowance added below the lowest panel.
        final int margin = 50;
        // Height is the margin plus the bottom edge of the lowest visible panel plus the button
        // panel height. Example: user panel bottom 300 and button panel 40 give 50 + 300 + 40 =
        // 390.
        int height = margin + (int) this.infoPanel.getBounds().getMaxY();
        if (userPanel.isVisible()) {
            height = margin + (int) this.userPanel.getBounds().getMaxY();
        }
        return height + this.buttonPanel.getHeight();
    }

    /**
     * Updates fields content.
     */
    private void refreshFields() {
        // The manager's status message is only the default; the error text or the state texts from
        // updateForState may replace it.
        this.messageField.setText(licenseManager.getStatusMessage());
        if (licenseManager.isValid()) {
            this.updateForState();
        } else {
            final String message = licenseManager.getErrorMessage();
            this.messageField.setText(message);
            Log.logger.error(strings[19] + message);
            this.messageField.setForeground(Color.red);
            // An invalid license hides and disables all three license buttons.
            this.updateButtons(LicenseAction.NONE);
            this.updatePurchaseButton(false);
        }

        // The extra note is appended to whatever message ended up in the field, after a space.
        if (licenseManager.hasAdditionalInfo()) {
            messageField.setText(
                messageField.getText()
                    + " "
                    + Translator
                        .translate(strings[39])
            );
        }
        // Runs after updateForState, so the status text and colour written here are the ones left
        // on screen.
        refreshStatus();
        this.keyField.setText(licenseManager.getLicenseKey());
        this.userNameField.setText(licenseManager.getUserField(UserField.USER_NAME));
        this.mailField.setText(licenseManager.getUserField(UserField.USER_MAIL));
        this.companyField.setText(licenseManager.getUserField(UserField.USER_COMPANY));
    }

    /**
     * A status warning turns the text red and forces the purchase button into its not-valid look;
     * otherwise the text is blue.
     */
    private void refreshStatus() {
        statusField.setText(licenseManager.getStatusText());
        if (licenseManager.hasStatusWarning()) {
            statusField.setForeground(Color.RED);
            this.updatePurchaseButton(false);
        } else {
            statusField.setForeground(Color.BLUE);
        }
    }

    /**
     * Updates content according to the validation status of the license.
     */
    private void updateForState() {
        // States are checked in a fixed order: activated, then trial, then not yet activated. For
        // CRYPTLEX licenses the message from the manager is kept instead of a translated text.
        if (licenseManager.isActivated()) {
            if (licenseManager.getLicenseType() != LicenseType.CRYPTLEX) {
                messageField.setText(Translator
                    .translate(strings[62])
                );
            }
            // Dark green marks an activated license.
            messageField.setForeground(new Color(0, 130, 0));
            updatePurchaseButton(true);
            // An activated license offers deactivation through the three buttons.
            this.updateButtons(LicenseAction.DEACTIVATE_LICENSE);
            purchaseButton.setEnabled(true);
            return;
        }

        // A trial license shows no license buttons but keeps the purchase button enabled.
        if (licenseManager.isTrialLicense()) {
            if (licenseManager.getLicenseType() != LicenseType.CRYPTLEX) {
                messageField.setText(Translator
                    .translate(strings[29])
                );
            }
            messageField.setForeground(new Color(0, 130, 0));
            statusField
                .setText(Translator.translate(strings[52]));
            // This blue replaces the green set a few lines above.
            messageField.setForeground(Color.blue);
            statusField.setForeground(Color.blue);
            this.updateButtons(LicenseAction.NONE);
            updatePurchaseButton(true);
            purchaseButton.setEnabled(true);

            return;
        }

        if (licenseManager.getLicenseType() != LicenseType.CRYPTLEX) {
            messageField.setText(Translator
                .translate(strings[55])
            );
        }
        // Appends the manager's formatting of a null date to the translated status prefix.
        statusField.setText(Translator
            .translate(strings[35])
            + licenseManager.formatDate((Date) null));
        messageField.setForeground(Color.blue);
        statusField.setForeground(Color.blue);
        // Not activated and not on trial: offer activation and show the purchase button in its
        // not-valid look.
        this.updateButtons(LicenseAction.ACTIVATE_LICENSE);
        this.updatePurchaseButton(false);

    }

    /**
     * Maps an action to text, action command, visibility and enabled state of the three license
     * buttons. onPrimaryClicked and runActivation later read these commands to choose what to do.
     */
    private void updateButtons(final LicenseAction licenseAction) {
        switch (licenseAction) {
            case ACTIVATE_LICENSE:
                // default action to take
                primaryButton.setText(
                    licenseManager.useRawLabels()
                        ? strings[70]
                        : Translator
                            .translate(strings[25])
                );
                primaryButton.setActionCommand(licenseAction.name());
                primaryButton.setVisible(true);
                primaryButton.setEnabled(true);

                // single box activation
                secondaryButton.setEnabled(licenseManager.canActivateOnline());
                secondaryButton.setVisible(true);
                secondaryButton.setActionCommand(licenseAction.name());
                secondaryButton.setText(Translator
                    .translate(strings[4])
                );

                // file
                thirdButton.setText(Translator.translate(strings[68]));
                thirdButton.setEnabled(licenseManager.canActivateOnline());
                thirdButton.setVisible(true);
                break;
            case DEACTIVATE_LICENSE:
                primaryButton.setActionCommand(licenseAction.name());
                primaryButton
                    .setText(Translator.translate(strings[90]));
                primaryButton.setText(
                    licenseManager.useRawLabels()
                        ? strings[10]
                        : Translator
                            .translate(strings[74])
                );
                // Deactivation stays visible but disabled while the manager reports it locked.
                primaryButton.setEnabled(!licenseManager.isDeactivationLocked());
                primaryButton.setVisible(true);

                secondaryButton.setActionCommand(licenseAction.name());
                secondaryButton
                    .setText(Translator.translate(strings[112]));
                secondaryButton.setEnabled(licenseManager.canDeactivateOnline());
                secondaryButton.setVisible(true);

                // file
                thirdButton.setActionCommand(licenseAction.name());
                thirdButton.setText(Translator.translate(strings[5]));
                // In deactivation mode the file button depends on license file support rather than
                // online capability.
                thirdButton.setEnabled(licenseManager.canUseLicenseFile());
                thirdButton.setVisible(true);
                break;
            default:
                // Every other action, including NONE, hides and disables all three buttons and
                // sets their commands to NONE.
                primaryButton.setActionCommand(LicenseAction.NONE.name());
                primaryButton.setVisible(false);
                primaryButton.setEnabled(false);
                // No secondary Action
                secondaryButton.setActionCommand(LicenseAction.NONE.name());
                secondaryButton.setVisible(false);
                secondaryButton.setEnabled(false);

                // file
                thirdButton.setActionCommand(LicenseAction.NONE.name());
                thirdButton.setVisible(false);
                thirdButton.setEnabled(false);
                break;
        }
    }

    private void onActivate(final ActionEvent e) {
        final boolean success;
        // Some licenses need an edition chosen through the key entry dialog; the others go through
        // the activation dialog.
        if (licenseManager.requiresEditionSelection()) {
            success = this.enterKey();
        } else {
            success = this.showActivationDialog();
        }
        // On success the static activated flag is set and the dialog is redrawn.
        if (success) {
            activated = true;
            refresh();
        }
    }

    /**
     * Shows the key entry and treats the data entered.
     * @return {@link Boolean} success: true, failed false.
     */
    private boolean enterKey() {
        final Edition edition = licenseManager.getEdition();
        final KeyEntryDialog dialog = new KeyEntryDialog(this, edition);
        dialog.setVisible(true);
        final int result = dialog.getResult();
        // Only OK applies the chosen mode; any other result, such as cancel, returns false and
        // changes nothing.
        switch (result) {
            case JOptionPane.OK_OPTION:
                licenseManager.setMode(dialog.getMode());
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the Activation dialog and treats the data provided.
     *
     * @return success: true, failed false.
     */
    private boolean showActivationDialog() {
        final ActivationDialog d = new ActivationDialog(this);
        d.setVisible(true);

        String error;
        final int result = d.getResult();
        // OK returns true even when no key text is returned or the key is rejected; a rejected key
        // only adds an error box that combines a fixed prefix with the manager's error message.
        switch (result) {
            case JOptionPane.OK_OPTION:
                final String keyData = d.getKeyText();
                if (keyData != null) {

                    if (licenseManager.activateKey(keyData)) {
                        // key accepted
                    } else {
                        error = licenseManager.getErrorMessage();
                        JOptionPane.showMessageDialog(this,
                            strings[51] + error, strings[9],
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void onPrimaryClicked(final ActionEvent e) {
        // The purchase button is reset first; a later refresh sets it again.
        this.updatePurchaseButton(false);
        // The command written by updateButtons chooses the task; NONE or any other command does
        // nothing.
        final LicenseAction licenseAction = LicenseAction
            .fromName(primaryButton.getActionCommand());
        switch (licenseAction) {
            case ACTIVATE_LICENSE:
                this.runActivationTask(e);
                break;
            case DEACTIVATE_LICENSE:
                this.runDeactivationTask(e);
                break;
            default:
                break;
        }
    }

    /**
     * Activates the license in a background task setting the buttons and
     * caption accordingly
     *
     * @param e the originating event
     */
    private void runActivationTask(final ActionEvent e) {
        // The buttons are disabled around starting the task, and this method does not enable them
        // again.
        setButtonsEnabled(false);
        actionButton.setEnabled(false);
        // The task receives the dialog, so it can reach the dialog when it runs.
        final ActivateTask task = new ActivateTask(this);
        task.execute();

        statusLabel
            .setText(Translator.translate(strings[3]));
        setButtonsEnabled(false);
        actionButton.setEnabled(false);
    }

    private void setButtonsEnabled(final boolean state) {
        primaryButton.setEnabled(state);
        // A true state still enables the online button only when online activation is possible,
        // and the file button only when license files are supported; false disables all three.
        secondaryButton.setEnabled(state && licenseManager.canActivateOnline());
        thirdButton.setEnabled(state && licenseManager.canUseLicenseFile()
        );
    }

    /**
     * Deactivates the license in a background task setting the buttons and caption
     * accordingly
     *
     * @param e the originating event.
     */
    private void runDeactivationTask(final ActionEvent e) {
        // Same pattern as activation, but the buttons are disabled only after the task has
        // started.
        final DeactivateTask task = new DeactivateTask(this);
        task.execute();
        statusLabel.setText(Translator
            .translate(strings[58])
        );
        setButtonsEnabled(false);
        actionButton.setEnabled(false);
    }

    /**
     * Sets text and icon of the purchase button depending on whether the license
     * is valid.
     * 
     * @param bol true when the license is valid.
     */
    private void updatePurchaseButton(final boolean bol) {
        // Both looks use the same icon file and differ only in label and icon variant. Several
        // callers pass false, so the last call during a refresh decides the final look.
        final String iconfile
            = strings[73];
        if (bol) {
            purchaseButton.setText(Translator
                .translate(strings[12]));
            purchaseButton.setIcon(
                IconLoader.loadIcon(
                    iconfile,
                    strings[65],
                    24
                )
            );
        } else {
            purchaseButton
                .setText(
                    Translator.translate(strings[106])
                );
            purchaseButton.setIcon(
                IconLoader.loadIcon(
                    iconfile,
                    strings[50],
                    24
                )
            );
        }
    }

    /**
     * Closes the dialog
     */
    final void close() {

        // The shared application state is updated when one exists.
        if (ApplicationState.getInstance() != null) {
            ApplicationState.getInstance().update();
        }
        // An undefined edition triggers the license notifier before hiding.
        if (licenseManager.getEdition() == Edition.UNDEFINED) {
            LicenseNotifier.show(this);
        }
        // Hides rather than disposes, so the license check in dispose() is not reached and the
        // dialog can be shown again.
        setVisible(false);
    }

    /**
     * Informs the user after an activation and hands over to the application
     * controller.
     * 
     * @see AppController
     */
    private void showExitNotice() {

        // Shows nothing unless the static activated flag was set by onActivate.
        if (!isActivated()) {
            return;
        }
        final String message = Translator
            .translate(strings[75]);
        final String dialogTitle = Translator
            .translate(strings[78]);
        JOptionPane.showMessageDialog(
            this,
            message,
            dialogTitle,
            JOptionPane.INFORMATION_MESSAGE
        );

        // After the message box, the controller is notified when both the application instance and
        // its controller exist.
        final MainApplication application = MainApplication.getInstance();
        final AppController controller = application == null ? null : application.getController();
        if (controller != null) {
            controller.onActivationCompleted();
        }
    }

    private void buildLayout() {
        // Closing the window therefore goes through dispose(), which can end the JVM.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle(Translator.translate(strings[79]));
        this.getContentPane().setLayout(
            new MigLayout("", strings[15], strings[95]));

        final JPanel panel = new JPanel();
        panel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
        panel.setLayout(new MigLayout(strings[7], strings[64], strings[69]));

        final JLabel lblNewLabel = new JLabel("");
        final BufferedImage image = IconLoader.loadImage(strings[38]);
        if (image != null) {
            lblNewLabel.setIcon(new ImageIcon(image));
        }

        panel.add(lblNewLabel, strings[87]);

        this.getContentPane().add(panel, strings[110]);

        final JCheckBox chckbxDiagnostics = new JCheckBox(
            Translator.translate(strings[20]));
        this.getContentPane().add(chckbxDiagnostics, strings[44]);
        chckbxDiagnostics.setVisible(false);

        // The call order decides the order in which panels are added to the content pane, which
        // MigLayout places together with their table constraints.
        this.initInfoPanel();
        this.initUserPanel();
        this.initBottomPanel();
    }

    /**
     * The information panel contains the license status panel and the buttons used
     * to activate the product
     */
    private void initInfoPanel() {
        infoPanel = new JPanel();
        infoPanel.setBorder(
            new TitledBorder(
                UIManager.getBorder(
                    strings[89]
                ),
                Translator.translate(strings[53]),
                TitledBorder.LEADING,
                TitledBorder.TOP,
                null
            )
        );
        infoPanel.setLayout(new MigLayout("", strings[94], strings[116]));
        final JLabel lblProduct = new JLabel(
            Translator.translate(strings[71]));
        infoPanel.add(lblProduct, strings[45]);

        productLabel = new JLabel();
        productLabel.setFont(new Font(strings[36], Font.BOLD, 14));
        infoPanel.add(productLabel, strings[54]);

        final JLabel hardwareId = new JLabel(
            Translator.translate(strings[114]));
        infoPanel.add(hardwareId, strings[96]);

        hardwareIdField = new JTextField();
        // Disabled as well as read-only, so the hardware ID is shown but the field cannot take
        // focus.
        hardwareIdField.setEnabled(false);
        hardwareIdField.setEditable(false);
        hardwareIdField.setColumns(10);
        infoPanel.add(this.hardwareIdField, strings[21]);
        // The license panel is built and nested before the info panel is added to the content
        // pane.
        this.initLicensePanel();
        getContentPane().add(infoPanel, strings[63]);

    }

    private void initLicensePanel() {
        licensePanel = new JPanel();
        licensePanel.setLayout(
            new MigLayout(
                strings[84],
                strings[91],
                strings[66]
            )
        );

        final JLabel lblKey = new JLabel();
        lblKey.setText(Translator.translate(strings[13]));
        licensePanel.add(lblKey, strings[97]);

        messageField = new JTextField();
        messageField.setEditable(false);
        licensePanel.add(messageField, strings[43]);

        final JLabel lblId = new JLabel();
        lblId.setText(Translator.translate(strings[86]));
        licensePanel.add(lblId, strings[26]);

        statusField = new JTextField();
        statusField.setEditable(false);
        licensePanel.add(statusField, strings[33]);

        final JLabel lblLicenseKey = new JLabel();
        lblLicenseKey.setText(Translator
            .translate(strings[103])
        );
        licensePanel.add(lblLicenseKey, strings[117]);

        keyField = new JTextField();
        keyField.setFont(new Font(strings[27], Font.PLAIN, 11));
        keyField.setEditable(false);
        licensePanel.add(keyField, strings[24]);

        final JLabel lblVersion = new JLabel();
        lblVersion.setText(Translator.translate(strings[85]));
        licensePanel.add(lblVersion, strings[47]);

        versionField = new JTextField();
        versionField.setFont(new Font(strings[27], Font.ITALIC, 10));
        versionField.setEditable(false);
        licensePanel.add(versionField, strings[109]);
        // The buttons are added to licensePanel after the fields, so they come after them in add
        // order.
        initButtons();

        final JPanel panelBottom = new JPanel();
        panelBottom.setLayout(
            new MigLayout(
                strings[7],
                strings[14],
                strings[48]
            )
        );

        statusLabel = new JLabel();
        statusLabel.setForeground(Color.RED);
        // A single space keeps the label at text height before any caption is set.
        statusLabel.setText(" ");
        panelBottom.add(statusLabel, strings[99]);

        licensePanel.add(panelBottom, strings[113]);
        infoPanel.add(licensePanel, strings[42]);
    }


    private void initButtons() {
        primaryButton = new JButton(Translator
            .translate(strings[31]));
        primaryButton.setFont(new Font(strings[27], Font.BOLD, 11));
        licensePanel.add(primaryButton, strings[101]);
        primaryButton.addActionListener(e -> {
            onPrimaryClicked(e);
        });
        // Initial commands are ACTIVATE_LICENSE until the first refresh rewrites them through
        // updateButtons.
        primaryButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE
            .name());

        // SECONDARY Button
        secondaryButton = new JButton(Translator
            .translate(strings[37]));
        secondaryButton.addActionListener(e -> {
            runActivation();
        });
        secondaryButton.setFont(new Font(strings[27], Font.BOLD, 11));
        secondaryButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE
            .name());
        licensePanel.add(secondaryButton, strings[40]);

        // THIRD Button
        this.thirdButton = new JButton(Translator
            .translate(strings[102]));
        // The third button works both by click, which opens the chooser, and as a drop target
        // handled by onFilesDropped.
        thirdButton.addActionListener(e -> this.chooseLicenseFile());
        thirdButton.setFont(new Font(strings[27], Font.BOLD, 11));
        thirdButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE
            .name());
        new FileDropHandler(thirdButton, this::onFilesDropped);
        licensePanel.add(thirdButton, strings[49]);
    }

    private void runActivation() {
        // Any command other than ACTIVATE_LICENSE is treated as deactivation.
        boolean activate
            = secondaryButton
                .getActionCommand()
                .equals(LicenseAction.ACTIVATE_LICENSE.name());
        String productCode = this.context.getProductCode();
        // The host-name hardware ID is passed as the user license key to the progress dialog.
        String userLicenseKey = HardwareID.getHardwareIDFromHostName();
        if (!activate) {
            // Deactivation deletes the license file at getLicensePath(false) before the progress
            // dialog opens.
            PathUtil.delete(this.licenseManager.getLicensePath(false));
        }
        ActivationProgressDialog dialog = null;
        // CRYPTLEX licenses use their own progress dialog subclass; all other types use the base
        // dialog.
        if (this.licenseManager.getLicenseType() == LicenseType.CRYPTLEX) {
            dialog
            = new CryptlexActivationDialog(
                this,
                activate,
                productCode,
                userLicenseKey,
                this.licenseManager
            );
        } else {
            dialog = new ActivationProgressDialog(
                this,
                activate,
                productCode,
                userLicenseKey,
                licenseManager
            );
        }
        dialog.setVisible(true);
        // Redraws once setVisible returns, so the display reflects what the progress dialog did.
        this.refresh();
    }

    /**
     * Opens a file chooser to retrieve a file
     */
    private void chooseLicenseFile() {
        final FileChooser attachmentFileChooser = new FileChooser();
        attachmentFileChooser.setMultiSelectionEnabled(false);
        attachmentFileChooser.setDialogTitle(Translator.translate(strings[6]));
        attachmentFileChooser
            .setFileSelectionMode(JFileChooser.FILES_ONLY);
        attachmentFileChooser.setAcceptAllFileFilterUsed(false);
        attachmentFileChooser
            .setDialogType(JFileChooser.OPEN_DIALOG);
        // Only the extensions of the three license file types are offered, and the all-files
        // filter is switched off.
        attachmentFileChooser.addChoosableFileFilter(
            new FileNameExtensionFilter(
                Translator
                    .translate(strings[115]),
                LicenseFileType.extensionsOf(LicenseDialog.licenseFileTypes)
            )
        );
        File selectedFile = null;
        boolean ok = false;
        // APPROVE with a selected file ends the loop; APPROVE with no file opens the chooser
        // again; any other result, such as cancel, sets ok and ends it. Here ok being true means
        // nothing was chosen.
        do {
            switch (attachmentFileChooser.showOpenDialog(this)) {
                case JFileChooser.APPROVE_OPTION:
                    selectedFile = attachmentFileChooser.getSelectedFile();
                    break;
                default:
                    ok = true;
            }
        } while (!ok && selectedFile == null);

        // Reached with ok false only after a file was approved; the file is loaded, the dialog
        // redrawn, and an error box shown if the license is still not activated.
        if (!ok) {
            selectedFile = attachmentFileChooser.getSelectedFile();
            licenseManager.loadLicenseFile(selectedFile);
            refresh();
            if (!licenseManager.isActivated()) {
                JOptionPane.showMessageDialog(
                    this,
                    Translator
                        .translate(strings[41])
                        + licenseManager.getLoadError()
                        + strings[98],
                    Translator.translate(strings[76]),
                    JOptionPane.ERROR_MESSAGE
                );
            }
        }
    }

    /**
     * This will build the panel containing the various functional buttons of the
     * form.
     */
    private void initBottomPanel() {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new MigLayout(strings[7], strings[28], strings[30]));
        actionButton = new JButton();
        actionButton.setIcon(
            IconLoader.loadIcon(
                strings[73],
                strings[92],
                24
            )
        );
        actionButton
            .setText(Translator.translate(strings[67]));
        // The locked state is read once at build time; refresh does not update it.
        actionButton.setEnabled(!licenseManager.isActivationLocked());
        actionButton.addActionListener(this::onActivate);
        buttonPanel.add(actionButton, strings[100]);

        purchaseButton = new JButton(Translator
            .translate(strings[83]));
        // This button's listener only closes the dialog, whatever label refresh gives it.
        purchaseButton.addActionListener(e -> {
            this.close();
        });
        purchaseButton.setIcon(
            IconLoader.loadIcon(
                strings[73],
                strings[56],
                24
            )
        );
        buttonPanel.add(purchaseButton, strings[34]);
        getContentPane().add(buttonPanel, strings[16]);
    }

    /**
     * This panel holds the User information 
     */
    private void initUserPanel() {
        // Read-only name, mail and company fields, filled from the manager's user fields by
        // refreshFields.
        userPanel = new JPanel();
        userPanel.setBorder(
            new TitledBorder(
                UIManager.getBorder(
                    strings[81]
                ),
                Translator.translate(strings[22]),
                TitledBorder.LEADING,
                TitledBorder.TOP,
                null
            )
        );
        userPanel.setLayout(new MigLayout("", strings[8], strings[32]));

        final JLabel nameLabel = new JLabel();
        nameLabel.setText(Translator
            .translate(strings[57])
        );
        userNameField = new JTextField();
        userNameField.setEditable(false);
        userPanel.add(nameLabel, strings[17]);
        userPanel.add(userNameField, strings[60]);

        final JLabel mailLabel = new JLabel();
        mailLabel.setText(Translator
            .translate(strings[108])
        );
        mailField = new JTextField();
        mailField.setEditable(false);
        userPanel.add(mailLabel, strings[59]);
        userPanel.add(mailField, strings[46]);

        final JLabel companyLabel = new JLabel();
        companyLabel.setText(Translator
            .translate(strings[23])
        );
        companyField = new JTextField();
        companyField.setEditable(false);
        userPanel.add(companyLabel, strings[77]);
        userPanel.add(companyField, strings[0]);
        getContentPane().add(userPanel, strings[105]);
    }

    private void onFilesDropped(final File[] droppedFiles) {
        // A drop that isEmpty reports as empty is ignored.
        if (CollectionUtils.isEmpty(droppedFiles)) {
            return;
        }
        // Only the first dropped file is considered; the others are ignored.
        final File file = droppedFiles[0];
        // Files whose type is not one of the accepted license types are ignored without a message.
        if (!licenseFileTypes.contains(LicenseFileType.fromFile(file))) {
            return;
        }
        // Same load, redraw and error sequence as the file chooser path, with its own message and
        // title entries.
        licenseManager.loadLicenseFile(file);
        refresh();
        if (!licenseManager.isActivated()) {
            JOptionPane.showMessageDialog(
                LicenseDialog.this,
                Translator.translate(strings[107])
                    + licenseManager.getLoadError()
                    + strings[11],
                Translator.translate(strings[2]),
                JOptionPane.ERROR_MESSAGE
            );
        }
    }

    /**
     * Decodes one segment of the encoded string table.
     */
    private static String decode(final String segment, final int key) {
        // XORs each character with the key combined with a mask that cycles through seven values
        // by index modulo 7; for example, index 9 uses the same mask as index 2. The length never
        // changes, and applying the same key again restores the input.
        final char[] chars = segment.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 69;
                    break;
                case 4:
                    mask = 121;
                    break;
                case 5:
                    mask = 45;
                    break;
                default:
                    mask = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        // Interned, so equal table entries share a single String instance.
        return new String(chars).intern();
    }
}
