/*
 * Collects license, user, system and hardware details into a line-per-field report, which can be
 * copied to the clipboard, opened in the browser as an encoded URL, saved to a file and read back.
 * buildReport is the one serializer, and copyToClipboard, openInBrowser and saveReport all go
 * through it. loadReport opens a file and hands it to parseReport, which matches each line's head
 * against labels and fills the fields again. Labels, separators, format patterns and messages are
 * all read from the static strings table by index. That table is filled once in the static
 * initializer, before dateFormat and timestampFormat are built from it.
 */
package unnamed;

import com.license4j.HardwareID;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Toolkit;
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

public class BugReport {

	private String subject = "";
	private String product = "";
	private String userName = "";
	private String userMail = "";
	private String userCompany = "";
	private String hostInfo = "";
	private String osName = "";
	private String osVersion = "";
	/**
	 * Unlike the other fields this starts as null, and StringBuilder.append writes a null String
	 * as the text "null", so a report built before a key is set carries that text.
	 */
	private String licenseKey = null;
	private String hardwareId = "";
	private String timestamp = "";
	/**
	 * buildReport writes the date-and-count part only when count is above zero, and it then
	 * formats date, so date must be set whenever count is positive.
	 */
	private int count = 0;
	private Date date = null;
	private String comment = "";
	private String detail = "";
	private boolean sent = false;
	private String note = "";
	
	/**
	 * Written as the first line of buildReport output and also passed to openUrl as its own
	 * encoded parameter.
	 */
	private String path; //used for sending report
	private String baseUrl; //used for sending report 
	private Component parent;
	private AppContext config;
	private File reportFile = null;
	//For writing
    public static final SimpleDateFormat dateFormat;
    //For report file name
    public static final SimpleDateFormat timestampFormat;

    /**
     * Every label, separator and message is read by fixed index, so the order of entries must not
     * change.
     */
    private static final String[] strings;

    // decodes the encrypted string table
    static {
        // Reads data in chunks and decodes each into the next slot. The first block starts with
        // chunk length 40 and key 75. Each following chunk length is the character just after the
        // previous chunk; the offset++ at the loop top then skips that character. When a block
        // runs out, the loop switches once to a second block with length 42 and key 37, and
        // lastBlock ends the loop after that block.
        String[] decoded = new String[53];
        int filled = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 40;
        int offset = -1;
        int key = 75;
        boolean lastBlock = false;
        while (true) {
            offset++;
            if (data.isEmpty()) break;
            String chunk = data.substring(offset, offset + chunkLength);
            decoded[filled++] = decode(chunk, key);
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 42;
            offset = -1;
            key = 37;
            lastBlock = true;
        }
        strings = decoded;
        // Both formats can only be built after strings is assigned, because their patterns come
        // from the table.
        dateFormat = new SimpleDateFormat(strings[10]);
        timestampFormat = new SimpleDateFormat(strings[18]);
    }

    /**
     * Each character is XORed with the key XOR a mask picked by position modulo 7, cycling through
     * seven fixed masks. For example, index 9 gives 9 % 7 = 2, so mask 78, and with key 75 the
     * character is XORed with 75 ^ 78 = 5. intern returns the canonical instance of the result.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 36;
                break;
            case 1:
                mask = 73;
                break;
            case 2:
                mask = 78;
                break;
            case 3:
                mask = 104;
                break;
            case 4:
                mask = 46;
                break;
            case 5:
                mask = 7;
                break;
            default:
                mask = 103;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Stores only path and baseUrl; the arguments are not kept, so every report field keeps its
     * initial value until a setter or parseReport changes it.
     */
    public BugReport(Component parent, AppContext config, String subject) {
    	path = strings[45];
        baseUrl = strings[31];
    }
    
    public BugReport(Component parent, AppContext config, String subject, File file) {
    	path = strings[0];
        baseUrl = strings[28];
        // Assigned before loadReport because parseReport reads this field to name the file in its
        // error messages.
        reportFile = file;
        loadReport(file);
    }
    /**
     * Takes a snapshot of license data and host details when the object is created. The timestamp
     * is fixed here, so both the report line and the file name from saveReport show creation time,
     * not save time.
     */
    public BugReport(Component parent, AppContext config, String subject, LicenseKeyProvider licenseKeyProvider) {
    	this.parent = parent;
    	this.config = config;
    	this.subject =subject;
		LicenseData data = config.getLicenseData();
		product = data.getProduct();
		userName = data.getValue(LicenseField.USER_NAME);
		userMail = data.getValue(LicenseField.USER_MAIL);
		userCompany = data.getValue(LicenseField.USER_COMPANY);
		hostInfo = config.getHostInfo();
		osName = config.getOsName();
		osVersion = config.getOsVersion();
        licenseKey = licenseKeyProvider.getLicenseKey(true);
        hardwareId = HardwareID.getHardwareIDFromHostName();
        timestamp = timestampFormat.format(new Date());
    	
    	path = strings[45];
        baseUrl = strings[31];

    }
    
    /**
     * Each line is a label from strings, then the value, then strings[50] as terminator, and
     * strings[40] closes the text. parseReport splits lines on strings[32] and compares heads with
     * its own labels, so a change to the layout here must be matched there.
     */
    public String buildReport() {

    	
    	StringBuilder sb = new StringBuilder();
    	String header = strings[39];
        sb.append(path).append(strings[50]);

	    String msg4log = "";
	    	// With count 3 this gives the formatted date, then strings[27], then "3". With count
	    	// 0, msg4log stays empty, but its line is still written with an empty value.
	    	if(count > 0) msg4log = dateFormat.format(date)+strings[27]+count+"";
        sb.append(strings[13]).append(getSubject()).append(strings[50]);
        sb.append(strings[49]).append(timestamp).append(strings[50]);
        // One line carries OS name, version and host; parseReport case 1 splits them back into
        // osName, osVersion and hostInfo.
        sb.append(strings[37]).append(osName).append("").append(osVersion).append("").append(hostInfo).append(strings[50]);
        sb.append(strings[5]).append(hardwareId).append(strings[50]);
        sb.append(strings[9]).append(product).append(strings[50]);
        sb.append(strings[3]).append(userName).append(strings[14]).append(userCompany).append(strings[50]);
        sb.append(strings[17]).append(userMail).append(strings[50]);
        sb.append(strings[46]).append(licenseKey).append(strings[50]);
        
        sb.append(strings[41]).append(msg4log).append(strings[50]);
        
        sb.append(strings[24]).append(comment).append(strings[50]);
        sb.append(strings[19]).append(detail).append(strings[50]);
        sb.append(strings[30]).append(sent).append(strings[50]);
        sb.append(strings[40]);

        return sb.toString();
    }
    

    /*
     * Functions used for sending online bug/crash report   
     */

    public void copyToClipboard() {
        // Passing a null owner means nothing is told when the clipboard contents are later
        // replaced.
        String all = buildReport();
        StringSelection stringSelection = new StringSelection(all);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
    }
	
    public void openInBrowser() throws IOException, URISyntaxException {
        String all = buildReport();
        openUrl(baseUrl, path, all);
    }

	/**
	 * function used to open a web-page.
	 * @param baseUrl
	 * @param path
	 * @param all
	 * @throws IOException 
	 * @throws URISyntaxException 
	 */
	public void openUrl(String baseUrl, String path, String all) throws IOException, URISyntaxException {
        // strings[11] is a format pattern taking baseUrl, the encoded path and the encoded report,
        // in that order. Only path and report are encoded, so line breaks and separators survive
        // in the URL while baseUrl is inserted as it stands.
        String url = String.format(strings[11], baseUrl, urlEncode(path), urlEncode(all));
        Desktop.getDesktop().browse(new URI(url));
    }
    
	/**
	 * encoder which is used for open a web-page.
	 * @param str
	 * @return
	 */
    private static final String urlEncode(String str) {
        try {
            // Any UnsupportedEncodingException for the fixed charset name strings[22] is rethrown
            // unchecked, so callers need not declare it.
            return URLEncoder.encode(str, strings[22]).replace("", strings[25]);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
	
	/*
	 * Functions used for saving and loading report file   
	 */

    public boolean saveReport(File anchorPath) {
    	// A null anchorPath returns false with no dialog and no log entry.
    	boolean saved = false;
        if (anchorPath != null) {
        	// The name is hostInfo plus the timestamp with spaces removed plus the strings[34]
        	// suffix. Two saves of one report give the same name, and FileWriter truncates, so the
        	// second save overwrites the first.
        	String fileName = timestamp.replace("", "").replace(" ","") + strings[34];
    		fileName = hostInfo + "" + fileName;
        	String fullPath = anchorPath.getAbsolutePath()+File.separator+ fileName;
        	
        	// Try-with-resources closes the PrintWriter and then the FileWriter; println adds a
        	// line separator after the report text.
        	try (
        		FileWriter fw = new FileWriter(fullPath);
        		PrintWriter pw = new PrintWriter(fw);
    		) {
                String all = buildReport();
                pw.println(all);
                // reportFile is updated only after the write succeeded, so a failed save leaves
                // the earlier file reference in place.
                reportFile = new File(fullPath);
                saved = true;
    		} catch (IOException e) {
                // On failure the user sees a warning with the full path, the stack trace goes to
                // the error log, and the method returns false.
                JOptionPane.showMessageDialog(parent, strings[7] + fullPath,
                		strings[26], JOptionPane.WARNING_MESSAGE);
                ErrorLog.logger.error(strings[42] + ErrorLog.getStackTraceText(e));
                saved = false;
    		} 
        }
        return saved;
    }
    
    public void loadReport(File reportFile) {
		// Decides how far each failure path goes. When type is non-null, it returns after the
		// first message; when type is null, it also prints to System.err.
		String type = LicenseData.getType();
        if (reportFile.exists()) {
    		try (
    				FileReader fw = new FileReader(reportFile);
    				BufferedReader br = new BufferedReader(fw);
    		) {
    			// Returning here keeps a successful load from reaching the file-not-found messages
    			// below.
    			parseReport(br);
    			return;
    		} catch (Exception e) {
    			// The logger can be null, so System.err serves as the fallback.
    			if (ErrorLog.logger != null) {
    				ErrorLog.logger.error(strings[1] + "" + strings[12] + reportFile.getAbsolutePath());
    				ErrorLog.logger.error(ErrorLog.getStackTraceText(e));
    				if(type != null) return;
    			}
    			System.err.println(strings[33] + "" + strings[12] + reportFile.getAbsolutePath());
    			if(type != null) return;
    		}
        }
		if (ErrorLog.logger != null) {
			ErrorLog.logger.error(strings[52] + reportFile.getAbsolutePath());
			if(type != null) return;
		}
		System.err.println(strings[52] + reportFile.getAbsolutePath());
    }
    
    /**
     * parse the bug report file (compare with buildReport function)
     * @param br
     */
    public void parseReport(BufferedReader br) {
		// Splits each line on strings[32]: the first part is the head and the trimmed second part
		// is the body. A head matching no label leaves entry at -1 and the switch does nothing.
		// Error messages read the reportFile field, not a parameter.
		String type = LicenseData.getType();

        String line;
        String head = "";
		try {
	        if (br != null) {
	            while ((line = br.readLine()) != null) {
	        		String[] split = line.split(strings[32]);
	        		if (split.length > 0) {
	        			head = split[0];
	        			String body = "";
	        			if (split.length == 1) {
	        				if(type == null) body = split[1].trim();
	        			} else {
	        				body = split[1].trim();
	        			}
	        			int entry = -1;
	        			if (head.equals(strings[38])) {
	        				entry = 0;
	        			} else if (head.equals(strings[6])) {
	        				entry = 1;
	        			} else if (head.equals(strings[36])) {
	        				entry = 2;
	        			} else if (head.equals(strings[23])) {
	        				entry = 3;
	        			} else if (head.equals(strings[21])) {
	        				entry = 4;
	        			} else if (head.equals(strings[35])) {
	        				entry = 5;
	        			} else if (head.equals(strings[29])) {
	        				entry = 6;
	        			} else if (head.equals(strings[4])) {
	        				entry = 7;
	        			} else if (head.equals(strings[8])) {
	        				entry = 8;
	        			} else if (head.equals(strings[48])) {
	        				entry = 9;
	        			} else if (head.equals(strings[15])) {
	        				entry = 10;
	        			}
	        			// while type is null, an entry also fills the entries that follow it
	        			switch (entry) {
                        case 0:
	        				timestamp  = body;
	        				if(type != null) break;
	        			case 1:
	        				String[] systemParts = body.split("");
	        				if (systemParts.length > 0) {
	        					osName = systemParts[0].trim();
	        				}
	        				// These breaks do not depend on type, so a body with too few parts
	        				// stops the fall-through here and leaves later fields at their old
	        				// values.
	        				if (systemParts.length <= 1) break;
        					String[] versionParts = systemParts[1].split(strings[16]); 
        					if (versionParts.length > 0) {
        						osVersion = versionParts[0].trim();
        					}
	        				if (versionParts.length <= 1) break;
        					hostInfo = versionParts[1].trim();
	        				if(type != null) break;
	        			case 2:
	        				hardwareId = body;
	        				if(type != null) break;
	        			case 3:
	        				product = body;
	        				if(type != null) break;
	        			case 4:
	        				String[] userParts = body.split("");
	        				if (userParts.length > 0) {
	        					userName = userParts[0].trim();
	        				}
	        				// As in case 1, a body without a second part stops here whatever the
	        				// type.
	        				if (userParts.length <= 1) break;
	        				userCompany = userParts[1].trim();
	        				if(type != null) break;
	        			case 5:
	        				userMail = body;
	        				if(type != null) break;
	        			case 6:
	        				licenseKey = body;
	        				if(type != null) break;
                        case 7:
                        	String msg4log = "";
        					String[] split4 = body.split(" ");
        					if (split4.length > 0) {
        						msg4log = split4[0].trim();
        					}
        					if (split4.length > 1) {
        						int firstIndex = split4[1].indexOf("");
        						int lastIndex = split4[1].indexOf("");
        						// A non-numeric count makes Integer.valueOf throw, and the outer
        						// catch then abandons every remaining line of the file.
        						count = Integer.valueOf(split4[1].substring(firstIndex+1,lastIndex).trim());
        					}
							try {
								// A successful parse breaks whatever the type, so only a failed
								// parse can fall through into comment, detail and sent.
								date = dateFormat.parse(msg4log);
								break;
							} catch (Exception e) {
								ErrorLog.logger.error(strings[51]);
								if(type != null) break;
							}
                        case 8:
	        				comment = body;
	        				if(type != null) break;
	        			case 9:
	        				detail = body;
	        				if(type != null) break;
	        			case 10:
	        				// sent is true only when the lower-cased body equals strings[47]; case
	        				// 10 breaks in every case.
	        				sent = body.toLowerCase().equals(strings[47]);
	        				break;
	        			}
	        			
	        		}
	            }
	            if (br != null) br.close(); br = null;
	        } else {
 				// A null reader is reported against the reportFile field, so that field must be
 				// set before this call.
 				if (ErrorLog.logger != null) {
	 				ErrorLog.logger.error(strings[43] + reportFile.getAbsolutePath());
					if(type == null) System.err.println(strings[52] + reportFile.getAbsolutePath());
 				} else {
	 				System.err.println(strings[52] + reportFile.getAbsolutePath());
 				}
        	}
		} catch (Exception e) {
 			// Logs the head of the line being processed when the exception struck, so the failing
 			// entry can be found in the file.
 			ErrorLog.logger.error(strings[20] + head + strings[44] + reportFile.getAbsolutePath());
			ErrorLog.logger.error(e.getStackTrace());
		}
    }
    
	
    /*
     * Getters and Setters   
     */
    
	public int getCount() {
		return count;
	}

	/**
	 * Any positive count makes buildReport format date, so set a date together with it.
	 */
	public void setCount(int count) {
		this.count = count;
	}
    
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public boolean getSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	/**
	 * Stays null until the file-based constructor, a successful saveReport or this setter gives it
	 * a value.
	 */
	public File getReportFile() {
		return reportFile;
	}

	public void setReportFile(File reportFile) {
		this.reportFile = reportFile;
	}

	public String getNote() {
		return note;
	}

	/**
	 * note is held only in memory; neither buildReport nor parseReport reads or writes it.
	 */
	public void setNote(String note) {
		this.note = note;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public String getProduct() {
		return product;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getHostInfo() {
		return hostInfo;
	}

	public String getOsName() {
		return osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	/**
	 * buildReport writes this value on its subject line.
	 */
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
