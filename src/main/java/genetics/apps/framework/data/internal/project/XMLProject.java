package genetics.apps.framework.data.internal.project;

import genetics.apps.framework.controller.FrameWorkController;
import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.patients.Patients;
import genetics.apps.framework.data.internal.patients.PatientsXML;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.data.variants.KnownVariantsXML;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.interactome.InteractomeFactory;
import genetics.lib.tools.Utils;
import genetics.lib.tools.XMLTools;
import genetics.lib.tools.variants.VariantFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXParseException;

/**
 * Default XML based project implementation
 *
 *
 *
 */
public class XMLProject implements Project {

	private static final int LOCK_VALIDITY = 1000 * 60 * 60 * 20;// expired after 20 hours
	private static final String BASE_PLACEHOLDER = "--base--";

	// *** Internal Storage **************************************************** /
	private String patientFile = "patients.xml";
	private String referenceFile = "references.xml";
	private String roiFile = "roi.xml";

	private File projectFile = new File("");
	private String lastFolder = ".";
	private String baseDirectory = ""; // reference for relative folders
	private String name = ""; // a name associated with this project (free text)
	private boolean locked = false; // this project is locked for reading and writing
	private String lockedUser = ""; // the locking user (or empty if not locked)
	private String projectNote = ""; // a note associated with this Project (free text)
	private String variantsFile = ""; // location of known variants
	private String lastAlignmentConfig = "";// location to the last used alignment configuration
	private String variantsArchive = ""; // an archive with relevant variants observed in the past

	private GenesFactory.Genesource geneSource = GenesFactory.Genesource.Ensembl;
	private String genesFile = "";
	private Map<String, List<ConfigOption>> options = new HashMap<>(); //storage of option menu values for persistence
	// filters for reports and default filters for the filter frame
	private List<VariantFilter> variantFilters = new ArrayList<>();
	// storage of filters used to compare
	private final List<List<VariantFilter>> compareFilters = new ArrayList<>();
	private final List<Boolean> compareNegatif = new ArrayList<>();
	private double minDifferenceCNV = 0.2;
	private boolean useScanAfterAlignment = false;// scan for biology after alignment
	private boolean useScanAfterImport = false;// scan for biology after import
	private String defaultAlignerName = "GensearchNGS";// the default option for this project
	private boolean alignAfterImport = false;// should the project align all imported data
	private String interactome = "";// the location of an interaction data file
	private InteractomeFactory.InteractomeType interactomeType = InteractomeFactory.InteractomeType.Fake; // the type of the interactome
	private int maxInteractions = 10;//the number of interactions to search for
	private double minInteractionScore = 0.7;//the score for interactions to consider
	private long creationDate = -1;//creation date of the project
	private String creatorName = "";//name of the creating user
	private boolean useExperimental = false;//use experimental annotation
	private String creatorVersion = "";//the program version that created this
	private boolean loaded = false;//true, if fully loaded
	private Map<String, List<VariantFilter>> filterPresets = new HashMap<>();//named filter collections

	/**
	 * Default constructor
	 *
	 * @param file relative or absolute path to the project file
	 * @param username a username that requests to lock this project
	 * @param readonly should only be normal read mode loaded (no locks or potential creation)
	 */
	public XMLProject(String file, String username, boolean readonly) {
		// Loading first matters: for a missing file loadFile creates it, and lockProject needs an
		// existing writable project file.
		loadFile(file, readonly);
		if (!readonly) {
			lockProject(username);
		}
	}

	/**
	 * Default constructor
	 *
	 * @param file relative or absolute path to the project file
	 * @param username a username that requests to lock this project
	 */
	public XMLProject(String file, String username) {
		this(file, username, false);
	}

	/**
	 * Read only constructor
	 *
	 * @param file relative or absolute path to the project file
	 */
	public XMLProject(String file) {
		this(file, "", true);
	}

	/**
	 * Check if Project file fulfills requirements
	 *
	 * @param file the filename
	 * @return true, if it is a project file, false otherwise
	 */
	public static boolean isValidProjectFile(File file) {
		if (file != null) {
			// Case-insensitive, so "Trio.NGS" passes.
			return file.getName().toLowerCase().endsWith(".ngs");
		}
		// A null file is accepted as valid.
		return true;
	}

	/**
	 * Load the project details
	 *
	 * @param file the project XML
	 * @param readonly true, if only read mode
	 */
	public final void loadFile(String file, boolean readonly) {

		// Reset first so a failed or partial reload reports not loaded. The base directory
		// defaults to the project folder until the config overrides it.
		loaded = false;
		projectFile = new File(file).getAbsoluteFile();
		baseDirectory = getFolder();

		try {
			// Read-only mode parses even a missing file, which ends in the FileNotFoundException
			// catch; writable mode creates a missing file instead.
			if (readonly || projectFile.exists()) {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// no DOCTYPE declarations, so no external entities are resolved
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				if (!readonly) {
					Utils.info("Load " + projectFile);
				}
				Document doc = docBuilder.parse(projectFile);

				doc.getDocumentElement().normalize();

				// ************  TAGS ************ //
				// patients
				// references
				// rois
				// ******************************** //
				// read this project file and load the filter data
				if (doc.getDocumentElement().getNodeName().equals("project")) {

					creatorVersion = doc.getDocumentElement().getAttribute("version");
					if (creatorVersion == null) {
						creatorVersion = "";
					}

					// The files element is expected here; unlike config, filters and the others,
					// it is not null-checked, so without it the load ends in the generic catch
					// with loaded still false.
					Node paths = doc.getDocumentElement().getElementsByTagName("files").item(0);
					for (int i = 0; i < paths.getChildNodes().getLength(); i++) {
						Node node = paths.getChildNodes().item(i);
						if (node.getNodeName().equals("patients")) {
							// Stored paths are relative to the project folder; they are made
							// absolute against the folder of the file being loaded.
							patientFile = Utils.toAbsolute(getFolder(), node.getTextContent());
						} else if (node.getNodeName().equals("references")) {
							referenceFile = Utils.toAbsolute(getFolder(), node.getTextContent());
						} else if (node.getNodeName().equals("rois")) {
							roiFile = Utils.toAbsolute(getFolder(), node.getTextContent());
						} else if (node.getNodeName().equals("variants")) {
							variantsFile = Utils.toAbsolute(getFolder(), node.getTextContent());
						} else if (node.getNodeName().equals("variantsArchive")) {
							variantsArchive = Utils.toAbsolute(getFolder(), node.getTextContent());
						}
					}

					if (variantsFile.isEmpty()) {
						variantsFile = getKnownVariantsLocation();
					}

					paths = doc.getDocumentElement().getElementsByTagName("config").item(0);
					if (paths != null && paths.getChildNodes() != null) {//allowed to be missing
						for (int i = 0; i < paths.getChildNodes().getLength(); i++) {
							Node node = paths.getChildNodes().item(i);
							if (node.getNodeName().equals("lastFolder")) {
								lastFolder = Utils.toAbsolute(getFolder(), node.getTextContent());
							} else if (node.getNodeName().equals("baseDir")) {//a base, if the project is moved
								String base = node.getTextContent();
								// The placeholder is kept as is and resolved later by
								// getBaseDirectory.
								if (!base.equals(BASE_PLACEHOLDER)) {//was stored as relative path
									base = Utils.toAbsolute(getFolder(), base);
								}
								baseDirectory = base;// else that's the base directory
							} else if (node.getNodeName().equals("name")) {
								name = node.getTextContent();
								// An empty name falls back to the file name, with "project"
								// becoming "Default".
								if (name.isEmpty()) {
									name = getBestName();
								}
							} else if (node.getNodeName().equals("note")) {
								projectNote = node.getTextContent();
							} else if (node.getNodeName().equals("interactome")) {
								interactome = node.getTextContent();
							} else if (node.getNodeName().equals("interactomeType")) {
								interactomeType = InteractomeFactory.InteractomeType.createFromType(Utils.parseInt(node.getTextContent(), InteractomeFactory.InteractomeType.Fake.getId()));
							} else if (node.getNodeName().equals("automation")) {
								// Anything not starting with "true" counts as false; saveProject
								// writes "true" or "false".
								useScanAfterAlignment = XMLTools.getNodeValue(node, "scanAlignment").startsWith("true");
								useScanAfterImport = XMLTools.getNodeValue(node, "scanImport").startsWith("true");
								defaultAlignerName = XMLTools.getNodeValue(node, "defaultAlignerName");
							} else if (node.getNodeName().equals("lastAlignmentConfig")) {
								lastAlignmentConfig = node.getTextContent();
							} else if (node.getNodeName().equals("creationDate")) {
								// -1 means unknown; saveProject omits the element in that case, so
								// it stays -1 after reload.
								creationDate = Utils.parseLong(node.getTextContent(), -1);
							} else if (node.getNodeName().equals("creationUser")) {
								creatorName = node.getTextContent();
							} else if (node.getNodeName().equals("expAnnotation")) {
								useExperimental = node.getTextContent().startsWith("true");
							} else if (node.getNodeName().equals("roiMinCoverage")) {
								// minRoICoverage and filterGoodRoI are declared further down the
								// class, after the setters that use them.
								minRoICoverage = Utils.parseInt(node.getTextContent(), 0);
							} else if (node.getNodeName().equals("filtergoodroi")) {
								filterGoodRoI = node.getTextContent().startsWith("true");
							} else if (node.getNodeName().equals("minCNVDiff")) {
								minDifferenceCNV = Utils.parseDouble(node.getTextContent(), 0.2);
							} else if (node.getNodeName().equals("geneSource")) {
								geneSource = GenesFactory.Genesource.fromId(Utils.parseInt(node.getTextContent(), GenesFactory.Genesource.Ensembl.getId()));
							} else if (node.getNodeName().equals("geneFile")) {
								genesFile = node.getTextContent();
								if (genesFile == null) {
									genesFile = "";
								}
							} else if (node.getNodeName().equals("interactomeMinScore")) {
								minInteractionScore = Utils.parseDouble(node.getTextContent(), 0.7);
							} else if (node.getNodeName().equals("interactomeMaxInteractions")) {
								maxInteractions = Utils.parseInt(node.getTextContent(), 10);
							}
						}
					}

					// Load default filters
					paths = doc.getDocumentElement().getElementsByTagName("filters").item(0);

					// Cleared before reading so a reload replaces the filters; without a filters
					// element the list ends up empty.
					variantFilters.clear();
					if (paths != null && paths.getChildNodes() != null) {
						for (int i = 0; i < paths.getChildNodes().getLength(); i++) {
							Node filter = paths.getChildNodes().item(i);
							if (filter.getNodeName().equals("filter")) {
								VariantFilter flt = loadFilter(filter);
								variantFilters.add(flt);
							}
						}
					}
					// Load presets
					filterPresets.clear();
					paths = doc.getDocumentElement().getElementsByTagName("presets").item(0);
					loadPresets(paths, filterPresets);

					//load group compare filters
					compareFilters.clear();
					compareNegatif.clear();
					paths = doc.getDocumentElement().getElementsByTagName("groupFilters").item(0);
					if (paths != null && paths.getChildNodes() != null) {
						for (int i = 0; i < paths.getChildNodes().getLength(); i++) {
							Node group = paths.getChildNodes().item(i);
							if (group.getNodeName().equals("group")) {
								List<VariantFilter> groupFilters = new ArrayList<>();
								for (int loop = 0; loop < group.getChildNodes().getLength(); loop++) {
									Node filter = group.getChildNodes().item(loop);
									if (filter.getNodeName().equals("filter")) {
										VariantFilter flt = loadFilter(filter);
										groupFilters.add(flt);
									}
								}
								// Group filters and their negatif flag are added together to keep
								// the two lists aligned by index.
								compareFilters.add(groupFilters);
								compareNegatif.add(XMLTools.getNodeValue(group, "negatif").startsWith("true"));
							}
						}
					}
					//load config options
					paths = doc.getDocumentElement().getElementsByTagName("configs").item(0);
					// Replaced by a new map; a missing configs element gives an empty map.
					options = loadOptions(paths);
				}
			} else {
				//Create the empty project file
				projectFile.createNewFile();
				// A new empty project returns here with loaded still false.
				return;
			}
			if (roiFile.isEmpty()) {
				// For "trio.ngs" this gives "trio/roi.xml", resolved later by getBestProjectFile.
				roiFile = getFileName() + File.separatorChar + "roi.xml";
			}
			// Only reached after a complete parse.
			loaded = true;

		} catch (FileNotFoundException e) {
			// saveProject still writes nothing unless the project is locked.
			if (!readonly) {
				//Create the project file
				saveProject();
			}
		} catch (SAXParseException e) {
			// An empty file, such as one made by createNewFile, fails to parse; that case is not
			// logged.
			if (projectFile != null && projectFile.length() != 0) {
				Utils.logException(e);
			}
		} catch (Exception e) {
			Utils.logException(e);
		}
	}

	/**
	 * Load filter presets from an XML node
	 *
	 * @param paths the node with preset elements
	 * @param filterPresets the target map
	 */
	public static void loadPresets(Node paths, Map<String, List<VariantFilter>> filterPresets) {
		if (paths != null && paths.getChildNodes() != null) {
			for (int i = 0; i < paths.getChildNodes().getLength(); i++) {
				Node preset = paths.getChildNodes().item(i);
				if (preset.getNodeName().equals("preset")) {
					List<VariantFilter> groupFilters = new ArrayList<>();
					for (int loop = 0; loop < preset.getChildNodes().getLength(); loop++) {
						Node filter = preset.getChildNodes().item(loop);
						if (filter.getNodeName().equals("filter")) {
							VariantFilter flt = loadFilter(filter);
							groupFilters.add(flt);
						}
					}
					// Presets with the same name: the later one wins.
					filterPresets.put(XMLTools.getNodeValue(preset, "name"), groupFilters);
				}
			}
		}
	}

	/**
	 * Load the config options from an XML node
	 *
	 * @param paths the node of the config values map
	 * @return the translated map
	 */
	public static Map<String, List<ConfigOption>> loadOptions(Node paths) {
		// Never returns null; an absent node gives an empty map.
		Map<String, List<ConfigOption>> options = new HashMap<>();
		if (paths != null && paths.getChildNodes() != null) {
			for (int i = 0; i < paths.getChildNodes().getLength(); i++) {
				Node option = paths.getChildNodes().item(i);
				if (option.getNodeName().equals("config")) {//read the config data map values
					String configName = XMLTools.getNodeValue(option, "name");
					List<ConfigOption> optionsList = new ArrayList<>();
					for (int loop = 0; loop < option.getChildNodes().getLength(); loop++) {//loop over the options
						Node optionEntry = option.getChildNodes().item(loop);
						if (optionEntry.getNodeName().equals("option")) {//read direct
							int typeId = Utils.parseInt(XMLTools.getNodeValue(optionEntry, "type"), 0);
							// Type ids are ConfigOption.Type ordinals, as written by
							// createConfigElement, so reordering that enum changes the meaning of
							// saved files. Ids past the last constant are skipped.
							if (typeId < ConfigOption.Type.values().length) {
								ConfigOption.Type type = ConfigOption.Type.values()[typeId];
								Object optionValue = null;
								String optionValueString = XMLTools.getNodeValue(optionEntry, "value");
								switch (type) {
									case BOOLEAN:
										// Exact match only, unlike the startsWith("true") checks
										// in loadFile; createConfigElement writes "true" or
										// "false".
										optionValue = optionValueString.equals("true");
										break;
									case DOUBLE:
									case PERCENTAGE:
										optionValue = Utils.parseDouble(optionValueString, 0.0);
										break;
									case INTEGER:
										optionValue = Utils.parseInt(optionValueString, 0);
										break;
									case ENUM:
										optionValue = optionValueString;
										break;
									case STRING:
									case FREE:
										optionValue = optionValueString;
										break;
									default:
										break;
								}
								// Types with no case above leave the value null and the option is
								// dropped.
								if (optionValue != null) {
									ConfigOption newOption = new ConfigOption("", XMLTools.getNodeValue(optionEntry, "name"), type, optionValue);
									optionsList.add(newOption);
								}
							}
						}
					}
					// Duplicate config names: the last one wins.
					options.put(configName, optionsList);
				}// else skip unknown data
			}
		}
		return options;
	}

	/**
	 * Load a single filter from an XML node
	 *
	 * @param filter the node with the filter data
	 * @return the loaded filter
	 */
	public static VariantFilter loadFilter(Node filter) {
		VariantFilter flt = new VariantFilter(null, null);
		flt.setType(VariantFilter.FilterType.fromName(XMLTools.getNodeValue(filter, "type")));
		// The comparison is stored as a numeric id; a missing or unparsable id becomes INVALID.
		flt.setComparison(VariantFilter.Equality.getNumerical(Utils.parseInt(XMLTools.getNodeValue(filter, "comp"), VariantFilter.Equality.INVALID.id)));
		flt.setValue(XMLTools.getNodeValue(filter, "value"));
		flt.setInteractionSteps(Utils.parseInt(XMLTools.getNodeValue(filter, "inter"), 0));
		return flt;
	}

	@Override
	public void closeProject() {
		// Save must come before unlock, because saveProject does nothing once locked is false.
		saveProject();
		unlockProject();
	}

	@Override
	public void forceAccess() {
		File lock = getLockFile();
		lock.delete();
		try {
			// The new lock file is empty, so lockProject in any instance (this one included) reads
			// no UUID and refuses it until it is older than LOCK_VALIDITY.
			lock.createNewFile();
			locked = true;
		} catch (IOException e) {
			Utils.logException(e);
		}
	}

	/**
	 * Check, if all relevant project files are writable
	 *
	 * @return true or false
	 */
	@Override
	public boolean isWritable() {

		//fail, if there is lock, but it's not writeable
		if (getLockFile().exists() && !getLockFile().canWrite()) {
			return false;
		}
		//fail, if the project file is not writeable
		if (!projectFile.canWrite()) {
			return false;
		}
		//fail, if the project folder is not writeable
		if (!new File(getFolder()).canWrite()) {
			return false;
		}

		return true;
	}

	private File getLockFile() {
		// E.g. "/data/trio.ngs" locks with "/data/trio.ngs.lock".
		return new File(projectFile.getAbsolutePath() + ".lock");
	}

	/**
	 * Lock this project
	 *
	 * @param username the username to request this project
	 * @return true, if the lock could be acquired
	 */
	private final boolean lockProject(String username) {
		// The project file must exist and be writable; otherwise no lock is taken and the project
		// stays read-only.
		if (!projectFile.canWrite()) {//can't save anyway
			return false;
		}
		File lock = getLockFile();
		if (lock.exists()) {
			Utils.warning("There is a lock! " + lock.getAbsolutePath());
			// LOCK_VALIDITY is 1000 * 60 * 60 * 20 = 72,000,000 ms, which fits in an int. A lock
			// touched within that time counts as held; an older one is deleted below.
			if (lock.lastModified() >= System.currentTimeMillis() - LOCK_VALIDITY) {
				try {
					// Wait one second and look again, so a lock released in that time is not
					// treated as held.
					Thread.sleep(1000);
					lock = getLockFile();
					if (lock.exists()) {//still there and merely hours old
						BufferedReader reader = new BufferedReader(new FileReader(lock));
						// Lock file format: first line is the UUID of the running program
						// instance, second line is the user name. The user name is kept for
						// getLockingUser even when the lock is refused.
						String lockUUID = reader.readLine();//read first line -> expect lock UUID
						if (lockUUID != null) {
							lockedUser = reader.readLine();
						}
						reader.close();
						// A lock written by this same program instance is replaced; an empty or
						// foreign UUID means another instance holds it.
						if (lockUUID == null || lockUUID.isEmpty() || !lockUUID.equals(FrameWorkController.getUUID())) {
							return false;//another instance of the program, abort
						}
						if (!lock.delete()) {
							return false;
						}
					}
				} catch (Exception e) {
					Utils.logException(e);
					return false;
				}
			} else if (!lock.delete()) {//this lock is expired
				return false;
			}
		}
		try {
			Utils.info("Create lockfile " + lock.getAbsolutePath());
			lock.getParentFile().mkdirs();//create the path, if necessary
			lock.createNewFile();
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(lock))) {
				writer.write(FrameWorkController.getUUID() + "\n");
				writer.write(username);
			}
			// Setting locked is what enables saveProject.
			locked = true;
			return true;
		} catch (IOException e) {
			Utils.info("Problem during lockfile creation");
			Utils.logException(e);
			return false;
		}
	}

	/**
	 * Unlock this project
	 *
	 */
	private void unlockProject() {
		// Only a lock this object took or forced is deleted.
		if (locked) {
			getLockFile().delete();
			locked = false;
		}

	}

	/**
	 * Add a named string element to an XML document
	 *
	 * @param doc the document object
	 * @param parent the parent element
	 * @param name the name of the element
	 * @param content the string content of the element
	 */
	public static void addElement(Document doc, Element parent, String name, String content) {
		Element element = doc.createElement(name);
		Text text = doc.createTextNode(content);
		element.appendChild(text);
		parent.appendChild(element);
	}

	/**
	 * Save this Project
	 *
	 */
	@Override
	public synchronized void saveProject() {
		// Nothing is written while unlocked, so setters on a read-only project change memory only.
		if (!locked) {
			return;
		}
		try {
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			Document doc = docBuilder.newDocument();
			Element root = doc.createElement("project");
			// loadFile reads this attribute back into creatorVersion.
			root.setAttribute("version", "6.632");
			doc.appendChild(root);

			Element config = doc.createElement("config");
			root.appendChild(config);
			addElement(doc, config, "lastFolder", Utils.toRelativeLocation(getFolder(), lastFolder));
			// A non-empty base with an empty relative path is stored as BASE_PLACEHOLDER; loadFile
			// keeps it literally and getBaseDirectory maps it to the project folder.
			String base = Utils.toRelativeLocation(getFolder(), baseDirectory);
			if (base.isEmpty() && !baseDirectory.isEmpty()) {
				base = BASE_PLACEHOLDER;//no relative path available
			}
			Element automation = doc.createElement("automation");
			automation.setAttribute("scanAlignment", "" + useScanAfterAlignment);
			automation.setAttribute("scanImport", "" + useScanAfterImport);
			automation.setAttribute("defaultAlignerName", defaultAlignerName);
			config.appendChild(automation);

			addElement(doc, config, "baseDir", base);
			addElement(doc, config, "name", name);
			addElement(doc, config, "note", projectNote);
			addElement(doc, config, "interactome", interactome);
			addElement(doc, config, "interactomeType", "" + interactomeType.getId());
			addElement(doc, config, "interactomeMinScore", "" + minInteractionScore);
			addElement(doc, config, "interactomeMaxInteractions", "" + maxInteractions);
			addElement(doc, config, "lastAlignmentConfig", lastAlignmentConfig);
			addElement(doc, config, "expAnnotation", "" + useExperimental);
			addElement(doc, config, "geneSource", "" + geneSource.getId());
			addElement(doc, config, "geneFile", genesFile);
			addElement(doc, config, "roiMinCoverage", "" + minRoICoverage);
			addElement(doc, config, "filtergoodroi", "" + filterGoodRoI);
			addElement(doc, config, "minCNVDiff", "" + minDifferenceCNV);
			// -1 is not written; loadFile then keeps its default of -1.
			if (creationDate != -1) {
				addElement(doc, config, "creationDate", "" + creationDate);
			}
			if (!creatorName.isEmpty()) {
				addElement(doc, config, "creationUser", creatorName);
			}

			Element files = doc.createElement("files");
			root.appendChild(files);
			addElement(doc, files, "patients", Utils.toRelativeLocation(getFolder(), patientFile));
			addElement(doc, files, "references", Utils.toRelativeLocation(getFolder(), referenceFile));
			addElement(doc, files, "rois", Utils.toRelativeLocation(getFolder(), roiFile));
			// Uses the resolved location, so the default variants.xml is written explicitly.
			addElement(doc, files, "variants", Utils.toRelativeLocation(getFolder(), getKnownVariantsLocation()));
			addElement(doc, files, "variantsArchive", Utils.toRelativeLocation(getFolder(), variantsArchive));

			Element flts = doc.createElement("filters");
			root.appendChild(flts);
			for (VariantFilter filter : variantFilters) {
				Element temp = createFilterElement(doc, filter);
				flts.appendChild(temp);
			}

			Element presets = createPresets(doc, filterPresets);
			root.appendChild(presets);

			Element groupFilters = doc.createElement("groupFilters");
			root.appendChild(groupFilters);
			int groupId = 0;
			for (List<VariantFilter> filters : compareFilters) {
				Element group = doc.createElement("group");
				// compareNegatif is indexed in step with compareFilters; both lists must always
				// have the same size.
				group.setAttribute("negatif", "" + compareNegatif.get(groupId));
				groupFilters.appendChild(group);
				for (VariantFilter filter : filters) {
					Element filterElement = createFilterElement(doc, filter);
					group.appendChild(filterElement);
				}
				groupId++;
			}

			Element configs = createConfigElement(doc, options);
			root.appendChild(configs);

			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			// The XML is built in memory before the file is opened, so a failure while
			// transforming leaves the previous project file untouched instead of truncated. It is
			// written as UTF-8 with no declaration, which is the XML default encoding the parser
			// assumes on reload.
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, result);

			try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(projectFile), "UTF-8")) {
				out.write(sw.toString());
			}
		} catch (Exception e) {
			// Errors are only logged; callers get no signal that the save failed.
			Utils.logException(e);
		}
	}

	/**
	 * Create XML Elements representing filter presets
	 *
	 * @param doc the parent document
	 * @param filterPresets the filter preset map
	 * @return the presets element
	 */
	public static Element createPresets(Document doc, Map<String, List<VariantFilter>> filterPresets) {
		Element presets = doc.createElement("presets");
		// HashMap order, so presets are not written in a stable order.
		for (String key : filterPresets.keySet()) {
			Element preset = doc.createElement("preset");
			preset.setAttribute("name", key);
			for (VariantFilter filter : filterPresets.get(key)) {
				Element temp = createFilterElement(doc, filter);
				preset.appendChild(temp);
			}
			presets.appendChild(preset);
		}
		return presets;
	}

	/**
	 * Create an XML element representing a filter
	 *
	 * @param doc the parent document
	 * @param filter the filter object
	 * @return the XML element
	 */
	public static Element createFilterElement(Document doc, VariantFilter filter) {
		Element temp = doc.createElement("filter");
		temp.setAttribute("type", filter.getType().name());
		temp.setAttribute("comp", "" + filter.getComparison().id);
		// Invalid filters are saved with an empty value.
		if (filter.getType() != VariantFilter.FilterType.Invalid) {
			temp.setAttribute("value", filter.getValue());
		} else {
			temp.setAttribute("value", "");
		}
		temp.setAttribute("inter", "" + filter.getInteractionSteps());
		return temp;
	}

	/**
	 * Create the XML configuration elements for a map of configs
	 *
	 * @param options the map of configs (key: config name, values: list of
	 * values)
	 * @param doc the parent document
	 * @return the new XML element
	 */
	public static Element createConfigElement(Document doc, Map<String, List<ConfigOption>> options) {
		Element configs = doc.createElement("configs");
		for (String configName : options.keySet()) {//for each config (key=name of config)
			Element config = doc.createElement("config");
			config.setAttribute("name", configName);
			configs.appendChild(config);
			List<ConfigOption> entry = options.get(configName);//list of values for this config
			for (ConfigOption option : entry) {//for each entry in this config
				// Hidden options are not written, so they are gone after a reload.
				if (!option.isHidden()) {
					Element optionElement = doc.createElement("option");
					optionElement.setAttribute("name", option.getOption());
					optionElement.setAttribute("type", "" + option.getType().ordinal());
					optionElement.setAttribute("value", option.getValue().toString());
					config.appendChild(optionElement);
				}
			}
		}
		return configs;
	}

	/**
	 * Try to expand a filename according to project folder relation
	 *
	 *
	 * @param file a partial name or absolute name with folder
	 * @return an absolute filename
	 */
	private String getBestProjectFile(String file) {
		// A Windows path with a drive colon, e.g. "C:\data\p.xml", is taken as absolute.
		if (Utils.isWindows() && file.contains(":")) {
			return file;//do not convert this to other windows locations when it is already absolute
		}
		// Search order: next to the project file, then in a folder named after the project file up
		// to its first dot, then the path as given, then its existing parent folder, then anything
		// already under the project folder; otherwise next to the project file.
		File temp = new File(projectFile.getParent() + File.separatorChar + file);
		if (temp.exists()) {
			return temp.getAbsolutePath();
		}
		String name = projectFile.getName();
		// First dot here, last dot in getFileName: for "trio.v2.ngs" this gives "trio" while
		// getFileName gives "trio.v2".
		if (name.indexOf('.') >= 0) {
			name = name.substring(0, name.indexOf('.'));
		}
		temp = new File(projectFile.getParent() + File.separatorChar + name + File.separatorChar + file);
		if (temp.exists()) {
			return temp.getAbsolutePath();
		}
		if (new File(file).exists()) {
			return file;
		}

		if (new File(file).getParent() != null && !new File(file).getParent().isEmpty() && new File(file).getParentFile().isDirectory() && new File(file).getParentFile().exists()) {
			return file;
		}
		if (file.startsWith(projectFile.getParent())) {
			return file;
		}
		return projectFile.getParent() + File.separatorChar + file;
	}

	@Override
	public Patients getPatients(boolean fast) {
		PatientsXML patients = new PatientsXML(fast);
		patients.loadConfig(getPatientsLocation(), new ReferenceManagerXML(getReferenceLocation()));
		return patients;
	}

	@Override
	public String getPatientsLocation() {
		return getBestProjectFile(patientFile);
	}

	/**
	 * Set the patients location
	 *
	 * @param patientFile the new location
	 */
	public void setPatientFile(String patientFile) {
		this.patientFile = patientFile;
		saveProject();
	}

	@Override
	public String getRoILocation() {
		return getBestProjectFile(roiFile);
	}

	@Override
	public void setRoiFile(String roiFile) {
		this.roiFile = roiFile;
		saveProject();
	}

	@Override
	public String getLastFolder() {
		// "." is the initial value and is treated as unset.
		if (!lastFolder.isEmpty() && !lastFolder.equals(".") && new File(lastFolder).exists()) {
			return lastFolder;
		}
		return getFolder();
	}

	@Override
	public void setLastFolder(String lastFolder) {
		File last = new File(lastFolder);
		// A file path is stored as its folder; a path that does not exist is stored as "", so
		// getLastFolder falls back to the project folder.
		if (last.isFile()) {
			lastFolder = last.getParent();
		}
		last = new File(lastFolder);
		if (!last.exists()) {
			lastFolder = "";
		}
		this.lastFolder = lastFolder;
		saveProject();
	}

	@Override
	public String getBaseDirectory() {
		if (baseDirectory.equals(BASE_PLACEHOLDER)) {//wanted to be the project folder as a base
			return getFolder();
		}
		return baseDirectory;
	}

	@Override
	public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
		saveProject();
	}

	@Override
	public String getBestName() {
		if (name.isEmpty()) {
			String fileName = getFileName();
			if (fileName.equals("project")) {
				return "Default";
			} else {
				return fileName;
			}
		}
		return name;
	}

	@Override
	public String getFileName() {
		String name = projectFile.getName();
		// Last dot: "trio.v2.ngs" gives "trio.v2"; a name without a dot is returned whole.
		if (name.lastIndexOf(".") < 0) {
			return name;
		}
		return name.substring(0, name.lastIndexOf("."));
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
		saveProject();
	}

	@Override
	public String getReferenceLocation() {
		return getBestProjectFile(referenceFile);
	}

	/**
	 * Set the references file
	 *
	 * @param referenceFile the new location
	 */
	public void setReferenceFile(String referenceFile) {
		this.referenceFile = referenceFile;
		saveProject();
	}

	@Override
	public boolean isReadOnly() {
		// Read-only means exactly "no lock held".
		return !locked;
	}

	@Override
	public String getFolder() {
		// Ends with a separator, e.g. "/data/", so callers append file names directly.
		if (projectFile.getParent() == null) {
			return "";
		}
		return projectFile.getAbsoluteFile().getParent() + File.separatorChar;
	}

	/**
	 *
	 * @deprecated renamed, use
	 * {@link XMLProject#getProjectLocation() getProjectLocation}
	 * @return the absolute path of the project file
	 */
	@Deprecated
	public String getProjectFile() {
		return projectFile.getAbsolutePath();
	}

	@Override
	public String getProjectLocation() {
		return getProjectFile();
	}

	@Override
	public String getProjectNote() {
		return projectNote;
	}

	@Override
	public void setProjectNote(String note) {
		projectNote = note;
		saveProject();
	}

	@Override
	public void removeFilter(int filter) {
		// Out-of-range indices are ignored without saving.
		if (filter >= getFilters() || filter < 0) {
			return;
		}
		variantFilters.remove(filter);
		saveProject();
	}

	@Override
	public VariantFilter getFilter(int filter) {
		if (filter >= getFilters() || filter < 0) {
			return null;
		}
		return variantFilters.get(filter);
	}

	@Override
	public int getFilters() {
		return variantFilters.size();
	}

	@Override
	public void addFilter(VariantFilter filter) {
		variantFilters.add(filter);
		saveProject();
	}

	@Override
	public List<VariantFilter> getRawFilters() {
		// The live list is returned; changes made through it are saved only by the next save.
		return variantFilters;
	}

	@Override
	public void setFilters(List<VariantFilter> filters) {
		variantFilters = filters;
		saveProject();
	}

	@Override
	public Map<String, List<ConfigOption>> getOptions() {
		return options;
	}

	@Override
	public void setOptions(Map<String, List<ConfigOption>> options) {
		this.options = options;
		saveProject();
	}

	@Override
	public List<VariantFilter> getCompareFilter(int group) {
		if (group >= compareFilters.size() || group < 0) {
			return Collections.emptyList();
		}
		return compareFilters.get(group);
	}

	@Override
	public boolean isCompareGroupNegative(int group) {
		if (group >= compareNegatif.size() || group < 0) {
			return false;
		}
		return compareNegatif.get(group);
	}

	@Override
	public void setCompareFilter(int group, List<VariantFilter> filters, boolean excluded) {
		// Any index at or past the end appends, e.g. with 2 groups, group 5 becomes index 2.
		if (group >= compareFilters.size()) {
			compareNegatif.add(excluded);
			compareFilters.add(filters);
		} else {
			compareFilters.set(group, filters);
			compareNegatif.set(group, excluded);
		}
		saveProject();
	}

	@Override
	public void setConfig(String name, List<ConfigOption> config) {
		options.put(name, config);
		saveProject();
	}

	@Override
	public List<ConfigOption> getConfig(String name) {
		if (options.containsKey(name)) {
			return options.get(name);
		}
		return Collections.emptyList();
	}

	@Override
	public String getKnownVariantsLocation() {
		if (variantsFile.isEmpty()) {
			// Default variants file lives in the project folder, e.g. "/data/variants.xml".
			return getFolder() + "variants.xml";
		}
		return variantsFile;
	}

	@Override
	public void setVariantsFile(String variantsFile) {
		this.variantsFile = variantsFile;
		saveProject();
	}

	@Override
	public KnownVariants getVariants() {
		KnownVariants variants = new KnownVariantsXML(getKnownVariantsLocation());
		return variants;
	}

	@Override
	public boolean useScanAfterAlignment() {
		return useScanAfterAlignment;
	}

	@Override
	public void setUseScanAfterAlignment(boolean useScanAfterAlignment) {
		this.useScanAfterAlignment = useScanAfterAlignment;
		saveProject();
	}

	@Override
	public boolean useScanAfterImport() {
		return useScanAfterImport;
	}

	@Override
	public void setUseScanAfterImport(boolean useScanAfterImport) {
		this.useScanAfterImport = useScanAfterImport;
		saveProject();
	}

	@Override
	public void setDefaultAlignerName(String name) {
		defaultAlignerName = name;
		saveProject();
	}

	@Override
	public String getDefaultAlignerName() {
		return defaultAlignerName;
	}

	@Override
	public boolean getAlignAfterImport() {
		return alignAfterImport;
	}

	@Override
	public void setAlignAfterImport(boolean align) {
		alignAfterImport = align;
		saveProject();
	}

	@Override
	public String getInteractomeSource() {
		return interactome;
	}

	@Override
	public InteractomeFactory.InteractomeType getInteractomeType() {
		return interactomeType;
	}

	@Override
	public void setInteractome(InteractomeFactory.InteractomeType interactomeType, String interactome) {
		this.interactomeType = interactomeType;
		this.interactome = interactome;
		saveProject();
	}

	@Override
	public String getLastAlignmentConfig() {
		return lastAlignmentConfig;
	}

	@Override
	public void setLastAlignmentConfig(String file) {
		lastAlignmentConfig = file;
		saveProject();
	}

	@Override
	public String getDataFolder() {
		// The data folder is the folder of the resolved patients file.
		return new File(getPatientsLocation()).getParent();
	}

	/**
	 * Set the creation time of this project
	 *
	 * @param start the new creation time
	 */
	public void setCreationDate(long start) {
		creationDate = start;
		saveProject();
	}

	@Override
	public long getCreationDate() {
		return creationDate;
	}

	@Override
	public String getCreationUser() {
		return creatorName;
	}

	/**
	 * Set the creation username
	 *
	 * @param name the new user name
	 */
	public void setCreationUser(String name) {
		creatorName = name;
		saveProject();
	}

	@Override
	public boolean hasFreeSpace(int minFreeMemoryGB) {
		try {
			long freeSpace = new File(getFolder()).getFreeSpace();
			// File.getFreeSpace returns 0 when the size cannot be read; that is taken as enough
			// space.
			if (freeSpace <= 0) {
				return true;//can't determine, assume enough
			}
			// Integer division rounds down three times: 5,500,000,000 bytes gives 5 GB, so 5.9 GB
			// fails a 6 GB minimum.
			freeSpace = freeSpace / 1024;//bytes to GB
			freeSpace = freeSpace / 1024;
			freeSpace = freeSpace / 1024;
			Utils.info("Free space in project folder " + getFolder() + " is " + freeSpace + " GB");
			return freeSpace >= minFreeMemoryGB;
		} catch (Exception e) {
			Utils.logException(e);
			return true;
		}
	}

	@Override
	public boolean useExperimentalAnnotation() {
		return useExperimental;
	}

	@Override
	public void setUseExperimentalAnnotation(boolean exp) {
		// These setters save only when the value changes.
		if (useExperimental != exp) {
			useExperimental = exp;
			saveProject();
		}
	}
	private int minRoICoverage = 0;
	private boolean filterGoodRoI = false;

	@Override
	public void setMinRoICoverage(int coverage) {
		if (coverage != minRoICoverage) {
			minRoICoverage = coverage;
			saveProject();
		}
	}

	@Override
	public int getMinRoICoverage() {
		return minRoICoverage;
	}

	@Override
	public void setFilterGoodRoIStats(boolean filter) {
		if (filterGoodRoI != filter) {
			filterGoodRoI = filter;
			saveProject();
		}
	}

	@Override
	public boolean getFilterGoodRoIStats() {
		return filterGoodRoI;
	}

	@Override
	public String getCreatorVersion() {
		return creatorVersion;
	}

	@Override
	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public double getCNVMinDifference() {
		return minDifferenceCNV;
	}

	@Override
	public void setCNVMinDifference(double diff) {
		if (diff != minDifferenceCNV) {
			minDifferenceCNV = diff;
			saveProject();
		}
	}

	@Override
	public List<String> getFilterPresets() {
		return new ArrayList<>(filterPresets.keySet());
	}

	@Override
	public void addFilterPreset(String name, List<VariantFilter> filters) {
		filterPresets.put(name, filters);
		saveProject();
	}

	@Override
	public void removeFilterPreset(String name) {
		filterPresets.remove(name);
		saveProject();
	}

	@Override
	public List<VariantFilter> getFilterPreset(String name) {
		if (filterPresets.containsKey(name)) {
			return filterPresets.get(name);
		}
		return Collections.emptyList();
	}

	@Override
	public GenesFactory.Genesource getGeneSource() {
		return geneSource;
	}

	@Override
	public String getGeneFile() {
		return genesFile;
	}

	@Override
	public void setGeneSource(GenesFactory.Genesource source, String sourceFile) {
		if (geneSource != source || !genesFile.equals(sourceFile)) {
			geneSource = source;
			genesFile = sourceFile;
			// A null file is stored as "", matching loadFile.
			if (genesFile == null) {
				genesFile = "";
			}
			saveProject();
		}
	}

	@Override
	public void setVariantsArchiveLocation(String folder) {
		// Unlike the other setters this does not save; the value is written with the next save.
		variantsArchive = folder;
	}

	@Override
	public String getVariantsArchiveLocation() {
		return variantsArchive;
	}

	@Override
	public int getMaxInteractions() {
		return maxInteractions;
	}

	@Override
	public void setMaxInteractions(int max) {
		if (maxInteractions != max) {
			maxInteractions = max;
			saveProject();
		}
	}

	@Override
	public String getLockingUser() {
		// Set only when lockProject found an existing lock; empty otherwise.
		return lockedUser;
	}

	@Override
	public double getMinInteractionsScore() {
		return minInteractionScore;
	}

	@Override
	public void setMinInteractionsScore(double score) {
		if (minInteractionScore != score) {
			minInteractionScore = score;
			saveProject();
		}
	}

}
