/*
 * Command-line entry point that turns one record file, or every file directly inside a directory,
 * into separator-joined text and appends it to an output file. main sets up logging and reads the
 * arguments, then builds the text through LicenceRecord directly or through collectRecords.
 * writeRecords picks or creates the target file and writes a header only when the file is new. The
 * static separator is fixed to ';' in the static block and passed to every LicenceRecord.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Logger;

public class RecordMerger {
    private static char separator;
    private static final int[] KEY_TABLE = {58, 89, 32, 101, 83, 10, 35};
    private static final String[] TEXTS;

    static {
        String[] texts = new String[16];
        // The second call starts where the first stopped, so TEXTS indices run across both blobs.
        int count = decodeTexts("", (char) 18, 26, texts, 0);
        decodeTexts("", (char) 5, 16, texts, count);
        TEXTS = texts;
        separator = ';';
    }

    // Decodes the length-prefixed chunks of an encoded blob into out, starting at count; returns the new count
    private static int decodeTexts(String blob, char chunkLength, int key, String[] out, int count) {
        int length = blob.length();
        int index = -1;
        do {
            index++;
            // Each pass decodes exactly chunkLength characters starting at index.
            char[] chars = blob.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ (key ^ KEY_TABLE[pos % 7]));
                pos++;
            } while (pos < chars.length);
            out[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < length) {
                chunkLength = blob.charAt(index);
            }
        } while (index < length);
        return count;
    }

    public static void main(String[] args) {
        String[] localTexts = TEXTS;
        String currLine = localTexts[5];
        String nextLine = localTexts[14];
        // The log file path is a system property value with a suffix text appended, set before any
        // other logging.
        Path path = Paths.get(System.getProperty(currLine) + nextLine);
        Log.setLogFile(path);
        // Without arguments only an error is logged and nothing is read or written.
        if (args.length < 1) {
            Log.logger.error(localTexts[7]);
            if (Diagnostics.getReport() != null) {
                RecordField.setTexts(new String[3]);
            }
            return;
        }
        File initialFile = new File(args[0]);
        // With no second argument, output goes beside the input, in its parent directory.
        File finalFile = new File(args.length > 1 ? args[1] : initialFile.getAbsoluteFile().getParent());
        String outputText = "";
        // A directory input is scanned one level deep; a single file is processed directly and its
        // IllegalArgumentException is not caught here.
        if (initialFile.isDirectory()) {
            outputText = collectRecords(initialFile);
        } else {
            LicenceRecord record = new LicenceRecord(initialFile, separator);
            outputText = record.toString();
        }
        // Blank output, for example when no file yielded a valid line, skips writing so no empty
        // output file is created.
        if (!outputText.trim().equals("")) {
            writeRecords(finalFile, outputText);
        }
        if (Diagnostics.getReport() != null) {
            RecordField.setTexts(new String[3]);
        }
    }

    private static String collectRecords(File directory) {
        File[] finalFiles = directory.listFiles();
        StringBuilder sb = new StringBuilder();
        // Subdirectories are skipped, not descended into.
        for (File child : finalFiles) {
            if (child.isFile()) {
                try {
                    LicenceRecord record = new LicenceRecord(child, separator);
                    sb.append(record.toString());
                } catch (IllegalArgumentException iae) {
                    Logger log = Log.logger;
                    String currLine = iae.getMessage();
                    log.error(currLine);
                }
            }
        }
        String output = sb.toString();
        return output;
    }

    private static void writeRecords(File recordsDirectory, String output) {
        String[] localTexts = TEXTS;
        String currLine = null;
        String nextLine = "";
        File file = null;
        // A target whose name ends with the suffix text is used as the output file itself; any
        // other target is treated as a directory.
        if (recordsDirectory.getName().toLowerCase().endsWith(localTexts[10])) {
            file = recordsDirectory;
        } else {
            // A prefix text plus the current time in the TEXTS[0] pattern names the new file, so
            // runs at different moments write to different files.
            SimpleDateFormat sdf = new SimpleDateFormat(localTexts[0]);
            nextLine = sdf.format(new Date());
            nextLine = localTexts[3] + nextLine;
            Path path = Paths.get(recordsDirectory.getAbsolutePath(), nextLine);
            file = path.toFile();
        }
        try {
            currLine = "";
            // createNewFile returns true only when the file did not exist yet, so the header is
            // written once per file.
            if (file.createNewFile()) {
                // Eight column titles match the eight fields LicenceRecord.toString emits per row.
                currLine = localTexts[4] + separator
                        + localTexts[6] + separator
                        + localTexts[13] + separator
                        + localTexts[11] + separator
                        + localTexts[9] + separator
                        + localTexts[12] + separator
                        + localTexts[2] + separator
                        + localTexts[8];
            }
            // Opened in append mode, so rows from repeated runs accumulate in an existing file.
            BufferedWriter bfrName = new BufferedWriter(new FileWriter(file, true));
            PrintWriter recordingFlow = new PrintWriter(bfrName);
            // For an existing file currLine is still empty, so an empty line precedes the appended
            // rows.
            recordingFlow.println(currLine);
            recordingFlow.print(output);
            recordingFlow.flush();
            Log.logger.info(localTexts[1]);
        } catch (IOException ioe) {
            Logger log = Log.logger;
            // The error message names the absolute path of the file that could not be created or
            // written.
            currLine = localTexts[15] + file.getAbsolutePath();
            log.error(currLine);
        }
    }
}
