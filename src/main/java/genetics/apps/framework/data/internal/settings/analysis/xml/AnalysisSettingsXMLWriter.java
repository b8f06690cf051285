/*
 * Gathers analysis settings through setters and writes them to one XML file only when close() is
 * called. Until then every value sits in a field, and the defaults match the reader's (0.2, 0.7,
 * 10, the default gene model and the Fake interactome type). close() builds a "settings" root,
 * appends the filters, references, regions, option configs, the general config block and the
 * presets in a fixed order, then serializes the tree and writes it as UTF-8. The setters may be
 * called in any order and any number of times, but close() must come last. The tags and attributes
 * match the ones AnalysisSettingsXMLReader searches for.
 */
package genetics.apps.framework.data.internal.settings.analysis.xml;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.project.XMLProject;
import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.apps.framework.data.internal.settings.analysis.AnalysisSettingsWriter;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.interactome.InteractomeFactory;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.VariantFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class AnalysisSettingsXMLWriter implements AnalysisSettingsWriter {

	/**
	 * Target file, fixed at construction; nothing touches it until close().
	 */
	private final File output;
	/**
	 * The setters assign the caller's list or map by reference, so changes the caller makes before
	 * close() still appear in the written file.
	 */
	private List<VariantFilter> variantFilters = new ArrayList<VariantFilter>();
	private Map<String, List<VariantFilter>> filterPresets = new HashMap<String, List<VariantFilter>>();
	private ReferenceManagerXML references;
	private RegionsOfInterestCollectionXML rois;
	private Map<String, List<ConfigOption>> options = new HashMap<String, List<ConfigOption>>();
	private String defaultAligner = "";
	private boolean scanAfterImport = false;
	private boolean scanAfterAlign = false;
	private boolean useExperimentalAnnotation = false;
	/**
	 * Default used when setMinCNVDifference is never called; it is written as "0.2".
	 */
	private double minCNVDifference = .2;
	private GenesFactory.Genesource geneModel = GenesFactory.Genesource.getDefault();
	private String geneFile = "";
	private InteractomeFactory.InteractomeType type = InteractomeFactory.InteractomeType.Fake;
	private String interactomeSource = "";
	private double minScore = 0.7;
	private int maxInteractions = 10;

	public AnalysisSettingsXMLWriter(File file) {
		this.output = file;
	}

	@Override
	public void setRegionsOfInterst(RegionsOfInterestCollectionXML rois) {
		this.rois = rois;
	}
	
	@Override
	public void setReferences(ReferenceManagerXML references) {
		this.references = references;
	}
	
	@Override
	public void setFilters(List<VariantFilter> variantFilters) {
		this.variantFilters  = variantFilters;
	}
	
	@Override
	public void setOptions(Map<String, List<ConfigOption>> options) {
		this.options  = options;
	}
	
	@Override
	public void setDefaultAligner(String alignerName) {
		this. defaultAligner  = alignerName;
	}
	
	@Override
	public void setScanAfterImport(boolean scan) {
		this.scanAfterImport  = scan;
	}
	
	@Override
	public void setScanAfterAlign(boolean alignScan) {
		this.scanAfterAlign  = alignScan;
	}
	
	@Override
	public void setUseExperimentalAnnotation(boolean useExperimental) {
		this.useExperimentalAnnotation = useExperimental;
	}
	
	@Override
	public void setMinCNVDifference(double diff) {
		minCNVDifference = diff;
	}
	
	@Override
	public void setPresets(Map<String, List<VariantFilter>> filterPresets) {
		this.filterPresets = filterPresets;
	}
	
	/**
	 * Creates an Element containing the given filters.
	 * @param doc Associated Document
	 * @param variantFilters filters to include
	 * @return Element containing the children required to include filters in a xml document
	 */
	public static Element createFiltersElement(Document doc, List<VariantFilter> variantFilters) {
		// Static and public so other code can reuse it. An empty list still gives an empty
		// "filters" element, and the reader then returns no filters.
		Element filtersElement= doc.createElement("filters");
		
		for (VariantFilter filter: variantFilters) { 
			Element filterElement = XMLProject.createFilterElement(doc, filter);
			filtersElement.appendChild(filterElement);
		}
		return filtersElement;
	}
	
	private Element createReferencesElement(Document doc) {
		Element referencesElement= doc.createElement("references");
		// With no manager set, an empty "references" element is still written, and the reader then
		// adds no references.
		if (references != null) {
			String baseFolder = references.getBaseFolder();
			// Walks the manager by index up to its reference count and passes each reference with
			// the manager's base folder to createReferenceElement.
			for (int i=0; i< references.getReferences();i++) {
				FrameWorkReference reference = references.getReference(i);
				Element referenceElement = ReferenceManagerXML.createReferenceElement(doc, reference,baseFolder,true);
				referencesElement.appendChild(referenceElement);
			}
		}
		return referencesElement;
	}
	
	private Element createRegionsOfInterestElement(Document doc) {
		Element regionsElement = doc.createElement("regions");
		// With no collection set, an empty "regions" element is written. The reader only loads
		// regions when exactly one such element exists, so this method must add exactly one.
		if (rois != null) {
			for (RegionGroupContainer region : rois.getRegionGroups()) {
				regionsElement.appendChild(RegionsOfInterestCollectionXML.createRegionElement(doc, region, null));
			}
		}
		return regionsElement;
	}
	
	private Element createSettingsElement(Document doc) {
		// The reader takes the last "config" element in the document, so this element has to stay
		// after the option configs appended before it in close().
		Element configsElement = doc.createElement("config");
		Element automation = doc.createElement("automation");
		automation.setAttribute("scanAlignment", ""+scanAfterAlign);
		automation.setAttribute("scanImport", ""+scanAfterImport);
		automation.setAttribute("defaultAlignerName", defaultAligner);
		// The reader finds "automation" by searching all descendants, so nesting it inside config
		// still works.
		configsElement.appendChild(automation);
		// Written with Java's double-to-string conversion, so 0.2 becomes "0.2". These are
		// attributes of config, which is where the reader looks for them.
		configsElement.setAttribute("minCNVDifference", ""+minCNVDifference);
		// Stored as the numeric id. The reader maps it back with Genesource.fromId and falls back
		// to the default id when the value does not parse.
		configsElement.setAttribute("geneModel", ""+geneModel.getId());
		configsElement.setAttribute("geneFile", geneFile);

		Element interactome = doc.createElement("interactome");
		// Written as the type's id; the reader parses it with the Fake id as its fallback.
		interactome.setAttribute("type", ""+type.getId());
		interactome.setAttribute("source", interactomeSource);
		interactome.setAttribute("minScore", ""+minScore);
		interactome.setAttribute("maxInteractions", ""+maxInteractions);
		configsElement.appendChild(interactome);

		return configsElement;
	}

	@Override
	public void close() throws IOException {
		try{
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element root = doc.createElement("settings");
			doc.appendChild(root);
			// Boolean concatenation gives "true" or "false", and the reader only checks whether
			// the value starts with "true".
			root.setAttribute("expAnnotation",""+useExperimentalAnnotation);
			root.appendChild(createFiltersElement(doc, variantFilters));
			root.appendChild(createReferencesElement(doc));
			root.appendChild(createRegionsOfInterestElement(doc));
			root.appendChild(XMLProject.createConfigElement(doc, options));
			// Must follow the option configs appended just before; see createSettingsElement.
			root.appendChild(createSettingsElement(doc));
			root.appendChild(XMLProject.createPresets(doc, filterPresets));
			
			TransformerFactory transfac = TransformerFactory.newInstance();
	        Transformer trans = transfac.newTransformer();
	        // Output has no XML declaration and is indented.
	        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        trans.setOutputProperty(OutputKeys.INDENT, "yes");

	        //create string from xml tree
	        StringWriter sw = new StringWriter();
	        StreamResult result = new StreamResult(sw);
	        DOMSource source = new DOMSource(doc);
	        // The whole tree is rendered into memory first, so a transform failure stops the
	        // method before the output file is opened and leaves any existing file as it was.
	        trans.transform(source, result);

	        // Opening the stream truncates the file. The finally block closes it even if the write
	        // throws, and that IOException then propagates to the caller.
	        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(output), "UTF-8");
	        try {
	        	out.write(sw.toString());
	        } finally {
	        	out.close();
	        }
		} catch (ParserConfigurationException e) {
			// Parser and transformer failures are only logged and not rethrown, so close() returns
			// normally and no file is written.
			Utils.logException(e);
		} catch (TransformerException e) {
			Utils.logException(e);
		}
	}

	@Override
	public void setGeneModel(GenesFactory.Genesource source, String geneFile) {
		geneModel = source;
		this.geneFile = geneFile;
	}

	@Override
	public void setInteractomeSettings(InteractomeFactory.InteractomeType type, String interactomeSource, double minScore, int maxInteractions) {
		// All four interactome values are replaced together; no range check is done on the score
		// or the interaction count.
		this.type = type;
		this.interactomeSource = interactomeSource;
		this.minScore = minScore;
		this.maxInteractions = maxInteractions;
	}
}
