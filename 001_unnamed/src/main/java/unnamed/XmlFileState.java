package unnamed;

import java.io.File;

/** Where an XML file is backed up before it is rewritten, and its lengths. */
public class XmlFileState {

	public File backupDir;
	public String backupName;
	/** Bytes written by the last save. */
	public long contentLength;
	/** Length of the file on disk. */
	public long fileLength;
}
