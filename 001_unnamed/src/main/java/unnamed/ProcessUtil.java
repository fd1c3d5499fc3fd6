package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

import org.apache.logging.log4j.Logger;

/**
 * Class containing static utilities to get information about running processes.
 */
public class ProcessUtil {

	private static final String[] strings;

	private ProcessUtil() {
		super();
		throw new IllegalStateException(ProcessUtil.strings[8]);
	}
	/**
	 * Return the currently running process' id.
	 *
	 * @return The id, or 0 if this could not be retrieved.
	 */
	public static long getProcessId() {
		// Determine the current process id
		String name = ManagementFactory.getRuntimeMXBean().getName();
		long pid = 0;
		if (name != null && name.length() > 0) {
			try {
				pid = Long.parseLong(name.split("")[0]);
			} catch (Exception exception) {
				AppLog.logger.error(ProcessUtil.strings[6] + name);
				pid = 0;
			}
		}
		return pid;
	}
	/**
	 * Determine if a process with the given name is currently running.  The
	 * implementation of this method differs based on the host operating
	 * system.
	 *
	 * @param processName
	 *            The name of the process in question.
	 * @return True if the process is running, false if not.
	 */
	public static boolean isProcessRunning(String processName) {
		int development = FileResolver.isDevelopment();
		String osName = System.getProperty(ProcessUtil.strings[17]).toLowerCase();
		String[] command = new String[]{ProcessUtil.strings[14], ProcessUtil.strings[12], ProcessUtil.strings[9]};
		if (osName.indexOf(ProcessUtil.strings[3]) >= 0) {
			command = new String[]{ProcessUtil.strings[11], ProcessUtil.strings[4], ProcessUtil.strings[2] + processName + ""};
			if (development != 0) {
				return ProcessUtil.runCommandContains(processName, command);
			}
		}
		if (osName.indexOf(ProcessUtil.strings[16]) >= 0 || osName.indexOf(ProcessUtil.strings[15]) >= 0) {
			command = new String[]{ProcessUtil.strings[0], ProcessUtil.strings[10], ProcessUtil.strings[5]};
			if (development != 0) {
				return ProcessUtil.runCommandContains(processName, command);
			}
		}
		AppLog.logger.error(ProcessUtil.strings[7], processName);
		return false;
	}
	/**
	 * Run an operating system command and determine if the output contains the
	 * specified string.
	 *
	 * @param searchString
	 *            The text to look for, surrounded by spaces, in the output.
	 * @param command
	 *            The command and its arguments.
	 * @return True if a line of the output contains the text, false if not or
	 *         if the command could not be run.
	 */
	private static boolean runCommandContains(String searchString, String[] command) {
		AppLog.logger.debug(ProcessUtil.strings[1], String.join(" ", command));
		Process process = null;
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		try {
			process = processBuilder.start();
		} catch (IOException iOException) {
			AppLog.logger.error(AppLog.describe(iOException));
			return false;
		}
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				if (!line.contains(" " + searchString + " ")) continue;
				return true;
			}
		} catch (Exception exception) {
			Logger logger = AppLog.logger;
			String commandLine = String.join(" ", command);
			logger.warn(ProcessUtil.strings[13] + commandLine);
			AppLog.logger.warn(AppLog.describe(exception));
		}
		return false;
	}
	/**
	 * Return the number of threads to create for hyper-threaded applications.
	 * This is the number of available processors minus two, at least 1.
	 *
	 * @return Thread count.
	 */
	public static int getThreadCount() {
		return Math.max(Runtime.getRuntime().availableProcessors() - 2, 1);
	}

	static {
		// Decodes two blocks of length-prefixed segments into the string table.
		String[] table = new String[18];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\t';
		int position = -1;
		int key = 105;
		boolean lastBlock = false;
		while (true) {
			position += 1;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 2;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 50;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 119;
					break;
				case 5:
					mask = 18;
					break;
				default:
					mask = 54;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\u0003';
			position = -1;
			key = 24;
			lastBlock = true;
		}
		strings = table;
	}
}
