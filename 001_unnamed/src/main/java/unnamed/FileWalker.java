package unnamed;

import java.io.File;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;

/** Which files of a scanned folder a rule leaves out. */
public final class FileWalker {

	private FileWalker() {
	}

	/**
	 * Whether the rule named {@code rule} leaves the file out: its name matches the rule's pattern ('*' and '?'
	 * wildcards), in any case unless {@code caseSensitive}. An empty pattern leaves no file out.
	 */
	public static boolean isExcluded(File file, String rule, String pattern, boolean caseSensitive) {
		boolean excluded = !pattern.isEmpty()
				&& FilenameUtils.wildcardMatch(file.getName(), pattern, caseSensitive ? IOCase.SENSITIVE : IOCase.INSENSITIVE);
		if (excluded)
			AppLog.logger.debug(rule + ": " + file);
		return excluded;
	}

	/** The files under {@code directory}, in its sub-folders too. */
	public static Collection<File> walk(File directory) {
		return FileUtils.listFiles(directory, null, true);
	}
}
