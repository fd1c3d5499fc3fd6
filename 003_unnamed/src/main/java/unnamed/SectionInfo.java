package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A binary section of records in a scan file: where it lies, how many records it holds, and the fields
 * of a record (its prototype) in the order they are stored.
 */
class SectionInfo {

    /** One field of a record and how its values are packed. */
    static class Field {
        final String name;
        final String type;
        final long minimum;
        final double scale;
        final double offset;
        final int bits;

        Field(Element element) {
            name = element.getTagName();
            type = element.getAttribute("type");
            minimum = E57Reader.parseLong(element.getAttribute("minimum"), name, false);
            long maximum = E57Reader.parseLong(element.getAttribute("maximum"), name, false);
            scale = element.hasAttribute("scale") ? E57Reader.parseDouble(element.getAttribute("scale"), name, true) : 1;
            offset = E57Reader.parseDouble(element.getAttribute("offset"), name, false);
            if ("Float".equals(type))
                bits = "single".equals(element.getAttribute("precision")) ? 32 : 64;
            else
                bits = E57Reader.floorLog2(minimum, maximum);
        }

        /** The value of the packed bits. */
        Number decode(long raw) {
            switch (type) {
            case "Float":
                return bits == 32 ? (double) Float.intBitsToFloat((int) raw) : Double.longBitsToDouble(raw);
            case "ScaledInteger":
                return (minimum + raw) * scale + offset;
            default:
                return minimum + raw;
            }
        }
    }

    final E57Reader reader;
    final long fileOffset;
    final long pointCount;
    final List<Field> fields = new ArrayList<>();

    /** @throws IOException when the section starts outside the file */
    SectionInfo(E57Reader reader, Element section) throws IOException {
        this.reader = reader;
        fileOffset = E57Reader.parseLong(section.getAttribute("fileOffset"), "fileOffset", true);
        pointCount = E57Reader.parseLong(section.getAttribute("recordCount"), "recordCount", true);
        if (fileOffset < 0 || fileOffset >= reader.getFile().length())
            throw new IOException("section outside the file at " + fileOffset);
        NodeList prototypes = section.getElementsByTagName("prototype");
        if (prototypes.getLength() > 0) {
            for (Node child = prototypes.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element)
                    fields.add(new Field((Element) child));
            }
        }
    }

    boolean hasAttribute(String name) {
        return fields.stream().anyMatch(field -> field.name.equals(name));
    }
}
