/*
 * Keeps a project's patient tree in memory and mirrors it to an XML file. loadConfig parses the
 * file into patients, raw data, alignments and per-reference alignments under a Swing tree root.
 * It then registers one listener on each element of the tree, so any change an element reports
 * calls saveXml, which rebuilds the whole document from the tree and overwrites the file.
 * addPatient, removePatient and switchPatients save directly, since changing the root reports
 * nothing. Public methods lock the instance, while writing is serialized on saveLock. loadConfig
 * must run first: saveXml writes nothing while configLocation is null, and loadFile and saveFile
 * resolve paths against its folder.
 */
package genetics.apps.framework.data.internal.patients;

import genetics.apps.framework.data.internal.interfaces.PatientDataChangedListener;
import genetics.apps.framework.data.internal.patients.ngs.PatientRawData;
import genetics.apps.framework.data.internal.patients.ngs.RawDataAlignment;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.framework.data.internal.patients.ngs.VariantsInfoEntry;
import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.tools.Utils;
import genetics.lib.tools.XMLTools;
import genetics.lib.tools.enums.ValidationState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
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

/**
 * Patients of a project stored in an XML file. The tree below the root holds the patients, their
 * raw data, the alignments of the raw data and the alignment per reference, in the order of the
 * file:
 * 
 * <pre>
 * &lt;patients&gt;
 *   &lt;patient name id internalId firstName lastName gender ...&gt;
 *     &lt;raw name id file pair type reads ...&gt;
 *       &lt;reference name/&gt;
 *       &lt;alignment name id file aligner ...&gt;
 *         &lt;referenceAlignment name id reference chromosome coverage ...&gt;
 *           &lt;phenotype name/&gt;
 *         &lt;/referenceAlignment&gt;
 *       &lt;/alignment&gt;
 *     &lt;/raw&gt;
 *     &lt;variants name file count/&gt;
 *   &lt;/patient&gt;
 * &lt;/patients&gt;
 * </pre>
 * 
 * Files inside the folder of the patients file are stored relative to it. Every change an element
 * reports is written to the file at once, so nothing is lost when the program ends without a
 * close.
 */
public class PatientsXML extends Patients {

	/**
	 * Tag of the document element. A file whose root element has another name loads without error
	 * but yields no patients.
	 */
	private static final String ROOT = "patients";

	/**
	 * When true, loadReferenceAlignment skips looking up reference files that have moved.
	 */
	private final boolean fastLoading;
	/**
	 * Children are expected to be Patient nodes only: getPatients filters by type, but writeXml
	 * casts every child to Patient.
	 */
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Patients");
	/**
	 * Absolute path set by loadConfig. While it is null, saveXml writes nothing.
	 */
	private File configLocation = null;
	/**
	 * Null means getDataFolder falls back to the folder of the patients file. A value set here
	 * survives a reload.
	 */
	private String dataFolder = null;
	/** Guards the writing of the file; elements report changes while holding their own lock */
	private final Object saveLock = new Object();
	/** True when the last load failed, so the file on disk is kept as it is */
	private boolean loadFailed = false;

	/**
	 * Writes the file whenever an element of the tree reports a change, a delete or an insert.
	 */
	private final PatientDataChangedListener saver = new PatientDataChangedListener() {
		@Override
		public void dataChanged(FrameWorkBaseElement element, DefaultMutableTreeNode child, int index, int state) {
			// The arguments are ignored; a change of any kind rewrites the whole file. This runs
			// on the thread that reported the change and takes saveLock, not the instance lock.
			saveXml();
		}
	};

	/**
	 * @param fastLoading
	 *            True to skip the file checks while loading, false to look up reference files
	 *            that are missing in the project references
	 */
	public PatientsXML(boolean fastLoading) {
		this.fastLoading = fastLoading;
	}

	@Override
	public DefaultMutableTreeNode getRoot() {
		// The live tree is returned, so callers see and render every later change.
		return root;
	}

	/**
	 * Load the patients file. A missing or empty file gives an empty tree; the file is written with
	 * the first change.
	 * 
	 * @param path
	 *            patients XML file
	 * @param references
	 *            project references, null if none are known
	 */
	@Override
	public synchronized void loadConfig(String path, ReferenceManagerXML references) {
		// Made absolute so getParent and getParentFile are not null for a bare file name such as
		// "patients.xml", which loadFile, saveFile and getDataFolder rely on.
		configLocation = new File(path).getAbsoluteFile();
		// Cleared first, so a reload replaces the patients instead of appending to them.
		root.removeAllChildren();
		// Reset so that a successful reload after a failed one enables saving again.
		loadFailed = false;
		// length() is 0 both for a missing and for an empty file. Both skip parsing and give an
		// empty tree with loadFailed false, so the first change creates the file.
		if (configLocation.length() > 0) {
			try {
				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// patients files never contain a DOCTYPE, so reject it to keep external entities out
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = docBuilder.parse(configLocation);
				doc.getDocumentElement().normalize();
				// Only direct children named "patient" are read. Whitespace text nodes and other
				// tags are skipped by children.
				if (doc.getDocumentElement().getNodeName().equals(ROOT)) {
					for (Node node : children(doc.getDocumentElement(), "patient")) {
						root.add(loadPatient(node, references));
					}
				}
			} catch (FileNotFoundException e) {

			} catch (Exception e) {
				// A parse or read error blocks saving, so the unreadable file is not replaced. The
				// tree keeps any patients added before the error.
				loadFailed = true;
				Utils.logException(e);
			}
		}
		// Savers are attached only after the whole tree is built. This way the setter calls made
		// during loading cannot reach the saver and write the file while it is still being read.
		// The loop also runs after a failed load, for the patients read so far.
		for (Patient patient : getPatients()) {
			patient.setDataBaseFolder(getDataFolder());
			addSaver(patient);
		}
		// Listeners are told in every case, including an empty file or a failed load.
		fireDataChanged();
	}

	@Override
	public synchronized void setDatafolder(String folder) {
		// Stored so that patients loaded or added later get the same folder. This method does not
		// call saveXml itself.
		dataFolder = folder;
		for (Patient patient : getPatients()) {
			patient.setDataBaseFolder(folder);
		}
	}

	/**
	 * @return the data folder set, otherwise the folder of the patients file
	 */
	private String getDataFolder() {
		// Example: with the file /data/proj/patients.xml and no folder set, the result is
		// "/data/proj". Before any load, null is returned.
		if (dataFolder == null && configLocation != null) {
			return configLocation.getParent();
		}
		return dataFolder;
	}

	/**
	 * Adds a new patient with an internal id no other patient has.
	 * 
	 * @param name
	 *            name of the patient
	 */
	@Override
	public synchronized Patient addPatient(final String name) {
		Patient patient = new Patient(name);
		// Passing null generates a new internal id, the same way loading replaces an empty one.
		// The loop draws again until no patient in the tree has that id. The new patient is not in
		// the tree yet, so it cannot match itself.
		do {
			patient.setPatientIdInternal(null);
		} while (getPatientByInternalId(patient.getPatientIdInternal()) != null);
		patient.setDataBaseFolder(getDataFolder());
		// Appended as the last child, so it is also written last in the file.
		root.add(patient);
		// Attached before saving, so later edits of the new patient are written too.
		addSaver(patient);
		// Adding a node to the root reports no change through any element, so the file is written
		// here.
		saveXml();
		return patient;
	}

	@Override
	public synchronized Patient getPatientByInternalId(String patientId) {
		// The first match in tree order wins. A null id matches no patient.
		for (Patient patient : getPatients()) {
			if (patient.getPatientIdInternal().equals(patientId)) {
				return patient;
			}
		}
		return null;
	}

	@Override
	public synchronized Patient getPatientById(String patientId) {
		// Compares the external id, which is stored in the "id" attribute of the patient element.
		for (Patient patient : getPatients()) {
			if (patient.getPatientId().equals(patientId)) {
				return patient;
			}
		}
		return null;
	}

	/**
	 * Removes the patient from the tree and the file; its data files stay on disk.
	 */
	@Override
	public synchronized void removePatient(Patient patient) {
		// Only a direct child of this root is removed. For any other patient nothing happens and
		// nothing is saved.
		if (patient.getParent() == root) {
			root.remove(patient);
			// Its listeners are cleared, so later changes to the detached patient no longer
			// rewrite the file.
			patient.clearChangeListeners();
			saveXml();
		}
	}

	/**
	 * @param internalId
	 *            internal id of the alignment
	 * @return the alignment per reference with the internal id, null if there is none
	 */
	@Override
	public synchronized ReferenceAlignment getAlignment(int internalId) {
		// Walks every patient, every raw data and every per-reference alignment in tree order, and
		// returns the first alignment whose id matches.
		for (Patient patient : getPatients()) {
			for (PatientRawData raw : patient.getReads()) {
				for (ReferenceAlignment alignment : raw.getAlignments()) {
					if (alignment.getInternalID() == internalId) {
						return alignment;
					}
				}
			}
		}
		return null;
	}

	@Override
	public synchronized Patient getPatient(String name) {
		// Exact, case-sensitive match on the display name. The first patient in tree order wins.
		for (Patient patient : getPatients()) {
			if (patient.getName().equals(name)) {
				return patient;
			}
		}
		return null;
	}

	@Override
	public synchronized List<Patient> getPatients() {
		// A new list on each call, so changing it does not change the tree.
		List<Patient> patients = new ArrayList<Patient>();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof Patient) {
				patients.add((Patient) root.getChildAt(i));
			}
		}
		return patients;
	}

	/**
	 * Swaps the positions of two patients in the tree and the file.
	 */
	@Override
	public synchronized void switchPatients(int firstIndex, int secondIndex) {
		// Equal indices would move one node onto itself, so the method returns without saving.
		if (firstIndex == secondIndex) {
			return;
		}
		int low = Math.min(firstIndex, secondIndex);
		int high = Math.max(firstIndex, secondIndex);
		// Both nodes are read before either moves. An index out of range throws from getChildAt.
		DefaultMutableTreeNode second = (DefaultMutableTreeNode) root.getChildAt(high);
		DefaultMutableTreeNode first = (DefaultMutableTreeNode) root.getChildAt(low);
		// insert first removes the node from the root. Trace for [A,B,C,D] with indices 1 and 3:
		// inserting D at 1 gives [A,D,B,C]; inserting B at 3 then gives [A,D,C,B], so B and D have
		// swapped.
		root.insert(second, low);
		root.insert(first, high);
		saveXml();
	}

	/**
	 * Lets the element and all elements below it report their changes to the saver.
	 */
	private void addSaver(TreeNode node) {
		// Recursion stops at nodes that are not FrameWorkBaseElement, so children below such a
		// node get no saver.
		if (node instanceof FrameWorkBaseElement) {
			((FrameWorkBaseElement) node).addChangeListener(saver);
			for (int i = 0; i < node.getChildCount(); i++) {
				addSaver(node.getChildAt(i));
			}
		}
	}

	// *** Loading ************************************************************* /

	private Patient loadPatient(Node node, ReferenceManagerXML references) {
		Patient patient = new Patient(XMLTools.getNodeValue(node, "name"));
		// Validation and blocked state are read the same way for every level, through loadBase.
		loadBase(patient, node);
		patient.setPatientId(XMLTools.getNodeValue(node, "id"));
		// an empty internal id is replaced by a new one
		patient.setPatientIdInternal(XMLTools.getNodeValue(node, "internalId"));
		patient.setFirstName(XMLTools.getNodeValue(node, "firstName"));
		patient.setLastName(XMLTools.getNodeValue(node, "lastName"));
		// The gender is written with toString and read back through Gender.fromString.
		patient.setGender(Patient.Gender.fromString(XMLTools.getNodeValue(node, "gender")));
		patient.setPhenotype(XMLTools.getNodeValue(node, "phenotype"));
		patient.setFatherId(XMLTools.getNodeValue(node, "father"));
		patient.setMotherId(XMLTools.getNodeValue(node, "mother"));
		patient.setNote(XMLTools.getNodeValue(node, "note"));
		// A missing attribute gives null, while a present but blank one gives an empty set.
		// saveSet omits null sets, so the two cases round-trip as they were.
		patient.setRoIRestrictions(RegionGroupContainer.RoIType.Variants, loadSet(node, "roiVariants"));
		patient.setRoIRestrictions(RegionGroupContainer.RoIType.Coverage, loadSet(node, "roiCoverage"));
		patient.setRoIRestrictions(RegionGroupContainer.RoIType.CNV, loadSet(node, "roiCNV"));

		// Raw data and variants are read in file order. Child nodes with any other tag are
		// ignored.
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node child = node.getChildNodes().item(i);
			if (child.getNodeName().equals("raw")) {
				patient.addRead(loadRawData(child, references));
			} else if (child.getNodeName().equals("variants")) {
				VariantsInfoEntry variants = new VariantsInfoEntry(XMLTools.getNodeValue(child, "name"));
				loadBase(variants, child);
				// The count is read with -1 as the fallback value. The path is resolved against
				// the folder of the patients file.
				variants.setVariantsFile(loadFile(child, "file"), Utils.parseInt(XMLTools.getNodeValue(child, "count"), -1));
				patient.addVariants(variants);
			}
		}
		return patient;
	}

	private PatientRawData loadRawData(Node node, ReferenceManagerXML references) {
		PatientRawData raw = new PatientRawData(XMLTools.getNodeValue(node, "name"));
		loadBase(raw, node);
		// Raw data and alignment ids fall back to 0, while per-reference alignment ids fall back
		// to -1.
		raw.setInternalID(Utils.parseInt(XMLTools.getNodeValue(node, "id"), 0));
		raw.setRawSourceFile(loadFile(node, "file"));
		raw.setRawSourceFilePair(loadFile(node, "pair"));
		raw.setFirstTag(XMLTools.getNodeValue(node, "firstTag"));
		raw.setSecondTag(XMLTools.getNodeValue(node, "secondTag"));
		// A missing or unknown type name loads as DNA.
		raw.setDataType(loadSequencingType(XMLTools.getNodeValue(node, "type")));
		raw.setReads(Utils.parseLong(XMLTools.getNodeValue(node, "reads"), -1));
		raw.setOriginalReads(Utils.parseLong(XMLTools.getNodeValue(node, "originalReads"), -1));
		raw.setMinReadLength(Utils.parseInt(XMLTools.getNodeValue(node, "minLength"), -1));
		raw.setMaxReadLength(Utils.parseInt(XMLTools.getNodeValue(node, "maxLength"), -1));
		raw.setMediumReadLength(Utils.parseInt(XMLTools.getNodeValue(node, "averageLength"), 0));
		// Only the exact text "true" marks the data as imported.
		raw.setImported(XMLTools.getNodeValue(node, "imported").equals("true"));
		// References are collected before alignments, each through children, so their relative
		// order in the file does not matter.
		for (Node reference : children(node, "reference")) {
			raw.addReference(XMLTools.getNodeValue(reference, "name"));
		}
		for (Node alignment : children(node, "alignment")) {
			raw.addRawDataAlignment(loadAlignment(alignment, references));
		}
		return raw;
	}

	private RawDataAlignment loadAlignment(Node node, ReferenceManagerXML references) {
		RawDataAlignment alignment = new RawDataAlignment(XMLTools.getNodeValue(node, "name"));
		loadBase(alignment, node);
		alignment.setInternalID(Utils.parseInt(XMLTools.getNodeValue(node, "id"), 0));
		alignment.setAlignmentFile(loadFile(node, "file"));
		alignment.setNonAlignedFile(loadFile(node, "unaligned"));
		alignment.setNonAlignedCount(Utils.parseInt(XMLTools.getNodeValue(node, "unalignedCount"), -1));
		alignment.setAlignmentOptions(XMLTools.getNodeValue(node, "options"));
		alignment.setAlignerName(XMLTools.getNodeValue(node, "aligner"));
		alignment.setAlignmentTime(Utils.parseLong(XMLTools.getNodeValue(node, "time"), -1), Utils.parseLong(XMLTools.getNodeValue(node, "pureTime"), -1),
				Utils.parseLong(XMLTools.getNodeValue(node, "date"), -1));
		for (Node reference : children(node, "referenceAlignment")) {
			// the stored ids are kept as they are
			alignment.addAlignment(loadReferenceAlignment(reference, references), true);
		}
		return alignment;
	}

	@SuppressWarnings("deprecation")
	private ReferenceAlignment loadReferenceAlignment(Node node, ReferenceManagerXML references) {
		ReferenceAlignment alignment = new ReferenceAlignment(XMLTools.getNodeValue(node, "name"));
		loadBase(alignment, node);
		// The stored id is kept; addAlignment is called with true below for the same reason.
		alignment.setInternalID(Utils.parseInt(XMLTools.getNodeValue(node, "id"), -1));
		alignment.setSequenceOld(loadFile(node, "bam"));
		alignment.setSequences(Utils.parseInt(XMLTools.getNodeValue(node, "sequences"), 0));
		// the uniqueness is set before the reference, which would otherwise derive it
		alignment.setUniqueness(loadFile(node, "uniqueness"));
		alignment.setReference(loadFile(node, "reference"));
		alignment.setReferenceSpecies(XMLTools.getNodeValue(node, "species"));
		alignment.setReferenceChromosomeName(XMLTools.getNodeValue(node, "chromosome"));
		alignment.setReferenceVersion(XMLTools.getNodeValue(node, "version"));
		alignment.setReferenceGene(XMLTools.getNodeValue(node, "gene"));
		alignment.setReferenceOffset(Utils.parseInt(XMLTools.getNodeValue(node, "offset"), 0));
		// Only the exact text "true" marks the alignment as a transcriptome.
		alignment.setTranscriptome(XMLTools.getNodeValue(node, "transcriptome").equals("true"));

		// Phenotypes are child elements. They are collected before setKnownVariants, which takes
		// them together with the count.
		List<String> phenotypes = new ArrayList<String>();
		for (Node phenotype : children(node, "phenotype")) {
			phenotypes.add(XMLTools.getNodeValue(phenotype, "name"));
		}
		// Parsed once and passed both to setKnownVariants and to setCombinedVariants.
		int knownVariants = Utils.parseInt(XMLTools.getNodeValue(node, "knownVariants"), -1);
		alignment.setKnownVariants(knownVariants, phenotypes);
		alignment.setCombinedVariants(loadFile(node, "variants"), XMLTools.getNodeValue(node, "variantOptions"),
				Utils.parseInt(XMLTools.getNodeValue(node, "variantsCount"), -1), knownVariants);
		alignment.setVariantRoIRestrictions(XMLTools.getNodeValue(node, "variantRoI"));

		alignment.setCoverage(loadFile(node, "coverage"), Utils.parseInt(XMLTools.getNodeValue(node, "maxCoverage"), -1),
				Utils.parseInt(XMLTools.getNodeValue(node, "averageCoverage"), -1), Utils.parseInt(XMLTools.getNodeValue(node, "medianCoverage"), -1),
				Utils.parseInt(XMLTools.getNodeValue(node, "coverageMode"), -1), Utils.parseInt(XMLTools.getNodeValue(node, "onTarget"), -1),
				Utils.parseInt(XMLTools.getNodeValue(node, "offTarget"), -1), XMLTools.getNodeValue(node, "coverageRoI"));
		alignment.setExpressionAnalysis(loadFile(node, "expression"), Utils.parseLong(XMLTools.getNodeValue(node, "missedExpressionReads"), -1));
		alignment.setAnomalyAnalysis(loadFile(node, "anomalies"), Utils.parseInt(XMLTools.getNodeValue(node, "anomaliesCount"), -1));

		// Always four bins. Extra values are ignored, and missing ones stay 0. Example: "12,x,3"
		// gives [12,0,3,0], since "x" falls back to 0.
		long[] bins = new long[4];
		String[] values = XMLTools.getNodeValue(node, "methylationBins").split(",");
		for (int i = 0; i < bins.length && i < values.length; i++) {
			bins[i] = Utils.parseLong(values[i], 0);
		}
		alignment.setMethylation(loadFile(node, "methylation"), Utils.parseLong(XMLTools.getNodeValue(node, "cpgRef"), -1),
				Utils.parseLong(XMLTools.getNodeValue(node, "methCpG"), -1), Utils.parseLong(XMLTools.getNodeValue(node, "normCpG"), -1),
				Utils.parseLong(XMLTools.getNodeValue(node, "methOther"), -1), Utils.parseDouble(XMLTools.getNodeValue(node, "averageMethylation"), -1), bins);

		// The older alignment values are read back unchanged. On save, optionsOld and alignerOld
		// are written only when they are not empty.
		alignment.setOptionsOld(XMLTools.getNodeValue(node, "optionsOld"));
		alignment.setAlignerOld(XMLTools.getNodeValue(node, "alignerOld"));
		alignment.setAlignmentTimeOld(Utils.parseLong(XMLTools.getNodeValue(node, "timeOld"), -1));

		// A reference file that has moved is looked up in the project references by chromosome
		// and gene.
		if (!fastLoading && references != null && !alignment.getReferenceChromosomeName().isEmpty() && !new File(alignment.getReference()).isFile()) {
			FrameWorkReference reference = references.getReference(alignment.getReferenceChromosome(), alignment.getReferenceGene());
			// A reference that is not found or not usable leaves the old path in place, and that
			// path is saved back as it is.
			if (reference != null && reference.isUsable()) {
				alignment.setReference(reference.getAbsoluteFile());
			}
		}
		return alignment;
	}

	/**
	 * Reads the validation and blocked state every element carries.
	 */
	private static void loadBase(FrameWorkBaseElement element, Node node) {
		// createBaseElement writes these attributes only for states other than Neutral. When they
		// are missing, 0 is passed as the state id and -1 as the date.
		element.setValidated(ValidationState.byId(Utils.parseInt(XMLTools.getNodeValue(node, "validation"), 0)), XMLTools.getNodeValue(node, "validationName"),
				Utils.parseLong(XMLTools.getNodeValue(node, "validationDate"), -1));
		// The attribute is written only when the element is blocked, so a missing attribute reads
		// as not blocked.
		element.setBlocked(XMLTools.getNodeValue(node, "blocked").equals("true"));
	}

	/**
	 * @return the set of space separated names, null when the attribute is absent
	 */
	private static Set<String> loadSet(Node node, String attribute) {
		// The node was chosen by tag name, so it is an element and the cast holds.
		if (!((Element) node).hasAttribute(attribute)) {
			return null;
		}
		Set<String> set = new HashSet<String>();
		// Names are split on single spaces and empty pieces are dropped. Example: "A  B" gives {A,
		// B}.
		for (String name : XMLTools.getNodeValue(node, attribute).split(" ")) {
			if (!name.isEmpty()) {
				set.add(name);
			}
		}
		return set;
	}

	private static SequencingType loadSequencingType(String name) {
		for (SequencingType type : SequencingType.values()) {
			// Exact, case-sensitive match against the names written by createRawDataElement.
			if (type.name().equals(name)) {
				return type;
			}
		}
		return SequencingType.DNA;
	}

	/**
	 * @return the file of the attribute, made absolute against the folder of the patients file
	 */
	private String loadFile(Node node, String attribute) {
		String file = XMLTools.getNodeValue(node, attribute);
		// Empty values and absolute paths are kept as they are. Example: "raw/s1.fq" beside
		// /data/proj/patients.xml becomes "/data/proj/raw/s1.fq".
		if (file.isEmpty() || new File(file).isAbsolute()) {
			return file;
		}
		return new File(configLocation.getParentFile(), file).getAbsolutePath();
	}

	private static List<Node> children(Node node, String name) {
		List<Node> children = new ArrayList<Node>();
		// Only direct children are searched, not deeper descendants.
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			if (node.getChildNodes().item(i).getNodeName().equals(name)) {
				children.add(node.getChildNodes().item(i));
			}
		}
		return children;
	}

	// *** Saving ************************************************************** /

	/**
	 * Writes the whole tree. Without a loaded file location, or after a failed load, nothing is
	 * written.
	 */
	private void saveXml() {
		synchronized (saveLock) {
			// After a failed load the tree may hold only part of the file, so writing it would
			// lose the rest.
			if (configLocation == null || loadFailed) {
				return;
			}
			writeXml();
		}
	}

	private void writeXml() {
		try {
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			// The document is rebuilt from scratch on every save, from the root's children in tree
			// order.
			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement(ROOT);
			doc.appendChild(rootElement);
			for (int i = 0; i < root.getChildCount(); i++) {
				rootElement.appendChild(createPatientElement(doc, (Patient) root.getChildAt(i)));
			}

			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			// The file is written without an XML declaration and with indentation.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			// The XML is built in memory first, so a failing transform leaves the file as it was.
			StringWriter sw = new StringWriter();
			trans.transform(new DOMSource(doc), new StreamResult(sw));

			// Creates the folder when it does not exist yet, for example for a new project.
			configLocation.getParentFile().mkdirs();
			// Opening the stream empties the file. UTF-8 is used because, without a declaration, a
			// parser reads the file as UTF-8, so names with non-ASCII characters load back intact.
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(configLocation), "UTF-8");
			try {
				out.write(sw.toString());
			} finally {
				// Closed in finally, so the file handle is released even when the write throws.
				out.close();
			}
		} catch (Exception e) {
			// Errors are logged and not thrown, so the change that triggered the save still
			// completes.
			Utils.logException(e);
		}
	}

	private Element createPatientElement(Document doc, Patient patient) {
		Element element = createBaseElement(doc, "patient", patient);
		element.setAttribute("id", patient.getPatientId());
		// Written only when not empty. On load, an empty internal id is replaced by a new one.
		XMLTools.saveIfNotEmpty(element, "internalId", patient.getPatientIdInternal());
		element.setAttribute("firstName", patient.getFirstName());
		element.setAttribute("lastName", patient.getLastName());
		element.setAttribute("gender", patient.getGender().toString());
		element.setAttribute("phenotype", patient.getPhenotype());
		element.setAttribute("father", patient.getFatherId());
		element.setAttribute("mother", patient.getMotherId());
		element.setAttribute("note", patient.getNote());
		// Null sets are omitted and load back as null.
		saveSet(element, "roiVariants", patient.getRoIRestrictions(RegionGroupContainer.RoIType.Variants));
		saveSet(element, "roiCoverage", patient.getRoIRestrictions(RegionGroupContainer.RoIType.Coverage));
		saveSet(element, "roiCNV", patient.getRoIRestrictions(RegionGroupContainer.RoIType.CNV));

		// Raw data and variants are written in tree order, mirroring how loadPatient reads them.
		// Children of any other type are not written.
		for (int i = 0; i < patient.getChildCount(); i++) {
			if (patient.getChildAt(i) instanceof PatientRawData) {
				element.appendChild(createRawDataElement(doc, (PatientRawData) patient.getChildAt(i)));
			} else if (patient.getChildAt(i) instanceof VariantsInfoEntry) {
				VariantsInfoEntry variants = (VariantsInfoEntry) patient.getChildAt(i);
				Element child = createBaseElement(doc, "variants", variants);
				saveFile(child, "file", variants.getVariantsFile());
				child.setAttribute("count", "" + variants.getVariantsCount());
				element.appendChild(child);
			}
		}
		return element;
	}

	private Element createRawDataElement(Document doc, PatientRawData raw) {
		Element element = createBaseElement(doc, "raw", raw);
		// Numbers are written as decimal text, so -1 fallbacks from loading are written back as
		// "-1".
		element.setAttribute("id", "" + raw.getInternalID());
		saveFile(element, "file", raw.getRawSourceFile());
		saveFile(element, "pair", raw.getRawSourceFilePair());
		element.setAttribute("firstTag", raw.getFirstTag());
		element.setAttribute("secondTag", raw.getSecondTag());
		element.setAttribute("type", raw.getDataType().name());
		element.setAttribute("reads", "" + raw.getReads());
		element.setAttribute("originalReads", "" + raw.getOriginalReads());
		element.setAttribute("minLength", "" + raw.getMinReadLength());
		element.setAttribute("maxLength", "" + raw.getMaxReadLength());
		// Read back by loadRawData into setMediumReadLength.
		element.setAttribute("averageLength", "" + raw.getAverageReadLength());
		element.setAttribute("imported", "" + raw.isImported());
		// getReferences gives a count here; each reference name becomes its own child element.
		for (int i = 0; i < raw.getReferences(); i++) {
			Element reference = doc.createElement("reference");
			reference.setAttribute("name", raw.getReference(i));
			element.appendChild(reference);
		}
		// Alignments follow the reference elements. Loading finds both by tag name, so their order
		// does not matter.
		for (RawDataAlignment alignment : raw.getRawDataAlignments()) {
			element.appendChild(createAlignmentElement(doc, alignment));
		}
		return element;
	}

	private Element createAlignmentElement(Document doc, RawDataAlignment alignment) {
		Element element = createBaseElement(doc, "alignment", alignment);
		element.setAttribute("id", "" + alignment.getInternalID());
		saveFile(element, "file", alignment.getAlignmentFile());
		saveFile(element, "unaligned", alignment.getNonAlignedFile());
		element.setAttribute("unalignedCount", "" + alignment.getNonAlignedCount());
		element.setAttribute("options", alignment.getAlignmentOptions());
		element.setAttribute("aligner", alignment.getAlignerName());
		element.setAttribute("time", "" + alignment.getAlignmentTime());
		element.setAttribute("pureTime", "" + alignment.getPureAlignmentTime());
		element.setAttribute("date", "" + alignment.getAlignmentDate());
		for (ReferenceAlignment reference : alignment.getAlignments()) {
			element.appendChild(createReferenceAlignmentElement(doc, reference));
		}
		return element;
	}

	@SuppressWarnings("deprecation")
	private Element createReferenceAlignmentElement(Document doc, ReferenceAlignment alignment) {
		Element element = createBaseElement(doc, "referenceAlignment", alignment);
		element.setAttribute("id", "" + alignment.getInternalID());
		// Paths are written through saveFile, so paths inside the project folder become relative
		// and empty paths are omitted.
		saveFile(element, "bam", alignment.getSequenceOld());
		element.setAttribute("sequences", "" + alignment.getSequences());
		saveFile(element, "uniqueness", alignment.getUniqueness());
		saveFile(element, "reference", alignment.getReference());
		element.setAttribute("species", alignment.getReferenceSpecies());
		element.setAttribute("chromosome", alignment.getReferenceChromosomeName());
		element.setAttribute("version", alignment.getReferenceVersion());
		element.setAttribute("gene", alignment.getReferenceGene());
		element.setAttribute("offset", "" + alignment.getReferenceOffset());
		element.setAttribute("transcriptome", "" + alignment.isTranscriptome());

		saveFile(element, "variants", alignment.getVariants());
		element.setAttribute("variantsCount", "" + alignment.getVariantsCount());
		element.setAttribute("knownVariants", "" + alignment.getKnownVariants());
		element.setAttribute("variantOptions", alignment.getVariantOptions());
		element.setAttribute("variantRoI", alignment.getVariantRoIRestrictions());

		saveFile(element, "coverage", alignment.getCoverage());
		element.setAttribute("maxCoverage", "" + alignment.getMaxCoverage());
		element.setAttribute("averageCoverage", "" + alignment.getAverageCoverage());
		element.setAttribute("medianCoverage", "" + alignment.getMedianCoverage());
		element.setAttribute("coverageMode", "" + alignment.getCoverageMode());
		element.setAttribute("onTarget", "" + alignment.getOnTargetReads());
		element.setAttribute("offTarget", "" + alignment.getOffTargetReads());
		element.setAttribute("coverageRoI", alignment.getCoverageRoIRestrictions());

		saveFile(element, "expression", alignment.getExpressionAnalysis());
		element.setAttribute("missedExpressionReads", "" + alignment.getMissedExpressionReads());
		saveFile(element, "anomalies", alignment.getAnomalyAnalysis());
		element.setAttribute("anomaliesCount", "" + alignment.getAnomalies());

		saveFile(element, "methylation", alignment.getMethylationFile());
		element.setAttribute("cpgRef", "" + alignment.getCpgRef());
		element.setAttribute("methCpG", "" + alignment.getMethCpG());
		element.setAttribute("normCpG", "" + alignment.getNormCpG());
		element.setAttribute("methOther", "" + alignment.getMethOther());
		element.setAttribute("averageMethylation", "" + alignment.getAverageMethylation());
		// The bins are joined with commas, the format loadReferenceAlignment splits on. Example:
		// [12,0,3,0] gives "12,0,3,0".
		String bins = "";
		for (long bin : alignment.getBinnedMethylatedReads()) {
			bins += (bins.isEmpty() ? "" : ",") + bin;
		}
		element.setAttribute("methylationBins", bins);

		XMLTools.saveIfNotEmpty(element, "optionsOld", alignment.getOptionsOld());
		XMLTools.saveIfNotEmpty(element, "alignerOld", alignment.getAlignerOld());
		// Written even when it holds the -1 fallback, unlike the two older text values above.
		element.setAttribute("timeOld", "" + alignment.getAlignmentTimeOld());

		// Phenotypes go after the attributes as child elements, which loading collects by tag
		// name.
		for (String phenotype : alignment.getKnownPhenotypes()) {
			Element child = doc.createElement("phenotype");
			child.setAttribute("name", phenotype);
			element.appendChild(child);
		}
		return element;
	}

	/**
	 * Creates the element with the name, validation and blocked state every element carries.
	 */
	private static Element createBaseElement(Document doc, String tag, FrameWorkBaseElement base) {
		Element element = doc.createElement(tag);
		element.setAttribute("name", base.getName());
		// The Neutral state writes no validation attributes, which keeps the file small for
		// elements never validated.
		if (base.getValidationState() != ValidationState.Neutral) {
			element.setAttribute("validation", "" + base.getValidationState().getId());
			element.setAttribute("validationName", base.getValidationName());
			element.setAttribute("validationDate", "" + base.getValidationDate());
		}
		if (base.isBlocked()) {
			element.setAttribute("blocked", "true");
		}
		return element;
	}

	/**
	 * Writes the names space separated; a null set is not written.
	 */
	private static void saveSet(Element element, String attribute, Set<String> set) {
		if (set != null) {
			// The names follow the set's iteration order, which is not fixed.
			element.setAttribute(attribute, String.join(" ", set));
		}
	}

	/**
	 * Writes a file inside the folder of the patients file relative to it, any other as it is.
	 */
	private void saveFile(Element element, String attribute, String file) {
		// Null or empty paths write no attribute at all.
		if (file == null || file.isEmpty()) {
			return;
		}
		// The trailing separator keeps a sibling folder from matching the prefix. Example: with
		// the folder "/data/proj/", the file "/data/proj/raw/s1.fq" is written as "raw/s1.fq",
		// while "/data/proj2/x.bam" stays absolute.
		String folder = configLocation.getParentFile().getAbsolutePath() + File.separatorChar;
		if (file.startsWith(folder)) {
			file = file.substring(folder.length());
		}
		element.setAttribute(attribute, file);
	}
}
