/*
 * Holds a snapshot of licence and user details, renders it as one text report, and sends that
 * report to the clipboard, a mail link or a file; it can also read such a file back into its
 * fields. The fourth constructor fills the fields from the application settings and a hardware
 * lookup, while the file constructor parses a saved report through loadReport and readFields.
 * buildReport is the single renderer that copyToClipboard, sendByMail and saveReport call, so the
 * output reflects the fields at call time. Labels, separators and date patterns come from a static
 * string table filled when the class loads.
 */
package unnamed;

import com.license4j.HardwareID;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

public class LicenseReport
{
  private String licenseKey = "";

  private String productCode = "";
  private String userName = "";
  private String userMail = "";
  private String userCompany = "";
  private String productId = "";
  private String edition = "";
  private String version = "";
  /**
   * Starts as null, so a report built before it is set shows the text "null" in this field,
   * because Java string concatenation renders null that way.
   */
  private String activationCode = null;
  private String hardwareId = "";
  private String generatedAt = "";
  /**
   * Zero by default, which makes buildReport leave the expiry field empty; readFields sets it from
   * the expiry line of a saved report.
   */
  private int remainingDays = 0;
  private Date expiryDate = null;

  private String status = "";
  private String licenseType = "";
  private boolean trial = false;
  private String comment = "";

  /**
   * These instance initialisers can read the string table because the static block has already run
   * before any instance exists.
   */
  private String subject = strings[48];

  private String recipient = strings[12];
  private Component parentComponent;
  private AppContext settings;

  /**
   * Leaves every field at its initial value; the parent component stays null, so a warning dialog
   * from saveReport has no owner window.
   */
  public LicenseReport(Component parentComponent, AppContext settings, String licenseKey) {
  }

  private File reportFile = null;

  /**
   * reportFile is assigned before loadReport because the error messages in readFields print its
   * path; the parent and settings are not stored here.
   */
  public LicenseReport(Component parentComponent, AppContext settings, String licenseKey, File reportFile) {
    this.reportFile = reportFile;
    loadReport(reportFile);
  }

  public LicenseReport(Component parentComponent, AppContext settings, String licenseKey, AppInfo productInfo) {
    this.parentComponent = parentComponent;
    this.settings = settings;
    this.licenseKey = licenseKey;
    LicenceSettings helpers = settings.getSettings();
    this.productCode = helpers.getProductName();
    this.userName = helpers.getUserInfo(UserField.USER_NAME);
    this.userMail = helpers.getUserInfo(UserField.USER_MAIL);
    this.userCompany = helpers.getUserInfo(UserField.USER_COMPANY);
    this.productId = settings.getAppName();
    this.edition = helpers.getEdition().getName();
    this.version = settings.getVersion();

    this.activationCode = helpers.getLicenseManager().getLicenseData();

    // The hardware ID comes from the host name through the license4j library.
    this.hardwareId = HardwareID.getHardwareIDFromHostName();
    // Stamped once at construction, so the report text and the saved file name share the same
    // timestamp.
    this.generatedAt = timestampFormat.format(new Date());

    this.recipient = strings[12];
    this.subject = strings[48];
  }

  /**
   * Concatenates labelled fields in a fixed order, and readFields parses that order back. Each
   * field ends with the separator at table entry 42, and the whole text ends with entry 32.
   */
  public String buildReport() {
    String msg = "";

    String endl = strings[25];
    msg = msg + endl;

    msg = this.subject + strings[42];

    String strExpire = "";
    // When remainingDays is positive, expiryDate must be non-null because it is formatted. For
    // example, 12 days gives the formatted date, the label at entry 40, and then 12.
    if (this.remainingDays > 0) {
      strExpire = dateFormat.format(this.expiryDate);
      strExpire = strExpire + strings[40] + this.remainingDays + "";
    }

    msg = msg + strings[9] + getLicenseKey() + strings[42];
    String creationDate = this.generatedAt;
    msg = msg + strings[34] + creationDate + strings[42];

    msg = msg + strings[38] + this.edition + "" + this.version + "" + this.productId + strings[42];
    msg = msg + strings[19] + this.hardwareId + strings[42];
    msg = msg + strings[23] + this.productCode + strings[42];

    msg = msg + strings[37] + this.userName + strings[22] + this.userCompany + strings[42];
    msg = msg + strings[10] + this.userMail + strings[42];
    msg = msg + strings[49] + this.activationCode + strings[42];
    msg = msg + strings[1] + strExpire + strings[42];
    msg = msg + strings[13] + this.status + strings[42];
    msg = msg + strings[16] + this.licenseType + strings[42];
    msg = msg + strings[18] + this.trial + strings[42];
    msg = msg + strings[32];

    return msg;
  }

  public void copyToClipboard()
  {
    String msg = buildReport();

    StringSelection stringSelection = new StringSelection(msg);
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    // A null owner means no callback runs when another program later replaces the clipboard
    // contents.
    clipboard.setContents(stringSelection, null);
  }

  public void sendByMail() throws IOException, URISyntaxException {
    String msg = buildReport();

    openMailto(this.recipient, this.subject, msg);
  }

  public void openMailto(String emailRecipient, String emailSubject, String emailBody) throws IOException, URISyntaxException {
    // The template at entry 41 receives the recipient as is and the subject and body URL-encoded.
    // new URI throws URISyntaxException if the result is not a valid URI, and browse hands it to
    // the desktop's default handler.
    String email_link = String.format(strings[41], new Object[] {emailRecipient, encodeUrl(emailSubject),
      encodeUrl(emailBody) });
    Desktop.getDesktop().browse(new URI(email_link));
  }

  private static final String encodeUrl(String value) {
    try {
      // The charset is named by entry 45. An unsupported charset is rethrown as an unchecked
      // exception, so callers see no checked exception.
      return URLEncoder.encode(value, strings[45]).replace("", strings[51]);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns false at once for a null directory. Otherwise it writes the current report and returns
   * true only if no IOException occurred.
   */
  public boolean saveReport(File saveDirectory) {
    boolean result = false;

    if (saveDirectory != null) {
      // The file name is productId, then the timestamp with spaces removed, then the suffix at
      // entry 33.
      String fileTimeStamp = this.generatedAt.replace("", "").replace(" ", "");
      String fileName = this.productId + "" + fileTimeStamp + strings[33];
      String fullPath = saveDirectory.getAbsolutePath() + File.separator + fileName;
      try (FileWriter fstream = new FileWriter(fullPath))
      {
        PrintWriter pr = new PrintWriter(fstream);
        pr.println(buildReport());
        // Closing the PrintWriter flushes it and closes the underlying FileWriter; the later close
        // by try-with-resources has no further effect.
        pr.close();
        // reportFile is updated only after a successful write, so a failed save keeps the previous
        // value.
        this.reportFile = new File(fullPath);
        result = true;
      }
      catch (IOException ex)
      {
        // Message type 2 is JOptionPane.WARNING_MESSAGE.
        JOptionPane.showMessageDialog(this.parentComponent, strings[24] + fullPath, strings[0], 2);

        AppLog.logger.error(strings[20] + AppLog.describe(ex));
        result = false;
      }
    }
    return result;
  }

  /**
   * Never throws. A missing or unreadable file is logged to AppLog.logger, or to standard error
   * when that logger is null, and the fields keep their current values.
   */
  public void loadReport(File filePath)
  {
    String username = "";

    if (filePath.exists()) {
      try (FileReader fstream = new FileReader(filePath)) {
        readFields(new BufferedReader(fstream));
        return;
      } catch (Exception e) {
        if (AppLog.logger != null) {
          AppLog.logger.error(strings[50] + username + strings[4] + filePath.getAbsolutePath());
          AppLog.logger.error(AppLog.describe(e));

          return;
        }
        System.err.println(strings[17] + username + strings[7] + filePath.getAbsolutePath());

        return;
      }
    } else {
      if (AppLog.logger != null) {
        AppLog.logger.error(strings[14] + filePath.getAbsolutePath());

        return;
      }
      System.err.println(strings[43] + filePath.getAbsolutePath());

      return;
    }
  }

  public void readFields(BufferedReader br) {
    String key = "";
    try {
      if (br != null) {
        String line;
        while ((line = br.readLine()) != null) {
          // Each line is split on the separator at entry 26. Only the first part (the key) and the
          // trimmed second part are used, and a line with no separator gets an empty value. Keys
          // match exactly and are case-sensitive, unknown keys are skipped, and a repeated key
          // overwrites the earlier value.
          String[] vals = line.split(strings[26]);

          if (vals.length > 0) {
            key = vals[0];
            String value = "";
            if (vals.length == 1) {
              value = "";
            } else { value = vals[1].trim();
            }

            if (key.equals(strings[21])) {
              this.licenseType = value;
            } else if (key.equals(strings[44])) {
              // The flag becomes true only when the lowercased value equals entry 8; any other
              // value resets it to false.
              this.trial = value.toLowerCase().equals(strings[8]);
            } else if (key.equals(strings[52])) {
              this.status = value;
            } else if (key.equals(strings[27])) {
              // This one value carries edition, version and productId, which are filled in turn as
              // long as enough parts are present.
              String[] arr = value.split("");
              if (arr.length > 0) this.edition = arr[0].trim();
              if (arr.length > 1) { String[] verArr = arr[1].split(strings[6]);
                if (verArr.length > 0) this.version = verArr[0].trim();
                if (verArr.length > 1) { this.productId = verArr[1].trim();
                }
              }
            } else if (key.equals(strings[36])) {
              this.activationCode = value;
            } else if (key.equals(strings[46])) {
              this.userMail = value;
            } else if (key.equals(strings[15])) {
              String[] userArr = value.split("");
              if (userArr.length > 0) { this.userName = userArr[0].trim();
              }
              if (userArr.length > 1) this.userCompany = userArr[1].trim();
            } else if (key.equals(strings[35])) {
              this.generatedAt = value;
            } else if (key.equals(strings[2])) {
              this.productCode = value;
            } else if (key.equals(strings[47])) {
              // recognised key whose value is not read back
            } else if (key.equals(strings[28])) {
              this.hardwareId = value;
            } else if (key.equals(strings[3])) {
              String strExpire = "";

              // The first space-separated token is parsed as a date. The text between two markers
              // in the second token is parsed as the day count, and a non-numeric count throws
              // into the outer catch.
              String[] expireArr = value.split(" ");
              if (expireArr.length > 0) strExpire = expireArr[0].trim();
              if (expireArr.length > 1) {
                int iBrace = expireArr[1].indexOf("");
                int iBraceEnd = expireArr[1].indexOf("");
                this.remainingDays = Integer.valueOf(expireArr[1].substring(iBrace + 1, iBraceEnd).trim()).intValue();
              }
              try
              {
                // If the date does not parse, the failure is logged and expiryDate keeps its
                // previous value.
                this.expiryDate = dateFormat.parse(strExpire);
              }
              catch (Exception ex) {
                AppLog.logger.error(strings[39]);
              }
            }
          }
        }
        br.close();
      } else {
        if (AppLog.logger != null) {
          AppLog.logger.error(strings[43] + this.reportFile.getAbsolutePath());
          return; }
        System.err.println(strings[43] + this.reportFile.getAbsolutePath());
      }
    }
    catch (Exception ex) {
      // Any exception ends the loop, so lines after the failing one are not read, while fields set
      // from earlier lines stay. The key in the message is the last key that was read.
      AppLog.logger.error(strings[29] + key + strings[7] + this.reportFile.getAbsolutePath());

      AppLog.logger.error(ex.getStackTrace());
    }
  }

  public int getRemainingDays()
  {
    return this.remainingDays;
  }

  public void setRemainingDays(int remainingDays) {
    this.remainingDays = remainingDays;
  }

  public Date getExpiryDate() {
    return this.expiryDate;
  }

  public void setExpiryDate(Date expiryDate) {
    this.expiryDate = expiryDate;
  }

  public String getStatus() {
    return this.status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getLicenseType() {
    return this.licenseType;
  }

  public void setLicenseType(String licenseType) {
    this.licenseType = licenseType;
  }

  public boolean isTrial() {
    return this.trial;
  }

  public void setTrial(boolean trial) {
    this.trial = trial;
  }

  public File getReportFile() {
    return this.reportFile;
  }

  public void setReportFile(File reportFile) {
    this.reportFile = reportFile;
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getActivationCode() {
    return this.activationCode;
  }

  public String getProductCode() {
    return this.productCode;
  }

  public String getGeneratedAt() {
    return this.generatedAt;
  }

  public String getProductId() {
    return this.productId;
  }

  public String getEdition() {
    return this.edition;
  }

  public String getVersion() {
    return this.version;
  }

  public String getLicenseKey() {
    return this.licenseKey;
  }

  public void setLicenseKey(String licenseKey) {
    this.licenseKey = licenseKey;
  }

  /**
   * Both formats are shared by every instance and are built from table entries 30 and 5.
   */
  public static final SimpleDateFormat dateFormat;
  public static final SimpleDateFormat timestampFormat;

  private static final String[] strings;

  // Decodes the string table: length-prefixed chunks, each char XOR-ed with a salt and a 7-step key
  static
  {
    // Entries are filled in order. The first chunk has a fixed length; every later chunk is
    // preceded by one character that gives its length.
    String[] decoded = new String[53];
    int i = 0;
    String s = "";
    int length = s.length();
    int chunkLength = 20;
    int pos = -1;
    int salt = 7;
    boolean lastBlock = false;
    while (true) {
      pos++;
      if (s.isEmpty()) break;
      char[] chars = s.substring(pos, pos + chunkLength).toCharArray();
      int p = 0;
      do {
        int b;

        switch (p % 7)
        {
        case 0:
          b = 2;
          break;
        case 1:
          b = 45;
          break;
        case 2:
          b = 70;
          break;
        case 3:
          b = 34;
          break;
        case 4:
          b = 88;
          break;
        case 5:
          b = 53;
          break;

        default:
          b = 101;
        }

        // Each character is XOR-ed with the salt combined with the key at position p mod 7. For
        // example, p = 8 gives key 45, and 7 ^ 45 = 42.
        chars[p] = (char) (chars[p] ^ (salt ^ b));
        p++;
      } while (p < chars.length);
      decoded[i++] = new String(chars).intern();

      pos += chunkLength;
      if (pos < length) {
        // The length character is read here and skipped by the pos++ at the top of the loop, so it
        // is not decoded as data.
        chunkLength = s.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // When the first source is used up, decoding switches once to a second source with chunk
      // length 3 and salt 109; lastBlock stops a second switch.
      s = "";
      length = s.length();
      chunkLength = 3;
      pos = -1;
      salt = 109;
      lastBlock = true;
    }
    strings = decoded;
    // The date formats are created only after the table is assigned, because their patterns come
    // from it.
    dateFormat = new SimpleDateFormat(strings[30]);
    timestampFormat = new SimpleDateFormat(strings[5]);
  }
}
