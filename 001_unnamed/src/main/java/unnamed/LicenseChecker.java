/*
 * Checks a license file for the desktop app and records whether it passed. The main constructor
 * takes the first matching file in the request's license folder and loads it through loadLicense.
 * It then runs checks in order: linked version, expiry date present, validation status, days to
 * expiry, activation code, host name and offline password. The first failure shows an error dialog
 * and returns early, leaving validated false. loadLicense decodes the file text into a License and
 * copies its custom fields into the LicenseManager the constructor then reads.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.ValidationStatus;

import annotations.Nullable;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class LicenseChecker {

	/**
	 * Every dialog text and lookup key below is an index into this table, filled once in the
	 * static block, so indexes must match the table's order.
	 */
	private static final String[] STRINGS;

	static {
		// Decodes the packed string table
		String[] strings = new String[47];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Each segment's length comes from the char just after the previous segment; only the
		// first length is set here.
		int partLength = '\u0016';
		int index = -1;
		int key = 52;
		boolean secondPart = false;
		while (true) {
			index++;
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(index, index + partLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				// The mask cycles through seven values by position in the segment, and each char
				// is XORed with key ^ mask.
				switch (pos % 7) {
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 54;
					break;
				case 3:
					mask = 34;
					break;
				case 4:
					mask = 18;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 66;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			strings[count++] = new String(chars).intern();
			index += partLength;
			if (index < packedLength) {
				partLength = packed.charAt(index);
				continue;
			}
			// After the first packed string runs out, a second one with its own first length and
			// key is read once; secondPart stops the loop after it.
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = 'N';
			index = -1;
			key = 21;
			secondPart = true;
		}
		STRINGS = strings;
	}

	/**
	 * A license with this many days left or fewer triggers the expiry handling below.
	 */
	private final long warningDays = 10;

	// Can be useful for debugging
	public static final boolean DEBUG = false;

	public boolean isValidated() {
		return validated;
	}

	private void setValidated(boolean validated) {
		this.validated = validated;
	}

	/**
	 * Set false at the start of the main constructor and true only at its end; the File
	 * constructor never sets it, so it stays false there.
	 */
	private boolean validated = false;

	public LicenseManager getLicenseInfo() {
		return licenseInfo;
	}

	public void setLicenseInfo(LicenseManager licenseInfo) {
		this.licenseInfo = licenseInfo;
	}

	private LicenseManager licenseInfo;

	private static final ProductType product = ProductType.MYSURVEYPROJECT;
	public static final FileMatcher licenseFilter = new LicenseFileType(STRINGS[26]);


	/**
	 * Validates the license found in the license folder of the request
	 */
	public LicenseChecker(Window parent, AppContext ctx, LicenseRequest req) {
		// Whether flags is null changes which dialogs appear at the version, expiry and warning
		// checks below.
		String[] flags = Helpers.getStrings();
		// Every dialog below uses parent as its owner.
		if (parent==null) parent=new JFrame(); //assure non-null parent for any child dialogs to inherit this parentage
		
		setValidated(false);

		// Without a license file every check is skipped and the constructor falls through to
		// setValidated(true).
		if (req.hasLicenseFile()) {
			Path licenseFolderPath = req.getLicensePath();
			//Let's find the first file under the folder path
			
			File localLicenseFile = findLicenseFile(licenseFolderPath.toFile());
			if (localLicenseFile==null) {
				JOptionPane.showMessageDialog(parent,
						STRINGS[12]+STRINGS[8]+licenseFolderPath+STRINGS[1]+STRINGS[23],
					STRINGS[41], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
				return;
			} else {
				licenseInfo = loadLicense(parent, localLicenseFile);
				
				if (licenseInfo==null) return; //nothing to use. Error should already been shown

				// The license must be linked to the expected version
				if(licenseInfo.getUserEmail() == null || !licenseInfo.getUserEmail().equals(req.getExpectedVersion())) {

					// userEmail holds the PROJECTID field copied in loadLicense and must equal the
					// request's expected version.
					String message = STRINGS[16] + STRINGS[14];
					if (licenseInfo.getUserEmail()==null) {
						message += STRINGS[38];
						if (flags!=null) {
							//noinspection DialogTitleCapitalization
							JOptionPane.showMessageDialog(parent, message, STRINGS[46], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
							return;
						}
					}
					message += licenseInfo.getUserEmail()+STRINGS[13];

					//noinspection DialogTitleCapitalization
					JOptionPane.showMessageDialog(parent, message, STRINGS[46], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
					return;
				}

				final License l = licenseInfo.getLicense();
				
				if (l.getLicenseText()==null || l.getLicenseText().getLicenseExpireDate()==null) {
					JOptionPane.showMessageDialog(parent, 
							STRINGS[19] + STRINGS[21],
							STRINGS[2], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
					return;
				}

				long licenseID = l.getLicenseText().getLicenseID();

				//Let's give an alert if the license is not valid
				if (l.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)==false) {
					JOptionPane.showMessageDialog(parent, 
						STRINGS[10]+licenseID+STRINGS[40]+STRINGS[27],
						STRINGS[42], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
					return;
				}

				Date licenseExpireDate=l.getLicenseText().getLicenseExpireDate();
				// Rounded up by daysBetween, so partial days count as whole days.
				int daysLeft = daysBetween(new Date(), licenseExpireDate);
	
				//Alert if license is ending within the next 10 days
				if (daysLeft <=warningDays) {
					// A license with 0 to warningDays days left gets a warning, with singular
					// wording when exactly 1 day is left.
					if (daysLeft >= 0) {
						String message=STRINGS[0]+licenseID+STRINGS[5];
						if (daysLeft==1) {
							message +=STRINGS[15];
						}
						if (daysLeft!=1 || flags==null) {
							message +=STRINGS[44] + daysLeft + STRINGS[29];
						}
						JOptionPane.showMessageDialog(parent, message, STRINGS[7], JOptionPane.WARNING_MESSAGE, ResourceLocator.getFallbackIcon());
					}
					// A negative count always ends here. When flags is null, any count inside the
					// warning window also shows this error and returns.
					if (daysLeft < 0 || flags==null) {
						JOptionPane.showMessageDialog(parent, 
								STRINGS[25]+licenseID+STRINGS[32]+STRINGS[45],
							STRINGS[6], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
						return;
					}
				}
				
				// Check activation code is matching computer (if needed)
				if (licenseInfo.getActivationCode()!=null && !licenseInfo.getActivationCode().equals("") &&
						!licenseInfo.getActivationCode().equals(STRINGS[4])) {
					req.getCode().substring(0, 2);
	
					// The entered key goes through padKey before it is compared with the
					// activation code; a null key fails the check.
					String entered = LicenseChecker.padKey(req.getKey());
					if (entered == null || !licenseInfo.getActivationCode().equals(entered)) {
		    			JOptionPane.showMessageDialog(parent, STRINGS[3] + STRINGS[11], STRINGS[20], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
		    			return; // Failed computer verification
	                }
	
				}
				
				//Check computer name is matching (if needed)
				if (licenseInfo.getHostName()!=null && !licenseInfo.getHostName().equals("") && !licenseInfo.getHostName().equals(STRINGS[43])) {
					// A null computer name becomes empty, so any non-empty stored host name fails
					// to match it.
					String thisPCName= "";
					
					thisPCName=ctx.getComputerName();
					if (thisPCName==null) {
						thisPCName="";
					}
					
					//We check PC name without case matching
					if (!licenseInfo.getHostName().equalsIgnoreCase(thisPCName)) {
						JOptionPane.showMessageDialog(parent, STRINGS[28]+STRINGS[9],STRINGS[17], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
						return;
					}
				}
	
				//If getActivationCode == null or getHostName == null, it is not checked on any machine

				//In offline mode the user has to enter the password, which is kept in the license info
				if(licenseInfo.isOfflineMode()) {
					
					String requiredStringFromInput = "";
					// Cancelling or entering nothing returns with validated still false; otherwise
					// the password is stored on licenseInfo.
					PasswordDialog pswdDialog = new PasswordDialog(parent);
					requiredStringFromInput = pswdDialog.showAndGetPassword();
					if (requiredStringFromInput==null || requiredStringFromInput.equals("")) return;

					licenseInfo.setPassword(requiredStringFromInput);
				}

			}
			
		}

		setValidated(true);
	}

	/**
	 * Loads the license from the given file
	 */
	public LicenseChecker(File licenseFile) {
		// Only loads; dialogs get a null parent and validated is left false.
		licenseInfo = loadLicense(null, licenseFile);
	}
	
	/**
	 * Example: 4 days 2 hours ahead gives ceil(4.08) = 5. Half a day in the past gives ceil(-0.5)
	 * = 0, so the caller treats it as inside the warning window, not expired.
	 */
	public int daysBetween(Date d1, Date d2){
	    return (int)Math.ceil((d2.getTime() - d1.getTime()) / (1000.0 * 60.0 * 60.0 * 24.0)); // round with ceil for how many days to expire (like now there's 4 days and 2 hours, return 5 days as message)
	}
	
	
	/**
	 * Returns the first file in the order PathUtil.findFiles returns them, or null when none match
	 * licenseFilter.
	 */
	private static File findLicenseFile(File basePath) {
		List<File> licFiles=PathUtil.findFiles(basePath, licenseFilter, false);
		return licFiles.isEmpty() ? null : licFiles.get(0);
	}

	public static LicenseManager loadLicense(Component parent, File licenseFile) {
		License l = null;
		if (licenseFile!=null) {
			//Let's check the license file is valid
			try {
				// Stays the table default when decode() returns null, so a null License reaches
				// the error dialog below.
				String status = STRINGS[31];
				String readLicenseInString = FileUtils.readFileToString(licenseFile);
				
				l = new LicenseDecoder(readLicenseInString, product).decode();
				if (l!=null) {
					status = l.getActivationStatus().toString();
				}

				// Only completed or not-required activation passes; any other status shows its
				// name in the dialog and returns null.
				if (status.equals(ActivationStatus.ACTIVATION_COMPLETED.toString())
						|| status.equals(ActivationStatus.ACTIVATION_NOT_REQUIRED.toString())) {
					// Load of license is successfully

				} else {
					JOptionPane.showMessageDialog(parent,
							STRINGS[33] + status + STRINGS[30],
							STRINGS[36], JOptionPane.ERROR_MESSAGE);
					return null;
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(parent, 
					STRINGS[18],
					STRINGS[24], JOptionPane.ERROR_MESSAGE);
				return null;
			} catch (Exception e) {
				String traceback = AppLog.getStackTrace(e);
				JOptionPane.showMessageDialog(parent,
						STRINGS[35] + traceback,
							STRINGS[39], JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}

		LicenseManager returnLicense = null;
		
		// Each license field is copied to a LicenseManager property as named: PROJECTID to
		// userEmail, LICDNS to hostName, LICHWID to activationCode, and KEYSTRING, after padKey,
		// to userFullName.
		String email = LicenseDecoder.getField(l, LicenseField.PROJECTID.name());
		String checker = LicenseDecoder.getField(l, LicenseField.LICCODE.name());
		
		final String licActivationCode = LicenseDecoder.getField(l, LicenseField.LICDNS.name());
		final String licFixedHardware = LicenseDecoder.getField(l, LicenseField.LICHWID.name());
		final String licKeyCode = LicenseDecoder.getField(l, LicenseField.KEYSTRING.name());

		l.getValidationStatus().toString();
		
		// A License without license text yields null here, with no dialog of its own.
		if ((l.getLicenseText()!=null)) {
			returnLicense = new LicenseManager(ProductType.MYSURVEYPROJECT, l, licenseFile);
			
			returnLicense.setUserEmail(email);
			// Offline mode is on when LICCODE matches either of two table entries, ignoring case.
			returnLicense.setOfflineMode(checker.equalsIgnoreCase(STRINGS[22]) || checker.equalsIgnoreCase(STRINGS[34]));

			if (licFixedHardware!=null) {
				returnLicense.setActivationCode(licFixedHardware);
			} //else the activation code stays null

			if (licActivationCode!=null) {
				returnLicense.setHostName(licActivationCode);
			} //else the host name stays null

			returnLicense.setUserFullName(LicenseChecker.padKey(licKeyCode));
		}

		// Runs whether or not a LicenseManager was built.
		LicenseDecoder.applyFlag(l, DEBUG);
		
		return returnLicense;
	}

	/**
	 * Appends padding until the key is 44 characters long
	 */
	public static String padKey(String inStr) {
		if (inStr == null)
			return null;
		final int targetLength = 44;
		while (inStr.length() < targetLength) 
			inStr+="";
		return inStr;
	}

	@Nullable
	public static String getVolumeSerial(Path drive) {
		String[] flags = Helpers.getStrings();
		int INITIAL_LENGTH = 8;
		// An empty drive, a null file store or a null attribute string returns null. An
		// IOException is logged and also gives null, while a parse failure is not caught here.
		if (StringUtils.isEmpty(drive))
			return null;

		try {

			FileStore fs = Files.getFileStore(drive.getRoot());
			if (fs==null)
				return null;
			String serialString = fs.getAttribute(STRINGS[37]).toString(); 
			if (serialString==null)
				return null;
			serialString = serialString.trim();
			String serialHex = Integer.toHexString( Integer.parseInt(serialString) ).toUpperCase();
			// Prefix the hex string until it is at least 8 characters long
			boolean checkLength = flags != null;
			while (true) {
				if (checkLength) {
					if (serialHex.length()>=INITIAL_LENGTH) {
						return serialHex;
					}
					checkLength=false;
				} else {
					serialHex=""+serialHex;
					checkLength=true;
				}
			}
		} catch (IOException e) {
			AppLog.logger.error(e);
			return null;
		}
	}

}
