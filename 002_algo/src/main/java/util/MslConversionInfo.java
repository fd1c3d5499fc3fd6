package util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What a launch file records of the conversion of the stations of its project to MSL (or MSS)
 * containers: the attributes and the texts of the child elements of its element, kept in order.
 */
public class MslConversionInfo
{
	private final Map<String, String> m_attributes = new LinkedHashMap<>();
	private final Map<String, String> m_values = new LinkedHashMap<>();

	public static MslConversionInfo readFrom(Element elem)
	{
		MslConversionInfo info = new MslConversionInfo();
		NamedNodeMap atts = elem.getAttributes();
		for (int i = 0; i < atts.getLength(); i++)
			info.m_attributes.put(atts.item(i).getNodeName(), atts.item(i).getNodeValue());
		NodeList children = elem.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				info.m_values.put(children.item(i).getNodeName(), children.item(i).getTextContent().trim());
		return info;
	}

	/** Writes the info into elem; @return elem */
	public Element writeXML(Element elem)
	{
		m_attributes.forEach(elem::setAttribute);
		m_values.forEach((k, v) -> {
			Element child = elem.getOwnerDocument().createElement(k);
			child.setTextContent(v);
			elem.appendChild(child);
		});
		return elem;
	}
}
