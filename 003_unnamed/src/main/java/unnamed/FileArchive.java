package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads the paged layout of a scan file (ASTM E57): its header, and logical bytes that skip the
 * checksum closing each page.
 */
class FileArchive {

    static final String SIGNATURE = "ASTM-E57";

    private FileArchive() {
    }

    /** Reads the header of the file. */
    static ArchiveEntry open(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[48];
            in.readFully(header);
            if (!SIGNATURE.equals(new String(header, 0, 8, StandardCharsets.US_ASCII))) {
                throw new IOException(file + ": no " + SIGNATURE + " signature");
            }
            ByteBuffer fields = ByteBuffer.wrap(header, 16, 32).order(ByteOrder.LITTLE_ENDIAN);
            return new ArchiveEntry(fields.getLong(), fields.getLong(), fields.getLong(), fields.getLong());
        }
    }

    /** The logical bytes of the XML section. */
    static byte[] readBytes(File file, ArchiveEntry entry) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            return read(in, entry.options, entry.xmlOffset, (int) entry.xmlLength);
        }
    }

    /** {@code length} logical bytes from the physical offset on, leaving out the page checksums. */
    static byte[] read(RandomAccessFile in, long pageSize, long physicalOffset, int length) throws IOException {
        byte[] data = new byte[length];
        long payload = pageSize - 4;
        long logical = physicalOffset / pageSize * payload + physicalOffset % pageSize;
        for (int done = 0; done < length;) {
            long inPage = logical % payload;
            int count = (int) Math.min(length - done, payload - inPage);
            in.seek(logical / payload * pageSize + inPage);
            in.readFully(data, done, count);
            done += count;
            logical += count;
        }
        return data;
    }

    /** The parsed XML, or null when it isn't well formed. */
    static Document parseXml(byte[] data) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(data));
        } catch (SAXException | ParserConfigurationException e) {
            AppLog.logger.error(e.getMessage());
            return null;
        }
    }
}
