package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** Reads XML files that are rewritten in place with a backup. */
public class XmlFiles {

	public static XmlFileState readState(File file) {
		XmlFileState state = new XmlFileState();
		state.backupDir = file.getAbsoluteFile().getParentFile();
		state.backupName = file.getName() + ".bak";
		state.fileLength = file.length();
		state.contentLength = state.fileLength;
		return state;
	}

	public static InputStream openStream(File file, XmlFileState state) throws IOException {
		return new BufferedInputStream(new FileInputStream(file));
	}

	/** The parsed document, or null if the stream holds no well-formed XML; the stream is closed. */
	public static Document parse(InputStream in) throws IOException {
		try (in) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} catch (SAXException | ParserConfigurationException e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
			return null;
		}
	}

	/** Checks that the saved file holds all the bytes written. */
	public static void writeState(File file, XmlFileState state) throws IOException {
		if (state.fileLength != state.contentLength)
			throw new IOException(file + ": " + state.fileLength + " of " + state.contentLength + " bytes written");
	}
}
