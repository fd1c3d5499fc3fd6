package util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import util.logging.Rvlog;

/**
 * File helpers: copies, and backups kept beside a file as "&lt;name&gt;.bak".
 */
public class RvUtilFile
{
	public static final String EXT_BACKUP = ".bak";

	/** folder/name, or name alone without a folder */
	public static Path getPath(Path folder, String name)
	{
		return folder == null ? Path.of(name) : folder.resolve(name);
	}

	/** Copies src over dest; false on failure (logged) */
	public static boolean copyFile(File src, File dest)
	{
		try
		{
			if (dest.getParentFile() != null)
				Files.createDirectories(dest.getParentFile().toPath());
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
			return false;
		}
	}

	public static File getBackupFile(File file)
	{
		return new File(file.getPath() + EXT_BACKUP);
	}

	/**
	 * Copies file to its backup
	 * @param bLog log a failure
	 * @return the backup, null on failure
	 */
	public static File ensureBackupExists(File file, boolean bLog)
	{
		File bak = getBackupFile(file);
		try
		{
			Files.copy(file.toPath(), bak.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return bak;
		}
		catch (IOException e)
		{
			if (bLog)
				Rvlog.logger.error(Rvlog.toString(e));
			return null;
		}
	}

	/** Like ensureBackupExists, but keeps a backup made before */
	public static File ensureBackupExistsOnce(File file, boolean bLog)
	{
		File bak = getBackupFile(file);
		return bak.exists() ? bak : ensureBackupExists(file, bLog);
	}

	/** Puts the backup of file back in its place; false when there is none or on failure */
	public static boolean restoreFromBackup(File file)
	{
		File bak = getBackupFile(file);
		return bak.exists() && copyFile(bak, file);
	}

	/** Makes file an existing empty file; false on failure */
	public static boolean ensureEmptyFile(File file)
	{
		try
		{
			if (file.getParentFile() != null)
				Files.createDirectories(file.getParentFile().toPath());
			Files.write(file.toPath(), new byte[0]);
			return true;
		}
		catch (IOException e)
		{
			Rvlog.logger.error(Rvlog.toString(e));
			return false;
		}
	}
}
