/*
 * Writes a rotation and translation into an XML document stored inside an archive file at a fixed
 * path, then rewrites that entry in place. savePose reads the archive entry, parses its XML and
 * finds or creates the pose elements. It fills each pose element with quaternion and translation
 * child values and serialises the tree back at the entry's data offset. It then updates the
 * entry's recorded lengths. Element names, attribute names, output properties and log messages all
 * come from the TEXT table, which a static block fills before any instance exists.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import geometry.Matrix3;
import geometry.Transform;
import geometry.Vec3;

import org.apache.commons.io.output.CountingOutputStream;
import org.jogamp.vecmath.Quat4f;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PoseFileWriter {

    /**
     * Archive file to be read and rewritten; fixed at construction.
     */
    private Path _path;
    /**
     * Lookup table indexed by constant positions throughout savePose, so the order of its entries
     * matters.
     */
    private static final String[] TEXT;

    // Decodes the XOR-masked string table used by this class
    static {
        // The table has 27 slots; count is the next free slot.
        String[] strings = new String[27];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = 5;
        int position = -1;
        int key = 106;
        boolean lastPart = false;
        // Each pass takes one chunk at position+1. It XORs every char with key^mask, where mask
        // cycles over seven values by index within the chunk. The char just after the chunk gives
        // the next chunk's length.
        while (true) {
            position++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 43;
                        break;
                    case 2:
                        mask = 119;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 72;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // More data remains, so read the next chunk's length and continue within the same
            // source.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // When the first source runs out, switch once to a second source with its own first
            // chunk length and key. lastPart stops the loop after that source ends.
            data = "";
            dataLength = data.length();
            chunkLength = 28;
            position = -1;
            key = 89;
            lastPart = true;
        }
        TEXT = strings;
    }

    /**
     * Only stores the path; the file is not touched until savePose.
     */
    public PoseFileWriter(Path path) {
        _path = path;
    }

    /**
     * Splits the transform into its rotation matrix and translation vector, then returns
     * savePose's success flag.
     */
    public boolean saveFromPose(Transform pose) {
        Matrix3 rot = new Matrix3();
        pose.get(rot);
        Vec3 trans = new Vec3();
        pose.get(trans);
        return savePose(rot, trans);
    }

    /**
     * Returns true once the entry is rewritten. It returns false if the document does not parse,
     * or if a transform or I/O error is caught and logged. Other runtime exceptions propagate.
     */
    public boolean savePose(Matrix3 rot, Vec3 trans) {
        try {
            File file = _path.toFile();

            ArchiveEntry entry = FileArchive.readEntry(file);
            Document dom = FileArchive.parseDocument(FileArchive.openEntry(file, entry));
            if (dom == null) {
                return false;
            }

            Element docEl = dom.getDocumentElement();
            docEl.normalize();

            // getElementsByTagName matches every descendant with that name, so every matching pose
            // element is updated, not only the first.
            List<Node> poseElemList = DomUtil.toList(docEl.getElementsByTagName(TEXT[24]));
            if (CollectionHelper.isEmpty(poseElemList)) {
                poseElemList = new ArrayList<Node>(1);

                // None present: create one below the first matching child of the root element
                Element rootElement = (Element) docEl.getElementsByTagName(TEXT[21]).item(0);
                // A missing parent element makes an IOException, which the catch below logs before
                // returning false.
                if (rootElement == null) {
                    throw new IOException(TEXT[5]);
                }

                Element cart = (Element) rootElement.getElementsByTagName(TEXT[16]).item(0);
                if (cart == null) {
                    throw new IOException(TEXT[25]);
                }

                poseElemList.add(DomUtil.appendChild(cart, TEXT[6], ""));
            }

            // Converts the rotation matrix to a quaternion once, since all pose elements get the
            // same values.
            Quat4f quat = new Quat4f();
            quat.set(rot);

            for (Node poseNode : poseElemList) {
                Element poseElem = (Element) poseNode;
                final String poseAttribute = TEXT[23];
                final String poseAttributeValue = TEXT[14];
                poseElem.setAttribute(poseAttribute, poseAttributeValue);

                // Reuses the first matching descendant if present, otherwise appends a new child.
                Node rotationNode = poseElem.getElementsByTagName(TEXT[2]).item(0);
                Element rotationElem = rotationNode instanceof Element ? (Element) rotationNode
                    : DomUtil.appendChild(poseElem, TEXT[7], "");
                // Clearing the content removes earlier value children, so repeated saves do not
                // pile up components. The four children follow in x, y, z, w order.
                rotationElem.setTextContent("");
                final String valueAttribute = TEXT[13];
                final String containerValue = TEXT[12];
                rotationElem.setAttribute(valueAttribute, containerValue);
                DomUtil.appendChild(rotationElem, "", Float.toString(quat.x) ).setAttribute(valueAttribute, TEXT[0]);
                DomUtil.appendChild(rotationElem, "", Float.toString(quat.y) ).setAttribute(valueAttribute, TEXT[10]);
                DomUtil.appendChild(rotationElem, "", Float.toString(quat.z) ).setAttribute(valueAttribute, TEXT[10]);
                DomUtil.appendChild(rotationElem, "", Float.toString(quat.w) ).setAttribute(valueAttribute, TEXT[10]);

                // Same find-or-create pattern as rotation, with three components written in x, y,
                // z order.
                Node translationNode = poseElem.getElementsByTagName(TEXT[1]).item(0);
                Element translationElem = (Element) ( translationNode instanceof Element ? translationNode
                    : DomUtil.appendChild(poseElem, TEXT[20], "") );
                translationElem.setAttribute(valueAttribute, containerValue);
                translationElem.setTextContent("");
                DomUtil.appendChild(translationElem, "", String.valueOf(trans.x) ).setAttribute(valueAttribute, TEXT[10]);
                DomUtil.appendChild(translationElem, "", String.valueOf(trans.y) ).setAttribute(valueAttribute, TEXT[10]);
                DomUtil.appendChild(translationElem, "", String.valueOf(trans.z) ).setAttribute(valueAttribute, TEXT[10]);
            }

            // Merges adjacent text nodes left by the edits before serialising.
            docEl.normalize();

            // Output starts at the entry's data offset, using its flags, so bytes outside the
            // entry stay as they are.
            try (SafeFileOutput safeFileOutput = new SafeFileOutput(file, entry.dataOffset, entry.dataFlags)) {
                // Counts bytes as they pass through so the entry's new data length is known
                // without re-reading the file.
                try (CountingOutputStream countingOutputStream = new CountingOutputStream(safeFileOutput)) {
                    Transformer transformer = TransformerFactory.newInstance().newTransformer();
                    transformer.setOutputProperty(TEXT[8], TEXT[11]);
                    transformer.setOutputProperty(TEXT[17], TEXT[15]);
                    transformer.setOutputProperty(TEXT[4], TEXT[3]);
                    transformer.setOutputProperty(TEXT[9], TEXT[18]);
                    transformer.setOutputProperty(TEXT[26], "");
                    transformer.transform(new DOMSource(docEl), new StreamResult(countingOutputStream));

                    // Must be read before the streams close, while the counter is still in scope.
                    entry.dataLength = countingOutputStream.getByteCount();
                }
            }
            // Read after both streams are closed, so the length reflects the rewritten file.
            entry.fileLength = file.length();
            // Persists the updated lengths; without this the entry metadata would still describe
            // the old data.
            FileArchive.updateEntry(file, entry);

            return true;
        } catch (TransformerException e) {
            Log.logger.error(TEXT[19]);
            Log.logger.error(Log.stackTrace(e));
        } catch (IOException e) {
            Log.logger.error(TEXT[22]);
            Log.logger.error(Log.stackTrace(e));
        }
        // Reached only through one of the catch blocks.
        return false;
    }
}
