/*
 * Keeps a store of known variants in one XML file: variants grouped by patient (keyed by project
 * and id) and alignment, plus a list of generic variants that belong to no patient. Loading parses
 * the file into private Patient and Alignment objects and falls back to the .bak copy when the
 * file is missing, empty or unreadable. The add and remove methods take a cross-process lock (a
 * static semaphore plus a .lock file beside the data file), reload from disk, apply the change,
 * rewrite the whole file through a .temp file while keeping the previous one as .bak, and then
 * release the lock. Queries read only the in-memory state, under this object's monitor.
 */
package genetics.lib.data.variants;

import genetics.apps.framework.data.internal.patients.Patients;
import genetics.apps.framework.data.internal.project.XMLProject;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.Variant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Triplet;
import genetics.lib.tools.Utils;
import genetics.lib.tools.XMLTools;
import genetics.lib.tools.enums.ValidationState;
import genetics.lib.tools.variants.Consequence;
import genetics.lib.tools.variants.HGVSDNA;
import genetics.lib.tools.variants.VariantTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Semaphore;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All state sits in the patient list and map and the generic list below, and each reload replaces
 * it wholesale.
 */
public final class KnownVariantsXML implements KnownVariants {
	/**
	 * Joins several reporter names into the single reporter attribute on save, and splits them
	 * again on load. Empty pieces are dropped, so an absent attribute gives no reporters.
	 */
	public static final String REPORTER_SEPARATION = "¶";

	/**
	 * Writes frequencies with at most five decimals, no grouping and always '.' as the separator;
	 * for example 0.123456 is written as 0.12346 and 1234.5 as 1234.5.
	 */
	private final NumberFormat formatter = new DecimalFormat("###.#####", new DecimalFormatSymbols(Locale.ENGLISH));
	/**
	 * Reads numbers with English rules. parseDouble first turns commas into dots, so values
	 * written with a comma decimal separator also load.
	 */
	private final NumberFormat parser = NumberFormat.getInstance(Locale.ENGLISH);
	/**
	 * Absolute path of the XML file. The .lock, .bak and .temp files are made from it by appending
	 * a suffix.
	 */
	private String file;
	/**
	 * Folder of the XML file ending in a separator, or empty. XML project paths and Sanger file
	 * paths are stored relative to it and resolved against it.
	 */
	private String base;

	/**
	 * One patient of one project. project is the path used for lookups and saving. relativeProject
	 * keeps the path computed for the patient at load, and savePatients writes it when it cannot
	 * make the current path relative. absoluteProject is the stored fallback that is used when
	 * project does not exist.
	 */
	private static class Patient {
		private String id = "";
		private String project = "";
		private String absoluteProject = "";
		private String relativeProject = "";
		private String projectType = "";
		/**
		 * Alignments keyed by alignment id; putting a second alignment with the same id replaces
		 * the first one in this map.
		 */
		private final Map<String, Alignment> alignments = new HashMap<String, Alignment>();

		Alignment getAlignment(String id) {
			return alignments.get(id);
		}
	}

	/**
	 * One chromosome alignment of a patient, with its variants. Species and version are kept as
	 * text and are turned into a Chromosome only when it is needed.
	 */
	private static class Alignment {
		private String species = "";
		private String version = "";
		private String alignmentId = "";

		private String chromosomeName = "";
		private Chromosome chromosome;
		/**
		 * addVariants inserts into this list at the point found by a binary search on position, so
		 * it relies on the list being ordered by position.
		 */
		private final List<VariantStored> variants = new ArrayList<VariantStored>();

		private Chromosome getChromosome() {
			// Looks up the species by name, then the chromosome by name and by the species' id for
			// the version text. The result is cached in chromosome for later calls.
			if (chromosome == null) {
				Species realSpecies = Species.getSpecies(species);
				chromosome = realSpecies.getChromosome(chromosomeName, realSpecies.getVersionId(version));
			}
			return chromosome;
		}
	}

	/**
	 * Patients in load and insertion order, used for saving and for full scans. patientsMap holds
	 * the same objects keyed by project plus id, so the two are filled together in addPatient and
	 * emptied together in clear.
	 */
	private final List<Patient> patients = new ArrayList<Patient>();
	private final Map<String, Patient> patientsMap = new HashMap<String, Patient>();
	/**
	 * Variants tied to no patient, kept sorted by position so that findMatchingVariant can binary
	 * search them.
	 */
	private final List<VariantStored> generalVariants = new ArrayList<VariantStored>();

	/**
	 * Both constructors set the location and load at once. If neither the file nor its backup
	 * exists, an empty file is created.
	 */
	public KnownVariantsXML(File file) {
		loadLocation(file);
	}

	public KnownVariantsXML(String file) {
		loadLocation(new File(file));
	}

	@Override
	public void loadLocation(String file) {
		loadLocation(new File(file));
	}

	private void loadLocation(File file) {
		this.file = file.getAbsolutePath();

		// getParent is null only when the path has no parent folder; base is then empty.
		if (file.getAbsoluteFile().getParent() != null) {
			base = file.getAbsoluteFile().getParent() + File.separatorChar;
		} else {
			base = "";
		}

		loadXMLSecure();
	}

	/**
	 * Shared by every instance in the JVM. It makes checking for and creating or deleting the
	 * .lock file one step, so two threads here cannot both find the file absent.
	 */
	private static Semaphore lock = new Semaphore(1);

	/**
	 * Polls every 50 ms until no .lock file exists beside the data file, then creates one; other
	 * processes using the same file wait on it in the same way. A lock file last modified more
	 * than 5 seconds ago (1000 * 5 ms) is deleted as stale, so a holder that died blocks others
	 * only for about that long. When interrupted, it stops waiting without creating the file and
	 * restores the thread's interrupt flag.
	 */
	private void lock() {
		try {
			lock.acquire();
			File lockFile = new File(file + ".lock");
			while (FileTools.exists(lockFile)) {
				Thread.sleep(50);
				if (lockFile.lastModified() < System.currentTimeMillis() - 1000 * 5) {
					lockFile.delete();
				}
			}
			lockFile.createNewFile();
		} catch (InterruptedException e) {
			Utils.logException(e);
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			Utils.logException(e);
		}

		lock.release();
	}

	/**
	 * Deletes the .lock file under the same semaphore. The change methods call it after their
	 * work, including after a caught exception.
	 */
	private void unlock() {
		try {
			lock.acquire();
		} catch (InterruptedException e) {
			Utils.logException(e);
		}
		new File(file + ".lock").delete();

		lock.release();
	}

	/**
	 * Distinct project values of all loaded patients.
	 */
	public Set<String> getProjectFiles() {
		Set<String> projects = new HashSet<String>();
		for (Patient patient : patients) {
			projects.add(patient.project);
		}

		return projects;
	}

	private synchronized void loadXMLSecure() {
		// Starts from an empty store so that a reload never mixes old entries with the file's
		// content.
		clear();

		File sourceFile = new File(file);
		String backup = file + ".bak";
		// Check if we actually have a file else make an empty one
		if (!sourceFile.exists() || sourceFile.length() == 0) {
			// With neither the file nor a backup, a new id is made and an empty store is written,
			// so later calls find a file.
			if (!new File(backup).exists()) {
				Utils.warning("Variants file does not exist " + file);
				if (uuid.isEmpty()) {
					uuid = UUID.randomUUID().toString();
				}
				save();
				return;
			} else {
				Utils.warning("Empty or non existing variants.xml, use backup");
				// Replaces the missing or empty file with the backup left by the last save.
				sourceFile.delete();
				FileTools.copyFile(backup, file);
			}
		}

		// A parse failure restores the backup and tries once more; if that also fails, the error
		// is only logged.
		try {
			loadXML();
		} catch (Exception e) {
			Utils.logException(e);
			if (new File(backup).exists()) {
				FileTools.copyFile(backup, file);
				try {
					loadXML();
				} catch (Exception e2) {
					Utils.logException(e2);
				}
			}
		}
	}

	/**
	 * The map key is the project path directly followed by the id, the same concatenation
	 * getPatientInternal uses; for example project /data/p.xml and id 7 give the key /data/p.xml7.
	 */
	private void addPatient(Patient patient) {
		patients.add(patient);
		patientsMap.put(patient.project + patient.id, patient);
	}

	/**
	 * Identity of this store, read from the root uuid attribute, created when it is absent and
	 * written back by savePatients.
	 */
	private String uuid = "";

	private synchronized void loadXML() throws ParserConfigurationException, SAXException, IOException {
		Utils.info("Use variants from " + file);
		long start = System.currentTimeMillis();

		File sourceFile = new File(file);

		// Per project path, the project and its patient list are loaded once and reused for every
		// patient element of that project.
		Map<String, XMLProject> projectsCache = new HashMap<String, XMLProject>();
		Map<String, Patients> patientsCache = new HashMap<String, Patients>();
		Set<String> missingPatients = new HashSet<String>();

		// Counts only the patient variants kept while loading; dropped duplicates and generic
		// variants are not counted.
		variantCount = 0;

		try {
			// External entities are switched off and entity references are left unexpanded, so
			// parsing reads only this file.
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(sourceFile);
			doc.getDocumentElement().normalize();

			Element root = doc.getDocumentElement();
			// Format version of the file, 1 when the attribute is missing. loadVariant uses it to
			// choose how consequence ids are read.
			int version = Utils.parseInt(nodeValue(root, "version"), 1);
			uuid = nodeValue(root, "uuid");

			// A file without a uuid gets one here, and it reaches disk with the next save.
			if (uuid.isEmpty()) {
				UUID generator = UUID.randomUUID();
				uuid = generator.toString();
			}

			// Generic variants are read whatever the root element is called; patients are read
			// only under a patients root.
			loadGenericVariants(doc, version);
			if (doc.getDocumentElement().getNodeName().equals("patients")) {
				NodeList patients = doc.getDocumentElement().getElementsByTagName("patient");

				Map<String, String> absoluteProjectCache = new HashMap<String, String>();
				Map<String, Boolean> projectFileExistsCache = new HashMap<String, Boolean>();

				for (int i = 0; i < patients.getLength(); i++) {
					Node node = patients.item(i);
					String id = nodeValue(node, "id");
					String project = nodeValue(node, "project");
					String type = nodeValue(node, "projectType");

					// XML project paths are stored relative to the data file's folder. They are
					// made absolute here, once per distinct value, through the cache.
					if (type.equals("XML")) {
						if (!absoluteProjectCache.containsKey(project)) {
							String absolute = toAbsolute(project);
							absoluteProjectCache.put(project, absolute);
						}

						project = absoluteProjectCache.get(project);
					}

					// The same patient can appear in several patient elements. Later elements
					// reuse the first object and add their alignments to it.
					Patient pat = getPatientInternal(project, id);
					if (pat == null) {
						pat = new Patient();
						pat.id = id;
						pat.relativeProject = project;
						pat.project = project;

						// Whether the project file exists is checked once per path. If it does not
						// exist, the absoluteProject attribute is tried and used when that path
						// exists.
						if (!projectFileExistsCache.containsKey(pat.project)) {
							projectFileExistsCache.put(pat.project, FileTools.exists(pat.project));
						}
						boolean exists = projectFileExistsCache.get(pat.project);

						if (!exists) {
							pat.absoluteProject = nodeValue(node, "absoluteProject");
							if (!pat.absoluteProject.isEmpty() && FileTools.exists(pat.absoluteProject)) {
								pat.project = pat.absoluteProject;
							}
						}

						pat.projectType = type;

						addPatient(pat);
					} else if (pat.projectType.isEmpty()) {
						if (type.equals("XML")) {
							project = toAbsolute(project);
						}

						pat.projectType = type;
						pat.project = project;
					}

					if (!projectsCache.containsKey(pat.project)) {
						XMLProject variantProject = new XMLProject(pat.project);
						projectsCache.put(pat.project, variantProject);

						Patients projectPatients = Patients.createPatients(true);
						// When the project does not load, its patient configuration is not read,
						// and variants of that project get no patient name from it.
						if (variantProject.isLoaded()) {
							projectPatients.loadConfig(variantProject.getPatientsLocation(), null);
						}

						patientsCache.put(pat.project, projectPatients);
					}

					XMLProject variantProject = projectsCache.get(pat.project);
					Patients projectPatients = patientsCache.get(pat.project);

					NodeList alignments = node.getChildNodes();

					for (int j = 0; j < alignments.getLength(); j++) {
						Node nodeAlignment = alignments.item(j);
						// Only alignment child elements count; whitespace text nodes fail this
						// name check and are skipped.
						if (nodeAlignment.getNodeName().equals("alignment")) {

							String alignmentId = nodeValue(nodeAlignment, "alignmentId");
							Alignment aln = pat.getAlignment(alignmentId);
							String chromosome = nodeValue(nodeAlignment, "chrom");
							String referenceVersion = nodeValue(nodeAlignment, "version");
							String species = nodeValue(nodeAlignment, "species");

							// The legacy species values Unknown, 0 and hsapiens_gene_ensembl are
							// all read as Human.
							if (species.equals("Unknown") || species.equals("0") || species.equals("hsapiens_gene_ensembl")) {
								species = "Human";
							}

							// A new Alignment is made when the id is unknown for this patient or
							// its chromosome differs. The same id with the same chromosome is
							// reported as a duplicate, and its variants go into the existing
							// alignment.
							if (aln == null || !aln.chromosomeName.equals(chromosome)) {
								aln = new Alignment();
								if (alignmentId.isEmpty()) { // Fallback for patients
																// without alignment id
									int min = 0;
									for (Alignment alignment : pat.alignments.values()) {
										try {
											min = Math.min(min, Integer.parseInt(alignment.alignmentId));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									min--;
									alignmentId = min + "";
								}

								aln.alignmentId = alignmentId;
								aln.chromosomeName = chromosome;
								aln.version = referenceVersion;
								aln.species = species;
								pat.alignments.put(aln.alignmentId, aln);
							} else {
								Utils.warning("Found duplicate alignment " + alignmentId + " for " + pat.id);
							}

							NodeList variants = nodeAlignment.getChildNodes();
							for (int loopV = 0; loopV < variants.getLength(); loopV++) {
								Node nodeVariant = variants.item(loopV);
								// Each variant gets its alignment id, patient id, project and the
								// alignment's resolved chromosome before the duplicate check.
								if (nodeVariant.getNodeName().equals("variant")) {
									VariantStored variant = loadVariant(nodeVariant, version);
									variant.setAlignmentID(alignmentId);
									variant.setPatientID(id);
									variant.setProject(project);

									variant.setChromosome(aln.getChromosome());

									boolean duplicate = false;

									// A variant equal to one already read for this alignment is
									// reported and not added, so only the first copy is kept and
									// counted.
									for (VariantStored varTemp : aln.variants) {
										if (varTemp.equals(variant)) {
											Utils.warning(
													"Found duplicate variant " + varTemp.getGenomicHGVS() + " and " + variant.getGenomicHGVS() + " on " + variant.getGene());
											duplicate = true;

											if ((Consequence.getConsequenceType(variant.getWorstConsequence()) <= 0 || Consequence.getConsequenceType(
													variant.getWorstConsequence()) > Consequence.getConsequenceType(varTemp.getWorstConsequence()))
													&& varTemp.getWorstConsequence() != null
													&& varTemp.getWorstConsequence().getType().type > 0) {
												variant.setWorstConsequence(varTemp.getWorstConsequence());
												Utils.warning("#Recovered consequence -> " + variant.getWorstConsequence().getType().getName());
											}
											break;
										}
									}

									// A kept variant gets the project's display name and, when the
									// project lists this internal id, the patient's name. Unknown
									// patients are recorded in missingPatients once each.
									if (!duplicate) {
										variant.setProjectName(variantProject.getBestName());
										genetics.apps.framework.data.internal.patients.Patient patFrame = projectPatients.getPatientByInternalId(pat.id);
										if (patFrame != null) {
											variant.setPatientName(patFrame.getName());
										} else {
											String missing = project + " " + pat.id;
											if (!missingPatients.contains(missing)) {
												missingPatients.add(missing);
											}
										}

										aln.variants.add(variant);
										variantCount++;
									}
								}
							}
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file leaves the store empty
		}

		// Prints the load time in milliseconds.
		System.out.println("Loaded variants in " + (System.currentTimeMillis() - start));
	}

	/**
	 * Commas become dots before parsing, so 0,05 is read as 0.05. An empty string or text that
	 * does not start with a number gives def. NumberFormat.parse reads the leading number and
	 * ignores any trailing text.
	 */
	private double parseDouble(String value, double def) {
		value = value.replace(",", ".");
		if (!value.isEmpty()) {
			try {
				return parser.parse(value).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return def;
	}

	/**
	 * Builds a VariantStored from the attributes of one variant element; patient and generic
	 * variants both use it, and the callers set chromosome and ownership afterwards. Missing
	 * attributes fall back to defaults that match what createVariantElement leaves out: zygosity
	 * UNKNOWN, count 1, maf -1, frequency 0 and saveTime -1.
	 */
	private VariantStored loadVariant(Node nodeVariant, int version) {
		VariantStored variant = new VariantStored(Utils.parseInt(nodeValue(nodeVariant, "pos"), 0));

		variant.setZygosity(VariantStored.Zygosity.getZygosityById(Utils.parseInt(nodeValue(nodeVariant, "zygosity"), VariantStored.Zygosity.UNKNOWN.id)));
		variant.setComment(nodeValue(nodeVariant, "comment"));
		variant.setRefSeqTranscript(nodeValue(nodeVariant, "refS_T"));
		variant.setPhenotype(nodeValue(nodeVariant, "disease"));
		variant.setGene(nodeValue(nodeVariant, "gene"));
		variant.setTranscript(nodeValue(nodeVariant, "transcript"));
		variant.setFrequency(parseDouble(nodeValue(nodeVariant, "frequency"), 0));
		variant.setProteinHGVS(nodeValue(nodeVariant, "proteinHGVS"));

		long saveTime = Utils.parseLong(nodeValue(nodeVariant, "saveTime"), -1);
		variant.setSaveTime(saveTime);

		variant.setCustomKnownName(nodeValue(nodeVariant, "known"));

		double maf = parseDouble(nodeValue(nodeVariant, "maf"), -1);
		variant.setPopulationFrequency(maf, Variant.MAFSource.Unknown);

		String validated = nodeValue(nodeVariant, "validated");

		ValidationState validationState = ValidationState.Neutral;
		// Older files hold true here and newer ones a ValidationState id. Any other non-numeric
		// value becomes Validated, and a missing one becomes Neutral.
		if (validated.equals("true")) {
			validationState = ValidationState.Validated;
		} else if (!validated.isEmpty()) {
			validationState = ValidationState.byId(Utils.parseInt(validated, ValidationState.Validated.getId()));
		}

		variant.setValidated(validationState, Utils.parseLong(nodeValue(nodeVariant, "valTime"), -1), nodeValue(nodeVariant, "valName"));
		variant.setCount(Utils.parseInt(nodeValue(nodeVariant, "count"), 1));

		String reporters = nodeValue(nodeVariant, "reporter");
		String[] reportersParts = reporters.split(REPORTER_SEPARATION);
		for (String reporter : reportersParts) {
			if (!reporter.isEmpty()) {
				variant.addReporterName(reporter);
			}
		}

		// A type id with no matching MarkedType leaves the variant's type as constructed.
		int typeId = Utils.parseInt(nodeValue(nodeVariant, "type"), 0);
		for (VariantGensearch.MarkedType type : VariantGensearch.MarkedType.values()) {
			if (type.id == typeId) {
				variant.setType(type);
			}
		}

		// Sanger files are stored relative to the data file's folder and are resolved to absolute
		// paths here.
		NodeList children = nodeVariant.getChildNodes();
		for (int loopV = 0; loopV < children.getLength(); loopV++) {
			Node child = children.item(loopV);
			if (child.getNodeName().equals("sanger")) {
				NodeList files = child.getChildNodes();

				for (int i = 0; i < files.getLength(); i++) {
					Node file = files.item(i);
					if (file.getNodeName().equals("file")) {
						variant.addSangerFile(toAbsolute(nodeValue(file, "location")), nodeValue(file, "reference").equals("true"));
					}
				}
			}
		}

		// With a reference attribute, the variant attribute holds the alternative sequence and the
		// genomic name is rebuilt from both. Without it, variant already is the genomic HGVS name
		// and coding is read directly. createVariantElement writes only the second form.
		if (!nodeValue(nodeVariant, "reference").isEmpty()) {
			variant.setReference(nodeValue(nodeVariant, "reference"));
			variant.setReality(nodeValue(nodeVariant, "variant"));

			variant.setGenomicHGVS(HGVSDNA.getGenomicName(variant));
			variant.setCodingHGVS("");
		} else {
			variant.setGenomicHGVS(nodeValue(nodeVariant, "variant"));
			variant.setCodingHGVS(nodeValue(nodeVariant, "coding"));
		}

		// Consequence
		int consequeneTypeId = Utils.parseInt(nodeValue(nodeVariant, "consequence"), VariantTools.ConsequenceType.UNCHECKED.type);

		VariantTools.ConsequenceType consequeneType = null;
		// Files older than version 2 whose variant save time is not later than the fixed cutoff
		// use the classic id mapping. A missing saveTime, read as -1, always falls on that side.
		if (version < 2 && saveTime <= 1410560362000L) {
			consequeneType = VariantTools.ConsequenceType.getConsequenceClassic(consequeneTypeId);
			System.out.println("Recover old variant " + consequeneType);
		} else {
			consequeneType = VariantTools.ConsequenceType.getConsequence(consequeneTypeId);
		}

		// Only the consequence type is kept; the second Consequence argument is null.
		variant.setWorstConsequence(new Consequence(consequeneType, null));

		return variant;
	}

	/**
	 * Generic variants on the same chromosome name share one Chromosome built from that name
	 * alone. The cache is not emptied by reloads.
	 */
	private Map<String, Chromosome> chromosomeCache = new HashMap<String, Chromosome>();

	private Chromosome getCachedChromosome(String name) {
		if (!chromosomeCache.containsKey(name)) {
			chromosomeCache.put(name, new Chromosome(name));
		}

		return chromosomeCache.get(name);
	}

	/**
	 * Reads the variants of a single generic element. With no generic element, or more than one,
	 * the generic list stays empty.
	 */
	private void loadGenericVariants(Document doc, int version) {
		generalVariants.clear();
		NodeList temp = doc.getDocumentElement().getElementsByTagName("generic");
		if (temp.getLength() == 1) {
			Node generics = temp.item(0);
			for (int i = 0; i < generics.getChildNodes().getLength(); i++) {
				Node variantNode = generics.getChildNodes().item(i);
				if (variantNode.getNodeName().equals("variant")) {
					VariantStored variant = loadVariant(variantNode, version);

					String chromosmeName = nodeValue(variantNode, "chromosome");
					variant.setChromosome(getCachedChromosome(chromosmeName));
					generalVariants.add(variant);
				}
			}
		}

		// Sorting by position lets findMatchingVariant binary search this list. Generic variants
		// added later are sorted in the same way.
		Collections.sort(generalVariants, Variant.VAR_COMP_POS);
	}

	/**
	 * A missing attribute reads as the empty string, so callers test with isEmpty or rely on parse
	 * defaults instead of checking for null.
	 */
	private String nodeValue(Node entryNodeChild, String attribute) {
		Node node = entryNodeChild.getAttributes().getNamedItem(attribute);
		if (node == null) {
			return "";
		}

		return node.getNodeValue();
	}

	/**
	 * Resolves a stored relative path against base; toRelative below does the reverse for saving.
	 */
	private String toAbsolute(String path) {
		return Utils.toAbsolute(base, path);
	}

	private String toRelative(String path) {
		return Utils.toRelativeLocation(base, path);
	}

	/**
	 * Builds the whole document in memory and writes it as UTF-8 to file.temp. It then deletes the
	 * old backup, renames the current file to .bak and renames the temporary file into place. The
	 * temporary file is fully written before the current file is touched, and the .bak left behind
	 * is what loadXMLSecure falls back to.
	 */
	private synchronized void saveXML() throws IOException {
		try {
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			Document doc = docBuilder.newDocument();

			savePatients(doc);

			// Serialize the document
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			// No XML declaration, and the output is indented.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, result);
			String temp = sw.toString();

			String tempFile = file + ".temp";

			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8");
			try {
				out.write(temp);
			} finally {
				out.close();
			}

			String variantsBackup = file + ".bak";
			new File(variantsBackup).delete();
			if (new File(file).exists()) {
				FileTools.renameFile(file, variantsBackup);
			}

			FileTools.renameFile(tempFile, file);
		} catch (ParserConfigurationException e) {
			Utils.logException(e);
		} catch (TransformerException e) {
			Utils.logException(e);
		}
	}

	private void saveGenericVariants(Document doc, Element parent) {
		Element root = doc.createElement("generic");
		parent.appendChild(root);

		for (VariantStored variant : generalVariants) {
			Element varElement = createVariantElement(doc, variant);
			varElement.setAttribute("chromosome", variant.getChromosomeName());
			root.appendChild(varElement);
		}
	}

	/**
	 * Writes version 6 and the uuid on the root, then the generic variants, then each patient with
	 * its alignments. A patient with no alignments is left out of the file and is gone after the
	 * next load.
	 */
	private void savePatients(Document doc) {
		Element root = doc.createElement("patients");
		root.setAttribute("version", "6");
		root.setAttribute("uuid", uuid);
		doc.appendChild(root);

		saveGenericVariants(doc, root);

		for (Patient p : patients) {
			Element patient = doc.createElement("patient");

			if (p.alignments.size() == 0) {
				continue;
			}
			patient.setAttribute("id", p.id);
			patient.setAttribute("projectType", p.projectType);

			// XML project paths are written relative to base. When toRelative returns the path
			// unchanged, the relativeProject kept from load is written instead, if it is not
			// empty.
			if (p.projectType.equals("XML")) {
				String relativePath = toRelative(p.project);
				if (relativePath.equals(p.project) && !p.relativeProject.isEmpty()) {
					relativePath = p.relativeProject;
				}
				patient.setAttribute("project", relativePath);
			} else {
				patient.setAttribute("project", p.project);
			}

			// absoluteProject keeps the last project path that existed, so loadXML can still find
			// the project when the relative path no longer resolves.
			if (FileTools.exists(p.project)) {
				patient.setAttribute("absoluteProject", p.project);
			} else {
				patient.setAttribute("absoluteProject", p.absoluteProject);
			}

			for (Alignment aln : p.alignments.values()) {
				Element alnElement = doc.createElement("alignment");
				alnElement.setAttribute("chrom", aln.chromosomeName);
				alnElement.setAttribute("species", aln.species);
				alnElement.setAttribute("version", aln.version);
				alnElement.setAttribute("alignmentId", aln.alignmentId);

				for (int var = 0; var < aln.variants.size(); var++) {
					VariantStored variant = aln.variants.get(var);
					Element varElement = createVariantElement(doc, variant);
					alnElement.appendChild(varElement);
				}
				patient.appendChild(alnElement);
			}
			root.appendChild(patient);
		}
	}

	/**
	 * Every variant attribute is written here except chromosome, which saveGenericVariants adds
	 * for generic variants.
	 */
	private Element createVariantElement(Document doc, VariantStored variant) {
		Element varElement = doc.createElement("variant");
		varElement.setAttribute("pos", variant.getPosition() + "");

		XMLTools.saveIfNotEmpty(varElement, "comment", variant.getComment());
		XMLTools.saveIfNotEmpty(varElement, "refS_T", variant.getRefSeqTranscript());
		varElement.setAttribute("variant", variant.getGenomicHGVS());
		XMLTools.saveIfNotEmpty(varElement, "coding", variant.getCodingHGVS());
		XMLTools.saveIfNotEmpty(varElement, "disease", variant.getPhenotype());
		XMLTools.saveIfNotEmpty(varElement, "gene", variant.getGene());
		XMLTools.saveIfNotEmpty(varElement, "transcript", variant.getTranscript());
		// UNKNOWN zygosity, a negative maf, a count of 1 or less and Neutral validation are left
		// out; loadVariant reads their absence back as the same defaults.
		if (VariantStored.Zygosity.UNKNOWN.id != variant.getZygosity().id) {
			varElement.setAttribute("zygosity", variant.getZygosity().id + "");
		}

		varElement.setAttribute("frequency", formatter.format(variant.getFrequency()));
		XMLTools.saveIfNotEmpty(varElement, "known", variant.getCustomKnownName());
		varElement.setAttribute("type", "" + variant.getType().id);
		if (variant.getMinorAlleleFrequency() >= 0) {
			varElement.setAttribute("maf", formatter.format(variant.getMinorAlleleFrequency()));
		}

		XMLTools.saveIfNotEmpty(varElement, "proteinHGVS", variant.getProteinHGVS());
		varElement.setAttribute("saveTime", variant.getSaveTime() + "");

		// Reporter names are joined with REPORTER_SEPARATION, so A and B give A¶B and a single
		// name is written unchanged.
		String reporterName = "";
		for (int i = 0; i < variant.getReportersName().size(); i++) {
			String reporter = variant.getReportersName().get(i);
			reporterName += reporter;
			if (i != variant.getReportersName().size() - 1) {
				reporterName += REPORTER_SEPARATION;
			}
		}

		if (!reporterName.isEmpty()) {
			varElement.setAttribute("reporter", reporterName);
		}

		// The numeric state id is written rather than true, together with the validation time and
		// name.
		if (variant.getValidationState() != ValidationState.Neutral && variant.getValidationState() != null) {
			varElement.setAttribute("validated", variant.getValidationState().getId() + "");
			varElement.setAttribute("valTime", variant.getValidationTime() + "");
			varElement.setAttribute("valName", variant.getValidationName() + "");
		}

		if (variant.getCount() > 1) {
			varElement.setAttribute("count", variant.getCount() + "");
		}

		// Consequence
		if (variant.getWorstConsequence() != null) {
			varElement.setAttribute("consequence", "" + variant.getWorstConsequence().getType().type);
		}

		// Sanger locations are written relative to base, and the reference flag is written as
		// false for every file.
		if (variant.getSangerFiles().size() > 0) {
			Element sangerElements = doc.createElement("sanger");
			for (int i = 0; i < variant.getSangerFiles().size(); i++) {
				Element sangerElement = doc.createElement("file");
				String file = variant.getSangerFiles().get(i);
				sangerElement.setAttribute("location", toRelative(file));
				sangerElement.setAttribute("reference", "false");

				sangerElements.appendChild(sangerElement);

			}
			varElement.appendChild(sangerElements);
		}

		return varElement;
	}

	/**
	 * Scans the whole list with equals. After a binary search hit it collects all stored variants
	 * equal to the new one, wherever they sit in the list.
	 */
	private List<VariantStored> getMatching(VariantStored variant, List<VariantStored> list) {
		List<VariantStored> matching = new ArrayList<VariantStored>();

		for (VariantStored candidate : list) {
			if (candidate.equals(variant)) {
				matching.add(candidate);
			}
		}

		return matching;
	}

	/**
	 * Uses the same project-plus-id key as addPatient, so both arguments must match the stored
	 * strings exactly.
	 */
	private Patient getPatientInternal(String project, String id) {
		return patientsMap.get(project + id);
	}

	@Override
	public synchronized boolean addVariants(String project, String patientID, Map<AlignmentStored, List<VariantStored>> variantsMap) {
		boolean success = false;
		lock();

		try {
			reload();

			Patient patient = getPatientInternal(project, patientID);

			if (patient == null) { // New patient
				patient = new Patient();
				patient.id = patientID;
				patient.project = project;
				patient.projectType = "XML";
				patient.alignments.clear();
				addPatient(patient);
			}

			for (AlignmentStored alignment : variantsMap.keySet()) {
				Alignment aln = null;

				// Finds the stored alignment with the incoming id; an unknown id creates a new
				// alignment from the incoming one.
				for (int i = 0; i < patient.alignments.size(); i++) {
					Alignment temp = patient.alignments.get(alignment.getAlignmentId());
					if (temp != null) {
						aln = temp;
					}
				}

				if (aln == null) {
					aln = new Alignment();
					aln.chromosomeName = alignment.getChromosome();
					aln.species = alignment.getSpecies();
					aln.version = alignment.getVersion();
					aln.alignmentId = alignment.getAlignmentId();
					patient.alignments.put(aln.alignmentId, aln);
				}

				List<VariantStored> variants = variantsMap.get(alignment);
				if (variants != null) {
					for (VariantStored variant : variants) {
						if (variant == null) {
							continue;
						}

						int index = -1;
						// Binary search by position over the alignment's list. A non-negative
						// result means some stored variant has the same position.
						index = Collections.binarySearch(aln.variants, variant, VariantGensearch.VAR_COMP_POS);

						if (index >= 0) {
							// Stored variants equal to the new one and of the same marked type
							// absorb it: reporters are added and the annotations are overwritten.
							// The consequence is replaced when the stored one is missing, or when
							// the incoming one is positive and of a different type.
							List<VariantStored> matching = getMatching(variant, aln.variants);
							boolean merged = false;
							for (VariantStored stored : matching) {
								if (stored.getType().equals(variant.getType())) {
									merged = true;

									for (String reporter : variant.getReportersName()) {
										if (!reporter.isEmpty()) {
											stored.addReporterName(reporter);
										}
									}

									if (stored.getWorstConsequence() == null
											|| variant.getWorstConsequence() != null && variant.getWorstConsequence().getType().type > 0
													&& stored.getWorstConsequence().getType() != variant.getWorstConsequence().getType()) {
										stored.setWorstConsequence(variant.getWorstConsequence());
									}

									stored.setFrequency(variant.getFrequency());
									stored.setTranscript(variant.getTranscript());
									stored.setGene(variant.getGene());
									stored.setRefSeqTranscript(variant.getRefSeqTranscript());
									stored.setCodingHGVS(variant.getCodingHGVS());
									stored.setProteinHGVS(variant.getProteinHGVS());
								}
							}

							if (!merged) {
								// No stored variant of the same type: update a
								// single match or insert it
								if (matching.size() == 1) {
									// Exactly one equal variant of another type takes the new
									// type, reporters and save time. With none or several, the new
									// variant is inserted at the found index.
									VariantStored stored = matching.get(0);
									stored.setType(variant.getType());

									for (String reporter : variant.getReportersName()) {
										stored.addReporterName(reporter);
									}

									stored.setSaveTime(variant.getSaveTime());
								} else {
									aln.variants.add(index, variant);
								}
							}
						} else {
							// A miss returns -(insertion point) - 1, so negating and subtracting
							// one gives the insertion point. For example -3 becomes 3 and then 2,
							// which keeps the list in position order.
							index *= -1;
							index--;
							aln.variants.add(index, variant);
						}
					}
				} else {
					Utils.warning("Warning: No variants for aln " + alignment.getAlignmentId());
				}
			}

			// The file is rewritten only after every alignment has been merged.
			saveXML();
			success = true;
		} catch (Exception e) {
			Utils.logException(e);
		}
		unlock();
		return success;
	}

	@Override
	public synchronized boolean addGenericVariants(List<VariantStored> variants) {
		boolean success = false;

		lock();
		try {
			reload();

			for (VariantStored variant : variants) {
				boolean found = false;
				for (VariantStored stored : generalVariants) {
					if (stored.equals(variant)) {
						found = true;
						stored.setCount(stored.getCount() + 1);
						break;
					}
				}

				if (!found) {
					generalVariants.add(variant);
				}
			}
			Collections.sort(generalVariants, Variant.VAR_COMP_POS);

			saveXML();
			success = true;
		} catch (Exception e) {
			Utils.logException(e);
		}
		unlock();

		return success;
	}

	@Override
	public synchronized void removeVariants(String project, String id, String[] alignmentIDs, VariantStored[] variants) {
		lock();
		try {
			reload();

			Patient patient = getPatientInternal(project, id);
			if (patient == null) {
				unlock();
				return;
			}

			Map<String, List<VariantStored>> variantsMap = new HashMap<String, List<VariantStored>>();
			for (int i = 0; i < alignmentIDs.length; i++) {
				List<VariantStored> indexes = variantsMap.get(alignmentIDs[i]);
				if (indexes == null) {
					indexes = new ArrayList<VariantStored>();
					variantsMap.put(alignmentIDs[i], indexes);
				}

				indexes.add(variants[i]);
			}

			for (String key : variantsMap.keySet()) {
				List<VariantStored> indexes = variantsMap.get(key);
				Alignment alignment = patient.getAlignment(key);
				if (alignment != null) {
					// Removal works on a copy whose contents then replace the list's contents, so
					// the Alignment keeps the same list object.
					List<VariantStored> newList = new ArrayList<VariantStored>(alignment.variants);
					for (VariantStored toRemove : indexes) {
						newList.remove(toRemove);
					}

					alignment.variants.clear();
					alignment.variants.addAll(newList);
				}
			}

			saveXML();
		} catch (Exception e) {
			Utils.logException(e);
		}
		unlock();
	}

	@Override
	public synchronized void removeVariants(List<VariantStored> variants) {
		lock();
		try {
			reload();

			List<VariantStored> variantsToDelete = new ArrayList<VariantStored>();
			for (VariantStored variant : variants) {
				for (VariantStored stored : generalVariants) {
					if (variant.getPosition() == stored.getPosition() && variant.getChromosomeName().equals(stored.getChromosomeName())
							&& variant.getGenomicHGVS().equals(stored.getGenomicHGVS())) {
						variantsToDelete.add(stored);
					}
				}
			}

			generalVariants.removeAll(variantsToDelete);

			saveXML();
		} catch (Exception e) {
			Utils.logException(e);
		}
		unlock();
	}

	@Override
	public synchronized String getFile() {
		return file;
	}

	private void clear() {
		patients.clear();
		patientsMap.clear();
		generalVariants.clear();
	}

	@Override
	public synchronized void reload() {
		loadXMLSecure();
	}

	/**
	 * An empty project on either side matches anything; otherwise the two strings must be equal.
	 */
	private boolean projectEquals(String first, String second) {
		if (first.isEmpty() || second.isEmpty()) {
			return true;
		} else {
			return first.equals(second);
		}
	}

	@Override
	public synchronized List<String> getAlignments(String projectId, String patientId) {
		Patient patient = getPatientInternal(projectId, patientId);

		if (patient == null) {
			return Collections.emptyList();
		}

		List<String> alignmentIds = new ArrayList<String>();
		for (Alignment alignment : patient.alignments.values()) {
			alignmentIds.add(alignment.alignmentId);
		}

		return alignmentIds;
	}

	@Override
	public synchronized List<VariantStored> getVariants(String projectId, String patientId, String alignmentID) {
		Patient patient = getPatientInternal(projectId, patientId);

		if (patient == null) {
			return Collections.emptyList();
		}

		Alignment alignment = patient.getAlignment(alignmentID);
		if (alignment == null) {
			return Collections.emptyList();
		}

		return alignment.variants;
	}

	@Override
	public synchronized List<VariantStored> getVariants(String projectId, String patientId) {
		List<VariantStored> list = new ArrayList<VariantStored>();

		Patient patient = getPatientInternal(projectId, patientId);
		if (patient != null) {
			for (Alignment alignment : patient.alignments.values()) {
				list.addAll(alignment.variants);
			}
		}

		return list;
	}

	@Override
	public synchronized List<Triplet<String, String, String>> getAlignmentsChrom(String chrom, String version, String species) {
		List<Triplet<String, String, String>> list = new ArrayList<Triplet<String, String, String>>();

		for (int patientIndex = 0; patientIndex < patients.size(); patientIndex++) {
			Patient pat = patients.get(patientIndex);
			for (Alignment aln : pat.alignments.values()) {
				if (aln.chromosomeName.equals(chrom) && aln.version.equals(version) && aln.species.equals(species)) {
					list.add(new Triplet<String, String, String>(pat.project, pat.id, aln.alignmentId));
				}
			}
		}

		return list;
	}

	@Override
	public synchronized AlignmentStored getAlignment(String project, String patientId, String alignmentId) {
		Patient patient = getPatientInternal(project, patientId);
		AlignmentStored aln = new AlignmentStored();

		if (patient == null) {
			return aln;
		}

		Alignment original = patient.getAlignment(alignmentId);
		if (original != null) {
			aln.setChromosome(original.chromosomeName);
			aln.setAlignmentId(original.alignmentId);
			aln.setSpecies(original.species);
			aln.setVersion(original.version);
		}

		return aln;
	}

	/**
	 * Requires the list to be sorted by position. The binary search finds some entry at var's
	 * position, the loop walks back to the first one, and the do-while checks every entry at that
	 * position. With positions 10, 20, 20, 20, 30 and a hit at index 2, indexes 1 to 3 are
	 * checked. A VariantStored matches by exact genomic HGVS; any other variant matches through
	 * isSameVariant against its simple name. A null chromosome skips the name check.
	 */
	private VariantStored findMatchingVariant(List<VariantStored> list, VariantGensearch var, Chromosome chromosome) {
		int index = Collections.binarySearch(list, var, Variant.VAR_COMP_POS);
		if (index < 0) {
			return null;
		}

		while (index > 0 && list.get(index - 1).getPosition() == var.getPosition()) {
			index--;
		}

		do {
			VariantStored stored = list.get(index);
			String gHGVS = stored.getGenomicHGVS();

			if (chromosome == null || stored.getChromosome().getName().equals(chromosome.getName())) {
				if (var instanceof VariantStored) {
					if (gHGVS.equals(((VariantStored) var).getGenomicHGVS())) {
						return stored;
					}
				} else {
					String simpleName = HGVSDNA.getSimpleVariantName(var);
					if (Utils.isSameVariant(gHGVS, simpleName)) {
						return stored;
					}
				}
			}
			index++;
		} while (index < list.size() && list.get(index).getPosition() == var.getPosition());

		return null;
	}

	@Override
	public synchronized VariantStored getMatchingVariant(String projectId, String patientId, String alingmendID, Chromosome variantChromosome, VariantGensearch var) {
		Patient patient = getPatientInternal(projectId, patientId);

		if (patient == null) {
			return null;
		}

		Alignment aln = patient.getAlignment(alingmendID);

		if (aln == null) {
			return null;
		}

		if (variantChromosome.isValid() && !variantChromosome.equals((aln.getChromosome()))) {
			return null;
		}

		return findMatchingVariant(aln.variants, var, null);
	}

	@Override
	public synchronized VariantStored getMatchingGenericVariant(VariantGensearch var, Chromosome chromosome) {
		return findMatchingVariant(generalVariants, var, chromosome);
	}

	/**
	 * The index follows load and insertion order; an index out of range throws.
	 */
	public synchronized String getPatientId(int index) {
		return patients.get(index).id;
	}

	@Override
	public synchronized List<Pair<String, String>> getPatients() {
		List<Pair<String, String>> all = new ArrayList<Pair<String, String>>();
		for (Patient patient : patients) {
			if (patient != null) {
				all.add(new Pair<String, String>(patient.project, patient.id));
			}
		}
		return all;
	}

	/**
	 * A null patient gives an empty PatientStored.
	 */
	private PatientStored convertPatient(Patient temp) {
		PatientStored patient = new PatientStored();

		if (temp != null) {
			patient.setId(temp.id);
			patient.setProject(temp.project);
			patient.setProjectType(temp.projectType);
		}

		return patient;
	}

	@Override
	public synchronized PatientStored getPatient(String project, String patientID) {
		Patient temp = getPatientInternal(project, patientID);

		if (temp != null) {
			return convertPatient(temp);
		}

		return null;
	}

	@Override
	public synchronized boolean checkVariant(VariantGensearch var, int offset, Chromosome chr) {
		return checkVariant(var.getPosition(), HGVSDNA.getSimpleVariantName(var), offset, chr);
	}

	@Override
	public synchronized boolean checkVariant(int position, String simpleHGVS, int offset, Chromosome chr) {
		for (int i = 0; i < patients.size(); i++) {
			Patient patient = patients.get(i);

			if (patient != null) {
				for (Alignment alignment : patient.alignments.values()) {
					Chromosome alnChromsome = alignment.getChromosome();

					if (chr.equals(alnChromsome)) {
						for (VariantStored stored : alignment.variants) {
							// The offset shifts the position being looked for. Patient variants
							// compare with isSameVariant, while generic ones below need the same
							// chromosome and a genomic name that contains simpleHGVS.
							if (stored.getPosition() == position + offset) {
								String genomic = stored.getGenomicHGVS();

								if (Utils.isSameVariant(genomic, simpleHGVS)) {
									return true;
								}
							}
						}
					}
				}
			}
		}

		for (VariantStored variant : generalVariants) {
			if (variant.getPosition() == position + offset && chr.equals(variant.getChromosome())) {
				String genomic = variant.getGenomicHGVS();
				String simpleName = simpleHGVS;

				if (genomic.contains(simpleName)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public synchronized List<VariantStored> findVariant(int position, String simpleHGVS, int offset, Chromosome chr) {
		List<VariantStored> list = new ArrayList<VariantStored>();
		for (int i = 0; i < patients.size(); i++) {
			Patient patient = patients.get(i);

			if (patient != null) {
				for (Alignment alignment : patient.alignments.values()) {
					Chromosome alnChromsome = alignment.getChromosome();

					if (chr.equals(alnChromsome)) {
						for (VariantStored stored : alignment.variants) {
							if (stored.getPosition() == position + offset) {
								String genomic = stored.getGenomicHGVS();
								String simpleName = simpleHGVS;

								if (genomic.contains(simpleName)) {
									list.add(stored);
								}
							}
						}
					}
				}
			}
		}

		for (VariantStored variant : generalVariants) {
			if (variant.getPosition() == position + offset && chr.equals(variant.getChromosome())) {
				String genomic = variant.getGenomicHGVS();
				String simpleName = simpleHGVS;

				if (genomic.contains(simpleName)) {
					list.add(variant);
				}
			}
		}

		return list;
	}

	@Override
	public synchronized List<VariantStored> getGenericVariants() {
		return Collections.unmodifiableList(generalVariants);
	}

	@Override
	public synchronized void save() {
		lock();

		try {
			saveXML();
		} catch (Exception e) {
			Utils.logException(e);
		}

		unlock();
	}

	@Override
	public synchronized boolean canModify() {
		return new File(file).canWrite();
	}

	@Override
	public synchronized boolean moveVariant(VariantStored variant, AlignmentStored src, AlignmentStored dst) {
		return false;
	}

	/**
	 * Patient variants in patient and alignment order, followed by the generic variants.
	 */
	public synchronized List<VariantStored> getAllVariants() {
		List<VariantStored> stored = new ArrayList<VariantStored>();

		for (Patient patient : patients) {
			for (Alignment alignment : patient.alignments.values()) {
				for (VariantStored variant : alignment.variants) {
					stored.add(variant);
				}
			}
		}

		stored.addAll(generalVariants);

		return stored;
	}

	/**
	 * Set only while loading; adds and removes leave it unchanged until the next reload.
	 */
	private int variantCount = 0;

	@Override
	public int getVariantsCount() {
		return variantCount;
	}

	@Override
	public String getDatabaseID() {
		return uuid;
	}
}
