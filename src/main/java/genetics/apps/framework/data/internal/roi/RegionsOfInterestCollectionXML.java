/*
 * Keeps an ordered list of region-of-interest groups in memory, each group holding BED file
 * sources, and stores that list in an XML file whose sibling "roi" folder holds the BED files. A
 * constructor given a path loads the XML, which can have a "regions" root or a legacy "rois" root,
 * and most mutators rewrite the whole XML afterwards through saveXML. A lower-cased gene-name
 * index, defaultTranscripts, mirrors the sources inside the groups; addRegion, removeRegion and
 * addGenes keep it in step. Each source's BED content is read lazily and cached on the source by
 * getContent. Callers address groups and sources by list position, and the usable-region queries
 * filter by activation type, an optional set of active names and whether the source file exists.
 */
package genetics.apps.framework.data.internal.roi;

import genetics.lib.data.annotations.bed.BedRegionReader;
import genetics.lib.data.annotations.bed.BedWriter;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionOfInterest;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.OnlineLogger;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;
import genetics.lib.tools.XMLTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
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

import org.cojen.dirmi.util.Random;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RegionsOfInterestCollectionXML {

    /**
     * The "roi" folder next to the XML file, or null when there is no XML file; source paths
     * inside it are written to the XML relative to it.
     */
    private final File bedFolder;
    private final File regionFile;
    /**
     * Group order defines the indexes used by every public accessor. The list itself is not
     * synchronized, and only some methods are.
     */
    private List<RegionGroupContainer> regions = new ArrayList<>();

    /**
     * Maps a lower-cased gene name to the sources carrying that gene name. Removing a group
     * empties entries but never drops keys, so a key may map to an empty list.
     */
    private Map<String, List<RegionFileSource>> defaultTranscripts = Collections.synchronizedMap(new HashMap<>());

    /**
     * Without a file the collection lives only in memory: loadXML and saveXML return at once, and
     * bedFolder stays null.
     */
    public RegionsOfInterestCollectionXML() {
        this(null);
    }

    public RegionsOfInterestCollectionXML(String regionFile) {
        if (regionFile != null) {
            this.regionFile = new File(regionFile);
        } else {
            this.regionFile = null;
        }

        if (this.regionFile != null) {
            // For example, regions.xml inside /data gives the BED folder /data/roi.
            bedFolder = new File(this.regionFile.getParent() + File.separatorChar + "roi");
            Utils.log("Use RoI Folder " + bedFolder);
            // mkdir creates only the roi folder itself, not missing parent folders, and its result
            // is ignored.
            bedFolder.mkdir();
        } else {
            bedFolder = null;
        }

        if (regionFile != null) {
            loadXML();
        }
    }

    /**
     * Collects the current ids, then makes up to 10000 attempts at "R" followed by
     * Random.randomInt(99999), returning the first unused one; after that it returns a "P" id
     * without checking for uniqueness.
     */
    private String generateID() {
        Set<String> existingIDS = new HashSet<>();
        for (RegionGroupContainer region : regions) {
            existingIDS.add(region.id);
        }

        for (int i = 0; i < 10000; i++) {
            String id = "R" + Random.randomInt(99999);
            if (!existingIDS.contains(id)) {
                return id;
            }
        }
        return "P" + Random.randomInt(99999);
    }

    private void addRegion(RegionGroupContainer region) {
        // The id is assigned before the group is appended, so generateID does not see the new
        // group itself.
        if (region.id == null || region.id.isEmpty()) {
            region.id = generateID();
        }

        regions.add(region);
        // Every add path goes through here, so each new group's sources become visible to
        // getDefaultTranscript.
        addRegionDefaultTranscripts(region);
    }

    /**
     * Requires a non-null geneName on every source, because toLowerCase is called on it. Names
     * that differ only in case share one entry.
     */
    private void addRegionDefaultTranscripts(RegionGroupContainer region) {
        for (RegionFileSource source : region.sources) {
            String name = source.geneName.toLowerCase();
            if (!defaultTranscripts.containsKey(name)) {
                defaultTranscripts.put(name, new ArrayList<>());
            }
            defaultTranscripts.get(name).add(source);
        }
    }

    private void removeRegion(RegionGroupContainer region) {
        // Removal uses equals on the group; the index entries are then pruned source by source,
        // while their keys stay.
        regions.remove(region);

        for (RegionFileSource source : region.sources) {
            String name = source.geneName.toLowerCase();
            if (defaultTranscripts.containsKey(name)) {
                defaultTranscripts.get(name).remove(source);
            }
        }

    }


    /**
     * Replaces this collection's contents with copies of another collection's groups, copying BED
     * files into this bedFolder, then saves. Ids are not copied, so addRegion generates fresh
     * ones.
     */
    public void clone(RegionsOfInterestCollectionXML sourceRegions) {
        // Both the list and the index are cleared, so the index matches only the cloned groups.
        regions.clear();
        defaultTranscripts.clear();

        for (RegionGroupContainer region : sourceRegions.regions) {
            addRegion(cloneGroup(region, sourceRegions.bedFolder));
        }
        saveXML();
    }

    /**
     * Copies the name and the three activation flags. The id is left empty, so addRegion assigns a
     * new one.
     */
    private RegionGroupContainer cloneGroup(RegionGroupContainer region, File sourceBedFolder) {

        RegionGroupContainer roi = new RegionGroupContainer();
        roi.setIsActivates(region.isActivated(null, RegionGroupContainer.RoIType.Variants), RegionGroupContainer.RoIType.Variants);
        roi.setIsActivates(region.isActivated(null, RegionGroupContainer.RoIType.Coverage), RegionGroupContainer.RoIType.Coverage);
        roi.setIsActivates(region.isActivated(null, RegionGroupContainer.RoIType.CNV), RegionGroupContainer.RoIType.CNV);
        roi.name = region.name;

        for (RegionFileSource source : region.sources) {
            roi.sources.add(cloneSource(source, sourceBedFolder));
        }
        return roi;
    }

    /**
     * Copies a source's settings, but not its cached regions, so the copy reads its BED file
     * lazily. The file is relocated according to where it sits relative to the other collection's
     * folder.
     */
    private RegionFileSource cloneSource(RegionFileSource source, File bedFolderSource) {
        RegionFileSource temp = new RegionFileSource();

        temp.name = source.name;
        temp.geneId = source.geneId;
        temp.geneName = source.geneName;
        temp.chromosome = source.chromosome;
        temp.transcriptId = source.transcriptId;
        temp.onlyIntrons = source.onlyIntrons;
        temp.includeIntrons = source.includeIntrons;
        temp.splitIntronsExons = source.splitIntronsExons;
        temp.includeUTR = source.includeUTR;
        temp.margins = source.margins;

        // File under the source folder: its sub-path is kept. For example, /a/roi/sub/x.bed with
        // source folder /a/roi becomes <bedFolder>/sub/x.bed and is copied there.
        if (bedFolderSource != null && source.file.getAbsolutePath().startsWith(bedFolderSource.getAbsolutePath())) {
            String url = source.file.getAbsolutePath().replace(bedFolderSource.getAbsolutePath() + File.separatorChar, "");
            temp.file = new File(bedFolder.getAbsolutePath() + File.separatorChar + url);
            FileTools.copyFile(source.file.getAbsolutePath(), temp.file.getAbsolutePath());
        } else if (bedFolderSource == null) {
            String newFile = bedFolder.getAbsolutePath() + File.separatorChar + source.file.getName();
            temp.file = new File(newFile);
            FileTools.copyFile(source.file.getAbsolutePath(), temp.file.getAbsolutePath());
        } else {
            // A file outside the source folder is referenced where it is and is not copied.
            temp.file = source.file;
        }

        return temp;
    }

    /**
     * Groups are matched by name only, so a same-named group is skipped even if its sources
     * differ. The file is saved only when at least one group was added.
     */
    public void addMissingRegions(RegionsOfInterestCollectionXML sourceRegions) {
        boolean changed = false;
        for (RegionGroupContainer region : sourceRegions.regions) {
            boolean present = false;
            for (RegionGroupContainer myRegion : this.regions) {
                if (myRegion.name.equals(region.name)) {
                    present = true;
                    break;
                }
            }

            if (!present) {
                RegionGroupContainer roi = new RegionGroupContainer();
                roi.name = region.name;
                roi.setIsActivates(region.isActivated(null, RegionGroupContainer.RoIType.Variants), RegionGroupContainer.RoIType.Variants);
                roi.setIsActivates(region.isActivated(null, RegionGroupContainer.RoIType.Coverage), RegionGroupContainer.RoIType.Coverage);
                roi.setIsActivates(region.isActivated(null, RegionGroupContainer.RoIType.CNV), RegionGroupContainer.RoIType.CNV);
                for (RegionFileSource source : region.sources) {
                    roi.sources.add(cloneSource(source, sourceRegions.bedFolder));
                }
                addRegion(roi);
                changed = true;
            }
        }

        if (changed) {
            saveXML();
        }
    }

    /**
     * A snapshot of the BED folder listing, taken during loadXML, so that getSources can check
     * existence with a set lookup before going to the file system.
     */
    private Set<String> cachedFiles = new HashSet<>();

    private void loadXML() {
        if (regionFile == null) {
            return;
        }

        long start = System.currentTimeMillis();

        // A reload starts from empty; groups from the previous load are not merged.
        regions.clear();
        defaultTranscripts.clear();

        cachedFiles.clear();

        if (!regionFile.exists()) {
            Utils.warning("Could not load RoI file: " + regionFile.getAbsolutePath());
            // Writes an empty regions document, since the list was just cleared, so that the parse
            // below finds a file.
            saveXML();//file not exists -> create
        }

        // bedFolder is non-null here because it is set whenever regionFile is.
        File[] files = bedFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                cachedFiles.add(file.getAbsolutePath());
            }
        }

        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // region files never contain a DOCTYPE, so reject it to keep external entities out
            docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder docBuilder;
            docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(regionFile);
            doc.getDocumentElement().normalize();
            // Both loaders run, but each checks the root element's name, so only the one matching
            // "rois" or "regions" adds groups.
            loadLegacy(doc);
            loadRegions(doc);
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            if (regionFile.length() == 0) {
                saveXML();
            } else {
                Utils.logException(e);
            }
        }

        // The snapshot only reflects the folder at load time, so it is dropped once loading ends.
        cachedFiles.clear();

        System.out.println("Loaded RoIs in " + (System.currentTimeMillis() - start));
    }


    private void loadRegions(Document doc) {
        if (doc.getDocumentElement().getNodeName().equals("regions")) {

            // The folder path gets a trailing separator, so getSources can append a relative
            // "file" attribute directly to it.
            for (RegionGroupContainer region : loadRegionGroups(doc.getDocumentElement(), bedFolder.getAbsolutePath() + File.separatorChar, cachedFiles)) {
                addRegion(region);
            }
        }
    }

    /**
     * Only direct children named "region" are read, in document order. The method is public and
     * static, so other callers can parse region lists with their own folder prefix and file cache.
     */
    public static List<RegionGroupContainer> loadRegionGroups(Node root, String bedFolder, Set<String> fileCache) {
        List<RegionGroupContainer> groups = new ArrayList<>();

        for (int i = 0; i < root.getChildNodes().getLength(); i++) {
            Node node = root.getChildNodes().item(i);
            if (node.getNodeName().equals("region")) {
                RegionGroupContainer roi = loadGroup(node, bedFolder, fileCache);
                groups.add(roi);
            }
        }
        return groups;
    }

    /**
     * Reads a group from attribute values. A missing id stays empty here, and addRegion fills it
     * in on the loadRegions path.
     */
    private static RegionGroupContainer loadGroup(Node node, String bedFolder, Set<String> fileCache) {
        RegionGroupContainer roi = new RegionGroupContainer();
        roi.name = XMLTools.getNodeValue(node, "name");

        // An empty "activated" value counts as true and is applied with RoIType.Any; a non-empty
        // var, cov or cnv value then overrides its own type. For example, with no "activated" and
        // cov="false", Coverage ends up off while the other two types stay on.
        roi.setIsActivates(XMLTools.getNodeValue(node, "activated").isEmpty() ? true : XMLTools.getNodeValue(node, "activated").equalsIgnoreCase("true"), RegionGroupContainer.RoIType.Any);

        if (!XMLTools.getNodeValue(node, "var").isEmpty()) {
            roi.setIsActivates(XMLTools.getNodeValue(node, "var").equalsIgnoreCase("true"), RegionGroupContainer.RoIType.Variants);
        }

        if (!XMLTools.getNodeValue(node, "cov").isEmpty()) {
            roi.setIsActivates(XMLTools.getNodeValue(node, "cov").equalsIgnoreCase("true"), RegionGroupContainer.RoIType.Coverage);
        }

        if (!XMLTools.getNodeValue(node, "cnv").isEmpty()) {
            roi.setIsActivates(XMLTools.getNodeValue(node, "cnv").equalsIgnoreCase("true"), RegionGroupContainer.RoIType.CNV);
        }

        roi.sources = getSources((Element) node, bedFolder, fileCache);
        roi.id = XMLTools.getNodeValue(node, "id");

        return roi;
    }

    /**
     * In the legacy format every bed element becomes its own single-source group, named after the
     * source.
     */
    private void loadLegacy(Document doc) {
        if (doc.getDocumentElement().getNodeName().equals("rois")) {
            List<RegionFileSource> sources = getSources(doc.getDocumentElement(), bedFolder.getAbsolutePath() + File.separatorChar, cachedFiles);
            for (RegionFileSource source : sources) {
                addRegion(createGroupFromSource(source));
            }
        }
    }

    /**
     * Leaves the activation flags at RegionGroupContainer's defaults and the id empty; splitGroup
     * sets the flags afterwards.
     */
    private RegionGroupContainer createGroupFromSource(RegionFileSource source) {
        RegionGroupContainer roi = new RegionGroupContainer();
        roi.name = source.name;
        roi.sources.add(source);
        return roi;
    }


    /**
     * getElementsByTagName returns every descendant bed element, not only direct children, in
     * document order.
     */
    private static List<RegionFileSource> getSources(Element element, String bedFolder, Set<String> fileCache) {
        NodeList beds = element.getElementsByTagName("bed");

        List<RegionFileSource> sources = new ArrayList<RegionFileSource>();
        for (int i = 0; i < beds.getLength(); i++) {
            Node node = beds.item(i);
            String path = XMLTools.getNodeValue(node, "file");
            // A bed element without a file attribute is skipped.
            if (!path.isEmpty()) {

                RegionFileSource source = new RegionFileSource();

                // The file is first tried relative to the folder. For example, folder "/d/roi/"
                // and file "x.bed" give /d/roi/x.bed.
                File relativeFile = new File(bedFolder + path);
                // The cache lookup comes first so that files present at load time need no disk
                // access.
                if (!fileCache.contains(relativeFile.getAbsolutePath()) && !relativeFile.exists()) {
                    String relativePath = XMLTools.getNodeValue(node, "relative");
                    // The "relative" attribute is used only when the folder-relative path is
                    // missing and the plain path does not exist either.
                    if (!relativePath.isEmpty() && !new File(path).exists()) {
                        try {
                            String temp = Utils.toAbsolutePath(bedFolder, relativePath);
                            if (temp != null) {
                                source.file = new File(temp);
                            }
                        } catch (IOException e) {
                        }
                    }
                    // Otherwise the file attribute is taken as written, for example an absolute
                    // path outside the folder.
                    if (source.file == null) {
                        source.file = new File(path);
                    }
                } else {
                    source.file = relativeFile;
                }

                source.name = XMLTools.getNodeValue(node, "name");
                source.geneName = XMLTools.getNodeValue(node, "geneName");
                source.geneId = XMLTools.getNodeValue(node, "geneId");
                source.transcriptId = XMLTools.getNodeValue(node, "transcriptId");
                source.chromosome = getChromosome(XMLTools.getNodeValue(node, "chromosome"));
                // For each of these flags, an empty value means true; any other value is true only
                // if it equals "true", ignoring case.
                source.onlyIntrons = XMLTools.getNodeValue(node, "onlyIntrons").isEmpty() ? true : XMLTools.getNodeValue(node, "onlyIntrons").toLowerCase().equals("true");
                source.includeIntrons = XMLTools.getNodeValue(node, "includeIntrons").isEmpty() ? true : XMLTools.getNodeValue(node, "includeIntrons").toLowerCase().equals("true");
                source.splitIntronsExons = XMLTools.getNodeValue(node, "splitIntronsExons").isEmpty() ? true : XMLTools.getNodeValue(node, "splitIntronsExons").toLowerCase().equals("true");
                source.includeUTR = XMLTools.getNodeValue(node, "includeUTR").isEmpty() ? true : XMLTools.getNodeValue(node, "includeUTR").toLowerCase().equals("true");
                // 0 is the fallback passed to Utils.parseInt for a missing or unparsable margin.
                source.margins = Utils.parseInt(XMLTools.getNodeValue(node, "margins"), 0);
                sources.add(source);

            }
        }
        return sources;
    }


    /**
     * Parses the text that createRegionElement writes. Two numeric tokens, such as "7 2", give
     * Human chromosome 7 with version 2, and a non-numeric token gives null. With three tokens the
     * order is species, chromosome name, version name. With more than three, the first token is
     * the species and the last two are the name and version, so middle tokens are ignored.
     */
    public static Chromosome getChromosome(String description) {
        if (description == null || description.isEmpty()) {
            return null;
        }

        String[] tokens = description.split(" ");
        if (tokens.length == 2) {
            int number = Utils.parseInt(tokens[0], -1);
            int version = Utils.parseInt(tokens[1], -1);
            if (number == -1 || version == -1) {
                return null;
            }
            Human human = new Human();
            Chromosome chromosome = new Chromosome(human, number, version);
            return chromosome;
        } else if (tokens.length == 3) {
            Species species = Species.getSpecies(tokens[0]);
            int version = species.getVersionId(tokens[2]);
            return species.getChromosome(tokens[1], version);
        } else if (tokens.length > 3) {
            Species species = Species.getSpecies(tokens[0]);
            int version = species.getVersionId(tokens[tokens.length - 1]);
            return species.getChromosome(tokens[tokens.length - 2], version);
        }
        return null;
    }


    /**
     * Like the other index-based accessors, this throws IndexOutOfBoundsException on an
     * out-of-range index.
     */
    public boolean isRegionActivated(RegionGroupContainer.RoIType type, int index) {
        return regions.get(index).isActivated(null, type);
    }

    /**
     * Acts on the whole group at the index, then persists the change.
     */
    public void setSourceIsActivated(RegionGroupContainer.RoIType type, int index, boolean activated) {
        regions.get(index).setIsActivates(activated, type);
        saveXML();
    }

    public void setSourceName(int index, String name) {
        regions.get(index).name = name;
        saveXML();
    }

    public String getRegionName(int region) {
        return regions.get(region).name;
    }


    public String getSourceName(int region, int source) {
        return regions.get(region).sources.get(source).name;
    }

    public String getSourceGeneName(int region, int source) {
        return regions.get(region).sources.get(source).geneName;
    }

    public String getSourceTranscriptId(int region, int source) {
        return regions.get(region).sources.get(source).transcriptId;
    }

    public int getSourceMargin(int region, int source) {
        return regions.get(region).sources.get(source).margins;
    }

    public Chromosome getSourceChromosome(int region, int source) {
        return regions.get(region).sources.get(source).chromosome;
    }


    /**
     * Only a group with exactly one source reports a chromosome; an empty or multi-source group
     * gives null.
     */
    public Chromosome getGroupChromosome(int region) {
        RegionGroupContainer group = regions.get(region);
        if (group.sources.size() != 1) {
            return null;
        }

        return group.sources.get(0).chromosome;
    }


    /**
     * Takes the assembly of the first source that has a chromosome and returns null as soon as
     * another source's assembly differs. Sources without a chromosome are ignored, and if none has
     * one the result is null.
     */
    public GenomeAssembly getGroupAssembly(int region) {
        RegionGroupContainer group = regions.get(region);

        GenomeAssembly assembly = null;
        for (RegionFileSource source : group.sources) {
            if (assembly == null) {
                if (source.chromosome != null) {
                    assembly = source.chromosome.getGenomeAssembly();
                }
            } else if (source.chromosome != null && !assembly.equals(source.chromosome.getGenomeAssembly())) {
                return null;
            }
        }
        return assembly;
    }


    public String getSourceGeneId(int region, int source) {
        return regions.get(region).sources.get(source).geneId;
    }


    /**
     * Rebuilds the whole document from the current list and overwrites the file as UTF-8. Failures
     * are logged and reported, not thrown. The method is synchronized, so concurrent saves do not
     * interleave.
     */
    private synchronized void saveXML() {
        if (regionFile == null) {
            return;
        }

        try {
            if (!regionFile.exists()) {
                FileTools.createFile(regionFile.getAbsolutePath());
            }
        } catch (IOException e) {
            Utils.logException(e);
            OnlineLogger.logError("Could not create region file " + regionFile.getAbsolutePath());
        }

        try {
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element root = doc.createElement("regions");
            doc.appendChild(root);

            for (RegionGroupContainer roi : regions) {
                Element region = createRegionElement(doc, roi, bedFolder);
                root.appendChild(region);
            }

            TransformerFactory transfac = TransformerFactory.newInstance();
            Transformer trans = transfac.newTransformer();
            trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            // The XML is first serialized into memory, so the file is opened only after the
            // transform has succeeded.
            StringWriter sw = new StringWriter();
            StreamResult result = new StreamResult(sw);
            DOMSource source = new DOMSource(doc);
            trans.transform(source, result);

            OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(regionFile), "UTF-8");
            out.write(sw.toString());
            out.close();
        } catch (Exception e) {
            Utils.logException(e);
            OnlineLogger.logError("Could not save region file " + regionFile.getAbsolutePath());
        }
    }

    /**
     * Writes var, cov and cnv explicitly but no "activated" attribute, so loadGroup restores each
     * type from its own flag. The chromosome is written as space-separated species name,
     * chromosome name and version name, which getChromosome's three-token branch parses back.
     */
    public static Element createRegionElement(Document doc, RegionGroupContainer roi, File bedFolder) {
        Element region = doc.createElement("region");
        region.setAttribute("name", roi.name);
        region.setAttribute("var", "" + roi.isActivated(null, RegionGroupContainer.RoIType.Variants));
        region.setAttribute("cov", "" + roi.isActivated(null, RegionGroupContainer.RoIType.Coverage));
        region.setAttribute("cnv", "" + roi.isActivated(null, RegionGroupContainer.RoIType.CNV));
        region.setAttribute("id", roi.id);

        for (RegionFileSource source : roi.sources) {
            Element child = doc.createElement("bed");
            String file = source.file.getAbsolutePath();
            if (bedFolder != null) {
                // The folder prefix is stripped textually, so /d/roi/x.bed with folder /d/roi is
                // stored as "x.bed". A file elsewhere keeps its absolute path.
                file = file.replace(bedFolder.getAbsolutePath() + File.separatorChar, "");
            }
            child.setAttribute("file", file);

            String relative = null;
            if (bedFolder != null) {
                // A second, relative form of the path, which getSources falls back on when the
                // stored path no longer resolves.
                relative = Utils.toRelativePath(bedFolder.getAbsolutePath(), source.file.getAbsolutePath());
            }
            if (relative != null) {
                child.setAttribute("relative", relative);
            }
            child.setAttribute("name", source.name);
            child.setAttribute("geneName", source.geneName);
            child.setAttribute("geneId", source.geneId);
            child.setAttribute("transcriptId", source.transcriptId);
            child.setAttribute("onlyIntrons", "" + source.onlyIntrons);
            child.setAttribute("includeIntrons", "" + source.includeIntrons);
            child.setAttribute("splitIntronsExons", "" + source.splitIntronsExons);
            child.setAttribute("includeUTR", "" + source.includeUTR);
            child.setAttribute("margins", "" + source.margins);
            if (source.chromosome != null) {
                child.setAttribute("chromosome", source.chromosome.getSpecies().getName() + " " + source.chromosome.getName() + " " + source.chromosome.getVersionName());
            }
            region.appendChild(child);
        }
        return region;
    }

    /**
     * Returns the number of groups, not their contents.
     */
    public int getRegions() {
        return regions.size();
    }

    public int getRegionSources(int index) {
        return regions.get(index).sources.size();
    }


    /**
     * Returns true at the first existing source file inside any group activated for the type.
     */
    public boolean hasUseableRegions(Set<String> activeRegions, RegionGroupContainer.RoIType type) {
        for (RegionGroupContainer region : regions) {
            if (region.isActivated(activeRegions, type)) {
                for (RegionFileSource source : region.sources) {
                    if (source.exists()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Uses the same filter as getIndexForUsableRegion, so this count bounds the flat indexes that
     * the method can resolve.
     */
    public int getUsableRegions(Set<String> activeRegions, RegionGroupContainer.RoIType type) {
        int total = 0;
        for (RegionGroupContainer region : regions) {
            if (region.isActivated(activeRegions, type)) {
                for (RegionFileSource source : region.sources) {
                    if (source.exists()) {
                        total++;
                    }
                }
            }
        }
        return total;
    }


    /**
     * Maps a flat index over existing sources to a (group, source) pair. For example, group A with
     * [exists, missing, exists] and group B with [exists]: index 2 drops to 1 at A0, to 0 at A2
     * and to -1 at B0, giving (1, 0). An index past the end gives null.
     */
    public Pair<Integer, Integer> getIndexForUsableRegion(Set<String> activeRegions, RegionGroupContainer.RoIType type, int index) {
        for (int i = 0; i < regions.size(); i++) {
            RegionGroupContainer group = regions.get(i);
            if (group.isActivated(activeRegions, type)) {
                int sources = group.sources.size();
                for (int loop = 0; loop < sources; loop++) {
                    if (group.sources.get(loop).exists()) {
                        index--;
                    }
                    if (index == -1) {
                        return new Pair<>(i, loop);
                    }
                }
            }
        }
        return null;
    }


    public List<RegionOfInterest<? extends Region>> getFileContent(int group, int index) {
        return getContent(regions.get(group).sources.get(index));
    }

    public RegionFileSource getRegionSource(int group, int index) {
        return regions.get(group).sources.get(index);
    }


    /**
     * Reads the BED file once, sorts it by the regions' natural order and caches it on the source.
     * A missing file yields an empty list that is not cached, so a later call tries again. The
     * local list hides the field of the same name.
     */
    private synchronized List<RegionOfInterest<? extends Region>> getContent(RegionFileSource source) {
        List<RegionOfInterest<? extends Region>> regions = source.regions;

        if (regions == null) {
            regions = new ArrayList<RegionOfInterest<? extends Region>>();

            if (source.exists()) {
                BedRegionReader reader = new BedRegionReader(source.file);

                for (int i = 0; i < reader.getRegions(); i++) {
                    regions.add(reader.getRegion(i));

                }
                Collections.sort(regions);
                source.regions = regions;
            }
        }
        return regions;
    }

    /**
     * Creates an empty group active for all types and returns its index, which is the last
     * position because addRegion appends.
     */
    public int addRegion(String name) {
        RegionGroupContainer roi = new RegionGroupContainer();
        roi.name = name;
        roi.setIsActivates(true, RegionGroupContainer.RoIType.Any);
        addRegion(roi);
        saveXML();

        return this.regions.size() - 1;
    }


    /**
     * The list arguments are parallel and indexed by i, so each must be at least as long as
     * regions. Each entry is written to a new BED file in bedFolder, appended to the existing
     * group at the index and added to the gene index. The file is saved once, at the end. On an
     * IOException, sources already added stay in memory without a save.
     */
    public synchronized void addGenes(int group, List<List<RegionOfInterest<? extends Region>>> regions,
                                      List<String> names, List<String> geneNames, List<Chromosome> chromosomes,
                                      List<String> geneIds, List<String> transcriptIds, int margins,
                                      boolean onlyIntrons, boolean includeIntrons, boolean splitIntronsExons,
                                      boolean includeUTR) {
        try {


            for (int i = 0; i < regions.size(); i++) {
                String geneName = geneNames.get(i);
                String name = names.get(i);
                Chromosome chromosome = chromosomes.get(i);
                String geneId = geneIds.get(i);
                String transcriptId = transcriptIds.get(i);

                RegionGroupContainer groupContainer = this.regions.get(group);

                // The file name comes from the gene name through FileTools.findUniqueFile with a
                // .bed suffix.
                String fileName = FileTools.findUniqueFile(bedFolder.getAbsolutePath() + File.separatorChar + geneName, ".bed");
                File file = new File(fileName);

                BedWriter writer = new BedWriter(file);

                for (RegionOfInterest<? extends Region> region : regions.get(i)) {
                    writer.write(region);
                }
                writer.close();

                RegionFileSource source = new RegionFileSource();
                source.file = file;
                source.name = name;
                source.geneName = geneName;
                source.chromosome = chromosome;
                source.geneId = geneId;
                source.transcriptId = transcriptId;
                source.onlyIntrons = onlyIntrons;
                source.includeIntrons = includeIntrons;
                source.splitIntronsExons = splitIntronsExons;
                source.splitIntronsExons = splitIntronsExons;
                source.includeUTR = includeUTR;
                source.margins = margins;

                groupContainer.sources.add(source);
                // Updates the index directly, because the group is already registered and
                // addRegion is not called.
                String key = geneName.toLowerCase();
                if (!defaultTranscripts.containsKey(key)) {
                    defaultTranscripts.put(key, new ArrayList<>());
                }
                defaultTranscripts.get(key).add(source);

            }
            saveXML();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Accepts the file only if BedRegionReader reads at least one region from it. The file is
     * referenced where it is, not copied into bedFolder, and becomes a new group active for all
     * types.
     */
    public boolean addBED(File file) {

        try {
            BedRegionReader reader = new BedRegionReader(file);
            if (reader.getRegions() <= 0) {
                return false;
            }

        } catch (Exception e) {
            Utils.logException(e);
            return false;
        }

        RegionFileSource source = new RegionFileSource();
        source.file = file;
        source.name = file.getName();
        RegionGroupContainer roi = new RegionGroupContainer();
        roi.name = file.getName();
        roi.setIsActivates(true, RegionGroupContainer.RoIType.Any);
        roi.sources.add(source);

        addRegion(roi);
        saveXML();

        return true;

    }


    /**
     * Sources with a different chromosome are skipped without being read. Sources with no
     * chromosome are read in full and filtered region by region.
     */
    public synchronized List<RegionOfInterest<? extends Region>> getRegionsOnChromosome(Chromosome chromosome, RegionGroupContainer.RoIType type, Set<String> activeRegions) {
        List<RegionOfInterest<? extends Region>> regionsList = new ArrayList<RegionOfInterest<? extends Region>>();

        for (RegionGroupContainer roi : regions) {
            if (roi.isActivated(activeRegions, type)) {
                for (RegionFileSource source : roi.sources) {
                    if (source.chromosome == null || source.chromosome.equals(chromosome)) {

                        List<RegionOfInterest<? extends Region>> list = getContent(source);
                        for (RegionOfInterest<? extends Region> region : list) {
                            if (region.getChromosome().equals(chromosome)) {
                                regionsList.add(region);
                            }
                        }
                    }
                }
            }
        }
        return regionsList;

    }


    /**
     * Returns (group index, source index) pairs for gene sources, meaning those with a non-empty
     * geneId, in activated groups.
     */
    public List<Pair<Integer, Integer>> genesOnChromosome(Chromosome chromosome, Set<String> activeRegions) {
        List<Pair<Integer, Integer>> genes = new ArrayList<Pair<Integer, Integer>>();

        for (int i = 0; i < getRegions(); i++) {
            RegionGroupContainer region = regions.get(i);
            if (region.isActivated(activeRegions, RegionGroupContainer.RoIType.Any)) {

                for (int loop = 0; loop < region.sources.size(); loop++) {
                    RegionFileSource source = region.sources.get(loop);
                    if ((source.chromosome == null || source.chromosome.equals(chromosome)) && !source.geneId.isEmpty()) {
                        genes.add(new Pair(i, loop));
                    }
                }

            }
        }
        return genes;
    }


    /**
     * Chromosome.FAKE_CHROMOSOME matches every source. Gene names are deduplicated and listed
     * first. Sources without a gene name contribute their name with spaces turned into
     * underscores, unless that equals a gene name. Set iteration makes the order within each part
     * unspecified.
     */
    public synchronized List<String> getRegionNamesOnChromosome(Chromosome chromosome, Set<String> activeRegions) {
        Set<String> genes = new HashSet<String>();
        Set<String> names = new HashSet<String>();


        for (RegionGroupContainer roi : regions) {
            if (roi.isActivated(activeRegions, RegionGroupContainer.RoIType.Any)) {
                for (RegionFileSource source : roi.sources) {

                    if ((source.chromosome == null || source.chromosome.equals(chromosome)) || chromosome.equals(Chromosome.FAKE_CHROMOSOME)) {

                        if (!source.geneName.isEmpty()) {
                            genes.add(source.geneName);
                        } else {
                            names.add(source.name.replaceAll(" ", "_"));
                        }
                    }
                }
            }
        }


        List<String> list = new ArrayList<String>();
        list.addAll(genes);

        for (String name : names) {
            if (!genes.contains(name)) {
                list.add(name);
            }
        }

        return list;
    }

    /**
     * Returns the gene name of every source with a geneId, duplicates included.
     */
    public List<String> getGeneNames(Set<String> activeRegions) {
        List<String> genes = new ArrayList<String>();

        for (RegionGroupContainer roi : regions) {
            if (roi.isActivated(activeRegions, RegionGroupContainer.RoIType.Any)) {
                for (RegionFileSource source : roi.sources) {

                    if (!source.geneId.isEmpty()) {
                        genes.add(source.geneName);
                    }
                }
            }
        }

        return genes;
    }

    /**
     * Returns the transcript ids of activated groups in list order, duplicates included.
     */
    public List<String> getTranscriptNames(Set<String> activeRegions) {
        List<String> transcripts = new ArrayList<String>();

        for (RegionGroupContainer roi : regions) {
            if (roi.isActivated(activeRegions, RegionGroupContainer.RoIType.Any)) {
                for (RegionFileSource source : roi.sources) {

                    if (!source.transcriptId.isEmpty()) {
                        transcripts.add(source.transcriptId);
                    }
                }
            }
        }

        return transcripts;
    }


    /**
     * Removes the group and its index entries; its BED files stay on disk.
     */
    public void deleteRegion(int index) {
        removeRegion(regions.get(index));
        saveXML();
    }


    public File getRegionFile(int region, int source) {
        return regions.get(region).sources.get(source).file;
    }


    /**
     * True only if every source file exists; a group without sources counts as valid.
     */
    public boolean isRegionValid(int index) {

        RegionGroupContainer group = regions.get(index);

        for (int i = 0; i < group.sources.size(); i++) {
            RegionFileSource source = group.sources.get(i);

            if (!source.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Groups are collected before any is removed, so removals do not shift the indexes being
     * looked up.
     */
    public void mergeGroups(List<Integer> indexes) {

        List<RegionGroupContainer> toMerge = new ArrayList<>();
        for (int index : indexes) {
            toMerge.add(regions.get(index));
        }

        boolean activeVariants = false;
        boolean activeCoverage = false;
        boolean activeCNV = false;

        List<RegionFileSource> sources = new ArrayList<>();


        for (RegionGroupContainer region : toMerge) {
            // removeRegion drops these sources from the index; addRegion then re-indexes them
            // under the merged group.
            removeRegion(region);

            if (region.isActivated(null, RegionGroupContainer.RoIType.Variants)) {
                activeVariants = true;
            }

            if (region.isActivated(null, RegionGroupContainer.RoIType.Coverage)) {
                activeCoverage = true;
            }

            if (region.isActivated(null, RegionGroupContainer.RoIType.CNV)) {
                activeCNV = true;
            }

            sources.addAll(region.sources);
        }


        // The merged group is active for a type if any of its input groups was. It is appended at
        // the end with a new id.
        RegionGroupContainer newRegion = new RegionGroupContainer();
        newRegion.setIsActivates(activeVariants, RegionGroupContainer.RoIType.Variants);
        newRegion.setIsActivates(activeCoverage, RegionGroupContainer.RoIType.Coverage);
        newRegion.setIsActivates(activeCNV, RegionGroupContainer.RoIType.CNV);

        newRegion.name = "Merged";
        newRegion.sources = sources;
        addRegion(newRegion);
        saveXML();


    }


    /**
     * Replaces one group with one group per source, each keeping the original flags. The new
     * groups are appended at the end, so later indexes shift.
     */
    public void splitGroup(int index) {
        RegionGroupContainer region = regions.get(index);

        removeRegion(region);

        for (RegionFileSource source : region.sources) {

            RegionGroupContainer roi = createGroupFromSource(source);
            roi.setIsActivates(region.isActivated(null, RegionGroupContainer.RoIType.Variants), RegionGroupContainer.RoIType.Variants);
            roi.setIsActivates(region.isActivated(null, RegionGroupContainer.RoIType.Coverage), RegionGroupContainer.RoIType.Coverage);
            roi.setIsActivates(region.isActivated(null, RegionGroupContainer.RoIType.CNV), RegionGroupContainer.RoIType.CNV);
            // A source without a name gives its group the BED file's name.
            if (roi.name.isEmpty()) {
                roi.name = source.file.getName();
            }
            addRegion(roi);

        }

        saveXML();

    }

    public List<Transcript> getDefaultTranscript(Gene gene, Set<String> activeRegions) {
        return getDefaultTranscript(gene, activeRegions, false);

    }

    /**
     * Collects the gene's transcripts whose Ensembl id or name equals a source's transcriptId,
     * ignoring case; a set removes duplicates. Inactive groups are skipped only when onlyActive is
     * true, while a non-null activeRegions alone only triggers the group lookup.
     */
    public List<Transcript> getDefaultTranscript(Gene gene, Set<String> activeRegions, boolean onlyActive) {


        Set<Transcript> set = new HashSet<>();

        String name = gene.getName().toLowerCase();

        List<RegionFileSource> transcriptSources = defaultTranscripts.get(name);

        if (transcriptSources != null) {
            for (RegionFileSource transcriptSource : transcriptSources) {
                if (onlyActive || activeRegions != null) {
                    RegionGroupContainer group = getGroupForRegion(transcriptSource);
                    if (group != null) {
                        if (onlyActive && !group.isActivated(activeRegions, RegionGroupContainer.RoIType.Any)) {
                            continue;
                        }
                    } else {
                        Utils.warning("Could not find group, should not happen");
                    }
                }

                for (int i = 0; i < gene.getTranscripts(); i++) {
                    Transcript transcript = gene.getTranscript(i);
                    if (transcript.getEnsemblId().equalsIgnoreCase(transcriptSource.transcriptId) || transcript.getName().equalsIgnoreCase(transcriptSource.transcriptId)) {
                        set.add(transcript);
                    }
                }


            }
        }
        return new ArrayList<Transcript>(set);

    }

    /**
     * Resolves each indexed name, which is lower-cased, through genome.getGeneByName with
     * Chromosome.FAKE_CHROMOSOME; names the genome does not find are skipped.
     */
    public List<Transcript> getDefaultTranscripts(GenesGenome genome, Set<String> activeRegions, boolean onlyActive) {
        List<Transcript> transcripts = new ArrayList<>();

        for (String geneName : defaultTranscripts.keySet()) {
            Gene gene = genome.getGeneByName(Chromosome.FAKE_CHROMOSOME, geneName);
            if (gene != null) {
                transcripts.addAll(getDefaultTranscript(gene, activeRegions, onlyActive));
            }
        }

        return transcripts;
    }


    /**
     * Linear search using the sources' equals; returns null if no group holds the source.
     */
    private RegionGroupContainer getGroupForRegion(RegionFileSource source) {
        for (RegionGroupContainer group : regions) {
            if (group.sources.contains(source)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Unlike the index, this map is keyed by the gene name exactly as stored, covers all groups
     * regardless of activation and keeps duplicate transcript ids.
     */
    public Map<String, List<String>> getDefaultTranscripts() {
        Map<String, List<String>> genes = new HashMap<>();
        for (RegionGroupContainer roi : regions) {
            for (RegionFileSource source : roi.sources) {
                if (!source.geneName.isEmpty() && !source.transcriptId.isEmpty()) {
                    if (!genes.containsKey(source.geneName)) {
                        genes.put(source.geneName, new ArrayList<>());
                    }

                    List<String> temp = genes.get(source.geneName);
                    temp.add(source.transcriptId);
                }
            }
        }
        return genes;
    }


    /**
     * Checks only activation, not whether any source file exists, unlike hasUseableRegions.
     */
    public boolean hasValidRegions(RegionGroupContainer.RoIType type) {
        for (RegionGroupContainer region : regions) {
            if (region.isActivated(null, type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the internal list itself, so changes made through it skip the gene index and saving.
     */
    public List<RegionGroupContainer> getRegionGroups() {
        return regions;
    }


    /**
     * Skips a group that matches an existing one by name, source count and source file paths,
     * where every incoming path must appear among the existing sources. Otherwise it clones the
     * group, copying files from sourceBedFolder, and saves.
     */
    public void addGroup(RegionGroupContainer group, File sourceBedFolder) {
        for (RegionGroupContainer existing : regions) {
            if (existing.name.equals(group.name) && existing.sources.size() == group.sources.size()) {
                boolean equals = true;
                for (RegionFileSource source : group.sources) {
                    boolean found = false;
                    for (RegionFileSource existingSource : existing.sources) {
                        if (source.file.getAbsolutePath().equals(existingSource.file.getAbsolutePath())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        equals = false;
                        break;
                    }
                }
                if (equals) {
                    return;
                }
            }
        }
        addRegion(cloneGroup(group, sourceBedFolder));
        saveXML();
    }
}
