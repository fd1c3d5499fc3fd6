package unnamed;

import static unnamed.Messages.translate;

import com.license4j.HardwareID;

import java.awt.Color;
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
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog which is showing the registration state of the application.
 */
public class LicenseDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Encoded string table */
	private static final String[] STRINGS;

	static {
		String[] table = new String[118];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 64;
		boolean lastPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 69;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 77;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 111;
					break;
				default:
					mask = 79;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// continue with the second part of the table
			data = "";
			length = "".length();
			chunkLength = '\u0010';
			position = -1;
			key = 23;
			lastPart = true;
		}
		STRINGS = table;
	}

	/** Icon loaded at creation */
	private Icon icon;

	/** Service to call */
	AppContext host;

	/** License settings */
	LicenceSettings license;

	/** Closes the dialog on escape */
	ActionListener escapeListener = e -> {closeDialog();};


	private JButton primaryButton;
	JButton activateButton;
	private JTextField companyField;
	private JTextField mailField;
	private JPanel productPanel;
	private JPanel userPanel;
	private JTextField statusField;
	private JTextField messageField;
	private JTextField nameField;
	JLabel messageLabel;
	private JPanel buttonPanel;
	private JLabel productLabel;
	private JPanel detailsPanel;
	private JButton toggleButton;
	private JTextField licenseKeyField;
	private JTextField serialField;
	JButton offlineButton;
	private JTextField productField;
	private JButton loadButton;
	static boolean activated = false;



	/**
	 * Checks whether a license was activated in this dialog.
	 * 
	 * @return activation mark
	 */
	public static boolean isActivated() {

		// was dialog executed prior or not?
		return activated;
	}

	/** Accepted license file types */
	private static List<ImportFile> fileTypes = List.of(
		new ImportFile(STRINGS[45]),
		new ImportFile(STRINGS[70]),
		new ImportFile(STRINGS[0])
	);

	
	/**
	 * Create the dialog.
	 * 
	 * @param window calling window
	 * @param host   service to call
	 */
	public LicenseDialog(Window window, AppContext host) {

		super(window, ModalityType.APPLICATION_MODAL);

		icon = IconLoader.load(STRINGS[10], STRINGS[75], 24);

		this.host = host;
		this.license = this.host.getSettings();

		// dialog icon
		BufferedImage icon = IconLoader.loadImage(STRINGS[35]);
		if (icon != null) {
			setIconImage(icon);
		}

		// fixed size
		setResizable(false);

		// window listeners
		addComponentListener(new ResizeHandler(this));
		addWindowListener(new ClosePanelListener(this));

		// gui components
		buildLayout();

		// escape key closes the dialog
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(escapeListener, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		if (!license.isCompactLayout()) {
			closeDialog();
		}
		else {
			
			// set dialog properties
			pack();
			setLocationRelativeTo(window);
		}
	}

	/**
	 * Selected licensing model
	 * 
	 * @return product
	 */
	private Product getProductType() {

		LicenseManager manager = license.getLicenseManager();
		if ((manager != null) && (manager.getProduct() != null)) {
			return manager.getProduct();
		}
		return Product.MYSURVEYAPPLICATION;
	}

	/**
	 * Shows the dialog relative to the frame.
	 * 
	 * @param frame main frame
	 */
	public void showAt(JFrame frame) {

		setLocationRelativeTo(frame);
		setVisible(true);
	}

	@Override
	public void dispose() {

		// license not valid, terminate the application
		if (!license.isReady()) {
			System.exit(-1);
		}

		super.dispose();
	}

	/**
	 * Updates the registration state.
	 */
	final void refresh() {

		// show details
		detailsPanel.setVisible(true);
		userPanel.setVisible(true);
		productField.setText(license.getProductName());

		boolean isRegistered = license.hasLicense();
		setButtonsEnabled(isRegistered);
		setToggleState(isRegistered);

		// set and adjust layout
		if (isRegistered) {

			productLabel.setText(license.getProductTitle());
			licenseKeyField.setText(license.getLicenseKeyText());
			licenseKeyField.setToolTipText(license.getLicenseKeyText());
		} else {

			productLabel.setText(STRINGS[81]);
			messageField.setText(translate(STRINGS[24]));
			messageField.setForeground(Color.red);
			nameField.setText("");
			mailField.setText("");
			companyField.setText("");
		}

		updateFields();
		setSize(this.getWidth(), computeHeight());
		pack();
	}

	/**
	 * Determines the layout height.
	 * 
	 * @return height to use
	 */
	private int computeHeight() {

		final int margin = 50;
		int maxy = margin + (int) productPanel.getBounds().getMaxY();
		if (userPanel.isVisible()) {
			maxy = margin + (int) userPanel.getBounds().getMaxY();
		}
		return maxy + buttonPanel.getHeight();
	}

	/** Updates the license information */
	private void updateFields() {

		messageField.setText(license.getStatusMessage());
		if (!license.isReady()) {
			// something went wrong, show the error message
			String errorMessage = license.getErrorMessage();
			messageField.setText(errorMessage);
			AppLog.logger.error(STRINGS[49] + errorMessage);

			messageField.setForeground(Color.red);
			updateButtons(LicenseAction.NONE);

			setToggleState(false);
		}
		else {
			updateActivationState();
		}

		// warning message
		if (license.hasWarning()) {
			messageField.setText(messageField.getText() + " " + translate(STRINGS[36]));
		}

		updateExpiry();
		serialField.setText(license.getSerialNumber());

		// customer details
		nameField.setText(license.getUserInfo(UserField.USER_NAME));
		mailField.setText(license.getUserInfo(UserField.USER_MAIL));
		companyField.setText(license.getUserInfo(UserField.USER_COMPANY));
	}

	/**
	 * Shows the expiry state.
	 */
	private void updateExpiry() {

		statusField.setText(license.getActivationStatus());
		if (license.isExpired()) {
			statusField.setForeground(Color.RED);
			setToggleState(false);
		}
		else {
			statusField.setForeground(Color.BLUE);
		}
	}

	/**
	 * Show buttons based on remote or local activation state.
	 */
	private void updateActivationState() {

		if (license.isActivated()) {

			// activated
			if (license.getBackend() != LicenceType.CRYPTLEX) {
				messageField.setText(translate(STRINGS[20]));
			}
			messageField.setForeground(new Color(0, 130, 0));
			setToggleState(true);
			updateButtons(LicenseAction.DEACTIVATE_LICENSE);
			toggleButton.setEnabled(true);
		} 
		else if (license.isOfflineMode()) {

			if (license.getBackend() != LicenceType.CRYPTLEX) {
				messageField.setText(translate(STRINGS[87]));
			}
			messageField.setForeground(new Color(0, 130, 0));

			statusField.setText(translate(STRINGS[33]));
			messageField.setForeground(Color.blue);
			statusField.setForeground(Color.blue);
			updateButtons(LicenseAction.NONE);

			setToggleState(true);
			toggleButton.setEnabled(true);
		} 
		else {
			// not activated
			if (license.getBackend() != LicenceType.CRYPTLEX) {
				messageField.setText(translate(STRINGS[94]));
			}
			statusField.setText(
					translate(STRINGS[91]) + license.formatExpiry((Date) null));
			messageField.setForeground(Color.blue);
			statusField.setForeground(Color.blue);
			updateButtons(LicenseAction.ACTIVATE_LICENSE);

			setToggleState(false);
		}
	}

	/**
	 * Updates the buttons for the required action.
	 * 
	 * @param action primary action
	 */
	private void updateButtons(LicenseAction action) {

		switch (action) {

		case ACTIVATE_LICENSE:

			primaryButton.setText(license.isActivatable() ? STRINGS[56] : translate(STRINGS[9]));
			primaryButton.setActionCommand(action.name());
			primaryButton.setVisible(true);
			primaryButton.setEnabled(true);

			offlineButton.setEnabled(license.canActivateOffline());

			offlineButton.setVisible(true);
			offlineButton.setActionCommand(action.name());
			offlineButton.setText(translate(STRINGS[38]));

			loadButton.setText(translate(STRINGS[114]));
			loadButton.setEnabled(license.canActivateOffline());
			loadButton.setVisible(true);
			break;

		case DEACTIVATE_LICENSE:

			primaryButton.setActionCommand(action.name());
			primaryButton.setText(translate(STRINGS[39]));
			primaryButton.setText(license.isActivatable() ? STRINGS[25] : translate(STRINGS[103]));
			primaryButton.setEnabled(!license.isRegistered());

			primaryButton.setVisible(true);
			offlineButton.setActionCommand(action.name());

			offlineButton.setText(translate(STRINGS[72]));
			offlineButton.setEnabled(license.isOfflineCapable());

			offlineButton.setVisible(true);
			loadButton.setActionCommand(action.name());
			loadButton.setText(translate(STRINGS[40]));
			loadButton.setEnabled(license.isFileLoadable());

			loadButton.setVisible(true);
			break;

		case NONE:
		default:
			primaryButton.setActionCommand(LicenseAction.NONE.name());
			primaryButton.setVisible(false);
			primaryButton.setEnabled(false);
			offlineButton.setActionCommand(LicenseAction.NONE.name());
			offlineButton.setVisible(false);
			offlineButton.setEnabled(false);
			loadButton.setActionCommand(LicenseAction.NONE.name());
			loadButton.setVisible(false);
			loadButton.setEnabled(false);
			break;
		}
	}

	/**
	 * Call activation if it is possible.
	 * 
	 * @param event trigger event
	 */
	private void tryActivate(ActionEvent event) {

		boolean activate = false;
		if (license.isEditionSelectionRequired()) {
			activate = activateByKeyFile();
		}
		else {
			activate = activateByKey();
		}

		if (activate) {

			activated = true;
			refresh();
		}
	}

	/**
	 * Asks for the edition to use.
	 */
	private boolean activateByKeyFile() {

		Edition mode = license.getEdition();
		ModeDialog chooser = new ModeDialog(this, mode);
		chooser.setVisible(true);
		if (chooser.getResult() == 0) {
			license.setEdition(chooser.getMode());
			return true;
		}
		return false;
	}

	/**
	 * Ask for the license by selecting an activation key.
	 */
	private boolean activateByKey() {

		// show license key entry
		KeyEntryDialog chooser = new KeyEntryDialog(this);
		chooser.setVisible(true);
		if (chooser.getResult() != 0) {
			return false;
		}

		// check
		String entered = chooser.getEnteredKey();
		if (entered != null && !license.activateWithKey(entered)) {
			String errorMessage = license.getErrorMessage();
			JOptionPane.showMessageDialog(this, STRINGS[37] + errorMessage,
					STRINGS[22], JOptionPane.ERROR_MESSAGE);
		}
		return true;
	}

	/**
	 * Execute license activation/deactivation on demand.
	 * 
	 * @param event trigger event
	 */
	private void onActivate(ActionEvent event) {

		setToggleState(false);
		LicenseAction action = LicenseAction.fromCommand(primaryButton.getActionCommand());
		switch (action) {

		case ACTIVATE_LICENSE:
			runActivation(event);
			return;

		case DEACTIVATE_LICENSE:
			runDeactivation(event);
			return;

		default:
			break;
		}
	}

	/**
	 * Starts the license activation in the background and disables the buttons.
	 */
	private void runActivation(ActionEvent event) {

		setButtonsEnabled(false);
		activateButton.setEnabled(false);

		ActivationWorker worker = new ActivationWorker(this);
		worker.execute();

		messageLabel.setText(translate(STRINGS[18]));
		setButtonsEnabled(false);
		activateButton.setEnabled(false);
	}

	/**
	 * Changes the enabled state of the license buttons.
	 * 
	 * @param enabled mark
	 */
	private void setButtonsEnabled(boolean enabled) {

		primaryButton.setEnabled(enabled);
		offlineButton.setEnabled(enabled && license.canActivateOffline());
		loadButton.setEnabled(enabled && license.isFileLoadable());
	}

	/**
	 * Starts the license deactivation in the background.
	 */
	private void runDeactivation(ActionEvent event) {

		DeactivationWorker worker = new DeactivationWorker(this);
		worker.execute();

		messageLabel.setText(translate(STRINGS[44]));
		setButtonsEnabled(false);
		activateButton.setEnabled(false);
	}

	/**
	 * Switches the text and icon of the close button between its two states.
	 * 
	 * @param on down state
	 */
	private void setToggleState(boolean on) {

		String image = STRINGS[116];
		final String tooltip;
		if (on) {
			toggleButton.setText(translate(STRINGS[76]));
			tooltip = STRINGS[71];
		} else {
			toggleButton.setText(translate(STRINGS[102]));
			tooltip = STRINGS[53];
		}
		toggleButton.setIcon(IconLoader.load(image, tooltip, 24));
	}

	/** Closes dialog */
	final void closeDialog() {

		if (Application.getActiveContext() != null) {
			Application.getActiveContext().shutdown();
		}

		// no edition chosen yet
		if (license.getEdition() == Edition.UNDEFINED) {
			Dialogs.showDialog(this);
		}
		setVisible(false);
	}

	/**
	 * Advice to restart the application.
	 */
	private void showRestartPrompt() {

		if (!isActivated()) {
			return;
		}

		boolean restart = true;
		if (restart) {

			JOptionPane.showMessageDialog(this, translate(STRINGS[73]), translate(STRINGS[90]),
					JOptionPane.INFORMATION_MESSAGE);
		} else {

			// ask the user for restart
			int confirmation = JOptionPane.showOptionDialog(this, translate(STRINGS[113]),
					translate(STRINGS[88]), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null,
					null);
			if (confirmation != JOptionPane.NO_OPTION) {
				return;
			}
		}

		AppContext3 context = AppContext3.getCurrent();
		Document3 docunment = (context == null) ? null : context.getDocument();
		if (docunment != null) {
			docunment.reload(); // force reload of the document
		}
	}

	/**
	 * Create all components.
	 */
	private void buildLayout() {

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(translate(STRINGS[8]));
		getContentPane().setLayout(new MigLayout("", STRINGS[6], STRINGS[99]));

		JPanel buyCart = new JPanel();
		buyCart.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		buyCart.setLayout(new MigLayout(STRINGS[85], STRINGS[95], STRINGS[68]));

		// image label
		final JLabel cartLabel = new JLabel("");
		BufferedImage image = IconLoader.loadImage(STRINGS[54]);
		if (image != null) {
			cartLabel.setIcon(new ImageIcon(image));
		}
		buyCart.add(cartLabel, STRINGS[7]);

		getContentPane().add(buyCart, STRINGS[17]);

		JCheckBox potopCheckBox = new JCheckBox(translate(STRINGS[52]));
		getContentPane().add(potopCheckBox, STRINGS[19]);
		potopCheckBox.setVisible(false);

		// product details
		buildProductPanel();

		// user details
		buildUserPanel();

		// activation buttons
		buildActionPanel();
	}

	/**
	 * Creates the details and necessary buttons.
	 */
	private void buildProductPanel() {

		productPanel = new JPanel();
		productPanel.setBorder(
				new TitledBorder(UIManager.getBorder(STRINGS[55]), translate(STRINGS[101]), TitledBorder.LEADING, TitledBorder.TOP, null));

		productPanel.setLayout(new MigLayout("", STRINGS[60], STRINGS[80]));

		final JLabel productName = new JLabel(translate(STRINGS[12]));
		productPanel.add(productName, STRINGS[32]);

		productLabel = new JLabel();
		productLabel.setFont(new Font(STRINGS[4], Font.BOLD, 14));
		productPanel.add(productLabel, STRINGS[107]);

		final JLabel productLabel = new JLabel(translate(STRINGS[29]));
		productPanel.add(productLabel, STRINGS[78]);

		productField = new JTextField();
		productField.setEnabled(false);
		productField.setEditable(false);
		productField.setColumns(10);
		productPanel.add(productField, STRINGS[51]);

		// serial details
		buildDetailsPanel();

		getContentPane().add(productPanel, STRINGS[100]);
	}

	/** Creates the serial details and the buttons. */
	private void buildDetailsPanel() {

		detailsPanel = new JPanel();
		detailsPanel.setLayout(new MigLayout(STRINGS[77], STRINGS[79], STRINGS[109]));

		final JLabel titleLabel = new JLabel();
		titleLabel.setText(translate(STRINGS[5]));
		detailsPanel.add(titleLabel, STRINGS[14]);

		messageField = new JTextField();
		messageField.setEditable(false);
		detailsPanel.add(messageField, STRINGS[64]);

		final JLabel stateLabel = new JLabel();
		stateLabel.setText(translate(STRINGS[50]));
		detailsPanel.add(stateLabel, STRINGS[57]);

		statusField = new JTextField();
		statusField.setEditable(false);
		detailsPanel.add(statusField, STRINGS[96]);

		final JLabel serialLabel = new JLabel();
		serialLabel.setText(translate(STRINGS[28]));
		detailsPanel.add(serialLabel, STRINGS[97]);

		serialField = new JTextField();
		serialField.setFont(new Font(STRINGS[26], Font.PLAIN, 11));
		serialField.setEditable(false);
		detailsPanel.add(serialField, STRINGS[34]);

		final JLabel keyLabel = new JLabel();
		keyLabel.setText(translate(STRINGS[23]));
		detailsPanel.add(keyLabel, STRINGS[84]);

		licenseKeyField = new JTextField();
		licenseKeyField.setFont(new Font(STRINGS[4], Font.ITALIC, 10));
		licenseKeyField.setEditable(false);
		detailsPanel.add(licenseKeyField, STRINGS[1]);

		// action buttons
		buildButtons();

		// message area
		final JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new MigLayout(STRINGS[85], STRINGS[74], STRINGS[93]));

		messageLabel = new JLabel();
		messageLabel.setForeground(Color.red);
		messageLabel.setText(" ");
		messagePanel.add(messageLabel, STRINGS[58]);

		detailsPanel.add(messagePanel, STRINGS[86]);
		productPanel.add(detailsPanel, STRINGS[48]);
	}

	/** Create the action buttons */
	private void buildButtons() {

		primaryButton = new JButton(translate(STRINGS[89]));

		primaryButton.setFont(new Font(STRINGS[4], Font.BOLD, 11));
		detailsPanel.add(primaryButton, STRINGS[31]);
		primaryButton.addActionListener(this::onActivate);
		primaryButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE.name());

		offlineButton = new JButton(translate(STRINGS[46]));
		offlineButton.addActionListener(e -> openOfflineDialog());
		offlineButton.setFont(new Font(STRINGS[4], Font.BOLD, 11));
		offlineButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE.name());
		detailsPanel.add(offlineButton, STRINGS[61]);

		loadButton = new JButton(translate(STRINGS[67]));
		loadButton.addActionListener(e -> chooseLicenseFile());
		loadButton.setFont(new Font(STRINGS[4], Font.BOLD, 11));
		loadButton.setActionCommand(LicenseAction.ACTIVATE_LICENSE.name());

		// drag and drop support
		new DropSupport(loadButton, this::onFilesDropped);
		detailsPanel.add(loadButton, STRINGS[111]);
	}

	/**
	 * Shows the offline activation dialog.
	 */
	private void openOfflineDialog() {

		String customer = "";
		boolean activate = offlineButton.getActionCommand().equals(LicenseAction.ACTIVATE_LICENSE.name());
		String host = this.host.getHostIdentifier();
		String reference = HardwareID.getHardwareIDFromHostName();

		if (!activate) {

			File configFile = license.getOfflineRequest(false);
			AppPaths.prepare(configFile);
		}

		SupportDialog dialog = null;
		final LicenceType backend = license.getBackend();
		if (backend == LicenceType.CRYPTLEX) {
			dialog = new CryptlexSupportDialog(this, activate, host, reference, license);
		}
		else {
			dialog = new SupportDialog(this, activate, host, reference, license);
		}
		dialog.setVisible(true);

		// update the displayed license state
		refresh();
	}

	/**
	 * Uses a file chooser to load the license offline.
	 */
	private void chooseLicenseFile() {

		final FileChooser fileChooser = new FileChooser();
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setDialogTitle(translate(STRINGS[108]));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(translate(STRINGS[3]), ImportFile.extensions(fileTypes)));

		File selected = null;
		boolean canceled = false;
		while (!canceled && (selected == null)) {

			int returnVal = fileChooser.showOpenDialog(LicenseDialog.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				selected = fileChooser.getSelectedFile();
			} else {
				canceled = true;
			}
		}

		if (!canceled) {

			// load the file
			File file = fileChooser.getSelectedFile();
			license.loadLicenseFile(file);
			refresh();

			// something went wrong?
			if (!license.isActivated()) {

				JOptionPane.showMessageDialog(this,
						translate(STRINGS[83]) + license.getLicenseFileName()
							+ STRINGS[2],
						translate(STRINGS[59]), JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Creates the action button.
	 */
	private void buildActionPanel() {

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new MigLayout(STRINGS[85], STRINGS[104], STRINGS[41]));

		activateButton = new JButton();
		activateButton.setIcon(IconLoader.load(STRINGS[10], STRINGS[110], 24));
		activateButton.setText(translate(STRINGS[42]));
		activateButton.setEnabled(!license.isTrialActive());
		activateButton.addActionListener(this::tryActivate);
		buttonPanel.add(activateButton, STRINGS[105]);

		toggleButton = new JButton(translate(STRINGS[112]));
		toggleButton.addActionListener(e -> closeDialog());
		toggleButton.setIcon(IconLoader.load(STRINGS[10], STRINGS[65], 24));
		buttonPanel.add(toggleButton, STRINGS[82]);

		getContentPane().add(buttonPanel, STRINGS[43]);
	}

	/**
	 * Creates the user details.
	 */
	private void buildUserPanel() {

		userPanel = new JPanel();
		userPanel.setBorder(
				new TitledBorder(UIManager.getBorder(STRINGS[62]), translate(STRINGS[13]), TitledBorder.LEADING, TitledBorder.TOP, null));
		userPanel.setLayout(new MigLayout("", STRINGS[63], STRINGS[11]));

		final JLabel nameLabel = new JLabel();
		nameLabel.setText(translate(STRINGS[27]));
		nameField = new JTextField();
		nameField.setEditable(false);
		userPanel.add(nameLabel, STRINGS[30]);
		userPanel.add(nameField, STRINGS[117]);

		final JLabel mailLabel = new JLabel();
		mailLabel.setText(translate(STRINGS[115]));

		mailField = new JTextField();
		mailField.setEditable(false);
		userPanel.add(mailLabel, STRINGS[106]);
		userPanel.add(mailField, STRINGS[98]);

		final JLabel companyLabel = new JLabel();
		companyLabel.setText(translate(STRINGS[15]));
		companyField = new JTextField();
		companyField.setEditable(false);
		userPanel.add(companyLabel, STRINGS[66]);
		userPanel.add(companyField, STRINGS[92]);
		getContentPane().add(userPanel, STRINGS[47]);
	}

	private void onFilesDropped(final java.io.File[] files) {

		if (CollectionUtils.isEmpty(files)) {
			return;
		}

		// accept only known license file types
		File target = files[0];
		if (!fileTypes.contains(ImportFile.fromFile(target))) {
			return;
		}

		// try parsing
		license.loadLicenseFile(target);
		refresh();

		// something went wrong?
		if (!license.isActivated()) {
			JOptionPane.showMessageDialog(this, translate(STRINGS[69]) + license.getLicenseFileName() + STRINGS[16],
					translate(STRINGS[21]), JOptionPane.ERROR_MESSAGE);
		}
	}
}
