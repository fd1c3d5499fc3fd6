package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

/**
 * Reads and validates a license4j licence text with the program's public key, for one product.
 */
public class LicenseReader {

	/** The program's public key, from the key file among the resources; null when there is none. */
	public static final String DEFAULT_KEY = readResource(LicenseManager.PUBLIC_KEY_FILE);

	private final String text;
	private final String publicKey;
	private final Product product;

	public LicenseReader(String text, Product product) {
		this(text, 0, DEFAULT_KEY, product);
	}

	/**
	 * @param text the licence text
	 * @param kind the kind of licence text, which the validation doesn't distinguish
	 * @param publicKey the public key the licence is signed for
	 * @param product the product the licence must be for
	 */
	public LicenseReader(String text, int kind, String publicKey, Product product) {
		this.text = text;
		this.publicKey = publicKey;
		this.product = product;
	}

	private static String readResource(String name) {
		if (name == null) {
			return null;
		}
		try (InputStream in = LicenseReader.class.getClassLoader().getResourceAsStream(name)) {
			return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return the validated licence, or null when there is no key or the text isn't a licence
	 */
	public License read() {
		if (publicKey == null || text == null) {
			return null;
		}
		try {
			return LicenseValidator.validate(text, publicKey, product.name(), null, null, null, null);
		} catch (RuntimeException e) {
			AppLog.logger.debug(AppLog.stackTraceOf(e));
			return null;
		}
	}

	/**
	 * @param online whether the validation may ask the licence server
	 */
	public License read(boolean online) {
		return read();
	}

	/**
	 * @return the edition the licence is for, or null
	 */
	public static Edition editionOf(License license) {
		if (license == null || license.getLicenseText() == null) {
			return null;
		}
		return Edition.fromString(license.getLicenseText().getLicenseValidProductEdition());
	}

	/**
	 * @return the value of the licence's signed feature, or null
	 */
	public static String getFeature(License license, String name) {
		if (license == null || license.getLicenseText() == null || license.getLicenseText().getCustomSignedFeatures() == null) {
			return null;
		}
		return license.getLicenseText().getCustomSignedFeatures().get(name);
	}

	/**
	 * Ends the use of the licence: its timers stop, and with {@code release} a floating licence goes back.
	 */
	public static void release(License license, boolean release) {
		if (license != null) {
			license.stopFloatingLicenseCheckTimers();
			if (release) {
				license.releaseFloatingLicense();
			}
		}
	}

	/**
	 * Logs the licence's validation status.
	 *
	 * @return whether the licence is valid
	 */
	public static boolean validate(License license, boolean online) {
		ValidationStatus status = license == null ? null : license.getValidationStatus();
		AppLog.logger.info("licence: " + status);
		return status == ValidationStatus.LICENSE_VALID;
	}
}
