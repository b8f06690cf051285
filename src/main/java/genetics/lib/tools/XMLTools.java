package genetics.lib.tools;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads and writes the attributes of the XML settings and project files.
 */
public class XMLTools {

	/**
	 * @return the value of the node's attribute, or "" when the node has no such attribute
	 */
	public static String getNodeValue(Node node, String attribute) {
		NamedNodeMap attributes = node.getAttributes();
		if (attributes == null) {
			return "";
		}
		Node item = attributes.getNamedItem(attribute);
		if (item == null) {
			return "";
		}
		return item.getNodeValue();
	}

	/**
	 * Sets the attribute only when value is neither null nor empty, so readers get "" back through
	 * {@link #getNodeValue(Node, String)} for values that were not written.
	 */
	public static void saveIfNotEmpty(Element element, String attribute, String value) {
		if (value != null && !value.isEmpty()) {
			element.setAttribute(attribute, value);
		}
	}
}
