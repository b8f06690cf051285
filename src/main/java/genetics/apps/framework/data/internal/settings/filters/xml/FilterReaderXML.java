/*
 * Parses the XML file into a DOM with external entities, XInclude and entity expansion turned off,
 * hands the root element to AnalysisSettingsXMLReader.loadFilters and keeps the resulting list.
 * All reading and any failure happen at construction, and getFilters only returns that stored
 * list.
 */
package genetics.apps.framework.data.internal.settings.filters.xml;

import genetics.apps.framework.data.internal.settings.analysis.xml.AnalysisSettingsXMLReader;
import genetics.apps.framework.data.internal.settings.filters.FilterReader;
import genetics.lib.tools.variants.VariantFilter;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads variant filters from an XML file written by {@link FilterWriterXML}. The file is read
 * in the constructor.
 */
public class FilterReaderXML implements FilterReader {

	private final List<VariantFilter> filters;

	public FilterReaderXML(String file) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setXIncludeAware(false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(new File(file));
		// Normalize merges adjacent text nodes, so the filter loader sees each text value as one
		// node.
		doc.getDocumentElement().normalize();

		// The root element is passed, matching FilterWriterXML, which places the filters element
		// as its child.
		filters = AnalysisSettingsXMLReader.loadFilters(doc.getDocumentElement());
	}

	@Override
	public List<VariantFilter> getFilters() {
		return filters;
	}
}
