package io.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reading of XML elements.
 */
public class RvXmlHelper
{
	/** The attribute name of elem, null when it has none */
	public static String getTextAttribute(Element elem, String name)
	{
		return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
	}

	/** The attribute name of elem as a boolean ("true", any case), defaultValue when it has none */
	public static boolean getBooleanAttribute(Element elem, String name, boolean defaultValue)
	{
		return elem.hasAttribute(name) ? Boolean.parseBoolean(elem.getAttribute(name).trim()) : defaultValue;
	}

	/** The text of the first element tag below elem, null when there is none */
	public static String getTextValue(Element elem, String tag)
	{
		NodeList nodes = elem.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}
}
