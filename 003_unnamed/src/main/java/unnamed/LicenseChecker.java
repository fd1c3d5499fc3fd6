/*
 * Runs a sequence of license checks when the first constructor is called and records success in
 * the initialized flag. loadLicense parses a license file into a LicenseManager and maps its
 * features onto the manager's fields. The constructor then compares those fields with the project
 * id, the expiry date, a disk serial from getDiskSerial, and a DNS name. Any failed check shows an
 * error dialog and returns early, which leaves initialized false. Every user-facing message and
 * the file filter come from a string table that the static initializer fills before any method
 * runs.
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
     * Days before expiry at which warnings start; it is compared with the whole-day count from
     * daysBetween, so any count from 0 to 10 shows a warning.
     */
    private final long expiryWarningDays = 10;
    /**
     * Product passed to LicenseReader when the file text is parsed.
     */
    private static final Product product = Product.MYSURVEYPROJECT;
    public static final boolean debugFlag = false;
    /**
     * Message table indexed by position, filled once in the static block; every dialog in the
     * class picks its pieces by index.
     */
    private static final String[] strings;

    /**
     * Set to true only at the end of the first constructor, either when checking is disabled or
     * after every check has passed.
     */
    private boolean initialized;

    public boolean getInitialized() {
        return initialized;
    }

    private void setInitialized(boolean value) {
        initialized = value;
    }
    private LicenseManager license;

    public LicenseManager getLicense() {
        return license;
    }

    public void setLicense(LicenseManager value) {
        license = value;
    }
    /**
     * Built in the static block from a table entry and used by findLicenseFile to pick candidate
     * files.
     */
    public static final FileFilter2 licenseFilter;

    public LicenseChecker(Window ownerWindow, AppPaths2 appPaths2, AppInfo info) {
        String[] settings = LicenceSettings.getSettings();
        initialized = false;
        // Dialogs need a parent, so a fresh JFrame stands in when no owner window is given.
        Window parentComponent = ownerWindow;
        if (ownerWindow == null) {
            parentComponent = new JFrame();
        }

        setInitialized(false);

        // When checking is disabled, all checks are skipped and the object is marked initialized
        // straight away.
        if (info.isLicenseCheckEnabled()) {

            Path dataFolder = info.getLicenseFolder();
            File folder = dataFolder.toFile();
            File licenseFile = findLicenseFile(folder);
            if (licenseFile == null) {
                String msg = strings[5] + strings[12];
                msg += dataFolder + strings[27];
                msg += strings[21];
                JOptionPane.showMessageDialog(parentComponent, msg, strings[24], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
                return;
            }
            // loadLicense shows its own error dialog before returning null, so this caller only
            // stops.
            license = loadLicense(parentComponent, licenseFile);
            if (license == null) {
                return;
            }

            // The project id read from the license must equal the app's project id. A null id with
            // settings present gets a shorter message; otherwise the stored id is appended to the
            // message.
            if ((license.getLicenseKey() == null) || !(license.getLicenseKey().equals(info.getProjectId()))) {
                String msg = strings[29] + strings[25];

                if (license.getLicenseKey() == null) {
                    msg += strings[38];

                    if (settings != null) {
                        JOptionPane.showMessageDialog(parentComponent, msg, strings[10], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
                        return;
                    }
                }
                msg += license.getLicenseKey() + strings[42];
                JOptionPane.showMessageDialog(parentComponent, msg, strings[10], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
                return;
            }

            License tempLicense = license.getLicense();

            // The expiry date is required because the expiry check below computes a day count from
            // it.
            if ((tempLicense.getLicenseText() == null)
             || tempLicense.getLicenseText().getLicenseExpireDate() == null) {
                JOptionPane.showMessageDialog(parentComponent, strings[15] + strings[46], strings[6], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
                return;
            }
            long licenseId = tempLicense.getLicenseText().getLicenseID();
            // Any validation status other than LICENSE_VALID is rejected, and the license id is
            // included in the message.
            if (!tempLicense.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {

                String msg = strings[1] + licenseId + strings[16];

                JOptionPane.showMessageDialog(parentComponent, msg + strings[9], strings[8], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
                return;
            }
            Date expiryDate = tempLicense.getLicenseText().getLicenseExpireDate();
            int days = daysBetween(new Date(), expiryDate);
            // Worked cases: at 5 days with settings present, only a warning is shown and checking
            // continues. At -1 day there is no warning, and the error below ends the check.
            // Without settings, any count up to 10 also ends the check after the warning.
            if (days <= expiryWarningDays) {
                if (days >= 0) {
                    String msg = strings[44] + licenseId + strings[20];
                    // Exactly one day left adds a singular phrase, and the day count itself is
                    // appended only when settings are absent.
                    if (days == 1) {
                        msg += strings[3];

                        if (settings == null) {
                            msg += strings[32] + days + strings[43];
                        }
                    } else {
                        msg += strings[32] + days + strings[43];
                    }

                    JOptionPane.showMessageDialog(parentComponent, msg, strings[22], JOptionPane.WARNING_MESSAGE, ResourceLocator.getFallbackIcon());
                }

                if (days < 0 || settings == null) {
                    String msg = strings[4] + licenseId + strings[18];
                    JOptionPane.showMessageDialog(parentComponent, msg + strings[45], strings[36], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
                    return;
                }
            }

            // The customer name holds the license's hardware id. An empty value or one equal to a
            // fixed table entry skips the hardware check; otherwise it must equal the serial of
            // the install path's disk.
            if ((license.getCustomerName() != null) && !license.getCustomerName().equals("") && !license.getCustomerName().equals(strings[2])) {

                info.getInstallLocation().substring(0, 2);
                String serial = getDiskSerial(info.getInstallPath());
                if ((serial == null) || !license.getCustomerName().equals(serial)) {
                    JOptionPane.showMessageDialog(parentComponent, strings[13] + strings[33], strings[37], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
                    return;
                }
            }
            // The customer email holds the license's DNS value and is compared, ignoring case,
            // with the machine's DNS name; a missing name counts as empty.
            if ((license.getCustomerEmail() != null) && !license.getCustomerEmail().equals("") && !license.getCustomerEmail().equals(strings[7])) {
                String email = appPaths2.getDnsName();
                if (email == null) {
                    email = "";
                }
                if (!license.getCustomerEmail().equalsIgnoreCase(email)) {
                    JOptionPane.showMessageDialog(parentComponent, strings[26] + strings[39], strings[34], JOptionPane.ERROR_MESSAGE, ResourceLocator.getFallbackIcon());
                    return;
                }
            }
            // Offline licenses need a value typed into a password prompt. A cancelled or empty
            // entry leaves the object uninitialized, and an accepted entry is stored as the
            // support URL.
            if (license.isOffline()) {
                String support = "";
                PasswordDialog pwd = new PasswordDialog(parentComponent);
                support = pwd.promptPassword();
                if ((support == null) || support.equals("")) {
                    return;
                }
                license.setSupportUrl(support);
            }
        }
        setInitialized(true);
    }

    /**
     * Loads the license without running any checks, so initialized stays false here.
     */
    public LicenseChecker(File licenseFile) {
        initialized = false;
        license = loadLicense(null, licenseFile);
    }

    /**
     * Takes the millisecond difference, divides by milliseconds per day and rounds up. For
     * example, 36 hours ahead gives 1.5 and then 2, while 12 hours past gives -0.5, which rounds
     * to 0.
     */
    public int daysBetween(Date d1, Date d2) {
        return (int) Math.ceil((d2.getTime() - d1.getTime())
                / (1000.0 * 60 * 60 * 24));
    }

    /**
     * Returns the first match in the order AppPaths.findFiles gives, or null when the folder has
     * no match.
     */
    private static File findLicenseFile(File folder) {
        List<File> files = AppPaths.findFiles(folder, licenseFilter, false);
        File licenseFile = null;
        if (files.isEmpty()) {
            return licenseFile;
        }
        licenseFile = files.get(0);
        return licenseFile;
    }

    /**
     * Reads the whole file, parses it for the product and accepts only activation statuses of
     * completed or not required. If read returns null, a default status text from the table is
     * compared the same way.
     */
    public static LicenseManager loadLicense(Component parentComponent, File licenseFile) {
        License okLicense = null;
        LicenseReader licenseReader;
        if (licenseFile != null) {
            String licenseString = null;
            try {
                String licenseStatus = strings[31];
                licenseString = FileUtils.readFileToString(licenseFile);
                licenseReader = new LicenseReader(licenseString, product);

                okLicense = licenseReader.read();
                if (okLicense != null) {
                    licenseStatus = okLicense.getActivationStatus().toString();
                }

                if (!licenseStatus.equals(ActivationStatus.ACTIVATION_COMPLETED.toString())
                        && !licenseStatus.equals(ActivationStatus.ACTIVATION_NOT_REQUIRED.toString())) {
                    JOptionPane.showMessageDialog(parentComponent, strings[0] + licenseStatus
                            + strings[23],
                            strings[11], JOptionPane.ERROR_MESSAGE);
                    return null;
                }

            } catch (java.io.IOException xio) {
                // I/O failures get a fixed message, while any other exception gets a message that
                // includes the detail from AppLog.describe.
                JOptionPane.showMessageDialog(parentComponent, strings[35],
                        strings[28],
                        JOptionPane.ERROR_MESSAGE);
                return null;
            } catch (Exception ex) {

                String detail = AppLog.describe(ex);
                JOptionPane.showMessageDialog(parentComponent, strings[14] + detail,
                        strings[41],
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }
        LicenseManager manager = null;

        // Features read from the license are mapped as follows: the project id becomes the license
        // key, the hardware id the customer name, the DNS value the customer email, and the padded
        // key string the customer company.
        String projectId = LicenseReader.getFeature(okLicense, LicenseField.PROJECTID.name());
        String licCode = LicenseReader.getFeature(okLicense, LicenseField.LICCODE.name());
        String licDns = LicenseReader.getFeature(okLicense, LicenseField.LICDNS.name());
        String licHwid = LicenseReader.getFeature(okLicense, LicenseField.LICHWID.name());
        String keyString = LicenseReader.getFeature(okLicense, LicenseField.KEYSTRING.name());
        okLicense.getValidationStatus().toString();

        if (okLicense.getLicenseText() != null) {

            // A manager is built only when the license has license text; otherwise null is
            // returned.
            manager = new LicenseManager(Product.MYSURVEYPROJECT, okLicense, licenseFile);
            manager.setLicenseKey(projectId);
            // Offline is set when the license code matches either of two table entries, ignoring
            // case.
            manager.setOffline(licCode.equalsIgnoreCase(strings[40]) || licCode.equalsIgnoreCase(strings[19]));
            if (licHwid != null) {
                manager.setCustomerName(licHwid);
            }
            if (licDns != null) {
                manager.setCustomerEmail(licDns);
            }

            manager.setCustomerCompany(padKey(keyString));
        }

        // Runs on every path that reaches this point, whether or not a manager was built.
        LicenseReader.release(okLicense, false);
        return manager;
    }

    /**
     * Null input is returned as null, and a string of 44 or more characters is returned unchanged.
     */
    public static String padKey(String keystring) {
        String result = keystring;
        if (result == null) {
            return null;
        }
        while (result.length() < 44) {
            StringBuilder b = new StringBuilder();
            b.append(result);
            b.append("");
            result = b.toString();
        }
        return result;
    }

    /**
     * Returns null for excluded paths, for a missing file store, and when reading the attribute
     * fails with an I/O error, which is also logged.
     */
    @Nullable
    public static String getDiskSerial(Path path) {
        String[] settings = LicenceSettings.getSettings();
        if (PathUtils.isExcluded(path)) {
            return null;
        }

        try {
            FileStore f = Files.getFileStore(path.getRoot());
            if (f == null) {
                return null;
            }

            // The attribute named by a table entry is read from the file store of the path's root.
            String str = f.getAttribute(strings[30]).toString();
            if (str == null) {
                return null;
            }

            // The decimal attribute value is rewritten as uppercase hex, for example 255 becomes
            // "FF".
            str = Integer.toHexString(Integer.parseInt(str.trim())).toUpperCase();
            // Without settings the value is padded once before the length is checked.
            boolean padFirst = settings == null;
            while (padFirst || str.length() < 8) {
                StringBuilder b = new StringBuilder();
                b.append("");
                b.append(str);
                str = b.toString();
                padFirst = false;
            }

            return str;
        } catch (IOException ex) {
            AppLog.logger.error(ex);
            return null;
        }
    }

    static {
        // Decodes the string table: two encoded sources, each split into length-prefixed chunks.
        String[] decoded = new String[47];
        int count = 0;
        String source = "";
        int length = "".length();
        char chunkLength = ',';
        int pos = -1;
        // The starting key for the first source; the second source switches to a different key and
        // starting chunk length.
        int key = 71;
        boolean secondPart = false;

        while (true) {
            pos++;
            if (source.isEmpty()) break;
            char[] c = source.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int q;
                switch (k % 7) {
                    case 0:
                        q = 56;
                        break;
                    case 1:
                        q = 57;
                        break;
                    case 2:
                        q = 31;
                        break;
                    case 3:
                        q = 64;
                        break;
                    case 4:
                        q = 121;
                        break;
                    case 5:
                        q = 17;
                        break;
                    default:
                        q = 112;
                }
                // Each character is XORed with the key combined with one of seven constants,
                // chosen by the character's index modulo 7.
                c[k] = (char) (c[k] ^ (key ^ q));
                k++;
            } while (k < c.length);

            // Entries are stored in decode order, and that order fixes the indices used throughout
            // the class.
            decoded[count++] = new String(c).intern();

            pos += chunkLength;
            // The character after each chunk gives the next chunk's length. When a source ends,
            // decoding moves to the second source once and then stops.
            if (pos < length) {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            source = "";
            length = "".length();
            chunkLength = 'N';
            pos = -1;
            key = 93;
            secondPart = true;
        }
        // The table is assigned before licenseFilter is built, because the filter takes one of its
        // entries.
        strings = decoded;
        licenseFilter = new ImportFile(strings[17]);
    }
}
