package unnamed;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

/**
 * The licence of the running program: the license4j licence that the {@link LicenseManager} reads from the
 * licence folder or from a key, with what the licence dialog shows of it. Without a valid licence nothing is
 * licensed.
 */
public class LicenceSettings {

	private static final String[] NONE = new String[0];

	private final AppContext context;
	private final Product product;
	private final LicenseManager manager;
	private License license;
	private boolean open;
	private String errorMessage = "";

	/**
	 * The program's licence from a stored key.
	 */
	public LicenceSettings(AppContext context, String key) {
		this(context, Product.MYSURVEYAPPLICATION, key, false);
	}

	/**
	 * The product's licence as stored in the licence folder.
	 */
	public LicenceSettings(AppContext context, Product product) {
		this.context = context;
		this.product = product;
		this.manager = new LicenseManager(product);
		manager.prepareLicense(null, context);
		license = manager.loadLicense(null);
		open = isLicensed();
	}

	/**
	 * The product's licence from a key, activated when {@code activate} is set.
	 */
	public LicenceSettings(AppContext context, Product product, String key, boolean activate) {
		this.context = context;
		this.product = product;
		this.manager = new LicenseManager(product);
		manager.prepareLicense(null, context);
		if (activate) {
			activateWithKey(key);
		} else {
			load(key);
		}
		open = isLicensed();
	}

	/** Control value of the flattened code paths: not null. */
	public static String[] loadSettings() {
		return NONE;
	}

	public static String[] getSettings() {
		return NONE;
	}

	public static String[] getArgs() {
		return NONE;
	}

	public static String[] getOptions() {
		return NONE;
	}

	public static String[] getLicenseData() {
		return NONE;
	}

	/**
	 * @return whether the program of that name may check its licence
	 */
	public static boolean isAllowed(String appName) {
		return !CollectionUtils.isEmpty(appName);
	}

	private void load(String text) {
		license = CollectionUtils.isEmpty(text) ? null : manager.loadFromString(text);
		if (license != null) {
			manager.applyLicense(license, LicenseReader.editionOf(license));
		}
	}

	/**
	 * Reads the licence from the key and activates it when it needs activation.
	 *
	 * @return whether the licence is valid then
	 */
	public boolean activateWithKey(String key) {
		load(key);
		if (license != null && license.isActivationRequired() && !license.isActivationCompleted()) {
			manager.activateLicense();
			license = manager.getLicense();
		}
		errorMessage = isValid() ? "" : getStatusMessage();
		return isValid();
	}

	/**
	 * Deactivates the licence on this machine.
	 *
	 * @return whether the licence is no longer activated here
	 */
	public boolean deactivate() {
		if (license == null) {
			return false;
		}
		license = LicenseValidator.autoDeactivate(license);
		manager.setLicense(license);
		return license != null && !license.isActivationCompleted();
	}

	/**
	 * Reads the licence from a licence file and keeps it in the licence folder.
	 */
	public void loadLicenseFile(File file) {
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			load(text.trim());
			if (license != null) {
				manager.setLicenseFile(file);
				manager.writeLicenseFile(manager.getBackupFile(), getEdition().getName(), license.getLicenseString());
			}
			errorMessage = isValid() ? "" : getStatusMessage();
		} catch (IOException e) {
			errorMessage = e.getMessage();
		}
	}

	/**
	 * Writes the request for an activation on another machine to the licence folder.
	 *
	 * @return the request file, or null
	 */
	public File getOfflineRequest(boolean deactivate) {
		if (license == null) {
			return null;
		}
		File file = context.getLicenseDirectory().resolve(context.getLicenseBaseName() + ".req").toFile();
		String request = deactivate ? license.getManualDeactivationRequestString() : license.getManualActivationRequestString();
		try {
			Files.write(file.toPath(), String.valueOf(request).getBytes(StandardCharsets.UTF_8));
			manager.setOffline(true);
			return file;
		} catch (IOException e) {
			errorMessage = e.getMessage();
			return null;
		}
	}

	/**
	 * @return the page where the offline request is handed in, or null when none is set
	 */
	public URL getSupportUrl(boolean activate) {
		try {
			return manager.getSupportUrl() == null ? null : new URL(manager.getSupportUrl());
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * @return the text of the offline activation, or deactivation, request
	 */
	public String getSupportFormText(boolean activate) {
		if (license == null) {
			return "";
		}
		return activate ? license.getManualActivationRequestString() : license.getManualDeactivationRequestString();
	}

	/**
	 * @return the operating system, for a support request
	 */
	public String getSystemDescription() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
	}

	/**
	 * @return the Java runtime, for a support request
	 */
	public String getRuntimeDescription() {
		return System.getProperty("java.vendor") + " " + System.getProperty("java.version");
	}

	public boolean isValid() {
		return license != null && license.getValidationStatus() == ValidationStatus.LICENSE_VALID;
	}

	public boolean isLicensed() {
		return isValid() && getEdition() != Edition.UNDEFINED;
	}

	/**
	 * @return whether the valid licence signs the feature
	 */
	public boolean hasFeature(Feature feature) {
		return isValid() && license.getLicenseText() != null && license.getLicenseText().getCustomSignedFeatures() != null
				&& license.getLicenseText().getCustomSignedFeatures().containsKey(feature.name());
	}

	/** The count the licence allows for the feature {@code name}, or null when the licence lacks it. */
	public LicenseEntry findLicense(String name) {
		String value = isValid() && license.getLicenseText() != null ? license.getLicenseText().getCustomSignedFeature(name) : null;
		if (value == null) {
			return null;
		}
		try {
			return new LicenseEntry(name, new java.math.BigInteger(value.trim()));
		} catch (NumberFormatException e) {
			return new LicenseEntry(name, java.math.BigInteger.ZERO);
		}
	}

	/** Whether the licence allows the feature {@code name} for {@code count} items. */
	public boolean hasFeature(String name, int count) {
		LicenseEntry entry = findLicense(name);
		return entry != null && entry.getLimit().compareTo(java.math.BigInteger.valueOf(count)) >= 0;
	}

	public boolean isRegistered() {
		return isLicensed();
	}

	public boolean isReady() {
		return isLicensed();
	}

	public boolean hasLicense() {
		return license != null;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Ends the use of the licence; {@code release} hands a floating licence back.
	 */
	public void close(boolean release) {
		if (release && license != null) {
			license.releaseFloatingLicense();
		}
		open = false;
	}

	/** Sets whether the licence is validated online. */
	public void setEnabled(boolean enabled) {
		manager.validateOnline = enabled;
	}

	public LicenceType getLicenceType() {
		return LicenceType.LICENSE4J;
	}

	public LicenceType getBackend() {
		return getLicenceType();
	}

	public LicenseManager getLicenseManager() {
		return manager;
	}

	public Edition getEdition() {
		return manager.getEdition();
	}

	public void setEdition(Edition edition) {
		manager.setEdition(edition);
	}

	public boolean isEditionSelectionRequired() {
		return isValid() && getEdition() == Edition.UNDEFINED;
	}

	public boolean isTrialActive() {
		return isValid() && !Edition.isPaid(getEdition());
	}

	public boolean isExpired() {
		return license != null && (license.getValidationStatus() == ValidationStatus.LICENSE_EXPIRED
				|| license.getValidationStatus() == ValidationStatus.LICENSE_MAINTENANCE_EXPIRED);
	}

	/**
	 * @return whether the licence runs out within ten days
	 */
	public boolean hasWarning() {
		return isValid() && license.getLicenseText() != null && license.getLicenseText().getLicenseExpireDate() != null
				&& license.getLicenseText().getLicenseExpireDaysRemaining(null) < 10;
	}

	public boolean isActivated() {
		return license != null && (license.isActivationCompleted() || !license.isActivationRequired());
	}

	public boolean isActivatable() {
		return license != null && license.isActivationRequired() && !license.isActivationCompleted();
	}

	public boolean canActivateOffline() {
		return isActivatable();
	}

	public boolean isOfflineCapable() {
		return license != null;
	}

	public boolean isOfflineMode() {
		return manager.isOffline();
	}

	public boolean isFileLoadable() {
		return manager.isDirReady();
	}

	/**
	 * @return whether the licence dialog takes its small form, on small screens
	 */
	public boolean isCompactLayout() {
		return !GraphicsEnvironment.isHeadless() && Toolkit.getDefaultToolkit().getScreenSize().height < 800;
	}

	public String getProductName() {
		return product.name();
	}

	public String getProductTitle() {
		return getProductName() + " " + getEdition().getName();
	}

	public String getLicenseKeyText() {
		return manager.getLicenseKey() != null ? manager.getLicenseKey() : license == null ? "" : String.valueOf(license.getLicenseKey());
	}

	public String getLicenseFileName() {
		File file = manager.getLicenseFile() != null ? manager.getLicenseFile() : manager.getBackupFile();
		return file == null ? "" : file.getAbsolutePath();
	}

	public String getStatusMessage() {
		return license == null ? "" : String.valueOf(license.getValidationStatus());
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getActivationStatus() {
		ActivationStatus status = license == null ? null : license.getActivationStatus();
		return String.valueOf(status);
	}

	public String getSerialNumber() {
		return license == null || license.getLicenseText() == null ? "" : String.valueOf(license.getLicenseText().getLicenseID());
	}

	public String getUserInfo(UserField field) {
		return manager.getUserInfo(field);
	}

	/**
	 * @return the licence's expiry date, or the given date when it has none
	 */
	public String formatExpiry(Date fallback) {
		Date date = license == null || license.getLicenseText() == null ? null : license.getLicenseText().getLicenseExpireDate();
		date = date == null ? fallback : date;
		return date == null ? "" : DateFormat.getDateInstance().format(date);
	}
}
