package genetics.apps.framework.data.internal.settings.analysis.xml;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.project.XMLProject;
import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.apps.framework.data.internal.settings.analysis.AnalysisSettingsReader;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.interactome.InteractomeFactory;
import genetics.lib.tools.Utils;
import genetics.lib.tools.XMLTools;
import genetics.lib.tools.variants.VariantFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All values are loaded once in the constructor. Any later change to the file is not seen by this
 * instance.
 */
public class AnalysisSettingsXMLReader implements AnalysisSettingsReader{
	
	
	/**
	 * These initial values stay in place whenever the matching section is missing or occurs more
	 * than once in the file.
	 */
	private String defaultAligner = "GensearchNGS";
	private boolean scanAfterImport = false;
	private boolean scanAfterAlignment = false;
	private boolean useExperimentalAnnotation = false;
	
	private Map<String, List<ConfigOption>>   options = new HashMap<>();
	private final List<FrameWorkReference>    references = new ArrayList<>();
	private final List<VariantFilter> variantFilters = new ArrayList<>();
	private Map<String, List<VariantFilter>>  filterPresets = new HashMap<>();
	private List<RegionGroupContainer>   rois = new ArrayList<>();
	private double minCNVDifference = .2;
	private GenesFactory.Genesource geneModel = GenesFactory.Genesource.getDefault();
	private String geneFile = "";
	private InteractomeFactory.InteractomeType interactomeType = InteractomeFactory.InteractomeType.Fake;
	private String interactomeSource = "";
	private double minInteractomeScore = 0.7;
	private int maxInteractions = 10;
	
	
	

	/**
	 * Reads all settings from the given file
	 * @param file file containing the settings
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public AnalysisSettingsXMLReader(String file) throws IOException, ParserConfigurationException, SAXException {
		// Parse and format errors propagate out of the constructor, so no partly loaded reader is
		// handed out.
		loadFile(new File(file));
	}

	/**
	 * Returns a map with all config options (the id is the section name). This map does not support dynamic loading.
	 * @return Map with all options
	 */
	@Override
	public Map<String, List<ConfigOption>> getOptions() {
		return options;
	}
	
	/**
	 * Returns the name of the default aligner (see the classname of the Aligner implementation class) 
	 * @return the ID of the default aligner to use.
	 */
	@Override
	public String getDefaultAligner() {
		return defaultAligner;
	}
	
	/**
	 * 
	 * @return If automatic scanning of aligned files should be performed
	 */
	@Override
	public boolean scanAfterAlignment() {
		return scanAfterAlignment;
	}
	
	/**
	 * 
	 * @return If automatic scanning of imported files should be performed
	 */
	@Override
	public boolean scanAfterImport() {
		return scanAfterImport;
	}
	
	/**
	 * Returns a internal list of filters (only 1 copy). Do not modify this list!!!!
	 * @return the internal list of filters (only 1 copy). Do not modify this list!!!!
	 */
	@Override
	public List<VariantFilter> getFilters() {
		return variantFilters;
	}
	
	/**
	 * Returns a list of all available references. This is a internal list and does not support loading of references 
	 * and should be called again after they changed
	 * @return List of all references
	 */
	@Override
	public List<FrameWorkReference> getReferences() {
		return references;
	}
	
	/**
	 * Returns a list of all regions of interest for this project
	 * @return list of all regions of interest
	 */
	@Override
	public List<RegionGroupContainer> getRois() {
		return rois;
	}
	
	/**
	 * Load all data from a given projectXML file.
	 * @param file File to read the data from
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private void loadFile(File file) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// XInclude is not processed, and entity references are kept as nodes instead of being
		// expanded.
		docBuilderFactory.setXIncludeAware(false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		Document doc = docBuilder.parse(file);
		doc.getDocumentElement().normalize();
		
		Element root = doc.getDocumentElement();
		// Only a root element named settings is accepted. Anything else aborts before any field
		// has been changed.
		if (! root.getNodeName().equals("settings"))  {
			throw new IOException("Invalid content");
		}	
		// Only values starting with "true" enable the flag. Any other value leaves it false.
		useExperimentalAnnotation = XMLTools.getNodeValue(root, "expAnnotation").startsWith("true");
		
		// Clearing and refilling keeps the same final list instance, so a list obtained earlier
		// through getFilters sees the new contents.
		variantFilters.clear();
		variantFilters.addAll(loadFilters(root));
		
		loadOptions(root);
		loadGeneralConfigs(root);
		loadAutomation(root);
		loadInteractome(root);
		loadReferences(root);
		loadRegions(root);
		loadPresets(root);
	}

	/**
	 * Loads all presets
	 * @param root
	 */
	private void loadPresets(Element root) {
		// getElementsByTagName searches all descendants in document order, so only the first
		// presets element found anywhere is used.
		Node paths = root.getElementsByTagName("presets").item(0);
		XMLProject.loadPresets(paths, filterPresets);
	}

	private void loadRegions(Element root) {
		// Nested regions elements also match. With zero or more than one match, the initial empty
		// list is kept.
		NodeList regionsNode = root.getElementsByTagName("regions");
		if (regionsNode != null && regionsNode.getLength() == 1) {
			rois = RegionsOfInterestCollectionXML.loadRegionGroups(regionsNode.item(0), "", Collections.emptySet());
		}

	}

	private void loadReferences(Element root) throws IOException {
		NodeList referencesNode = root.getElementsByTagName("references");
		if (referencesNode != null && referencesNode.getLength() == 1)  {
			Node referencesRoot = referencesNode.item(0);
			Map<String, FrameWorkReference> refMap = ReferenceManagerXML.loadReferences(referencesRoot, "", false);
			// References are appended without clearing. This works because loadFile runs only from
			// the constructor, while the list is still empty.
			for (FrameWorkReference reference:refMap.values()) references.add(reference);
		}
	}

	/**
	 * Always returns a new list. Only direct children named filter of a single filters element are
	 * read, and other child nodes such as whitespace text are skipped. With zero or several
	 * filters elements, the result is empty.
	 */
	public static List<VariantFilter> loadFilters(Element root) {
		NodeList filters = root.getElementsByTagName("filters");
		List<VariantFilter> variantFilters = new ArrayList<VariantFilter>();
		if (filters != null && filters.getLength() == 1) {
			Node filtersRoot = filters.item(0);
			for (int i=0;i<filtersRoot.getChildNodes().getLength();i++) {
				Node filter = filtersRoot.getChildNodes().item(i);
				if (filter.getNodeName().equals("filter")) {
					VariantFilter flt = XMLProject.loadFilter(filter);
					variantFilters.add(flt);
				}
			}
		}
		return variantFilters;
	}

	private void loadOptions(Element root) {
		NodeList configs = root.getElementsByTagName("configs");
		if (configs != null && configs.getLength() == 1) {
			// The map is replaced as a whole. When the section is absent, the initial empty map
			// stays.
			options = XMLProject.loadOptions(configs.item(0));
		}		
	}

	private void loadAutomation(Element root) {
		NodeList automation = root.getElementsByTagName("automation");
		if (automation != null && automation.getLength()==1) {
			Node node = automation.item(0);
			// A single automation element overrides all three values, including the default
			// aligner name.
			scanAfterAlignment = XMLTools.getNodeValue(node, "scanAlignment").startsWith("true");
			scanAfterImport = XMLTools.getNodeValue(node, "scanImport").startsWith("true");
			defaultAligner = XMLTools.getNodeValue(node, "defaultAlignerName");
		}
	}

	private void loadInteractome(Element root) {
		NodeList interactomeNode = root.getElementsByTagName("interactome");		
		if(interactomeNode != null && interactomeNode.getLength() == 1) {
			Node node = interactomeNode.item(0);
			// The fallback values passed here (Fake, 0.7, 10) mirror the field defaults, so a
			// missing value gives the same result as a missing element.
			interactomeType = InteractomeFactory.InteractomeType.createFromType(Utils.parseInt(XMLTools.getNodeValue(node, "type"), InteractomeFactory.InteractomeType.Fake.getId()));
			interactomeSource = XMLTools.getNodeValue(node, "source");
			minInteractomeScore = Utils.parseDouble(XMLTools.getNodeValue(node, "minScore"), 0.7);
			maxInteractions = Utils.parseInt(XMLTools.getNodeValue(node, "maxInteractions"), 10);
		}
	}

	private void loadGeneralConfigs(Element root) {
		NodeList config = root.getElementsByTagName("config");
		if (config != null && config.getLength() > 0) {
			// The option configs inside configs share the tag; the writer puts this one after them.
			Node node = config.item(config.getLength() - 1);
			minCNVDifference = Utils.parseDouble(XMLTools.getNodeValue(node, "minCNVDifference"), 0.2);
			geneModel = GenesFactory.Genesource.fromId(Utils.parseInt(XMLTools.getNodeValue(node, "geneModel"), 
					GenesFactory.Genesource.getDefault().getId()));
			geneFile = XMLTools.getNodeValue(node, "geneFile");
		}
	}

	/**
	 * Testing method
	 * @param args
	 * @throws IOException 
	 * @throws SAXException 
	 * @throws ParserConfigurationException 
	 */
	public static void main(String...args) throws IOException, ParserConfigurationException, SAXException {
		// Prints the number of loaded filters, options, references and regions.
		AnalysisSettingsXMLReader reader = new AnalysisSettingsXMLReader("/home/user/Data/settings.xml");
		System.out.println("Filters "+reader.getFilters().size());
		System.out.println("Options "+reader.getOptions().size());
		System.out.println("References "+reader.getReferences().size());
		System.out.println("Regions "+reader.getRois().size());
	}

	@Override
	public boolean useExperimentalAnnotation() {
		return useExperimentalAnnotation;
	}

	@Override
	public Map<String, List<VariantFilter>> getPresets() {
		return filterPresets;
	}

	@Override
	public GenesFactory.Genesource getGeneModel() {
		return geneModel ;
	}

	@Override
	public double getMinCNVDifference() {
		return minCNVDifference;
	}

	@Override
	public InteractomeFactory.InteractomeType getInteractomeType() {
		return interactomeType;
	}

	@Override
	public String getInteractomeSource() {
		return interactomeSource;
	}

	@Override
	public double getMinInteractomeScore() {
		return minInteractomeScore;
	}

	@Override
	public int getMaxInteractions() {
		return maxInteractions;
	}

	@Override
	public String getGeneFile() {
		return geneFile;
	}
}
