package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Small helpers for reading and building DOM trees. */
public class XmlUtil {

	public static List<Node> toList(NodeList nodes) {
		List<Node> list = new ArrayList<>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++)
			list.add(nodes.item(i));
		return list;
	}

	/** Appends a child element holding the text; a blank name gives a "value" element. */
	public static Element addChild(Element parent, String name, String text) {
		Element child = parent.getOwnerDocument().createElement(name == null || name.isEmpty() ? "value" : name);
		child.setTextContent(text);
		parent.appendChild(child);
		return child;
	}

	/** Text of the first element named name under root, or null. */
	public static String textOf(Element root, String name) {
		Node node = root.getElementsByTagName(name).item(0);
		return node == null ? null : node.getTextContent();
	}

	public static String getValue(Element root, String name) {
		return textOf(root, name);
	}

	public static int getInt(Element root, String name) {
		String text = textOf(root, name);
		return text == null ? 0 : Integer.parseInt(text.trim());
	}

	public static double getDouble(Element root, String name, double fallback) {
		String text = textOf(root, name);
		try {
			return text == null ? fallback : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The root itself or the first element below it whose id is the given one. */
	public static Element findElement(Element root, String id) {
		if (id != null && id.equals(root.getAttribute("id")))
			return root;
		NodeList nodes = root.getElementsByTagName("*");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			if (id != null && id.equals(e.getAttribute("id")))
				return e;
		}
		return null;
	}
}
