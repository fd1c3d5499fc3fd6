/*
 * Moves a scan file into a target directory and records each outcome as a line in a log file
 * there. When the source's type text starts with the E57 type's text and the source is a ScanRow,
 * its file is renamed into the target under the scan's name plus a suffix. Any other source only
 * gets a log line. appendLog does all the writing, and doInBackground catches any exception and
 * logs it through the same file.
 */
package unnamed;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileTransferTask extends ProgressWorker {
	private FileEntry source;

	/**
	 * Destination directory; when null, doInBackground falls back to the source file's own path.
	 */
	private Path target = null;
	private final String title = strings[8];

	/**
	 * Decoded once at class load; the title and the log and message texts are read from it by
	 * index.
	 */
	private static final String[] strings;

	static {
		// Same scheme as the other task: a per-position XOR with key XOR a seven-step mask, a
		// length prefix before each later segment, and a second pass with its own data and key.
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 4;
		int position = -1;
		int key = 29;
		boolean lastPart = false;
		while (true) {
			position++;
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 35;
					break;
				case 2:
					mask = 11;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 82;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				// each following segment is prefixed by its length
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			segmentLength = 5;
			position = -1;
			key = 20;
			lastPart = true;
		}
		strings = decoded;
	}

	public FileTransferTask(FileEntry f, ProgressBar h, Path target) {
		super(h);
		this.source = f;
		this.progressBar = h;
		// The bar is dereferenced at once, so h must not be null.
		h.getBar().setForeground(Color.ORANGE);
		h.getBar().setStringPainted(true);

		this.target = target;

		final PropertyMap kl = new PropertyMap();
		// Registers a handler that prints the source's date to standard error.
		setErrorHandler(() -> reportError(kl));
	}

	@Override
	public Integer doInBackground() {
		Path target;
		if (this.target == null) {
			target = source.getFile().toPath();
		} else {
			target = this.target;
		}

		try {
			setProgress(0);
			source.setStatus(1);

			// Only sources whose type text begins with the E57 type's text can be moved; all
			// others just produce a log line.
			if (source.getType().toString()
					.startsWith(FileType.E57.toString())) {
				// scan export
				if (source instanceof ScanRow scan) {
					String filename = scan.getName() + strings[7];
					Path targetFile = target.resolve(filename);
					// renameTo signals failure by returning false rather than throwing, so both
					// outcomes are logged, the failure with the original absolute path and the
					// scan name.
					if (scan.getFile().renameTo(targetFile.toFile())) {
						final String date = scan.getDate();
						appendLog(date + strings[0] + filename, target);
					} else {
						appendLog(strings[6]
								+ scan.getFile().getAbsolutePath() + strings[11] + scan.getName(), target);
					}
				} else {
					final String date = source.getDate();
					appendLog(strings[5] + date, target);
				}

			} else {
				final String date = source.getDate();
				appendLog(strings[4] + date, target);
			}

			setProgress(100);
		} catch (final Exception ex) {
			final String date = source.getDate();
			appendLog(strings[10] + date, target);
		}

		return null;
	}

	/**
	 * Opens the log file in the target directory in append mode, creating it if absent, so each
	 * call adds one line. The print writer is flushed before try-with-resources closes the file
	 * writer, and an IOException is logged rather than rethrown.
	 */
	public void appendLog(String s, Path target) {
		var log = target.resolve(strings[12]);

		try (FileWriter fw = new FileWriter(log.toFile(), true)) {
			PrintWriter out = new PrintWriter(fw);
			out.println(s);
			out.flush();
		} catch (IOException e) {
			Log.logger.error(strings[1] + Log.describe(e));
		}
	}

	private void writeEntry(FileEntry f, String s, long offset, PrintWriter out) {
		// The stamp is now minus offset minus one hour (3600 × 1000 ms), formatted as time of day;
		// e.g. offset 0 at 14:30 gives 13:30.
		long time = Calendar.getInstance().getTimeInMillis();
		time -= offset;
		time -= 3600 * 1000;
		Date date = new Date(time);

		DateFormat df = DateFormat.getTimeInstance();
		String dateString = df.format(date);

		Log.logger.info(strings[9] + dateString + strings[3] + s);
		if (out != null) {
			out.println(dateString + "\t");
			// The writer is closed after one line, so the caller cannot write to it afterwards.
			out.close();
		}
	}

	public void reportError(PropertyMap kl) {
		System.err.println(strings[2] + source.getDate());
	}
}
