/*
 * Builds a plain-text license report, made of user details, product version, hardware ID, license
 * data, expiry and activation state, and then copies it, opens it in a browser or writes it to
 * disk. The first constructor collects values from an AppContext, its AppSettings, an AppInfo and
 * the host's hardware ID, while the file constructor reads them back through loadFromFile and
 * parseLines. buildReport joins labeled lines and is the single source for copyToClipboard,
 * openInBrowser and saveToFile. All labels, formats and URLs come from the static TEXT table,
 * which is filled before the two date formats are built from it.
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

public class LicenseReport {
	
	/**
	 * Shared by every instance and by parseLines; SimpleDateFormat is not synchronized, so use
	 * from several threads at once needs outside locking.
	 */
	public static final SimpleDateFormat dateFormat;	
	public static final SimpleDateFormat timestampFormat;
	
	
	private String key="";	
	private String userId="";	
	private String userName="";	
	private String userMail="";
	private String userCompany="";	
	private String productName="";
	private String version="";	
	private String edition="";
	/**
	 * Stays null until the profile constructor or a parsed line sets it, and string concatenation
	 * in buildReport then prints it as "null".
	 */
	private String licenseData=null;	
	private String hardwareId="";			
	private String timestamp="";	
	/**
	 * A value of zero or less makes buildReport leave the expiry line's value empty.
	 */
	private int trialDays=0;	
	private Date expiryDate=null;	
	private String activationCode="";	
	private String serialNumber="";	
	private boolean enabled=false;	
	private String notes="";	
	
	private String siteUrl;
	private String endpoint;
	private Component parentComponent;
	private AppContext settings;	
	
	/**
	 * Set by the file constructor and by a successful saveToFile; parseLines uses it in its error
	 * messages.
	 */
	private File outputFile=null;	
	
	// Text table, decoded once when the class is loaded.
	private static final String[] TEXT;
	
	static {
		// The table has 53 slots, and count is the next free one, so the two passes together must
		// yield at most 53 chunks.
		String[] decoded = new String[53];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 10;
		int cipherKey = 23;
		int index = -1;
		boolean secondPass = false;
		while (true) {
			index++;
			if (packed.isEmpty()) break;
			// Takes chunkLength characters starting at index as one encoded entry.
			char[] chars = packed.substring(index, index + chunkLength).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				// The mask cycles every seven positions and each character is XORed with cipherKey
				// ^ mask; in the first pass position 9 hits case 2, so it is XORed with 23 ^ 58 =
				// 45.
				switch (pos % 7) {
					case 0: mask = 21; break;
					case 1: mask = 54; break;
					case 2: mask = 58; break;
					case 3: mask = 102; break;
					case 4: mask = 127; break;
					case 5: mask = 94; break;
					default: mask = 58; break;
				}
				chars[pos] = (char) (chars[pos] ^ (cipherKey ^ mask));
			}
			// Entries are interned, so equal labels share one String instance.
			decoded[count++] = new String(chars).intern();
			// each further chunk is preceded by its length
			if ((index += chunkLength) < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			if (secondPass) {
				break;
			}
			// Switches to the second source with its own first length and key; index returns to -1
			// so the increment lands on 0.
			secondPass = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 7;
			cipherKey = 107;
			index = -1;
		}
		TEXT = decoded;
		// Both formats depend on TEXT, so they must be built after the table is assigned.
		dateFormat = new SimpleDateFormat(TEXT[17]);
		timestampFormat = new SimpleDateFormat(TEXT[30]);
	}
	
	/**
	 * Snapshots user, product and license values at construction; the timestamp is the creation
	 * time, not the time of any later build or save.
	 */
	public LicenseReport(Component parentComponent, AppContext settings, String key, AppInfo licenseProfile) {
		this.siteUrl = TEXT[28];
		this.endpoint = TEXT[23];
		this.parentComponent=parentComponent;
		this.settings=settings;
		this.key=key;
		AppSettings appSettings = settings.getSettings();
		this.userId = appSettings.getUserId();
		this.userName = appSettings.getField(UserField.USER_NAME);
		this.userMail = appSettings.getField(UserField.USER_MAIL);
		this.userCompany = appSettings.getField(UserField.USER_COMPANY);
		this.productName = settings.getProductName();
		this.version = settings.getVersion();
		this.edition = settings.getEdition();
		this.licenseData = licenseProfile.getLicenseData(true);
		// The hardware ID comes from license4j's host-name based lookup.
		this.hardwareId=HardwareID.getHardwareIDFromHostName();
		this.timestamp=timestampFormat.format(new Date());
		this.endpoint = TEXT[23];
		this.siteUrl = TEXT[28];
	}
	
	/**
	 * Stores neither parentComponent, settings nor key, so key stays empty unless setKey is
	 * called, and only fields found in the file change from their defaults.
	 */
	public LicenseReport(Component parentComponent, AppContext settings, String key, File file) {
		this.siteUrl = TEXT[28];
		this.endpoint = TEXT[23];
		// Set before loading so that parseLines can name the file in its error messages.
		this.outputFile=file;
		loadFromFile(file);
	}	
	
	
	/**
	 * Sets only the two URLs, from different table entries than the other constructors, and leaves
	 * every report field at its default.
	 */
	public LicenseReport(Component parentComponent, AppContext settings, String key) {
		this.siteUrl = TEXT[15];
		this.endpoint = TEXT[8];
	}	

	
	/**
	 * Each report line is a label from TEXT, the field value and the TEXT[25] terminator; the
	 * result is always recomputed from the current fields.
	 */
	public String buildReport() {
			
		String content = "";
		
		content = content + TEXT[43];
		content = (siteUrl + TEXT[25]);
		String expiryDateText="";
		// Precondition: when trialDays is positive, expiryDate must be non-null, or format throws;
		// with 14 days the value is the formatted date, TEXT[33], then 14.
		if (this.trialDays>0) {
			expiryDateText = (dateFormat.format(this.expiryDate) + TEXT[33]+this.trialDays+"");
		}
		content += (TEXT[24] + this.getKey() + TEXT[25]);
		content += (TEXT[45] + this.timestamp + TEXT[25]);
		content += (TEXT[19] + this.version + ""+ this.edition + ""+ this.productName + TEXT[25]);
		content += (TEXT[5] + this.hardwareId + TEXT[25]);
		content += (TEXT[27] + this.userId + TEXT[25]);
		content += (TEXT[16] + this.userName + TEXT[4]+this.userCompany + TEXT[25]);
		content += (TEXT[22] + this.userMail + TEXT[25]);
		content += (TEXT[1] + this.licenseData + TEXT[25]);
		content += (TEXT[52] + expiryDateText + TEXT[25]);
		content += (TEXT[10] + this.activationCode + TEXT[25]);
		content += (TEXT[46] + this.serialNumber + TEXT[25]);
		content += (TEXT[0] + this.enabled + TEXT[25]);
		content += TEXT[9];
		return content;
			
	}	
	
	
	/**
	 * Passing a null owner means nothing is notified when another program later replaces the
	 * clipboard contents.
	 */
	public void copyToClipboard() {		
		String content = this.buildReport();
		StringSelection stringSelection = new StringSelection(content);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(stringSelection, null);
	}
	

	
	/**
	 * Desktop.getDesktop throws UnsupportedOperationException where the platform offers no desktop
	 * browsing.
	 */
	public void openInBrowser() throws IOException, URISyntaxException {		
		String content = this.buildReport();
		openUrl(endpoint, siteUrl, content);	
	}	
	
	

	public void openUrl(String endpoint, String returnUrl, String content) throws IOException, URISyntaxException {		
		// TEXT[12] receives three arguments in order: the raw endpoint, then the URL-encoded
		// return URL and report.
		String url = String.format(TEXT[12], endpoint, urlEncode(returnUrl), urlEncode(content));
        Desktop.getDesktop().browse(new URI(url));
	}

	/**
	 * Wraps the checked UnsupportedEncodingException, raised for an unknown charset name from
	 * TEXT[40], so callers need not declare it.
	 */
	private static final String urlEncode(String s) {
		try {
			return URLEncoder.encode(s,TEXT[40]).replace("",TEXT[48]);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Returns false for a null folder or a failed write; the name is the product name, the cleaned
	 * timestamp and the TEXT[37] suffix, and on success outputFile points at the new file.
	 */
	public boolean saveToFile(File folder) {
		boolean result=false;
		if (folder!=null) {
			String timestamp2=timestamp.replace("", "").replace(" ", "");
			String fileName=productName+""+timestamp2+TEXT[37];
			String filePath=folder.getAbsolutePath()+File.separator+fileName;
			try (FileWriter fw = new FileWriter(filePath)) {
		        PrintWriter pw = new PrintWriter(fw);
		        pw.println(this.buildReport());
		        // Closing the PrintWriter flushes the report and closes fw; the later close from
		        // try-with-resources does nothing more.
		        pw.close();
		        outputFile=new File(filePath);
		        result=true;
			} catch (IOException exception) {
				// A write failure both warns the user in a dialog and goes to the log.
				JOptionPane.showMessageDialog(parentComponent, TEXT[3]+filePath, TEXT[32], JOptionPane.WARNING_MESSAGE);
				Log.logger.error(TEXT[14]+Log.describe(exception));
				result=false;
			}
		}
		return result;
	}
	
	
    /**
     * A missing file or any read failure is reported and leaves the fields as they were; when
     * Log.logger is null the message goes to System.err instead.
     */
    public void loadFromFile(File file) {
        String key="";
        if (file.exists()) {
            try (FileReader fileReader = new FileReader(file)) {
            	parseLines(new BufferedReader(fileReader));	            	
                return;
            } catch (Exception e) {
                if (Log.logger!=null) {
                	Log.logger.error(TEXT[42]+key+TEXT[20]+file.getAbsolutePath());
                	Log.logger.error(Log.describe(e));
                	return;
                }
                System.err.println(TEXT[26]+key+TEXT[2]+file.getAbsolutePath());
                return;
            }	            
        }
        
        if (Log.logger!=null) {
        	Log.logger.error(TEXT[7]+file.getAbsolutePath());
        	return;
        }
        System.err.println(TEXT[6]+file.getAbsolutePath());	            
    }	

    /**
     * Every line is a label and value pair, and labels that match no branch are skipped; a
     * repeated label overwrites the earlier value.
     */
    public void parseLines(BufferedReader reader) {
    	        	
    	String key="";
    	
        try {    
        	if (reader!=null) {
	            // Read each line one by one
	            String line;
	            while ((line = reader.readLine()) != null) {
	                String[] parts = line.split(TEXT[39]);
	
	                // A line made only of separator matches splits to an empty array and is
	                // skipped.
	                if (parts.length > 0) {
	                	key=parts[0];
	                	String value = "";
	                	// Only the first two parts are used, so a value that itself contains the
	                	// separator is cut at that point.
	                	if (parts.length == 1) {
	                		value = "";
	                	} else {
	                		value = parts[1].trim();
	                	}
	                	if (key.equals(TEXT[41])) {
	                		// known field, not read back
	                	} else if (key.equals(TEXT[34])) {
	                		this.timestamp=value;
	                	} else if (key.equals(TEXT[13])) {
	                		String[] versionToProductName = value.split("");
	                		if (versionToProductName.length>0)
	                			this.version=versionToProductName[0].trim();
	                    	if (versionToProductName.length>1) {                    		
	                    		String[] productNameParts = versionToProductName[1].split(TEXT[18]);
	                    		if (productNameParts.length>0)
	                    			this.edition=productNameParts[0].trim();
		                    	if (productNameParts.length>1)
		                    		this.productName=productNameParts[1].trim();
	                    	}                	            
	                	} else if (key.equals(TEXT[31])) {
	            			this.hardwareId=value;
	                	} else if (key.equals(TEXT[50])) {
	            			this.userId=value;
	                	} else if (key.equals(TEXT[36])) {
	            			String[] userpart = value.split("");
                    		if (userpart.length>0)
                    			this.userName=userpart[0].trim();
                    		if (userpart.length>1)
                    			this.userCompany=userpart[1].trim();	   
	                	} else if (key.equals(TEXT[44])) {
	            			this.userMail = value;
	                	} else if (key.equals(TEXT[47])) {
	            			licenseData = value;		        	                		
	                	} else if (key.equals(TEXT[51])) {
	            			String szExpiryDate="";	
	            			// The first space-separated token is the date for dateFormat, and the
	            			// second holds the trial day count between two markers.
	            			String[] expiryDateParts = value.split(" ");
	            			if (expiryDateParts.length>0) {
	            				szExpiryDate=expiryDateParts[0].trim();
	            			}
	            			if (expiryDateParts.length>1) {              
	            				int expiryDateOpenIndex = expiryDateParts[1].indexOf("");
	            				int expiryDateCloseIndex = expiryDateParts[1].indexOf("");
	            				// A count that is not a number throws NumberFormatException, which
	            				// the outer handler catches, so the lines after it are not read.
	            				trialDays=Integer.valueOf(expiryDateParts[1].substring(expiryDateOpenIndex+1, expiryDateCloseIndex).trim());              
	            			} 	                    
	            			try	{           
		            			// A date that does not parse is only logged and expiryDate keeps
		            			// its previous value.
		            			expiryDate = LicenseReport.dateFormat.parse(szExpiryDate);                     		
		            		} catch (Exception parseException) {		                    			
		            			Log.logger.error(TEXT[38]);           		
		            		}
	                	} else if (key.equals(TEXT[11])) {
	            			this.activationCode=value;
	                	} else if (key.equals(TEXT[29])) {
	            			this.serialNumber = value;
	                	} else if (key.equals(TEXT[35])) {
	            			// Lowercased before the compare, so the check ignores case, and any
	            			// other value, empty included, sets enabled to false.
	            			this.enabled = value.toLowerCase().equals(TEXT[21]);
	                	}                    
	                	
	                }
	
	           }
	            
	           // The reader is closed here only after the whole stream has been read.
	           reader.close();            
	           return;        	        
        	} 
        	if (Log.logger!=null) {
        		Log.logger.error(TEXT[6]+this.getOutputFile().getAbsolutePath());
        		return;
        	}
        	System.err.println(TEXT[6]+this.getOutputFile().getAbsolutePath());
        } catch (Exception e) {
        	Log.logger.error(TEXT[49]+key+TEXT[2]+this.getOutputFile().getAbsolutePath());
        	Log.logger.error(e.getStackTrace());
        }
    }	
	
    

	public int getTrialDays() {
		return trialDays;
	}

	public void setTrialDays(int trialDays) {
		this.trialDays = trialDays;
	}



	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	

	public File getOutputFile() {
		return outputFile;
	}


	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}


	/**
	 * Notes are neither written by buildReport nor read by parseLines.
	 */
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getLicenseData() {
		return licenseData;
	}



	public String getUserId() {
		return userId;
	}



	public String getTimestamp() {
		return timestamp;
	}



	public String getProductName() {
		return productName;
	}



	public String getVersion() {
		return version;
	}



	public String getEdition() {
		return edition;
	}


	/**
	 * Empty for a report built by the file constructor until setKey is called.
	 */
	public String getKey() {
		return key;
	}


	public void setKey(String key) {
		this.key = key;
	}
	
}
