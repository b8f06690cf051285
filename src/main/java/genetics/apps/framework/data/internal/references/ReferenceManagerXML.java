package genetics.apps.framework.data.internal.references;

import genetics.apps.framework.interfaces.DataUpdatedListener;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.reference.fasta.FastaRandomAccess;
import genetics.lib.resources.ensembl.rest.EnsemblRest;
import genetics.lib.resources.ensembl.rest.RestGeneReference;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.ensembl.GenesEnsembl;
import genetics.lib.resources.geneinfo.references.ReferenceDownloader;
import genetics.lib.resources.geneinfo.references.ReferenceDownloaderFactory;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.DownloadProgressListener;
import genetics.lib.tools.Utils;
import genetics.lib.tools.XMLTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.w3c.dom.NodeList;

/**
 * This class handles the XML file for the internal reference download
 *
 */
public class ReferenceManagerXML {

	private volatile boolean loading = false;
	private final List<DataUpdatedListener<ReferenceManagerXML>> listeners = new ArrayList<DataUpdatedListener<ReferenceManagerXML>>();
	private final List<FrameWorkReference> references = new ArrayList<FrameWorkReference>();
	private File configLocation;
	private final String referenceFolder = "references";
	private String baseFolder = "";

	/**
	 * Create reference manager with default values for file
	 * 
	 */
	public ReferenceManagerXML() {
		this("references.xml");
	}

	/**
	 * Create reference manager for given XML file
	 * 
	 * @param file
	 *            XML file
	 */
	public ReferenceManagerXML(final String file) {
		this(file, false);
	}

	/**
	 * Create reference manager for given XML file with option for faster loading
	 * 
	 * @param file
	 *            XML file
	 * @param fast
	 *            True to load file faster, false otherwise
	 */
	public ReferenceManagerXML(final String file, final boolean fast) {
		loadConfig(file, fast);
	}

	/**
	 * Load reference XML file
	 * 
	 * @param file
	 *            XML file
	 * @param fast
	 *            True to load file faster, false otherwise
	 */
	public void loadConfig(final String file, final boolean fast) {
		// With a null file, the previous references, location and base folder are kept and
		// listeners are not informed.
		if (file == null) {
			Utils.warning("Dont load references");
			return;
		}
		this.configLocation = new File(file);
		this.baseFolder = "";
		try {
			// Base folder is the grandparent of the XML file plus a separator, for example
			// "/data/proj/cfg/references.xml" gives "/data/proj/". A bare file name has no parent,
			// so the exception is caught and the base folder stays "".
			if (new File(file).getParentFile().getParent() != null) {
				this.baseFolder = new File(file).getParentFile().getParent() + File.separatorChar;
			}
		} catch (NullPointerException e) {

		}
		loadXml(fast);
		// Listeners are informed even when nothing was loaded.
		informListeners();
	}

	/**
	 * Load references from XML file
	 * 
	 * @param fast
	 *            True to load file faster, false otherwise
	 */
	private void loadXml(final boolean fast) {
		this.references.clear();
		// File.length is 0 both for a missing file and for an empty one, so either case leaves the
		// list empty.
		if (this.configLocation.length() == 0) {
			return;
		}
		final long start = System.currentTimeMillis();
		try {
			// While this flag is set, saveXml returns at once, so each addReference call below
			// only fills the list and the file being read is not rewritten with a partial list.
			this.loading = true;
			final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// External entities and external DTD loading are switched off, so parsing never reads
			// resources named inside the file.
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences(false);
			final DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			final Document doc = docBuilder.parse(this.configLocation);
			doc.getDocumentElement().normalize();
			if (doc.getDocumentElement().getNodeName().equals("references")) {
				final Map<String, FrameWorkReference> referenceMap = loadReferences(doc.getDocumentElement(),
						this.baseFolder, fast);
				final List<FrameWorkReference> referencesList = new ArrayList<FrameWorkReference>();
				referencesList.addAll(referenceMap.values());
				// References are added in comparator order: species id, then version, then
				// chromosome id, then gene name.
				Collections.sort(referencesList, REFERENCE_COMPARATOR);
				for (final FrameWorkReference ref : referencesList) {
					addReference(ref);
				}
			}
		} catch (final FileNotFoundException e) {

		} catch (final Exception e) {
			Utils.logException(e);
		} finally {
			this.loading = false;
		}
		System.out.println("Loaded references in " + (System.currentTimeMillis() - start));
	}

	/**
	 * Create list of references out of XML file
	 * 
	 * @param referencesRoot
	 *            XML root node
	 * @param baseFolder
	 *            Folder of XML file
	 * @param fast
	 *            True to create list faster, false otherwise
	 * @return Map of reference key to reference
	 * @throws IOException
	 *             if a reference file could not be read
	 */
	public static Map<String, FrameWorkReference> loadReferences(final Node referencesRoot, final String baseFolder,
			final boolean fast) throws IOException {
		// Builds references from the "reference" children of the root. Fast mode skips the file
		// existence checks and the FASTA length reads.
		final Map<String, FrameWorkReference> referenceMap = new HashMap<String, FrameWorkReference>();
		final NodeList references = referencesRoot.getChildNodes();
		final Set<String> folderCache = new HashSet<String>();
		final Set<String> fileCache = new HashSet<String>();
		for (int i = 0; i < references.getLength(); i++) {
			final Node node = references.item(i);
			if (node.getNodeName().equals("reference")) {
				final String species = XMLTools.getNodeValue(node, "species");
				final String version = XMLTools.getNodeValue(node, "version");
				final String chromosome = XMLTools.getNodeValue(node, "chromosome");
				final String file = XMLTools.getNodeValue(node, "file");
				final String gene = XMLTools.getNodeValue(node, "gene");
				final String id = XMLTools.getNodeValue(node, "id");
				final String geneId = XMLTools.getNodeValue(node, "geneId");
				final int start = Utils.parseInt(XMLTools.getNodeValue(node, "start"), 0);
				int length = Utils.parseInt(XMLTools.getNodeValue(node, "length"), -1);
				// Only the exact text "true" marks a transcriptome. Any other value means false.
				final boolean transcriptome = XMLTools.getNodeValue(node, "transcriptome").equals("true");
				final FrameWorkReference ref = new FrameWorkReference(baseFolder);
				ref.setSpecies(species);
				ref.setVersion(version);
				ref.setChromosome(chromosome);
				ref.setFile(file);
				ref.setTranscriptome(transcriptome);
				String absoluteCache = "";
				if (!fast) {
					absoluteCache = ref.getAbsoluteFile();
					final String folder = new File(absoluteCache).getParent();
					if (folder != null) {
						// Each folder is listed once and its files go into fileCache, so most
						// existence checks are set lookups instead of one filesystem call per
						// reference.
						if (!folderCache.contains(folder)) {
							final File[] files = new File(folder).listFiles();
							if (files != null) {
								for (final File listedFile : files) {
									fileCache.add(listedFile.getAbsolutePath());
								}
							}
							folderCache.add(folder);
						}
					}
					if (!fileCache.contains(absoluteCache)) {
						// Fallback when the stored absolute path is missing: try relativePath
						// under the base folder as written, then with separators converted. If
						// neither is a regular file, the stored path is kept.
						if (!new File(absoluteCache).exists()) {
							// Backup solution with relative path...
							String relativePath = XMLTools.getNodeValue(node, "relativePath");
							if (!relativePath.isEmpty()) {
								File tempFile = new File(baseFolder + relativePath);
								if (tempFile.exists() && tempFile.isFile()) {
									ref.setFile(tempFile.getCanonicalPath());
								} else {
									relativePath = Utils.replaceSeparators(relativePath);
									tempFile = new File(baseFolder + relativePath);
									if (tempFile.exists() && tempFile.isFile()) {
										ref.setFile(tempFile.getCanonicalPath());
									}
								}
							}
							absoluteCache = ref.getAbsoluteFile();
						}
					}

				}
				ref.setId(id);
				ref.setOffset(start);
				ref.setGene(gene);
				ref.setGeneId(geneId);
				if (!fast) {
					// A missing length attribute parses to -1. In non-fast mode the length is read
					// from the FASTA file; in fast mode -1 is kept and also becomes part of the
					// key.
					if (length == -1) {
						final FastaRandomAccess reference = new FastaRandomAccess(0);
						try {
							reference.setup(ref.getAbsoluteFile(), ref.getChromosomeName(), ref.getGene());
							length = reference.getLength();
						} finally {
							reference.close();
						}
					}
				}
				ref.setLength(length);
				String name = gene;
				if (name.isEmpty()) {
					if (fast) {
						name = ref.getRawFile();
					} else {
						name = ref.getRawFile();
					}
				}
				// Name, start and length are joined with colons, but chromosome, version and
				// species are appended with no separator. For example, gene "TP53", start 1000,
				// length 5000, chromosome "17", version "hg19" and species "human" give
				// "TP53:1000:500017hg19human".
				final String key = name + ":" + start + ":" + length + "" + ref.getChromosomeName() + ""
						+ ref.getVersion() + "" + ref.getSpecies();
				final FrameWorkReference existing = referenceMap.get(key);
				// On a duplicate key, a later entry replaces the stored one only when the stored
				// one is not usable, so the first usable entry wins.
				if (existing == null || !existing.isUsable()) {
					referenceMap.put(key, ref);
				}
			}
		}
		return referenceMap;
	}

	/**
	 * Save references to XML file
	 */
	private void saveXml() {
		if (this.loading) {
			return;
		}
		try {
			final DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			final DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			final Document doc = docBuilder.newDocument();
			final Element root = doc.createElement("references");
			doc.appendChild(root);
			for (final FrameWorkReference ref : this.references) {

				final Element child = createReferenceElement(doc, ref, this.baseFolder, false);
				root.appendChild(child);
			}
			final TransformerFactory transfac = TransformerFactory.newInstance();
			final Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			final StringWriter sw = new StringWriter();
			final StreamResult result = new StreamResult(sw);
			final DOMSource source = new DOMSource(doc);
			trans.transform(source, result);
			// The output stream is opened only after the transform has succeeded, so a transform
			// error leaves the existing file untouched. The text is written as UTF-8.
			final OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(this.configLocation), "UTF-8");
			try {
				out.write(sw.toString());
			} finally {
				out.close();
			}
		} catch (final Exception e) {
			Utils.logException(e);
		}
	}

	/**
	 * Create XML element for reference
	 * 
	 * @param doc
	 *            XML document
	 * @param ref
	 *            Reference
	 * @param baseFolder
	 *            Base folder
	 * @param absolutePath
	 *            True to include absolute path, false otherwise
	 * @return XML element for reference
	 */
	public static Element createReferenceElement(final Document doc, final FrameWorkReference ref,
			final String baseFolder, final boolean absolutePath) {
		final Element child = doc.createElement("reference");

		child.setAttribute("species", ref.getSpecies());
		child.setAttribute("version", ref.getVersion());
		child.setAttribute("chromosome", ref.getChromosomeName());
		child.setAttribute("gene", ref.getGene());
		String file = ref.getRelativeFile();
		if (absolutePath) {
			file = ref.getAbsoluteFile();
		}
		child.setAttribute("file", file);
		child.setAttribute("start", "" + ref.getOffset());
		child.setAttribute("id", ref.getId());
		child.setAttribute("geneId", ref.getGeneId());
		child.setAttribute("length", "" + ref.getLength());
		child.setAttribute("transcriptome", "" + ref.isTranscriptome());
		if (Utils.isJava7OrMore()) {
			final Path pathAbsolute = Paths.get(ref.getAbsoluteFile());
			final Path pathBase = Paths.get(baseFolder);
			try {
				// Relativize throws IllegalArgumentException when the two paths cannot be related,
				// for example one absolute and one relative. In that case the relativePath
				// attribute is left out, and the loader has no fallback path for this entry.
				final Path pathRelative = pathBase.relativize(pathAbsolute);
				final String relativepath = pathRelative.toString();
				child.setAttribute("relativePath", relativepath);
			} catch (final IllegalArgumentException e) {

			}
		}

		return child;
	}

	/**
	 * @return Number of references
	 */
	public int getReferences() {
		return this.references.size();
	}

	/**
	 * Create reference for transcriptome
	 * 
	 * @param species
	 *            Species
	 * @param version
	 *            Version
	 * @param file
	 *            File
	 * @return Reference
	 */
	public FrameWorkReference createReferenceTranscriptome(final Species species, final String version,
			final String file) {
		final FrameWorkReference ref = createReference(species, version, "", 0, 0, file);
		ref.setTranscriptome(true);
		return ref;
	}

	/**
	 * Create reference with given values
	 * 
	 * @param species
	 *            Species
	 * @param version
	 *            Version
	 * @param chromosome
	 *            Chromosome
	 * @param offset
	 *            Offset in chromosome
	 * @param length
	 *            Length
	 * @param file
	 *            Reference file
	 * @return Reference
	 */
	public FrameWorkReference createReference(final Species species, final String version, final String chromosome,
			final int offset, final int length, final String file) {
		final FrameWorkReference ref = new FrameWorkReference(this.baseFolder);

		ref.setSpecies(species.getName());
		ref.setVersion(version);
		ref.setChromosome(chromosome);
		ref.setFile(file);
		ref.setOffset(offset);
		ref.setLength(length);
		return ref;
	}

	/**
	 * Add reference to file
	 * 
	 * @param source
	 *            Gene source
	 * @param genesFile
	 *            File containing genes
	 * @param species
	 *            Species
	 * @param version
	 *            Version
	 * @param chromosome
	 *            Chromosome
	 * @param gene
	 *            Gene if reference contains only genes
	 * @param listener
	 *            Download progress listener
	 * @return True if reference file was created or found, false otherwise
	 * @throws IOException
	 *             if reference file can not be written or read
	 */
	public boolean addReference(final GenesFactory.Genesource source, final String genesFile, final Species species,
			final int version, final int chromosome, final Gene gene, final DownloadProgressListener listener)
			throws IOException {
		String output = "";
		final FrameWorkReference ref = new FrameWorkReference(this.baseFolder);
		boolean success = false;
		final String chromosomeName = species.getChromosomeName(chromosome);
		final String versionName = species.getVersionName(version);
		String outputFolder = this.baseFolder + this.referenceFolder + File.separatorChar;
		if (Utils.isWindows()) {
			if (this.referenceFolder.contains(":")) {
				outputFolder = this.referenceFolder + File.separatorChar;
			}
		}
		if (gene == null) {
			new File(outputFolder).mkdirs();
			// A whole-chromosome file is named "chr<name>_<version>.fasta", for example
			// "chr7_hg38.fasta". An existing file counts as success without a download.
			output = outputFolder + "chr" + chromosomeName + "_" + versionName + ".fasta";
			final Chromosome chrom = species.getChromosome(chromosome, version);
			if (!new File(output).exists()) {
				Utils.info("Download reference");
				final ReferenceDownloader downloader = ReferenceDownloaderFactory.getReferenceDownloader(species,
						version);
				if (downloader != null) {
					final File download = downloader.downloadChromosome(chrom, new File(output), listener);
					success = download != null;
				} else {
					success = false;
				}
			} else {
				Utils.info("Use existing reference " + output);
				success = true;
			}
			output = outputFolder + "chr" + chromosomeName + "_" + versionName + ".fasta";
			ref.setOffset(0);
			ref.setGene("");
			if (success) {
				// Gene details for the chromosome are loaded only after the reference file is
				// present.
				final Genes genes = GenesFactory.createGeneSource(source, chrom, genesFile);
				genes.loadAllGeneDetails();
			}
		} else {
			String reference = null;
			boolean reverse = gene.isReverse();
			int offset = 0;
			// With an Ensembl mirror, the file name and offset use 3000, and the REST sequence is
			// written without reverse complement. If REST returns null, the non-mirror path is
			// used instead, with offset 0 in the name and reverse complement applied for reverse
			// genes.
			if (EnsemblRest.hasMirror(new GenomeAssembly(species, version))) {
				output = outputFolder + gene.getName() + "_" + gene.getStart() + "_" + chromosomeName + "_"
						+ versionName + "_" + RestGeneReference.DEFAULT_MARGIN + ".fasta";
				if (!new File(output).exists()) {
					reference = RestGeneReference.getGeneReference(new Chromosome(species, chromosome, version), gene,
							listener);
					if (reference == null) {
						output = outputFolder + gene.getName() + "_" + gene.getStart() + "_" + chromosomeName + "_"
								+ versionName + "_" + offset + ".fasta";
						final GenesEnsembl genes = new GenesEnsembl(species, chromosomeName);
						reference = genes.getGeneReference(gene);
					} else {
						reverse = false;
						offset = RestGeneReference.DEFAULT_MARGIN;
					}
				} else {
					offset = RestGeneReference.DEFAULT_MARGIN;
				}
			} else {
				output = outputFolder + gene.getName() + "_" + gene.getStart() + "_" + chromosomeName + "_"
						+ versionName + "_" + offset + ".fasta";
				if (!new File(output).exists()) {
					final GenesEnsembl genes = new GenesEnsembl(species, chromosomeName);
					reference = genes.getGeneReference(gene);
				}
			}
			// An empty existing file is treated like a missing one and rewritten when a sequence
			// is available.
			if (!new File(output).exists() || new File(output).length() == 0) {
				success = false;
				if (reference != null && !reference.isEmpty()) {
					Utils.info("Downloaded reference");
					FileWriter out = null;
					try {
						new File(outputFolder).mkdir();
						out = new FileWriter(output);
						// Header is ">name|chromosome". A gene with an empty name gets
						// ":start:stop" added, for example ">|7:100:200".
						String name = gene.getName() + "|" + chromosomeName;
						if (gene.getName().isEmpty()) {
							name += ":" + gene.getStart() + ":" + gene.getStop();
						}
						out.write(">" + name + "\n");
						if (reverse) {
							reference = Utils.reverseComplement(reference);
						}
						// Sequence lines hold 70 characters each, so 150 bases give lines of 70,
						// 70 and 10.
						for (int index = 0; index < reference.length(); index += 70) {
							out.write(
									reference.substring(index, Math.min(reference.length(), index + 70)) + "\n");
						}
						success = true;
					} catch (final Exception e) {
						Utils.logException(e);
					} finally {
						if (out != null) {
							out.close();
						}
					}
				}
			} else {
				Utils.info("Use existing reference " + output);
				success = true;
			}
			// Stored offset is clamped at zero: a gene start of 10000 with offset 3000 gives 7000,
			// and a start of 1200 gives 0.
			ref.setOffset(Math.max(0, gene.getStart() - offset));
			ref.setGene(gene.getName());
			ref.setGeneId(gene.getID());
		}
		ref.setSpecies(species.getName());
		ref.setVersion(versionName);
		ref.setChromosome(chromosomeName);
		ref.setFile(output);
		final FastaRandomAccess reference = new FastaRandomAccess(0);
		try {
			reference.setup(output, chromosomeName, ref.getGene());
			ref.setLength(reference.getLength());
		} finally {
			reference.close();
		}
		if (success) {
			// Duplicates are detected by absolute file path. A new reference is saved and
			// listeners are informed through addReference.
			boolean alreadyPreset = false;
			for (final FrameWorkReference temp : this.references) {
				if (temp.getAbsoluteFile().equals(ref.getAbsoluteFile())) {
					alreadyPreset = true;
				}
			}
			if (alreadyPreset) {
				Utils.info("Reference was already in the list");
			} else {
				Utils.info("Add reference to list");
				addReference(ref);
			}
		} else {
			Utils.warning("There was a error, don't add reference to list");
		}
		return success;
	}

	/**
	 * Add single reference
	 * 
	 * @param ref
	 *            Reference
	 * @return True if successful, false otherwise
	 */
	public boolean addReference(final FrameWorkReference ref) {
		this.references.add(ref);
		saveXml();
		informListeners();
		return true;
	}

	/**
	 * Add multiple references
	 * 
	 * @param references
	 *            References
	 * @return True if successful, false otherwise
	 */
	public boolean addReferences(final List<FrameWorkReference> references) {
		this.references.addAll(references);
		saveXml();
		informListeners();
		return true;
	}

	/**
	 * Remove references at given indices
	 * 
	 * @param referenceIds
	 *            References indices
	 */
	public void removeReferences(final int[] referenceIds) {
		// References are collected as objects before removal, so removing one does not shift the
		// indices of the others.
		final List<FrameWorkReference> toBeRemoved = new ArrayList<FrameWorkReference>();
		for (final int i : referenceIds) {
			toBeRemoved.add(getReference(i));
		}
		this.references.removeAll(toBeRemoved);
		saveXml();
		informListeners();
	}

	/**
	 * Remove single reference
	 * 
	 * @param reference
	 *            Reference index
	 */
	public void removeReference(final int reference) {
		this.references.remove(reference);
		saveXml();
		informListeners();
	}

	/**
	 * Return reference for given chromosome and gene
	 * 
	 * @param chromosome
	 *            Chromosome
	 * @param gene
	 *            Gene
	 * @return Reference or null
	 */
	public FrameWorkReference getReference(final Chromosome chromosome, final String gene) {
		for (final FrameWorkReference reference : this.references) {
			// A whole-chromosome reference (offset 0, no gene) wins over any gene reference on the
			// same chromosome. Gene names are matched ignoring case.
			if (reference.getChromsome().equals(chromosome) && reference.getOffset() == 0
					&& reference.getGene().isEmpty()) {
				return reference;
			}
		}
		for (final FrameWorkReference reference : this.references) {
			if (reference.getChromsome().equals(chromosome)) {
				if (reference.getGene().equalsIgnoreCase(gene)) {
					return reference;
				}
			}
		}
		return null;
	}

	/**
	 * Return reference
	 * 
	 * @param index
	 *            Reference index
	 * @return Reference, null if index is out of bounds
	 */
	public FrameWorkReference getReference(final int index) {
		// Only indices at or beyond the size return null.
		if (index >= getReferences()) {
			return null;
		}
		return this.references.get(index);
	}

	/**
	 * Return reference with given id
	 * 
	 * @param id
	 *            Reference id
	 * @return Reference, null if no reference was found
	 */
	public FrameWorkReference getReferenceById(final String id) {
		for (int i = 0; i < getReferences(); i++) {
			if (getReference(i).getId().equals(id)) {
				return getReference(i);
			}
		}
		return null;
	}

	/**
	 * Return reference for given file
	 * 
	 * @param file
	 *            Reference file
	 * @return Reference, null if no reference was found
	 */
	public FrameWorkReference getReferenceByFile(final String file) {
		for (int i = 0; i < getReferences(); i++) {
			if (getReference(i).getAbsoluteFile().equals(file)) {
				return getReference(i);
			}
		}
		return null;
	}

	/**
	 * Add update listener
	 * 
	 * @param listener
	 *            Listener
	 */
	public void addListener(final DataUpdatedListener<ReferenceManagerXML> listener) {
		this.listeners.add(listener);
	}

	/**
	 * Inform listeners about changes
	 */
	private void informListeners() {
		for (final DataUpdatedListener<ReferenceManagerXML> listener : this.listeners) {
			listener.dataUpdated(this);
		}
	}

	/**
	 * Save references to XML file
	 */
	public void saveChanges() {
		saveXml();
	}

	/**
	 * @return Base folder
	 */
	public String getBaseFolder() {
		return this.baseFolder;
	}

	/**
	 * @return Genome assembly for all references or null if it is not the same
	 *         for all
	 */
	public GenomeAssembly getProjectGenome() {
		// Returns null for an empty list, and also when two references differ in assembly.
		GenomeAssembly revision = null;
		for (final FrameWorkReference reference : this.references) {
			if (revision == null) {
				revision = reference.getChromsome().getGenomeAssembly();
			} else {
				if (!revision.equals(reference.getChromsome().getGenomeAssembly())) {
					return null;
				}
			}
		}
		return revision;
	}

	/**
	 * Comparator to compare references
	 */
	public static final Comparator<FrameWorkReference> REFERENCE_COMPARATOR = new Comparator<FrameWorkReference>() {
		@Override
		public int compare(final FrameWorkReference o1, final FrameWorkReference o2) {
			final Chromosome left = o1.getChromsome();
			final Chromosome right = o2.getChromsome();
			if (left.getSpecies().getId() != right.getSpecies().getId()) {
				return left.getSpecies().getId() - right.getSpecies().getId();
			}
			if (left.getVersion() != right.getVersion()) {
				return left.getVersion() - right.getVersion();
			}
			if (left.getId() != right.getId()) {
				return left.getId() - right.getId();
			}
			return o1.getGene().compareTo(o2.getGene());
		}
	};
}
