/*
 * Loads the application's license, validates it and records the edition it grants, with Swing
 * dialogs reporting problems. checkLicense drives the flow: prepareLicense works out the
 * activation and backup file locations, then loadLicense reads license text from the local license
 * path, the backup file or the activation file, parses it with LicenseReader and sets the edition.
 * checkLicense then reacts to the license4j validation status. Edition changes go through
 * setEdition, which also updates ColumnRegistry, and writeLicenseFile and activateLicense store a
 * license under an edition header line. prepareLicense must run before loadLicense, because
 * loadLicense reads backupFile and activationFile, which stay null until then.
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
   /**
    * These public constants and the private statics below are assigned from STRINGS in the static
    * initializer, so they are only usable after class initialization.
    */
   public static final String LICENSE_FILE_NAME;
   public static final String VENDOR_NAME;
   public static final String LICENSE_FILE_SUFFIX;
   public static final String PUBLIC_KEY_FILE;
   /**
    * Appended to the application's data directory in hasLocalLicense to form the local license
    * path.
    */
   private static String LICENSE_EXTENSION;
   /**
    * Parsed in loadLicense and compared with the license generation time; if parsing fails, the
    * current time is used instead.
    */
   private static String BUILD_DATE;
   private static Icon ICON;
   /**
    * Parent component for the error dialog in writeLicenseFile; prepareLicense and checkLicense
    * set it.
    */
   private Component owner = null;
   /**
    * Passed to LicenseReader.validate in loadLicense and activateLicense.
    */
   public boolean validateOnline = true;
   private License license;
   private File licenseFile = null;
   private Product product;
   /**
    * Changed through setEdition so ColumnRegistry stays in step; checkLicense treats null or
    * UNDEFINED as unlicensed.
    */
   Edition edition;
   /**
    * False only when prepareLicense could neither find nor create the activation directory.
    */
   private boolean dirReady;
   private File activationFile;
   private File backupFile;
   private String licensePath;
   private String licensee;
   private String licenseSource;
   /**
    * Edition read from the backup or activation file header; loadLicense sets it and applyLicense
    * overwrites it.
    */
   private Edition loadedEdition;
   /**
    * Set to EDFAVANCEE by hasLocalLicense when the local license path exists; loadLicense treats a
    * paid value as meaning "read the local license first".
    */
   private Edition fallbackEdition;
   /**
    * Working edition that loadLicense builds up and finally passes to setEdition.
    */
   private Edition currentEdition;
   /**
    * Set true in loadLicense whenever the license carries a generation time; loadFromString resets
    * it.
    */
   private boolean valid;
   /**
    * True only when the license was generated after BUILD_DATE and settings were loaded.
    */
   private boolean expired;
   /**
    * Activation file contents with the header line stripped.
    */
   private String licenseData;
   private boolean offline;
   private String supportUrl;
   private String licenseKey;
   private String customerName;
   private String customerEmail;
   private String customerCompany;
   /**
    * Once applyLicense sets this, writeLicenseFile returns true without writing anything.
    */
   private boolean applied;
   private static final String[] STRINGS;

   public void setLicense(License license) {
      this.license = license;
   }

   public License getLicense() {
      return this.license;
   }

   public void setLicenseFile(File licenseFile) {
      this.licenseFile = licenseFile;
   }

   public File getLicenseFile() {
      return this.licenseFile;
   }

   public Product getProduct() {
      return this.product;
   }

   public Edition getEdition() {
      return this.edition;
   }

   /**
    * Writing the edition field directly would leave ColumnRegistry on the old edition.
    */
   public void setEdition(Edition edition) {
      this.edition = edition;
      ColumnRegistry.update(this.edition);
   }

   public boolean isDirReady() {
      return this.dirReady;
   }

   public File getActivationFile() {
      return this.activationFile;
   }

   public File getBackupFile() {
      return this.backupFile;
   }

   public String getLicensee() {
      return this.licensee;
   }

   public String getLicenseSource() {
      return this.licenseSource;
   }

   public Edition getFallbackEdition() {
      return this.fallbackEdition;
   }

   public Edition getCurrentEdition() {
      return this.currentEdition;
   }

   public void setCurrentEdition(Edition currentEdition) {
      this.currentEdition = currentEdition;
   }

   public boolean isValid() {
      return this.valid;
   }

   public String getLicenseData() {
      return this.licenseData;
   }

   /**
    * Sets the same defaults as the single-argument constructor, then takes a ready license and
    * license file.
    */
   public LicenseManager(Product product, License license, File licenseFile) {
      this.edition = Edition.UNDEFINED;
      this.dirReady = false;
      this.activationFile = null;
      this.backupFile = null;
      this.licensePath = null;
      this.licensee = "";
      this.licenseSource = "";
      this.loadedEdition = null;
      this.fallbackEdition = null;
      this.currentEdition = null;
      this.valid = false;
      this.expired = false;
      this.offline = false;
      this.supportUrl = null;
      this.licenseKey = null;
      this.customerName = null;
      this.customerEmail = null;
      this.customerCompany = null;
      this.product = product;
      this.license = license;
      this.licenseFile = licenseFile;
   }

   /**
    * Leaves license and licenseFile null; loadLicense or setLicense fills the license later.
    */
   public LicenseManager(Product product) {
      this.edition = Edition.UNDEFINED;
      this.dirReady = false;
      this.activationFile = null;
      this.backupFile = null;
      this.licensePath = null;
      this.licensee = "";
      this.licenseSource = "";
      this.loadedEdition = null;
      this.fallbackEdition = null;
      this.currentEdition = null;
      this.valid = false;
      this.expired = false;
      this.offline = false;
      this.supportUrl = null;
      this.licenseKey = null;
      this.customerName = null;
      this.customerEmail = null;
      this.customerCompany = null;
      this.product = product;
   }

   /**
    * Runs prepareLicense and loadLicense with a new hidden JFrame as dialog owner, reports the
    * license state, and opens Dialogs when needed. It returns true only if an edition other than
    * null or UNDEFINED is set and the runtime reports itself registered.
    */
   public boolean checkLicense(AppContext appContext, boolean openDialog) {
      JFrame f = new JFrame();
      String[] settings = LicenceSettings.loadSettings();
      this.owner = f;
      this.prepareLicense(f, appContext);
      this.license = this.loadLicense(f);

      // Each break here jumps straight to the openDialog decision and skips the initialized check
      // below. Where a break depends on settings being loaded, the first matching case ends the
      // handling; without settings, control falls into the next checks.
      check: {
         if (this.license != null) {
            String li = this.license.getLicenseString();
            trim: {
               if (li == null) {
                  li = STRINGS[4];
                  if (settings != null) {
                     break trim;
                  }
               }

               if (li.indexOf("") > -1) {
                  li = li.substring(0, li.indexOf("") + 1);
               }
            }

            AppLog.logger.info(STRINGS[8] + li);
            // Returns false before any dialog when the application name is not allowed.
            if (!LicenceSettings.isAllowed(appContext.getAppName())) {
               return false;
            }

            if (this.license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
               // A valid license needing no activation, with activation days remaining other than
               // zero, ends the checks silently. Otherwise a warning (JOptionPane type 2) is shown
               // and the dialog is forced open.
               if (!this.license.isActivationRequired() && this.license.getLicenseActivationDaysRemaining(null) != 0) {
                  break check;
               }

               openDialog = true;
               AppLog.logger.info(STRINGS[49]);
               JOptionPane.showMessageDialog(f, Messages.get(STRINGS[19]), Messages.get(STRINGS[44]), 2);
               if (settings != null) {
                  break check;
               }
            }

            // A missing validation status shows an error dialog (type 0).
            if (this.license.getValidationStatus() == null) {
               AppLog.logger.info(STRINGS[34]);
               JOptionPane.showMessageDialog(f, Messages.get(STRINGS[52]), Messages.get(STRINGS[7]), 0);
               openDialog = true;
               if (settings != null) {
                  break check;
               }
            }

            ValidationStatus vs = this.license.getValidationStatus();
            String message = "";
            String title = "";
            status: {
               // For an expired license or expired maintenance, the message ends with the
               // formatted expiry date. With settings, break status keeps this message; without
               // them, the generic message below replaces it.
               if (vs == ValidationStatus.LICENSE_EXPIRED || vs == ValidationStatus.LICENSE_MAINTENANCE_EXPIRED) {
                  String date = (new SimpleDateFormat(STRINGS[6])).format(this.license.getLicenseText().getLicenseExpireDate());
                  message = Messages.get(STRINGS[5]) + " " + date + STRINGS[0];
                  title = Messages.get(STRINGS[45]);
                  AppLog.logger.info(STRINGS[55] + date);
                  if (settings != null) {
                     break status;
                  }
               }

               // The generic message carries the status's string form.
               message = Messages.get(STRINGS[14]) + String.valueOf(this.license.getValidationStatus()) + "";
               title = Messages.get(STRINGS[31]);
               AppLog.logger.info(message);
            }

            AppLog.logger.info(STRINGS[24]);
            JOptionPane.showMessageDialog(f, message + Messages.get(STRINGS[10]), title, 2);
            openDialog = true;
            if (settings != null) {
               break check;
            }
         }

         // Reached when no license was loaded, or when the checks above fell through without
         // settings.
         if (appContext.isInitialized()) {
            openDialog = true;
         }
      }

      if (openDialog) {
         Dialogs.show(f, appContext);
      }

      // The registration check is done even if Dialogs.show changed the edition, so a registration
      // or edition made in the dialog counts.
      boolean toolsEnabled = appContext.getRuntime().isRegistered();
      if (this.getEdition() == null || this.getEdition() == Edition.UNDEFINED || !toolsEnabled) {
         AppLog.logger.info(STRINGS[38]);
         return false;
      } else {
         return true;
      }
   }

   /**
    * Resets fallbackEdition, chooses the base file name, optional suffix and directory for the
    * current product, makes sure the directory exists, and sets activationFile and backupFile. It
    * returns dirReady.
    */
   public boolean prepareLicense(Component owner, AppContext appContext) {
      this.owner = owner;
      String[] settings = LicenceSettings.loadSettings();
      this.fallbackEdition = Edition.UNDEFINED;
      Path activationDir = AppPaths.ROOT;
      String suffix = "";
      String base;
      // MYSURVEYADMIN uses the product directory name as base. With settings it stops there;
      // without them it falls into default, which replaces the base with the application's license
      // base name.
      switch (this.getProduct()) {
         case MYSURVEYADMIN:
            base = Product.MYSURVEYADMIN.getDirName();
            activationDir = appContext.getLicenseDirectory();
            if (settings != null) {
               break;
            }
         default:
            base = appContext.getLicenseBaseName();
            activationDir = appContext.getLicenseDirectory();
            // Called for its side effects too: it sets licensePath and may set fallbackEdition,
            // which loadLicense relies on. On the MYSURVEYADMIN path with settings it is not
            // called, so licensePath stays null and fallbackEdition stays UNDEFINED.
            if (this.hasLocalLicense(appContext)) {
               suffix = STRINGS[2];
            }
      }

      File dir = activationDir.toFile();
      this.dirReady = true;
      // If creation fails, the file paths below are still computed, so callers must check the
      // return value before using them.
      if (!dir.exists() && !dir.mkdirs()) {
         JOptionPane.showMessageDialog(owner, Messages.get(STRINGS[41]) + activationDir, Messages.get(STRINGS[40]), 0);
         this.dirReady = false;
      }

      // Both files sit in the same directory and share base plus suffix; only the trailing part
      // from STRINGS differs.
      this.activationFile = activationDir.resolve(base + suffix + STRINGS[57]).toFile();
      this.backupFile = activationDir.resolve(base + suffix + STRINGS[27]).toFile();
      return this.isDirReady();
   }

   /**
    * Builds licensePath as data directory plus LICENSE_EXTENSION and checks whether anything
    * exists there. If nothing does, fallbackEdition is left as it was, not reset.
    */
   public boolean hasLocalLicense(AppContext appContext) {
      this.licensePath = appContext.getDataDir() + LICENSE_EXTENSION;
      File dir = new File(this.licensePath);
      if (dir.exists()) {
         this.fallbackEdition = Edition.EDFAVANCEE;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Tries the local license path, then the backup file, then the activation file, and parses the
    * first text found. It sets the edition and licensee and validates the license. It returns null
    * when nothing can be read or parsed.
    */
   public License loadLicense(Component f) {
      String[] settings = LicenceSettings.loadSettings();

      try {
         boolean licenseFileReaden = false;
         String licenseString = "";
         this.licenseSource = "";
         boolean isLicenseEdition = false;

         read: {
            // A paid fallback means a local license exists. Its text is read, and that edition is
            // used unless a backup file header names another.
            if (Edition.isPaid(this.fallbackEdition)) {
               isLicenseEdition = true;
               licenseFileReaden = true;
               this.licenseSource = this.licensePath;
               licenseString = FileUtils.readFileToString(new File(this.licensePath));
               this.currentEdition = this.fallbackEdition;
               if (!this.backupFile.exists()) {
                  break read;
               }

               String bs = FileUtils.readFileToString(this.backupFile);
               this.loadedEdition = Edition.EDFSTANDARD;
               // With the STRINGS[42] header, the edition comes from the header. Non-paid editions
               // are replaced by EDFSTANDARD and, without settings, the backup contents replace
               // the local text. Without the header, the backup contents always replace it.
               if (bs.startsWith(STRINGS[42])) {
                  this.loadedEdition = Edition.fromString(bs);
                  if (!Edition.isPaid(this.loadedEdition)) {
                     this.loadedEdition = Edition.EDFSTANDARD;
                     if (settings == null) {
                        licenseString = bs;
                     }
                  }
               } else {
                  licenseString = bs;
               }

               this.currentEdition = this.loadedEdition;
               AppLog.logger.info(STRINGS[20] + this.currentEdition.getName() + STRINGS[53] + this.licenseSource);
               // Without settings, control falls through into the backup reading below, which
               // overwrites the edition and text just read.
               if (settings != null) {
                  break read;
               }
            }

            this.loadedEdition = Edition.UNDEFINED;
            this.licenseSource = this.backupFile.getAbsolutePath();
            if (this.backupFile.exists()) {
               licenseFileReaden = true;
               String str = FileUtils.readFileToString(this.backupFile);
               // The body starts four characters after the last occurrence of the STRINGS[35] tag.
               // For example, if the tag last begins at index 10, the body starts at index 14.
               // Without settings the whole contents, header included, is kept.
               if (str.startsWith(STRINGS[35])) {
                  this.loadedEdition = Edition.fromString(str);
                  int lineEnd = str.lastIndexOf(STRINGS[35]);
                  if (str.length() > lineEnd + 4) {
                     licenseString = str.substring(lineEnd + 4);
                     if (settings == null) {
                        licenseString = str;
                     }
                  } else {
                     licenseString = "";
                     if (settings == null) {
                        licenseString = str;
                     }
                  }
               } else {
                  licenseString = str;
               }

               this.currentEdition = this.loadedEdition;
               AppLog.logger.info(STRINGS[25] + this.currentEdition.getName() + STRINGS[62] + this.licenseSource);
            }
         }

         // Only when a file was read; otherwise, or after an IOException, the activation file
         // branch below is tried.
         if (licenseFileReaden) {
            if (licenseString.startsWith("")) {
               // Splits on single spaces. With more than four words and a second word matching
               // STRINGS[50], the licensee is the third and fourth words: for "a b c d e" with b
               // matching, it becomes "c d".
               String[] values = licenseString.split(" ");
               if (values.length > 4 && values[1].equals(STRINGS[50])) {
                  this.licensee = values[2] + " " + values[3];
               }
            }

            process: {
               // Empty text gives a null license; with settings, parsing is skipped.
               if (licenseString.equals("")) {
                  this.license = null;
                  if (settings != null) {
                     break process;
                  }
               }

               this.license = (new LicenseReader(licenseString, this.product)).read(false);
               // The edition comparison runs only when the text did not come from the local
               // license path.
               if (!isLicenseEdition) {
                  Edition licenseEdition = LicenseReader.editionOf(this.license);
                  compare: {
                     if (licenseEdition == this.currentEdition) {
                        break compare;
                     }

                     if (licenseEdition != null) {
                        AppLog.logger.error(STRINGS[23] + this.currentEdition.getName() + STRINGS[21] + licenseEdition.getName() + "");
                     }

                     if (licenseEdition == null || settings == null) {
                        AppLog.logger.error(STRINGS[60]);
                     }

                     if (this.license == null || this.license.getLicenseText() == null) {
                        AppLog.logger.error(STRINGS[28] + licenseString);
                        if (settings != null) {
                           break compare;
                        }
                     }

                     // Compares the license generation time with BUILD_DATE; a newer license marks
                     // it expired only when settings are loaded.
                     Long generationDateTime = this.license.getLicenseText().getLicenseGenerationDateTime();
                     if (generationDateTime != null) {
                        Date dt = new Date(generationDateTime);
                        AppLog.logger.error(STRINGS[59] + String.valueOf(dt));
                        Date buildDate = new Date();

                        try {
                           buildDate = DateFormatter.getDateFormat().parse(BUILD_DATE);
                        } catch (ParseException e) {
                           AppLog.logger.error(STRINGS[61] + BUILD_DATE);
                        }

                        this.valid = true;
                        if (dt.compareTo(buildDate) > 0 && settings != null) {
                           this.expired = true;
                        } else {
                           this.expired = false;
                        }
                     }

                     // When expired, warns, adopts the license's own edition and rewrites the
                     // backup file under that edition's header. Either way an information dialog
                     // (type 1) is shown.
                     if (this.expired) {
                        String title = Messages.get(STRINGS[43]);
                        JOptionPane.showMessageDialog(f, MessageFormat.format(Messages.get(STRINGS[29]), this.currentEdition, licenseEdition), title, 2, ICON);
                        AppLog.logger.error(MessageFormat.format(STRINGS[33], this.currentEdition, licenseEdition));
                        this.currentEdition = licenseEdition;
                        this.writeLicenseFile(this.backupFile, this.currentEdition.getName(), this.license.getLicenseString());
                        if (settings == null) {
                           JOptionPane.showMessageDialog(f, Messages.get(STRINGS[54]), Messages.get(STRINGS[11]), 1, ICON);
                        }
                     } else {
                        JOptionPane.showMessageDialog(f, Messages.get(STRINGS[54]), Messages.get(STRINGS[11]), 1, ICON);
                     }
                  }
               }

               // The activation file's stripped body is kept in licenseData even when the license
               // came from another source.
               if (this.activationFile.exists()) {
                  this.licenseData = this.stripHeader(FileUtils.readFileToString(this.activationFile));
               }
            }

            // With no license, a fallback edition is dropped to UNDEFINED and applied through
            // setEdition; with settings, null is returned here.
            if (this.license == null) {
               this.setLicense((License)null);
               if (this.fallbackEdition != Edition.UNDEFINED) {
                  this.fallbackEdition = Edition.UNDEFINED;
                  this.currentEdition = Edition.UNDEFINED;
               }

               this.setEdition(this.currentEdition);
               if (settings != null) {
                  return this.license;
               }
            }

            // The final edition is set before validation, so ColumnRegistry reflects it even if
            // validation changes the license state.
            this.setEdition(this.currentEdition);
            LicenseReader.validate(this.license, this.validateOnline);
            this.setLicense(this.license);
            return this.license;
         }
      } catch (IOException e) {
         AppLog.logger.warn(e);
      }

      try {
         // The last resort: the edition comes from the activation file header and the stripped
         // body is parsed with the default key. If the file is absent, whatever license is already
         // held is returned unchanged.
         if (this.activationFile.exists()) {
            String bs = FileUtils.readFileToString(this.activationFile);
            this.loadedEdition = Edition.fromString(bs);
            this.currentEdition = this.loadedEdition;
            this.licenseData = this.stripHeader(bs);
            AppLog.logger.info(STRINGS[56] + this.currentEdition.getName() + STRINGS[62] + this.activationFile);
            this.license = (new LicenseReader(this.licenseData, 3, LicenseReader.DEFAULT_KEY, this.getProduct())).read();
            this.setEdition(this.currentEdition);
         }

         return this.license;
      } catch (IOException e) {
         AppLog.logger.error(e);
         return null;
      }
   }

   /**
    * Points all three edition fields at newEdition and applies it. From then on writeLicenseFile
    * skips every write for this instance, since nothing shown clears applied.
    */
   public void applyLicense(License license, Edition newEdition) {
      this.license = license;
      this.fallbackEdition = newEdition;
      this.currentEdition = this.fallbackEdition;
      this.loadedEdition = this.fallbackEdition;
      this.setEdition(newEdition);
      this.applied = true;
   }

   /**
    * Overwrites target, not appending: the first line is the wrapWithMarkers header and the body
    * follows with no trailing newline. It returns true on success or when applied is set. On an
    * IOException it logs, shows an error dialog owned by owner and returns false.
    */
   public boolean writeLicenseFile(File target, String editionName, String licenseBody) {
      LicenceSettings.loadSettings();
      if (this.applied) {
         return true;
      } else {
         try (FileWriter out = new FileWriter(target, false)) {
            PrintWriter pw = new PrintWriter(out);
            pw.println(wrapWithMarkers(editionName));
            pw.print(licenseBody);
            pw.close();
            AppLog.logger.info(STRINGS[51] + editionName + STRINGS[13] + target.getAbsolutePath());
            return true;
         } catch (IOException e) {
            AppLog.logger.error(STRINGS[16] + editionName + STRINGS[58] + target.getAbsolutePath());
            AppLog.logger.error(e);
            String msg = Messages.get(STRINGS[46]) + "\n" + target.getAbsolutePath();
            JOptionPane.showMessageDialog(this.owner, msg, Messages.get(STRINGS[37]), 0);
            return false;
         }
      }
   }

   /**
    * Header line format: an opening marker, the edition name, then a closing marker.
    */
   public static String wrapWithMarkers(String editionName) {
      return STRINGS[32] + editionName + STRINGS[30];
   }

   /**
    * Takes the text between the length of the STRINGS[36] marker and the first STRINGS[15] after
    * it. If the closing marker is missing, indexOf gives -1 and substring throws
    * StringIndexOutOfBoundsException.
    */
   public static String unwrapMarkers(String line) {
      int startTagLen = STRINGS[36].length();
      return line.substring(startTagLen, line.indexOf(STRINGS[15], startTagLen));
   }

   /**
    * Uses the same header rule as backup reading in loadLicense. null gives "", and text without
    * the STRINGS[35] tag is returned as is. Otherwise the part starting four characters after the
    * last tag is returned, or "" if nothing follows it; without settings the whole contents is
    * returned.
    */
   public String stripHeader(String contents) {
      String[] settings = LicenceSettings.loadSettings();
      String body = "";
      if (contents == null) {
         return "";
      } else {
         String tag = STRINGS[35];
         if (!contents.startsWith(tag)) {
            return contents;
         } else {
            int licenseEnd = contents.lastIndexOf(tag);
            if (contents.length() <= licenseEnd + 4) {
               return body;
            }

            body = contents.substring(licenseEnd + 4);
            if (settings != null) {
               return body;
            }

            body = contents;
            return body;
         }
      }
   }

   public boolean isOffline() {
      return this.offline;
   }

   public void setOffline(boolean offline) {
      this.offline = offline;
   }

   public String getCustomerName() {
      return this.customerName;
   }

   public void setCustomerName(String customerName) {
      this.customerName = customerName;
   }

   public String getCustomerEmail() {
      return this.customerEmail;
   }

   public void setCustomerEmail(String customerEmail) {
      this.customerEmail = customerEmail;
   }

   public String getCustomerCompany() {
      return this.customerCompany;
   }

   public void setCustomerCompany(String customerCompany) {
      this.customerCompany = customerCompany;
   }

   public String getLicenseKey() {
      return this.licenseKey;
   }

   public void setLicenseKey(String licenseKey) {
      this.licenseKey = licenseKey;
   }

   public String getSupportUrl() {
      return this.supportUrl;
   }

   public void setSupportUrl(String supportUrl) {
      this.supportUrl = supportUrl;
   }

   /**
    * Returns "" rather than null when the license, its text, the requested field or a matching
    * case is missing.
    */
   public String getUserInfo(UserField userField) {
      if (this.license == null) {
         return "";
      } else {
         LicenseText licText = this.license.getLicenseText();
         if (licText == null) {
            return "";
         } else {
            switch (userField) {
               case USER_NAME:
                  return licText.getUserFullName() != null ? licText.getUserFullName() : "";
               case USER_COMPANY:
                  return licText.getUserCompany() != null ? licText.getUserCompany() : "";
               case USER_MAIL:
                  return licText.getUserEMail() != null ? licText.getUserEMail() : "";
               default:
                  return "";
            }
         }
      }
   }

   /**
    * Resets valid and currentEdition before parsing the trimmed text. The parsed license is only
    * returned, not stored; a null argument throws NullPointerException at trim.
    */
   public License loadFromString(String licBody) {
      this.valid = false;
      this.currentEdition = Edition.UNDEFINED;
      String cleanBody = licBody.trim();
      return (new LicenseReader(cleanBody, 3, LicenseReader.DEFAULT_KEY, this.getProduct())).read();
   }

   /**
    * Does nothing without a license. The automatically activated result is kept only when
    * activation is completed or not required.
    */
   public void activateLicense() {
      License license = this.getLicense();
      if (license != null) {
         License activatedLicense = LicenseValidator.autoActivate(license);
         if (activatedLicense.isActivationCompleted() || !activatedLicense.isActivationRequired()) {
            this.setLicense(activatedLicense);
            Edition newEdition = LicenseReader.editionOf(activatedLicense);
            // If the activated license reports another edition, the mismatch is logged and that
            // edition is adopted.
            if (newEdition != this.getCurrentEdition()) {
               AppLog.logger.error(STRINGS[3] + this.getCurrentEdition().getName() + STRINGS[9] + newEdition.getName() + "");
               AppLog.logger.error(STRINGS[12] + newEdition.getName());
               this.setCurrentEdition(newEdition);
            }

            this.setEdition(this.getCurrentEdition());
            // The backup file gets the real license string only when activation completed;
            // otherwise it gets the STRINGS[39] text. writeLicenseFile skips this write if applied
            // is set.
            String licString = STRINGS[39];
            if (activatedLicense.isActivationCompleted()) {
               licString = this.license.getLicenseString();
            }

            this.writeLicenseFile(this.getBackupFile(), this.getCurrentEdition().getName(), licString);
            LicenseReader.validate(this.license, this.validateOnline);
         }
      }

   }

   static {
      // Two encoded chunks fill one 64-slot table, the second starting at the count returned by
      // the first. STRINGS is assigned before the constants below read from it.
      String[] strings = new String[64];
      int count = decodeStrings("", 6, 50, strings, 0);
      decodeStrings("", 9, 34, strings, count);
      STRINGS = strings;
      LICENSE_FILE_NAME = STRINGS[26];
      VENDOR_NAME = STRINGS[48];
      LICENSE_FILE_SUFFIX = STRINGS[17];
      PUBLIC_KEY_FILE = STRINGS[18];
      LICENSE_EXTENSION = STRINGS[63];
      BUILD_DATE = STRINGS[47];
      ICON = IconLoader.load(STRINGS[1], STRINGS[22], 24);
   }

   // Decodes one encoded chunk: segments follow each other, every segment after the first is
   // preceded by its length, and each char is XORed with the chunk key and a rotating mask.
   private static int decodeStrings(String data, int firstLength, int key, String[] target, int count) {
      int segmentLength = firstLength;
      int index = 0;
      // With no data, no slot is filled and count is returned unchanged.
      if (data.isEmpty()) return count;
      while (true) {
         char[] chars = data.substring(index, index + segmentLength).toCharArray();
         for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            // The mask cycles through seven fixed values by position, so positions 0 and 7 share
            // mask 89.
            switch (pos % 7) {
               case 0:
                  mask = 89;
                  break;
               case 1:
                  mask = 15;
                  break;
               case 2:
                  mask = 2;
                  break;
               case 3:
                  mask = 31;
                  break;
               case 4:
                  mask = 40;
                  break;
               case 5:
                  mask = 73;
                  break;
               default:
                  mask = 4;
            }

            // Each char is XORed with key XOR mask. For key 50 at position 0 that is 50 ^ 89 =
            // 107.
            chars[pos] = (char)(chars[pos] ^ (key ^ mask));
         }

         // The decoded segment takes the next slot, and count is returned so a later chunk can
         // continue from it.
         target[count++] = (new String(chars)).intern();
         index += segmentLength;
         if (index >= data.length()) {
            return count;
         }

         // The length prefix is the char's numeric value: a char with code 5 means the next
         // segment is five chars long.
         segmentLength = data.charAt(index);
         index++;
      }
   }
}
