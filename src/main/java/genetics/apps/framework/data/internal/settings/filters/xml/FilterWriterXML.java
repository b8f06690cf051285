/*
 * Collects variant filters and, on close, builds a DOM with a variantFilters root whose single
 * child comes from AnalysisSettingsXMLWriter.createFiltersElement. It then serializes that DOM
 * indented, without an XML declaration, and writes it as UTF-8 to the given path. Nothing is
 * written before close, so setFilters must be called first.
 */
package genetics.apps.framework.data.internal.settings.filters.xml;

import genetics.apps.framework.data.internal.settings.analysis.xml.AnalysisSettingsXMLWriter;
import genetics.apps.framework.data.internal.settings.filters.FilterWriter;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.VariantFilter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes variant filters to an XML file, read back by {@link FilterReaderXML}. The filters are
 * kept until close(), which writes the whole file.
 */
public class FilterWriterXML implements FilterWriter {

	/** Name of the root element, the filters element is its child */
	static final String ROOT = "variantFilters";

	private final String output;
	/**
	 * Starts empty, so close() without setFilters still writes a file whose root holds the element
	 * built from an empty list.
	 */
	private List<VariantFilter> filters = new ArrayList<VariantFilter>();

	public FilterWriterXML(String file) {
		this.output = file;
	}

	@Override
	public void setFilters(List<VariantFilter> filters) {
		// The caller's list is kept by reference, so changes made to it before close() appear in
		// the file.
		this.filters = filters;
	}

	@Override
	public void close() throws IOException {
		try {
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element root = doc.createElement(ROOT);
			doc.appendChild(root);
			root.appendChild(AnalysisSettingsXMLWriter.createFiltersElement(doc, filters));

			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			// The document is transformed in memory first, so a TransformerException is raised
			// before the output file is opened and an existing file is left as it was.
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, result);

			// FileOutputStream replaces any existing file; an IOException here or in write
			// propagates to the caller.
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(output), "UTF-8");
			try {
				out.write(sw.toString());
			} finally {
				out.close();
			}
		} catch (ParserConfigurationException e) {
			// Parser and transformer failures are only logged, so close() returns normally with no
			// file written.
			Utils.logException(e);
		} catch (TransformerException e) {
			Utils.logException(e);
		}
	}
}
