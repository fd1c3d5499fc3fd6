/*
 * Turns one XML element of a scan file into a number, choosing how to parse its trimmed text by
 * the element's type attribute.
 */
package unnamed;

import org.w3c.dom.Element;

/**
 * The number an element of a scan file's XML holds, read by its type.
 */
class ElementValue {

    private final Element element;

    ElementValue(Element element) {
        this.element = element;
    }

    Number getValue() {
        String text = element.getTextContent().trim();
        switch (element.getAttribute("type")) {
        case "Integer":
            return E57Reader.parseLong(text, element.getTagName(), true);
        case "ScaledInteger":
            // A missing scale counts as 1, and the offset is added after scaling: text 4, scale
            // 0.5 and offset 10 give 12.0.
            double scale = element.hasAttribute("scale") ? E57Reader.parseDouble(element.getAttribute("scale"), element.getTagName(), true) : 1;
            return E57Reader.parseLong(text, element.getTagName(), true) * scale
                    + E57Reader.parseDouble(element.getAttribute("offset"), element.getTagName(), false);
        default:
            return E57Reader.parseDouble(text, element.getTagName(), true);
        }
    }
}
