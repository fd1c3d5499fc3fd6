/*
 * Writes runtime, file and settings details into the application log. writeReport looks up the
 * profile entry for the app and product and, if one exists, initializes the log file under that
 * entry's directory. It then calls logDiagnostics, which emits system info, file info and settings
 * in that order, with the shared separator between sections. Every log label and property key is
 * read by fixed index from stringTable, which the static initializer fills before any method can
 * run. readProcessOutput starts an external process, waits for it, and copies selected sections of
 * the report file it writes.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Level;

/**
 * Collects and logs system, file and settings diagnostics.
 * Can also run a diagnostic process and read back the report file it writes.
 */
public class SystemDiagnostics {
	
	/**
	 * Logged between sections; it is assigned from the table during class initialization, so it is
	 * ready before any method runs.
	 */
	private static final String separator;
	
	public static final String title;

	/**
	 * Indexed by fixed positions throughout the class, so moving any entry changes what every
	 * lookup of that index logs or queries.
	 */
	private static final String[] stringTable;

	static {
		
		// Decodes the string table: chunks of the first block use key 70, those of the second block key 126.
		String[] strings = new String[100];
        // Decoder state: stringPos walks stringData, stringLen is the length of the current chunk,
        // and key is the block key; the first chunk of the first block is 12 characters long.
        int stringCount = 0;
        String stringData = "";
        int stringLength = stringData.length();
        int stringPos = -1;
        char stringLen = 12;
        int key = 70;
        while (true) {
        	String stringChunk;
        	
        	// Starting at -1 makes the first increment land on index 0; on later passes the
        	// increment skips the length character that sits after each chunk.
        	stringPos += 1;
            // Checked before substring so an empty block ends the loop instead of throwing.
            if (stringData.isEmpty()) break;
            stringChunk = stringData.substring(stringPos, stringPos + stringLen);

            char[] chunkChars = stringChunk.toCharArray();
            int charIndex = 0;
            do {
            	int mask;
            	// The mask repeats with period 7 over each chunk's positions and is combined with
            	// the block key; because XOR undoes itself, applying the same key^mask again
            	// restores the input character.
            	switch (charIndex % 7) {
            		case 0:
            			mask = 116;
            			break;
            		case 1:
            			mask = 56;
            			break;
            		case 2:
            			mask = 49;
            			break;
            		case 3:
            			mask = 120;
            			break;
            		case 4:
            			mask = 108;
            			break;
            		case 5:
            			mask = 36;
            			break;
            		default:
            			mask = 25;
            			break;
            	}
            	// The compound assignment narrows the int result back to char implicitly.
            	chunkChars[charIndex] ^= key ^ mask;
            	charIndex++;
            } while (charIndex < chunkChars.length);

            // Interning makes equal decoded entries share one String instance.
            strings[stringCount++] = new String(chunkChars).intern();

        	stringPos += stringLen;
        	// When data remains, the character right after the chunk gives the next chunk's length
        	// as its numeric char value.
        	if (stringPos < stringLength) {
            	stringLen = stringData.charAt(stringPos);
        	} else if (key == 70) {
        		stringData = "";
        		stringLength = stringData.length();
        		stringLen = 20;
        		stringPos = -1;
        		key = 126;
        	} else {
        		// The end of the second block ends decoding.
        		break;
        	}
		}
        // The array has 100 fixed slots: a 101st chunk would throw during class initialization,
        // and slots that no chunk fills stay null.
        stringTable = strings;
	
		separator = stringTable[49];
		
		title = stringTable[29];		
	}
	

	/**
	 * Private constructor to prevent instantiation.
	 */
	private SystemDiagnostics() {}
	
	
	// System Diagnostics
	
	
	/**
	 * Logs all diagnostics and returns the path set up for the entry's log file,
	 * or the default path when no entry is found or an error occurs.
	 */
	public static Path writeReport(ProfileStore registry, AppContext appData, AppInfo product, Level level) {
		
		// Returned unchanged when no entry is found or the lookup throws.
		Path destination = AppPaths.defaultPath;
		
		try {
			
			final ProfileEntry logEntry = registry.findEntry(appData.getAppName(), product);
			if (logEntry != null) {
				// The log file name is resolved against the entry's own directory.
				final Path logPath = logEntry.getPath().resolve(stringTable[85]);
				destination = AppLog.initialize(logPath, level);
			}
			
			// Runs whether or not an entry was found, so diagnostics go to whatever logger
			// configuration is active at that point.
			logDiagnostics(registry, appData, product);
			
		} catch (Exception e) {
			// Any exception from lookup, initialization or logging is logged and swallowed; if
			// initialize already returned, its path is still returned.
			AppLog.logger.error(AppLog.formatException(e));
		}

		return destination;
	}
	
	
	/**
	 * Logs system, file and settings diagnostics.
	 */
	public static void logDiagnostics(ProfileStore registry, 
			AppContext appData, AppInfo productInfo) {
		
		// Log system diagnostics
		logSystemInfo(appData);
		
		// Log file information
		logFileInfo(registry, appData, productInfo);
		
		// Log settings information
		AppLog.logger.info(separator);
		// Called even when productInfo is null; logSettings handles that case itself.
		logSettings(productInfo);
		
		// Log ends
		AppLog.logger.info(separator);
		AppLog.logger.info(stringTable[86]);
	}
	
	/**
	 * Logs build, date, memory, system property and environment details.
	 */
    public static void logSystemInfo(AppContext appData) {
    	
		final String SYSTEM_SYSTEM_DESCRIPTION = BuildInfo.getBuildSummary();
		final String SYSTEM_SYSTEM_VERSION = BuildInfo.getBuildDate();
        final String SYSTEM_SYSTEM_ARCHITECTURE = BuildInfo.getLabel();
        
        final Date now = new Date();
        final SimpleDateFormat sdf;
		// A new formatter is built on each call rather than kept in a shared field.
		sdf = new SimpleDateFormat(stringTable[27]);
        final String currentDate = sdf.format(now);
        
        final String appHome = Environment2.getHome();
        final String formattedDate = currentDate.replace("", "").replace("", "");
        
        AppLog.logger.info(stringTable[61]);

        AppLog.logger.info(stringTable[92] + formattedDate);
        AppLog.logger.info(stringTable[79] + SYSTEM_SYSTEM_DESCRIPTION + stringTable[25] + SYSTEM_SYSTEM_VERSION);
        AppLog.logger.info(stringTable[98] + SYSTEM_SYSTEM_ARCHITECTURE);
        AppLog.logger.info(separator);
        
        
		// Log memory statistics
        StringBuilder memoryInfo = new StringBuilder();
        
		AppLog.logger.info(stringTable[19]);
		
		long usedMemory = GcHelper.getUsedMemory();
		AppLog.logger.info(stringTable[2] + 
			GcHelper.format(usedMemory) + stringTable[45]);
		
		long totalMemory = GcHelper.getTotalMemory();
		AppLog.logger.info(stringTable[93] + 
			GcHelper.format(totalMemory) + stringTable[71]);
				
        // Byte counts become MiB by integer division, which truncates: 1,572,864 bytes / 1,048,576
        // logs 1.
        memoryInfo.append(stringTable[48] + stringTable[42] + 
            (Runtime.getRuntime().freeMemory() / (1024 * 1024)));
		
        long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        memoryInfo.append(stringTable[31] + (maxMemory == 
           			Long.MAX_VALUE ? stringTable[58] : 
           		    String.valueOf(maxMemory)));
		
        memoryInfo.append(stringTable[33] + (
           		Runtime.getRuntime().totalMemory() / (1024 * 1024)));
		
        AppLog.logger.info(memoryInfo.toString());   
        AppLog.logger.info(separator);
        
        
       	// Log system properties
		AppLog.logger.info(stringTable[13]);				
        // System.getProperty returns null for an unset key, and string concatenation then logs the
        // text "null"; the same holds for getenv below.
        AppLog.logger.info(stringTable[73] + System.getProperty(stringTable[11]));
        AppLog.logger.info(stringTable[17] + System.getProperty(stringTable[62]));
        AppLog.logger.info(stringTable[51] + System.getProperty(stringTable[76]));
        AppLog.logger.info(stringTable[78] + System.getProperty(stringTable[39]));        
        AppLog.logger.info(stringTable[55] + System.getProperty(stringTable[23]));
        AppLog.logger.info(stringTable[41] + System.getProperty(stringTable[81]));
        AppLog.logger.info(stringTable[28] + System.getProperty(stringTable[88]));
        AppLog.logger.info(stringTable[67] + System.getProperty(stringTable[46]));
        AppLog.logger.info(stringTable[87] + System.getProperty(stringTable[0]));
        AppLog.logger.info(stringTable[82] + System.getProperty(stringTable[12]));
		AppLog.logger.info(stringTable[74] + System.getenv(stringTable[95]));
		
		
 		// The two checks together log exactly one line, whether appData is null or not.
 		if (appData == null) {
			AppLog.logger.info(stringTable[10]);
 		}
 		if (appData != null) {
			AppLog.logger.info(stringTable[90] + appData.getAppName());
 		}
		
		AppLog.logger.info(separator);
		AppLog.logger.info(stringTable[32]);
		
        AppLog.logger.info(stringTable[69] + System.getProperty(stringTable[35]));
        AppLog.logger.info(stringTable[59] + System.getProperty(stringTable[52]));
        AppLog.logger.info(stringTable[1] + System.getProperty(stringTable[47]));
        AppLog.logger.info(stringTable[16] + System.getProperty(stringTable[34]));
        AppLog.logger.info(stringTable[30] + System.getProperty(stringTable[77]));
        AppLog.logger.info(stringTable[40] + System.getProperty(stringTable[36]));
        AppLog.logger.info(stringTable[97] + System.getProperty(stringTable[3]));
        AppLog.logger.info(stringTable[99] + System.getProperty(stringTable[37]));
        AppLog.logger.info(stringTable[43] + System.getProperty(stringTable[66]));
        AppLog.logger.info(stringTable[54] + System.getProperty(stringTable[5]));
		
        // Running the diagnostic process and logging its output is switched off
		final boolean ENABLE_PROCESS_SPAWNING = false;
		if (ENABLE_PROCESS_SPAWNING) {
			String diagnosticOutput = SystemDiagnostics.readProcessOutput();
			
			AppLog.logger.info(separator);
			AppLog.logger.info(stringTable[72]);
			AppLog.logger.info(stringTable[64]);
			AppLog.logger.info(diagnosticOutput);
			AppLog.logger.info(separator);
		}
	}

    private static void logFileInfo(ProfileStore registry, AppContext appData, AppInfo productInfo) {
		
    	final String appHome = Environment2.getHome();
    	
	    // Returning early here means the dereferences below run only when both arguments are
	    // non-null.
	    if (appData == null || registry == null) {
		    AppLog.logger.info(separator);
			AppLog.logger.info(stringTable[44]);
			return;
	    }

       	if (appData.isFirstRun() == true) {
			AppLog.logger.info(separator);
   			AppLog.logger.info(stringTable[84]);
   			AppLog.logger.info(stringTable[38]);
   			AppLog.logger.info(stringTable[89]);
        }
	        
    	// The file is resolved from the project directory and the name the registry builds for
    	// this product; its absolute path is logged.
    	File storage = FileResolver.resolve(appData.getProjectDir(), registry.buildFileName(productInfo));
   		AppLog.logger.info(separator);
		AppLog.logger.info(stringTable[22]);
	    AppLog.logger.info(stringTable[9] + storage.getAbsolutePath());
		StringBuilder fileInfo = new StringBuilder();
	    // One of two prefixes is chosen by the registry's read-only flag, followed by the
	    // description and file name.
	    fileInfo.append(registry.isReadOnly() == true ? 
					    stringTable[94] : 
					    stringTable[56]);
		AppLog.logger.info(
			fileInfo.append(registry.getDescription()).
			append(stringTable[53]).
			append(registry.getFileName()).
			append("").
			toString());    		
	}

    private static void logSettings(AppInfo productInfo) {
    	
    	final String appHome = Environment2.getHome();
			
	    // When productInfo is null, only the closing line is logged.
	    if (productInfo != null) {
	    	AppLog.logger.info(stringTable[91] + productInfo.getStatus());
		    AppLog.logger.info(stringTable[14] + productInfo.getVersion());
	    	AppLog.logger.info(stringTable[75] + productInfo.getMode());
	    	AppLog.logger.info(stringTable[24] + productInfo.getEdition());
	    	AppLog.logger.info(stringTable[50] + productInfo.getLanguage());
	    	AppLog.logger.info(stringTable[6] + productInfo.getTheme());
		    AppLog.logger.info(stringTable[65] + productInfo.getDataPath());
	    	AppLog.logger.info(stringTable[8] + productInfo.getLogPath());
		    AppLog.logger.info(stringTable[70] + productInfo.getProfile());
	    	AppLog.logger.info(stringTable[21] + productInfo.getLevel());
	    	// With a null home the method returns after the settings, so the closing line is
	    	// skipped in that case.
	    	if (appHome == null) {
	    		return;
	    	}
	    } 
	    AppLog.logger.info(stringTable[96]);
	}

    
    /**
     * Runs the diagnostic process, then collects the matching sections of the report file it writes.
     * Returns null if the process or the file fails.
     */
    public static String readProcessOutput() {
    	
		// Failures return null rather than this empty string, so a caller can tell an empty report
		// apart from a failed run.
		String result = "";
		
    	final String appHome = Environment2.getHome();

    	final String reportFile = stringTable[60];
    	
		{
		    try {
				final ProcessBuilder pb;
				// The report file is passed as the last argument, and the same relative path is
				// opened afterwards, so both resolve against the current working directory.
				pb = new ProcessBuilder(
					stringTable[18], stringTable[26], 
					stringTable[80], stringTable[83], reportFile);
	            
		    	System.out.println(stringTable[68]);
				// Blocks until the process exits; the exit code is ignored, and the file is read
				// either way.
				pb.start().waitFor();
			    } catch (InterruptedException e) {
					// Restores the interrupt flag so code further up the call stack can still see
					// the interrupt.
					Thread.currentThread().interrupt();
					return null;
		    } catch (IOException e) {
    		    AppLog.logger.debug(AppLog.formatException(e));
    		    return null;
		    }
		
            try (BufferedReader br = new BufferedReader(new FileReader(reportFile))) {
                
            	System.out.println(String.format(stringTable[57], reportFile));            	
                String line;
                
                while ((line = br.readLine()) != null) {
                	
                    // A matching header starts a section: the header and the line after it are
                    // copied as is; if the file ends there, readLine returns null and the text
                    // "null" is appended.
                    if (line.trim().startsWith(stringTable[7])) { 
                        
                    	// append header
                    	result += line + "\n";
            	        
                        // append the following line
                        result += br.readLine(); result += "\n";
                        
                        String nextLine = br.readLine();
                        // A non-null home makes the first loop pass use the line already read
                        // here, because the short-circuit skips the read in the condition;
                        // otherwise that line is dropped and the condition reads the next one.
                        boolean append = appHome != null;

                        // The section ends at end of file or at a line whose trimmed text starts
                        // with the end marker.
                        while (append == true || ((nextLine = br.readLine()) != null && !nextLine.trim().
                        		startsWith(stringTable[20]))) {
                      
                    		// Lines starting with either marker are skipped without capturing.
                        	if (!nextLine.trim().startsWith(stringTable[4]) 
                        	    && !nextLine.trim().startsWith(stringTable[15])) {
                                // Kept lines are joined with a newline after each one.
                                result += nextLine;
                        		result += "\n";
                        	}
                        	// After the first pass, every iteration reads a fresh line in the
                        	// condition.
                        	append = false;
                        }

                        // Printed once per copied section.
                        System.out.println(stringTable[63]);
                    }
                }

            } catch (IOException e) {
        	    // A read failure discards any partial result and returns null.
        	    AppLog.logger.debug(AppLog.formatException(e));
        	    return null;
            }
		}

		return result;
    }
}
