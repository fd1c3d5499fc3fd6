/*
 * Loads, checks and saves a product license with license4j, and shows Swing dialogs about its
 * state. checkLicense first calls prepareLicensePaths to pick the app-data directory and the
 * offline and license-data file names. It then calls readLicense, which reads the license text,
 * decodes it through LicenseDecoder and settles the edition, and it warns according to the
 * validation status, possibly opening the activation dialog. The edition lives in several fields
 * (pendingEdition, loadedEdition, currentEdition, edition), and setEdition also pushes it to
 * EditionTracker. applyLicense and activateLicense change the license after loading;
 * writeLicenseFile saves an edition line plus license text unless applyLicense has already run.
 */
package unnamed;

import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class LicenseManager {

    private License license;
    private File licenseFile = null;
    private ProductType productType;
    /**
     * Only setEdition should change this, so that EditionTracker stays in step; checkLicense
     * refuses to open when it is null or UNDEFINED.
     */
    ColumnLevel edition = ColumnLevel.UNDEFINED;

    /**
     * Set by prepareLicensePaths: true unless the app-data directory was missing and could not be
     * created.
     */
    private boolean pathReady = false;

    public void setLicense(License license) { this.license = license; }
    public License getLicense() { return license; }
    public void setLicenseFile(File licenseFile) { this.licenseFile = licenseFile; }
    public File getLicenseFile() { return licenseFile; }
    public ProductType getProductType() { return productType; }
    public ColumnLevel getEdition() { return edition; }

    /**
     * readLicense, applyLicense and activateLicense all publish their chosen edition through here.
     */
    public void setEdition(ColumnLevel edition) {
        this.edition = edition;
        EditionTracker.setEdition(this.edition);
    }
    public boolean isPathReady() { return pathReady; }

    /**
     * Both files stay null until prepareLicensePaths runs, and readLicense uses them without a
     * null check, so prepareLicensePaths must be called first.
     */
    private File offlineFile = null;
    private File licenseDataFile = null;
    /**
     * Set by findExistingLicense to the install path plus licenseSuffix; readLicense reads from it
     * only while pendingEdition is a valid level.
     */
    private String licensePath = null;
    private String productVersion = "";
    private String licenseSource = "";
    /**
     * pendingEdition becomes EDFAVANCEE when findExistingLicense finds the install-path file,
     * loadedEdition comes from a file header, and currentEdition is the level readLicense finally
     * settles on.
     */
    private ColumnLevel loadedEdition = null;
    private ColumnLevel pendingEdition = null;
    private ColumnLevel currentEdition = null;
    /**
     * Set only in readLicense when the decoded edition differs from the header edition and the
     * license carries a generation timestamp.
     */
    private boolean hasGenerationDate = false;
    private boolean generatedInFuture = false;

    private String licenseText;

    public File getOfflineFile() { return offlineFile; }
    public File getLicenseDataFile() { return licenseDataFile; }
    public String getProductVersion() { return productVersion; }
    public String getLicenseSource() { return licenseSource; }
    public ColumnLevel getPendingEdition() { return pendingEdition; }
    public ColumnLevel getCurrentEdition() { return currentEdition; }

    public void setCurrentEdition(ColumnLevel edition) { this.currentEdition = edition; }
    public boolean hasGenerationDate() { return hasGenerationDate; }
    public String getLicenseText() { return licenseText; }
    /**
     * These static finals and the two static strings below are assigned from fixed table slots in
     * the static initializer.
     */
    public static final String licenseFileName;
    public static final String licenseKeyName;
    public static final String licenseTypeName;
    public static final String licenseTextName;
    private static String licenseSuffix;
    private static String buildDate;

    private boolean offlineMode = false;
    private String activationCode = null;
    private String hostName = null;
    private String userFullName = null;
    private String userEmail = null;
    private String userCompany = null;

    private Component parentComponent = null;

    /**
     * Passed to LicenseDecoder.validate in readLicense and activateLicense.
     */
    public boolean checkOnline = true;

    public LicenseManager(ProductType productType, License license, File licenseFile) {
        this.productType = productType;
        this.license = license;
        this.licenseFile = licenseFile;
    }

    /**
     * Leaves license and licenseFile null; readLicense or applyLicense fills the license later.
     */
    public LicenseManager(ProductType productType) {
        this.productType = productType;
    }

    /**
     * Checks license status and shows appropriate messages
     * @param appRegistry The application registry
     * @param onlineActivationPopUpForWeb Flag forcing the online activation dialog
     * @return true if license is valid and product can be opened, false otherwise
     */
    public boolean checkLicense(AppRegistry appRegistry, boolean onlineActivationPopUpForWeb) {
        // The throwaway frame parents every dialog here and is kept in parentComponent, so a later
        // writeLicenseFile error dialog uses it too.
        JFrame licenseFrame = new JFrame();
        parentComponent = licenseFrame;

        // Must precede readLicense, because it sets offlineFile and licenseDataFile and resets
        // pendingEdition.
        prepareLicensePaths(licenseFrame, appRegistry);
        boolean ableToOpen = true;
        license = readLicense(licenseFrame);
        boolean onlineActivationPopUpFlag = onlineActivationPopUpForWeb;
        if (license != null) {
            String licenseString = license.getLicenseString();
            if (licenseString == null) {
                licenseString = stringTable[6];
            } else if (licenseString.indexOf("") > -1) {
                int index =licenseString.indexOf("");
                licenseString =licenseString.substring(0, index+1);
            }
            // Logs the license string, or a table placeholder when the license has none.
            AppLog.logger.info(stringTable[55]+licenseString);
            // A failed access check returns false before any dialog or activation prompt.
            if (!Helpers.checkAccess(appRegistry.getAccessInfo())) {
                return false;
            }
            // Check if license needs activation
            if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
                // Activation is forced when the license says it is required or when zero
                // activation days remain; the warning is shown before the activation dialog.
                if (
                    license.isActivationRequired()
                    || license.getLicenseActivationDaysRemaining(null) == 0
                ) {
                onlineActivationPopUpFlag = true;
                AppLog.logger.info(stringTable[21]);
                JOptionPane.showMessageDialog(licenseFrame,
                    (Messages2.translate(stringTable[13])),
                    (Messages2.translate(stringTable[57])),
                    JOptionPane.WARNING_MESSAGE);
                }
            } else if (license.getValidationStatus() == null) {
                AppLog.logger.info(stringTable[14]);
                JOptionPane.showMessageDialog(
                    licenseFrame,
                    (Messages2.translate(stringTable[16])),
                    (Messages2.translate(stringTable[44])),
                    JOptionPane.ERROR_MESSAGE);
                onlineActivationPopUpFlag = true;
            } else {
                ValidationStatus validationStatus = license.getValidationStatus();
                String message;
                String title;
                // For expired licenses the message carries the expiry date, formatted with the
                // pattern from stringTable[49].
                if ((validationStatus == ValidationStatus.LICENSE_EXPIRED
                    || validationStatus == ValidationStatus.LICENSE_MAINTENANCE_EXPIRED)
                ) {
                    String licenseExpiryDate = new SimpleDateFormat(stringTable[49]).format(license.getLicenseText().getLicenseExpireDate());
                    message = Messages2.translate(stringTable[30])+" "+licenseExpiryDate+stringTable[58];
                    title = Messages2.translate(stringTable[41]);
                    AppLog.logger.info(stringTable[27]+licenseExpiryDate);
                } else {
                    // Any other status is shown by name after the translated prefix.
                    message = Messages2.translate(stringTable[45])+
                        String.valueOf( license.getValidationStatus())+"";
                    title = Messages2.translate(stringTable[12]);
                    AppLog.logger.info(message);
                }
                AppLog.logger.info(stringTable[53]);
                JOptionPane.showMessageDialog(licenseFrame,
                    message + Messages2.translate(stringTable[54]),
                    title,
                    JOptionPane.WARNING_MESSAGE);
                onlineActivationPopUpFlag = true;
            }
        } else if ( appRegistry.isActivationRequested() == true) {
            onlineActivationPopUpFlag = true;
        }
        // Runs after any warning dialog, so the user sees the reason before being asked to
        // activate.
        if (onlineActivationPopUpFlag) {
            LicenseDialogs.showActivation(
                    licenseFrame,
                    appRegistry);
        }

        // The outcome depends on the edition and the registry's enabled flag, not on the
        // validation status: an expired license still gives true if getEdition() is a defined
        // level and settings are enabled at this point.
        boolean productEnabled = appRegistry.getLicenseSettings().isEnabled();
        if (getEdition() == null || getEdition() == ColumnLevel.UNDEFINED || !productEnabled) {
            ableToOpen = false;
            AppLog.logger.info(stringTable[47]);
        }
        if (ableToOpen) return true;
        return false;
    }

    /**
     * Resets pendingEdition first so that only a fresh findExistingLicense result can mark an
     * install-path license. MYSURVEYADMIN uses its own prefix and skips the install-path lookup;
     * every other product uses the registry prefix, and if an install-path license exists, it
     * appends the suffix from stringTable[51].
     */
    public boolean prepareLicensePaths(final Component component, AppRegistry appRegistry) {
        parentComponent = component;
        pendingEdition = ColumnLevel.UNDEFINED;
        String licFileName = "";
        Path appData = AppPaths.defaultPath;
        switch (getProductType()) {
            case MYSURVEYADMIN:
                licFileName = ProductType.MYSURVEYADMIN.getFilePrefix();
                appData = appRegistry.getAppDataPath();
                break;
            default:
                licFileName = appRegistry.getLicenseFilePrefix();
                appData = appRegistry.getAppDataPath();
                if (findExistingLicense(appRegistry))
                    licFileName = licFileName + stringTable[51];
                break;
        }
        File appDataDirectory = appData.toFile();
        // Set true before the directory check and cleared only when mkdirs fails; an existing
        // directory is not tested further.
        pathReady = true;
        if (!appDataDirectory.exists()) {
            //创建目录
            if (!appDataDirectory.mkdirs()) {
                JOptionPane.showMessageDialog(
                        component,
                        Messages2.translate(stringTable[1]) + appData,
                        Messages2.translate(stringTable[22]),
                        JOptionPane.ERROR_MESSAGE);
                pathReady = false;
            }
        }
        // The file paths are computed even when the directory could not be created, so callers
        // should check the return value.
        offlineFile = appData.resolve(licFileName + stringTable[15]).toFile();
        licenseDataFile = appData.resolve(licFileName + stringTable[2]).toFile();
        return isPathReady();
    }

    /**
     * Side effects: sets licensePath every time, and sets pendingEdition only when the file
     * exists, leaving it unchanged otherwise.
     */
    public boolean findExistingLicense(AppRegistry appRegistry) {
        licensePath = appRegistry.getInstallPath() + licenseSuffix;
        File file = new File(licensePath);
        if (file.exists()) {
            pendingEdition = ColumnLevel.EDFAVANCEE;
            return true;
        }
        return false;
    }

    /**
     * Returns the decoded license, or falls back to the offline file when neither the install-path
     * file nor the data file yields content or an IOException occurs.
     */
    public License readLicense(final Component component) {
        try {
            boolean licenseFound = false;
            String licenseContent = "";
            licenseSource = "";
            boolean useSavedEdition = false;
            // An install-path license was found: its text is the content, and its edition starts
            // as pendingEdition; useSavedEdition skips the later decoded-edition check.
            if (ColumnLevel.isValid(pendingEdition)) {
                useSavedEdition = true;
                licenseFound = true;
                licenseSource = licensePath;
                licenseContent = FileUtils.readFileToString( new File( licensePath ) );
                currentEdition = pendingEdition;
                // A data file next to it overrides the edition: a header gives the level, falling
                // back to EDFSTANDARD when the header level is invalid. A data file without that
                // header gives EDFSTANDARD and replaces the license text entirely.
                if (licenseDataFile.exists()) {
                    String fallbackContent =  FileUtils.readFileToString( licenseDataFile );
                    loadedEdition = ColumnLevel.EDFSTANDARD;
                    if ( fallbackContent.startsWith(stringTable[24])) {
                        loadedEdition = ColumnLevel.fromHeader(fallbackContent);
                        if (!ColumnLevel.isValid(
                                loadedEdition)) {
                            loadedEdition = ColumnLevel.EDFSTANDARD;
                        }
                    } else {
                        licenseContent = fallbackContent;
                    }
                    currentEdition = loadedEdition;
                    AppLog.logger.info(stringTable[37]+currentEdition.getCode()+stringTable[56] + licenseSource);
                }
            } else {
                    // Otherwise the data file alone is the source; without the header marker the
                    // whole file is the license text, and the edition stays UNDEFINED.
                    loadedEdition = ColumnLevel.UNDEFINED;
                    licenseSource = licenseDataFile.getAbsolutePath();
                    if (licenseDataFile.exists()) {
                        licenseFound = true;
                        String content = FileUtils.readFileToString( licenseDataFile );
                        if ( content.startsWith(stringTable[24])) {
                            loadedEdition = ColumnLevel.fromHeader( content );
                            // The text starts 4 characters after the last header marker: with the
                            // marker last at index 10, the content begins at 14, and a file of
                            // length 14 or less gives empty content.
                            int index = content.lastIndexOf( stringTable[24] );
                            if (content.length() > ( index + 4 )) {
                                licenseContent = content.substring( index + 4 );
                            } else {
                                licenseContent = "";
                            }
                        } else {
                            licenseContent = content;
                        }
                    currentEdition = loadedEdition;
                    AppLog.logger.info(stringTable[36]+currentEdition.getCode()+stringTable[46] + licenseSource);
                }
            }
            // When nothing was found, control falls through to the offline-file fallback below.
            if (licenseFound) {
                if (licenseContent.startsWith("")) {
                    // With more than four space-separated parts and the second equal to
                    // stringTable[17], the version is parts 2 and 3 joined; for example, "a X 2.1
                    // b c" gives "2.1 b" when X matches.
                    String[] licParts =  licenseContent.split(" ");
                    if (licParts.length > 4 && licParts[1].equals(stringTable[17])) {
                        productVersion =licParts[2]+" "+licParts[3];
                    }
                }
                // Empty content means no license: decoding and the offline text read are skipped.
                if (licenseContent.equals("")) {
                    license = null;
                } else {
                    license = new LicenseDecoder(licenseContent, productType).decode(false);

                    // Only a data-file source is cross-checked, comparing the edition decoded from
                    // the license with the header edition.
                    if (!useSavedEdition) {
                        ColumnLevel decodedEdition = LicenseDecoder.getEdition(license);
                        if (decodedEdition != this.currentEdition) {
                            if (decodedEdition != null) {
                                AppLog.logger.error(stringTable[3] + this.currentEdition.getCode()+stringTable[31]+decodedEdition.getCode()+"");
                            } else {
                                AppLog.logger.error(stringTable[4]);
                            }
                            if (license == null
                                    || license.getLicenseText() == null) {
                                AppLog.logger.error(stringTable[20] + licenseContent);
                            } else {
                                Long licGenTs = license.getLicenseText().getLicenseGenerationDateTime();
                                if (licGenTs != null) {
                                    Date licGenDate = new Date(licGenTs);
                                    AppLog.logger.error(stringTable[11] + licGenDate);
                                    // If buildDate fails to parse, the comparison uses the current
                                    // time, so the license counts as "future" only if it was
                                    // generated after now.
                                    Date appBuildDate = new Date();
                                    try {
                                        appBuildDate = DateFormatter.getDateTimeFormat().parse(buildDate);
                                    } catch (ParseException pe) {
                                        AppLog.logger.error(stringTable[25] + buildDate);
                                    }
                                    hasGenerationDate = true;
                                    // A positive compareTo means the license was generated after
                                    // the build date.
                                    generatedInFuture = (licGenDate.compareTo(appBuildDate) > 0);
                                }
                                String title;
                                // A newer license wins: the user is warned, currentEdition takes
                                // the decoded level, and the data file is rewritten with that
                                // level's header. Otherwise the header edition is kept, and only
                                // an information dialog is shown.
                                if (generatedInFuture) {
                                    title =  Messages2.translate(stringTable[63]);
                                    JOptionPane.showMessageDialog(component,
                                            MessageFormat.format(Messages2.translate(stringTable[40]), currentEdition, decodedEdition), title, JOptionPane.WARNING_MESSAGE, dialogIcon);
                                    AppLog.logger.error(MessageFormat.format(stringTable[19], currentEdition, decodedEdition));
                                    currentEdition = decodedEdition;
                                    writeLicenseFile(licenseDataFile, currentEdition.getCode(), license.getLicenseString());
                                } else {
                                    title = Messages2.translate(stringTable[7]);
                                    JOptionPane.showMessageDialog(component,
                                            (Messages2.translate(stringTable[38])), title, JOptionPane.INFORMATION_MESSAGE, dialogIcon);
                                }
                            }
                        }
                    }
                    // licenseText is refreshed from the offline file, with its header stripped,
                    // only on this decoded path.
                    if (offlineFile.exists()) {
                        licenseText = stripHeader( FileUtils.readFileToString( offlineFile ) );
                    }
                }
                // A null license clears a defined pendingEdition and currentEdition to UNDEFINED
                // before publishing. A non-null one is published first and then validated, so
                // validation sees the final edition.
                if (license == null) {
                    setLicense(null);
                    if (pendingEdition != ColumnLevel.UNDEFINED) {
                        pendingEdition = ColumnLevel.UNDEFINED;
                        currentEdition = ColumnLevel.UNDEFINED;
                    }
                setEdition(currentEdition);
                } else {
                setEdition(currentEdition);
                LicenseDecoder.validate(license, checkOnline);
                setLicense(license);
                }
                return license;
            }
        } catch (IOException e) {
            // Read failures are only logged at warn level, and the offline fallback is tried next.
            AppLog.logger.warn(e);
        }
        // Fallback: the edition comes from the offline file's header, and the stripped text is
        // loaded with mode 3 and the default key. If the file is missing, whatever is already in
        // the license field is returned.
        try {
            if (offlineFile.exists()) {
                String content = FileUtils.readFileToString( offlineFile );
                loadedEdition = ColumnLevel.fromHeader( content );
                currentEdition = loadedEdition;
                licenseText = stripHeader(content);
                AppLog.logger.info(stringTable[23]+currentEdition.getCode()+stringTable[46] + offlineFile);
                license = new LicenseDecoder(licenseText, 3, LicenseDecoder.defaultKey,getProductType()).load();
                setEdition(currentEdition);
            }
            return license;
        } catch (IOException e) {
            AppLog.logger.error(e);
            return null;
        }
    }

    /**
     * Once set, it is never cleared in this class, so every later writeLicenseFile call returns
     * true without writing.
     */
    private boolean licenseApplied = false;

    /**
     * All edition fields take the same level, so a later readLicense sees it as pendingEdition.
     */
    public void applyLicense(final License license, ColumnLevel edition) {
        this.license = license;
        pendingEdition = edition;
        currentEdition = edition;
        loadedEdition = edition;
        setEdition(edition);
        licenseApplied = true;
    }

    /**
     * Overwrites the file with one wrapped edition line and then the license text, with no
     * trailing newline. On failure it logs, shows an error dialog on parentComponent and returns
     * false.
     */
    public boolean writeLicenseFile(final File licenseFile, String edition, String licenseText) {
        if (licenseApplied) {
            return true;
        }
        try (
                FileWriter fw = new FileWriter(licenseFile, false)
        ) {
            PrintWriter pw = new PrintWriter(fw);
            pw.println(wrapValue( edition ));
            pw.print(licenseText);
            // Closing the PrintWriter also closes fw, and the try-with-resources close that
            // follows does nothing more.
            pw.close();
            AppLog.logger.info(stringTable[9]+edition+stringTable[28] + licenseFile.getAbsolutePath());
            return true;
        } catch (IOException e) {
            AppLog.logger.error(stringTable[32] + edition + stringTable[50] + licenseFile.getAbsolutePath());
            AppLog.logger.error(e);
            String message = Messages2.translate(stringTable[34])+"\n"+licenseFile.getAbsolutePath();
            JOptionPane.showMessageDialog(this.parentComponent,
                    message, (Messages2.translate(stringTable[8])), JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    /**
     * Writes the first line of the files that readLicense and stripHeader later parse.
     */
    public static String wrapValue(String value) {
        return stringTable[39]+value+stringTable[61];
    }

    /**
     * Skips as many characters as stringTable[42] has and returns the text up to the next
     * stringTable[5]; if that marker is absent, indexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String extractValue(String wrappedString) {
        int ps = stringTable[42].length();
        int pe = wrappedString.indexOf(stringTable[5], ps);
        return wrappedString.substring(ps, pe);
    }

    /**
     * Returns "" for null, returns the input unchanged when it does not start with
     * stringTable[35], and otherwise drops everything through the last stringTable[24] plus 4
     * characters.
     */
    public String stripHeader(String licenseFileData) {
        String result =  licenseFileData;
        if (licenseFileData != null) {
            if ( result.startsWith( stringTable[35] ) ) {
                int index = result.lastIndexOf( stringTable[24] );
                if (result.length() > ( index + 4 )) {
                    result = result.substring( index + 4 );
                } else {
                    result = "";
                }
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Check if product is in offline mode
     * @return the offline mode flag
     */
    public boolean isOfflineMode() {
        return offlineMode;
    }

    /**
     * Set offline mode flag
     * @param offline the offline mode flag
     */
    public void setOfflineMode(boolean offline) {
        this.offlineMode = offline;
    }

    /**
     * Get activation code
     * @return activation code
     */
    public String getActivationCode() {
        return activationCode;
    }

    /**
     * Set activation code
     * @param code activation code to set
     */
    public void setActivationCode(String code) {
        this.activationCode = code;
    }

    /**
     * Get host name
     * @return host name
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * Set host name
     * @param hostName host name to set
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Get user full name
     * @return user full name
     */
    public String getUserFullName() {
        return userFullName;
    }

    /**
     * Set user full name
     * @param userFullName user full name to set
     */
    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    /**
     * Get user email
     * @return user email
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Set user email
     * @param userEmail user email to set
     */
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Get user company
     * @return user company
     */
    public String getUserCompany() {
        return userCompany;
    }

    /**
     * Set user company
     * @param userCompany user company to set
     */
    public void setUserCompany(String userCompany) {
        this.userCompany = userCompany;
    }

    /**
     * Never returns null: a missing license, missing license text, null value or unknown field all
     * give "".
     */
    public String getUserInfo(UserInfoField field) {
        if (license == null) {
            return "";
        }
        LicenseText text = license.getLicenseText();
        if (text == null) {
            return "";
        }
        switch (field) {
            case USER_NAME:
                return text.getUserFullName() != null ? text.getUserFullName() : "";
            case USER_MAIL:
                return text.getUserEMail() != null ? text.getUserEMail() : "";
            case USER_COMPANY:
                return text.getUserCompany() != null ? text.getUserCompany() : "";
            default:
                return "";
        }
    }

    /**
     * Resets hasGenerationDate and currentEdition but does not store the result in the license
     * field or publish an edition; the caller must do that, for example through applyLicense. A
     * null argument throws at trim.
     */
    public License loadLicenseFromString(String licenseString){
        hasGenerationDate = false;
        currentEdition = ColumnLevel.UNDEFINED;
        String trimmedLicense = licenseString.trim();
        return new LicenseDecoder(trimmedLicense, 3, LicenseDecoder.defaultKey, getProductType()).load();
    }

    /**
     * autoActivate may return a different License object; it is kept only if activation completed
     * or is not required. A differing decoded edition replaces currentEdition.
     */
    public void activateLicense(){
        License lic = getLicense();
        if (lic != null) {
            lic = LicenseValidator.autoActivate(lic);
            boolean activated = lic.isActivationCompleted();
            if (activated || lic.isActivationRequired() != true) {
                setLicense(lic);
                ColumnLevel edition = LicenseDecoder.getEdition(lic);
                if (edition != getCurrentEdition()) {
                    AppLog.logger.error(stringTable[18] + getCurrentEdition().getCode()+ stringTable[59] +edition.getCode()+"");
                    AppLog.logger.error(stringTable[52]+edition.getCode());
                    setCurrentEdition(edition);
                }
                setEdition(getCurrentEdition());
                // The data file gets the real license string only after a completed activation;
                // otherwise stringTable[0] is written as the content.
                String content = stringTable[0];
                if (activated) {
                    content = license.getLicenseString();
                }
                writeLicenseFile( getLicenseDataFile(), getCurrentEdition().getCode(), content);
                // Validates the field that setLicense has just updated with the activated license.
                LicenseDecoder.validate(license, checkOnline);
            }
        }
    }

    /**
     * Filled once by the static initializer; every use indexes fixed slots, so their order
     * matters.
     */
    private static final String[] stringTable;
    private static Icon dialogIcon;

    // Decodes the string table from two encoded blocks of length-prefixed chunks
    static {
        String[] table = new String[64];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // The first block is read with chunk length 23 and key 53; the second starts over with
        // chunk length 12 and key 67.
        int chunkLength = 23;
        int key = 53;
        boolean lastBlob = false;
        int position = -1;
        while (true) {
            position++;
            if (blob.isEmpty()) break;
            char[] chars = blob.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every 7 characters, and each character is XORed with key ^
                // mask. For example, index 9 gives 9 % 7 = 2, so mask 106, and with key 53 the XOR
                // value is 53 ^ 106 = 95.
                switch (index % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 16;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            position += chunkLength;
            // After each chunk, the character at the new position gives the next chunk's length.
            // When a block is used up, the second block is loaded once, and after it the loop
            // ends.
            if (position < blobLength) {
                chunkLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            lastBlob = true;
            blob = "";
            blobLength = "".length();
            chunkLength = 12;
            key = 67;
            position = -1;
        }
        // The public names, the suffix, the build date and the 24-pixel dialog icon are all taken
        // from fixed table slots.
        stringTable = table;
        licenseFileName = table[33];
        licenseKeyName = table[29];
        licenseTypeName = table[26];
        licenseTextName = table[48];
        licenseSuffix = table[10];
        buildDate = table[43];
        dialogIcon = IconLoader.load(table[60], table[62], 24);
    }
}
