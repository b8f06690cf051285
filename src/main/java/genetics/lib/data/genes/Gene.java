/*
 * Models a gene as a named region on a chromosome that owns its transcripts and collects
 * phenotype, ontology, pathway, interaction and tissue-expression annotations. getID falls back
 * from Ensembl ID to LRG ID to name, and getName falls back the other way, so equals and hashCode
 * rest on these chains. isAnnotated routes an AnnotationID through hasFunction (pathways, then
 * ontologies with their cached ancestors) and hasPhenotype (HPO with ancestors, then OMIM and
 * ORPHA). A selected-transcript index and per-transcript visibility flags give alternative ways to
 * pick transcripts.
 */
package genetics.lib.data.genes;

import genetics.lib.data.Feature;
import genetics.lib.data.roi.Region;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.annnotations.id.AnnotationIDName;
import genetics.lib.resources.annnotations.id.go.GeneOntologyID;
import genetics.lib.resources.annnotations.id.pathways.PathwayID;
import genetics.lib.resources.annnotations.id.phenotypes.PhenotypeIDHPO;
import genetics.lib.resources.expression.TissueExpression;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.ontology.GeneOntologyElement;
import genetics.lib.resources.pathways.Pathway;
import genetics.lib.resources.phenotypes.Phenotype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Gene data-class which provides and aggregates all accessors required to work with gene objects.
 * Provides functionality for ID-, name-access and arithmetics for comparisons and intersections.
 */
public class Gene extends Region implements Feature {

	private final GenesFactory.Genesource	source;

	private final String					ensemblID;
	private String							sourceID		= "";
	private String							lrgID			= "";

	/**
	 * -1 marks a numeric ID that has not been set.
	 */
	private int								omimId			= -1;
	private int								entrezId		= -1;
	private int								ncbiId			= -1;

	private boolean							reverse			= false;
	private boolean							complete		= false;
	/**
	 * Index into transcripts. The setter does no bounds check; getSelectedTranscript returns null
	 * when the index is past the end.
	 */
	private int								selected		= 0;

	private final Chromosome				chromosome;

	/**
	 * These start as shared immutable empty lists, so callers must supply a list through the
	 * setter rather than add to the one returned.
	 */
	private List<Phenotype>					phenotypesHPO	= Collections.emptyList();
	private List<Phenotype>					phenotypesOMIM	= Collections.emptyList();
	private List<Phenotype>					phenotypesORPHA	= Collections.emptyList();

	private final List<Transcript>			transcripts		= new ArrayList<>(5);

	/**
	 * addInteraction keeps out any gene equal to this one, so a gene never lists itself as an
	 * interaction.
	 */
	private final Set<Gene>					interactions	= new HashSet<>(0);
	private final Set<GeneOntologyElement>	ontologies		= new HashSet<>(5);
	private final Set<Pathway>				pathways		= new HashSet<>(3);
	private final Set<TissueExpression>		expressions		= new HashSet<>();

	private String							description		= null;

	/**
	 * The name goes to Region, and the inherited start and stop fields are also assigned directly
	 * here.
	 */
	public Gene(GenesFactory.Genesource source, Chromosome chromosome, String ensemblId, String name, int geneStart, int geneEnd) {
		super(geneStart, geneEnd, name);
		this.start = geneStart;
		this.stop = geneEnd;
		this.ensemblID = ensemblId;
		this.source = source;
		this.chromosome = chromosome;
	}

	/**
	 * Builds a manual gene with no chromosome, IDs or name and coordinates -1, so getID and
	 * getName both return the empty string.
	 */
	public Gene() {
		this(GenesFactory.Genesource.Manual, null, null, null, -1, -1);
	}

	public Transcript getTranscript(int index) {
		return this.transcripts.get(index);
	}

	/**
	 * Transcripts without an Ensembl ID are skipped, so a null id never matches.
	 */
	public Transcript getTranscriptByEnsemblID(String id) {
		for (Transcript transcript : this.transcripts) {
			if (transcript.getEnsemblId() != null && transcript.getEnsemblId().equals(id)) {
				return transcript;
			}
		}
		return null;
	}

	public Transcript getTranscriptByLRGID(String id) {
		for (Transcript transcript : this.transcripts) {
			if (transcript.getLRGId().equals(id)) {
				return transcript;
			}
		}
		return null;
	}

	/**
	 * The match ignores case; name must not be null, since it is the receiver of equalsIgnoreCase.
	 */
	public Transcript getTranscriptByName(String name) {
		for (Transcript transcript : this.transcripts) {
			if (name.equalsIgnoreCase(transcript.getName())) {
				return transcript;
			}
		}
		return null;
	}

	public void addTranscript(Transcript transcript) {
		this.transcripts.add(transcript);
	}

	/**
	 * Maps the zero-based n-th visible transcript to its index in the full list, or returns -1 if
	 * there are not that many visible ones. Example with visibility [false, true, true] and index
	 * 1: i=1 lowers index to 0, i=2 lowers it to -1, the loop exits at i=3, and the method returns
	 * 2.
	 */
	public int getVisibleIndex(int index) {
		int i;
		for (i = 0; index >= 0 && i < this.transcripts.size(); i++) {
			if (this.transcripts.get(i)
					.isVisible()) {
				index--;
			}
		}
		if (index >= 0) {
			return -1;
		}
		return i - 1;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this gene.
	 */
	public List<Transcript> getTranscriptsRaw() {
		return this.transcripts;
	}

	public boolean isReverse() {
		return this.reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	/**
	 * Returns the number of transcripts, not the transcripts themselves.
	 */
	public int getTranscripts() {
		return this.transcripts.size();
	}

	public int getVisibleTranscripts() {
		int count = 0;
		for (Transcript trans : this.transcripts) {
			if (trans.isVisible()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Empty strings count as absent at each step. The result is "" only when the Ensembl ID, LRG
	 * ID and name are all missing.
	 */
	@Override
	public String getID() {
		if (this.ensemblID != null && !this.ensemblID.isEmpty()) {
			return this.ensemblID;
		} else if (this.lrgID != null && !this.lrgID.isEmpty()) {
			return this.lrgID;
		} else if (this.name == null) {
			return "";
		}
		return this.name;
	}

	public String getEnsemblId() {
		return this.ensemblID;
	}

	public String getLRGId() {
		return this.lrgID;
	}

	public void setLRGId(String id) {
		this.lrgID = id;
	}

	public boolean isComplete() {
		return this.complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Cannot recurse endlessly, because getID reads the name field directly instead of calling
	 * getName.
	 */
	@Override
	public String getName() {
		if (this.name != null && !this.name.isEmpty()) {
			return this.name;
		}
		return getID();
	}

	/**
	 * Name and ID must both match. The chromosomes must then be equal, unless either side is
	 * Chromosome.FAKE_CHROMOSOME, which matches any chromosome.
	 */
	@Override
	public boolean equals(Object gene) {
		if (this == gene) {
			return true;
		} else if (gene == null) {
			return false;
		} else if (gene instanceof Gene) {
			Gene otherGene = (Gene) gene;
			if (otherGene.getName()
					.equals(getName())
					&& otherGene.getID()
					.equals(getID())) {
				if (Objects.equals(getChromosome(), otherGene.getChromosome())) {
					return true;
				} else {
					return Objects.equals(getChromosome(), Chromosome.FAKE_CHROMOSOME)
							|| Objects.equals(otherGene.getChromosome(),
							Chromosome.FAKE_CHROMOSOME);
				}
			}
		}
		return false;
	}

	/**
	 * Leaves the chromosome out, in line with the fake-chromosome wildcard in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		return super.hashCode() + prime * getID().hashCode();
	}

	public int getSelectedTranscriptIndex() {
		return this.selected;
	}

	/**
	 * A negative selected index is not guarded and makes List.get throw.
	 */
	public Transcript getSelectedTranscript() {
		if (this.selected < this.transcripts.size()) {
			return this.transcripts.get(this.selected);
		}
		return null;
	}

	public void setSelectedTranscript(int selected) {
		this.selected = selected;
	}

	/**
	 * Overlap is strict, so touching ends do not count. With this gene at 100–200 and the other at
	 * 200–300, the test 200 < 200 fails and the method returns false.
	 */
	public boolean intersects(Gene gene) {
		return gene.getStop() > this.start && gene.getStart() < this.stop;
	}

	/**
	 * A gene counts as valid when it has a name and that name is not "-".
	 */
	public boolean isValid() {
		return this.name != null && !this.name.equals("-");
	}

	public Chromosome getChromosome() {
		return this.chromosome;
	}

	public int getOmimId() {
		return this.omimId;
	}

	public void setOmimId(int omimId) {
		this.omimId = omimId;
	}

	public void setPhenotypesHPO(List<Phenotype> phenotypes) {
		this.phenotypesHPO = phenotypes;
	}

	public List<Phenotype> getPhenotypesHPO() {
		return this.phenotypesHPO;
	}

	public void setPhenotypesOMIM(List<Phenotype> phenotypes) {
		this.phenotypesOMIM = phenotypes;
	}

	public List<Phenotype> getPhenotypesOMIM() {
		return this.phenotypesOMIM;
	}

	public void setPhenotypesORPHA(List<Phenotype> phenotypes) {
		this.phenotypesORPHA = phenotypes;
	}

	public List<Phenotype> getPhenotypesORPHA() {
		return this.phenotypesORPHA;
	}

	/**
	 * Builds a new list each call with HPO, then OMIM, then ORPHA entries, keeping any duplicates.
	 */
	public List<Phenotype> getPhenotypes() {
		List<Phenotype> temp = new ArrayList<>();
		temp.addAll(this.phenotypesHPO);
		temp.addAll(this.phenotypesOMIM);
		temp.addAll(this.phenotypesORPHA);
		return temp;
	}

	public Set<Gene> getInteractions() {
		return this.interactions;
	}

	public int getInteractionsCount() {
		return getInteractions().size();
	}

	/**
	 * Exclusion uses equals, so a different object with the same name, ID and a compatible
	 * chromosome is also skipped.
	 */
	public void addInteraction(Gene gene) {
		if (this.interactions != null && !gene.equals(this)) {
			this.interactions.add(gene);
		}
	}

	public int getEntrezId() {
		return this.entrezId;
	}

	public void setEntrezId(int entrezId) {
		this.entrezId = entrezId;
	}

	public int getNCBIId() {
		return this.ncbiId;
	}

	public void setNCBIId(int ncbiId) {
		this.ncbiId = ncbiId;
	}

	public boolean isProteinCoding() {
		for (Transcript transcript : this.transcripts) {
			if (transcript.getType() == Transcript.Type.Protein) {
				return true;
			}
		}
		return false;
	}

	public boolean isRNACoding() {
		for (Transcript transcript : this.transcripts) {
			if (transcript.codesForRNA()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks proceed in this order: direct HPO terms; then the ancestors of all HPO terms, but
	 * only for HPO or name-based IDs; then OMIM and ORPHA terms, which are matched directly
	 * without ancestors.
	 */
	public boolean hasPhenotype(AnnotationID phenotype) {
		for (Phenotype pheno : this.phenotypesHPO) {
			if (phenotype.isAnnotationAffected(pheno)) {
				return true;
			}
		}

		if (phenotype instanceof PhenotypeIDHPO || phenotype instanceof AnnotationIDName) {
			Set<Phenotype> parents = new HashSet<>();
			for (Phenotype pheno : this.phenotypesHPO) {
				pheno.getAllParents(parents);
			}
			for (Phenotype parent : parents) {
				if (phenotype.isAnnotationAffected(parent)) {
					return true;
				}
			}
		}

		for (Phenotype pheno : this.phenotypesOMIM) {
			if (phenotype.isAnnotationAffected(pheno)) {
				return true;
			}
		}
		for (Phenotype pheno : this.phenotypesORPHA) {
			if (phenotype.isAnnotationAffected(pheno)) {
				return true;
			}
		}

		return false;
	}

	public void addOntology(GeneOntologyElement ontology) {
		this.ontologies.add(ontology);
	}

	/**
	 * Returns a copy, so editing it does not change this gene.
	 */
	public List<GeneOntologyElement> getOntologies() {
		return new ArrayList<>(this.ontologies);
	}

	/**
	 * Cache for getAllOntologies. It is built on the first call from the ontologies present at
	 * that time and is returned unchanged on later calls.
	 */
	private List<GeneOntologyElement> parentOntologies = null;

	/**
	 * The result holds each direct term plus every ancestor, with duplicates removed by the set.
	 */
	public List<GeneOntologyElement> getAllOntologies() {
		if (this.parentOntologies != null) {
			return this.parentOntologies;
		}
		Set<GeneOntologyElement> parents = new HashSet<>();
		for (GeneOntologyElement ontology : this.ontologies) {
			ontology.getAllParents(parents);
		}
		parents.addAll(this.ontologies);
		this.parentOntologies = new ArrayList<>(parents);
		return this.parentOntologies;
	}

	public int getOntologiesCount() {
		return this.ontologies.size();
	}

	public boolean isAnnotated(AnnotationID annotation) {
		if (hasFunction(annotation)) {
			return true;
		}
		if (hasPhenotype(annotation)) {
			return true;
		}
		return false;
	}

	/**
	 * Pathway IDs search only pathways and gene-ontology IDs search only ontologies. Any other
	 * annotation type tries pathways first, then ontologies.
	 */
	public boolean hasFunction(AnnotationID annotation) {
		if (annotation instanceof PathwayID) {
			return hasPathway(annotation);
		}
		if (annotation instanceof GeneOntologyID) {
			return hasOntology(annotation);
		}
		return hasPathway(annotation) || hasOntology(annotation);
	}

	/**
	 * Searches the ancestor-expanded list, so an annotation on a parent term also matches.
	 */
	public boolean hasOntology(AnnotationID annotation) {
		for (GeneOntologyElement ontology : getAllOntologies()) {
			if (annotation.isAnnotationAffected(ontology)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasPathway(AnnotationID annotation) {
		for (Pathway pathway : this.pathways) {
			if (annotation.isAnnotationAffected(pathway)) {
				return true;
			}
		}
		return false;
	}

	public void addPathway(Pathway pathway) {
		this.pathways.add(pathway);
	}

	public List<Pathway> getPathways() {
		return new ArrayList<>(this.pathways);
	}

	/**
	 * Builds a synthetic transcript named "<name>-ALL" with one exon spanning the whole gene.
	 * Without UTR, the transcript bounds shrink to the smallest coding start and largest coding
	 * stop over all exons of all transcripts. Example: gene 1000–3000 with coding parts 1200–1500
	 * and 1800–2100 gives a transcript of 1200–2100, while the exon stays 1000–3000 with coding
	 * bounds 1200–2100. If no coding bound was found, the gene bound is used instead and the
	 * exon's coding bound stays -1.
	 */
	public Transcript getUnifiedTranscript(boolean includeUTR) {
		Transcript transcript = new Transcript(this);
		transcript.setName(getName() + "-ALL");
		Exon fakeExon = new Exon(getStart(), getStop());
		if (!includeUTR) {
			int start = Integer.MAX_VALUE, stop = 0;
			for (Transcript t : this.transcripts) {
				for (int i = 0; i < t.getExons(); i++) {
					Exon exon = t.getExon(i);
					if (exon.getCodingStart() >= 0) {
						start = Math.min(start, exon.getCodingStart());
					}
					if (exon.getCodingStop() >= 0) {
						stop = Math.max(stop, exon.getCodingStop());
					}
				}
			}
			if (start >= Integer.MAX_VALUE) {
				start = getStart();
			} else {
				fakeExon.setCodingStart(start);
			}
			if (stop <= 0) {
				stop = getStop();
			} else {
				fakeExon.setCodingStop(stop);
			}
			transcript.setStart(start);
			transcript.setStop(stop);
		} else {
			transcript.setStart(getStart());
			transcript.setStop(getStop());
		}
		transcript.addExon(fakeExon);
		return transcript;
	}

	public void clearInteractions() {
		this.interactions.clear();
	}

	public GenesFactory.Genesource getSource() {
		return this.source;
	}

	/**
	 * Matches if the id is any one of the transcript's RefSeq IDs.
	 */
	public Transcript getTranscriptByRefseqID(String transcriptId) {
		for (Transcript transcript : this.transcripts) {
			if (transcript.getRefSeqIDs()
					.contains(transcriptId)) {
				return transcript;
			}
		}
		return null;
	}

	/**
	 * Never returns null; an unset description reads as "".
	 */
	public String getDescription() {
		if (this.description == null) {
			return "";
		}
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void addTissueExpression(TissueExpression tissue) {
		this.expressions.add(tissue);
	}

	/**
	 * Returns the live set, so changes made by the caller alter this gene.
	 */
	public Set<TissueExpression> getExpressedTissues() {
		return this.expressions;
	}

	/**
	 * @return The internal source-specfific data base id.
	 * 			 Returns the empty string if no id has been set
	 */
	public String getSourceID() {
		return this.sourceID;
	}

	/**
	 * Sets the internal data base id used by this data sources factory
	 * @param sourceID
	 */
	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}
}
