package unnamed;

import geometry.Point32;
import geometry.Quaternion;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.imageio.ImageIO;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One image of a scan file: its name, its pose when it was taken from a place in the scene, and its
 * JPEG or PNG data.
 */
class ImageEntry {

    final E57Reader reader;
    final String fileName;
    final Quaternion rotation = new Quaternion(0, 0, 0, 1);
    final Point32 position = new Point32();
    final ImageFormat format;
    private final boolean posed;
    private final Element blob;

    ImageEntry(E57Reader reader, Node node) {
        this.reader = reader;
        Element image = (Element) node;
        Element name = ScanPoint.child(image, "name");
        fileName = name == null ? reader.getFile().getName() : name.getTextContent().trim();
        Element pose = ScanPoint.child(image, "pose");
        posed = pose != null;
        if (posed) {
            Element turn = ScanPoint.child(pose, "rotation"), shift = ScanPoint.child(pose, "translation");
            rotation.set((float) ScanPoint.number(turn, "x", 0), (float) ScanPoint.number(turn, "y", 0), (float) ScanPoint.number(turn, "z", 0),
                    (float) ScanPoint.number(turn, "w", 1));
            position.set(ScanPoint.number(shift, "x", 0), ScanPoint.number(shift, "y", 0), ScanPoint.number(shift, "z", 0));
        }
        Element png = ScanPoint.child(image, "pngImage");
        blob = png != null ? png : ScanPoint.child(image, "jpegImage");
        format = png != null ? ImageFormat.PNG : ImageFormat.JPG;
    }

    /** Whether the image was taken from a place in the scene, given by its pose. */
    boolean isEmbedded() {
        return posed;
    }

    /** The decoded image, or null when it has no data or can't be decoded. */
    BufferedImage getImage() throws IOException {
        if (blob == null)
            return null;
        long offset = E57Reader.parseLong(blob.getAttribute("fileOffset"), "fileOffset", true);
        int length = (int) E57Reader.parseLong(blob.getAttribute("length"), "length", true);
        try (RandomAccessFile in = new RandomAccessFile(reader.getFile(), "r")) {
            long pageSize = reader.fileInfo.options;
            byte[] section = FileArchive.read(in, pageSize, offset, 16 + length);
            return ImageIO.read(new ByteArrayInputStream(section, 16, length));
        }
    }
}
