/*
 * Loads gene and transcript annotation for one chromosome from Ensembl BioMart. It builds XML
 * queries, hands them to Biomart, which returns a result file that may come from a cache, and
 * parses the tab-separated rows. Gene rows fill the inherited genesList through getGenes.
 * loadDetails then reads exons for the whole chromosome, then transcript type, status and name
 * rows, then UniProt ids, matching each row to a gene by the gene id it carries. loadGeneDetails
 * does the same work for one gene. When a cached result proves incomplete, that cache entry is
 * deleted and the query is run again.
 */
package genetics.lib.resources.geneinfo.ensembl;

import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.geneinfo.AbstractGenes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.custom.CustomSpecies;
import genetics.lib.resources.services.Biomart;
import genetics.lib.resources.services.BiomartMirror;
import genetics.lib.resources.services.BiomartMirrorManager;
import genetics.lib.resources.services.query.BiomartQuery;
import genetics.lib.resources.services.query.BiomartQueryManager;
import genetics.lib.resources.services.query.BiomartResponse;
import genetics.lib.resources.services.query.BiomartUtilities;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenesEnsembl extends AbstractGenes {

  //TODO check that we can even display if it fails here?
  private boolean valid = false;

  /**
   * Passed to every Biomart query and cache deletion so that all results of this class share one
   * cache key.
   */
  private final String QUERY_ID = "EnsGene";
  
  /**
   * When true, createGeneQuery and createGeneProteinQuery add a filter on source "ensembl"; the
   * detail queries ignore it.
   */
  private boolean ensemblOnly = false;

  private final boolean knownOnly = false;

  /**
   * Set once all transcript loading in loadDetails has succeeded, so later calls skip the whole
   * reload.
   */
  private boolean allLoaded = false;

  public GenesEnsembl(Chromosome c) {
    super(c);
    valid = true;
  }

  /**
   * Genes of a chromosome in the default version of the species
   * @param s
   * @param chrName
   */
  public GenesEnsembl( Species s, String chrName) {
    // Resolves the species' default version id and delegates to the version-specific constructor.
    this(s, chrName, s.getDefaultVersion().getID());
  }

  public GenesEnsembl(Species s, String chrName, int version){
    // Turns the chromosome name into the species' chromosome id and builds the Chromosome that the
    // base class keeps.
    this(new Chromosome(s, s.getChromosomeId(chrName), version));
  }

  @Override
  protected void loadDetails(boolean onlyCache) {
    if (!allLoaded) {
      // The list is put in the inherited id order before the many per-line getGeneById lookups
      // that follow.
      Collections.sort(genesList, GENE_ID_COMPARATOR);
      // First pass reads the whole-chromosome exon result and may use the online cache (second
      // argument true).
      boolean allTranscriptsLoaded = loadAllTranscripts(onlyCache, true);
      if (allTranscriptsLoaded){
        //a gene without transcripts means the cache is incomplete, reload without the online cache
        for(Gene g : genesList) {
          // A gene still without transcripts after a full load means the cached result lacked
          // rows. The cache is then deleted and exons reloaded once with the online cache off. The
          // break makes sure this happens at most once.
          if (g.getTranscripts()==0){
            Utils.warning("Transcript cache incorrect, delete and reload ("+g.getName()+" "+g.getEnsemblId()+"), has "+g.getTranscripts() + " transcripts");
            Biomart.deleteCache(chromosome.getSpecies(), createGeneDetailQuery(null), true, chromosome.getVersion(), onlyCache, QUERY_ID);
            allTranscriptsLoaded = loadAllTranscripts(onlyCache, false);
            break;
          }
        }
      }

      if (allTranscriptsLoaded) {
        // Type, status, name and RefSeq are applied only after exons exist, because
        // parseTranscriptDetails updates transcripts already created by parseTranscript.
        allTranscriptsLoaded = loadTranscriptDetails(onlyCache);

        //transcripts with unchecked type mean the details cache is incomplete
        boolean deleteCache = false;
        for(Gene g : genesList) {
          // The flag ends the inner loop once one Unchecked transcript is found. The outer loop
          // keeps going but triggers nothing more.
          for(int i=0; i<g.getTranscripts() && !deleteCache; i++) {
            Transcript t= g.getTranscript(i);
            if (t.getType() == Transcript.Type.Unchecked){
            	System.out.println("WARNING: "+g.getName() +" has incomplete transcripts");
            	deleteCache=true; 	
            }
          }
        }
        // A single incomplete gene invalidates the entire chromosome-wide detail cache, which is
        // then reloaded once.
        if (deleteCache){
			Biomart.deleteCache(chromosome.getSpecies(), createTranscriptDetailQuery(null), true, chromosome.getVersion(), onlyCache, QUERY_ID);
			allTranscriptsLoaded = loadTranscriptDetails(onlyCache);
        }
      }

      if (allTranscriptsLoaded) {
        for(Gene g : genesList) {
          if (g.getTranscripts()==0){
            Utils.info(g.getName()+" "+g.getEnsemblId() + " has no transcripts, Fixed: "+(g.getTranscripts() > 0));
          }
        }
      }
      // Only a run in which every stage returned true marks the chromosome as loaded. A failed
      // stage lets the next call try again.
      allLoaded = allTranscriptsLoaded;
    }
  }

  /**
   * Two stages. First the detail rows (biotype, transcript id, status, name, optional RefSeq, gene
   * id) are applied to every gene's transcripts, then visibility and selection are settled per
   * gene. Then the UniProt SwissProt ids are attached. Returns false only if the first stage gets
   * no file or throws; failures in the UniProt stage are logged and true is still returned.
   */
  private boolean loadTranscriptDetails(boolean onlyCache) {
    File transcriptFile = null;
    long start = System.currentTimeMillis();
    try {
    	  transcriptFile = Biomart.makeBioMartQuery(chromosome.getSpecies(), createTranscriptDetailQuery(null), true, true, chromosome.getVersion(), onlyCache, QUERY_ID);
    } catch (IOException ex) {
      Utils.logException(ex);
    }
    System.out.println("Loaded transcript details in " + (System.currentTimeMillis() - start)+ " for chr "+chromosome.getName());
    if (transcriptFile == null) {
      Utils.warning("No answer from biomart for gene datails");
      return false;
    }
    BufferedReader in = null;
    String line = "";
    try {
      in = new BufferedReader(new FileReader(transcriptFile));
      Gene gene = null;
      
      while ((line = in.readLine()) != null) {
        String[] tokens = line.split("\t",-1);
        // The detail query is built with a null id, so it always ends with the ensembl_gene_id
        // column.
        String geneId = tokens[tokens.length - 1];
        // Rows arrive grouped by gene, so the last gene found is reused until the id changes,
        // saving a lookup per row.
        if (gene == null || !gene.getEnsemblId().equals(geneId)) {
          gene = getGeneById(geneId);
        }
        if (gene != null){
        	parseTranscriptDetails(gene.getTranscriptsRaw(),  tokens);
        }

      }
      for(Gene g : genesList) {
        // setVisibleTranscripts returns the visible count, which finishGene uses to cap visibility
        // and pick the selected transcript.
        int selected = setVisibleTranscripts(g.getTranscriptsRaw());
        finishGene(g, g.getTranscriptsRaw(), selected);
      }
     
    } catch (Exception ex) {
      Utils.warning(line);
      Utils.logException(ex);
      return false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          Utils.logException(ex);
        }
      }
    }

    //also load the UniProt ids now
    transcriptFile = null;
    start = System.currentTimeMillis();
    try {
    	// This query is always sent with onlyCache false, whatever the caller asked for.
    	transcriptFile = Biomart.makeBioMartQuery(chromosome.getSpecies(), createGeneProteinQuery(chromosome, null, BiomartQueryManager.getGenesDatabaseName(chromosome.getSpecies())), true, true, chromosome.getVersion(), false, QUERY_ID);
     
    } catch (IOException ex) {
      Utils.logException(ex);
    }
    Map<String, Map<String, String>> geneToprotein = new HashMap<String, Map<String, String>>();
    try {
      in = new BufferedReader(new FileReader(transcriptFile));
      while((line=in.readLine())!=null){
        // split without a limit drops trailing empty fields. A row "G1\tT1\t" with no UniProt id
        // gives two parts and is skipped by the length check.
        String parts[] = line.split("\t");
        if (parts.length==3 && !parts[1].isEmpty()){
          if (!geneToprotein.containsKey(parts[0])){
            geneToprotein.put(parts[0], new HashMap<String, String>());
          }
          // Builds gene id → (transcript id → UniProt id). If a transcript appears twice, the
          // later UniProt id replaces the earlier one.
          geneToprotein.get(parts[0]).put(parts[1], parts[2]);
        }
      }
    } catch (Exception ex) {
      Utils.logException(ex);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          Utils.logException(ex);
        }
      }
    }
    for(Gene gene  : genesList ){
      Map<String, String> transcriptProteinData = geneToprotein.get(gene.getEnsemblId());
      if (transcriptProteinData != null){
        for(String id : transcriptProteinData.keySet()){
          // Looks up the transcript by its Ensembl id within the gene that the row named.
          Transcript tran = gene.getTranscriptByEnsemblID(id);

          tran.setUniProtSwissProtID(transcriptProteinData.get(id));
        }
      }

    }
    System.out.println("Protein details loaded in " + (System.currentTimeMillis() - start));

    return true;
  }

  /**
   * Reads the full-chromosome exon result into the transcripts of the listed genes. With
   * onlineCache false, the online cache is not asked. Returns false when no result was
   * obtained or a line could not be parsed.
   */
  private boolean loadAllTranscripts(boolean onlyCache, boolean onlineCache) {
	  
    File transcriptFile = null;
    long start = System.currentTimeMillis();
    try {
      transcriptFile = Biomart.makeBioMartQuery(chromosome.getSpecies(), createGeneDetailQuery(null), true, onlineCache
          , chromosome.getVersion()
          , onlyCache, QUERY_ID);
    } catch (IOException ex) {
      Utils.logException(ex);
    }
   System.out.println("Loaded all transcripts in " + (System.currentTimeMillis() - start));
    if (transcriptFile == null) {
      if (!onlyCache){
        Utils.warning("No answer from biomart for gene details");
      }else{
        Utils.info("Could not find transcripts in local cache");
      }
      return false;
    }
    BufferedReader in = null;
    String line = "";
    try {
      in = new BufferedReader(new FileReader(transcriptFile));
      Gene gene = null;

      // One column each for transcript id, exon start and end, 5' UTR start and end, 3' UTR start
      // and end, coding start and end, CDS start and end, and gene id. That makes 12 columns, or 8
      // once the four coding and CDS columns are removed.
      int length=12;
      
      if(BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion())<67){
    	//older versions have no genomic coding and cds start and end columns
        length-=4;
      }
	  // A single fixed-size array is reused for every line, so the gene id is always read from the
	  // last slot: index 11, or 7 for older versions.
	  String[] tokens = new String[length];
	  
      while ((line = in.readLine()) != null) {
      	
      	Utils.tokenize(line, '\t', tokens);
        String geneId = tokens[tokens.length-1];
        
        if (geneId == null){
        	//incomplete line
        	System.out.println(line);
        }else{
        if (gene == null || !gene.getEnsemblId().equals(geneId)) {
          gene = getGeneById(geneId);
          
        }
        if (gene != null){
        	// Appends one exon to the matching transcript of the gene, creating the transcript on
        	// its first row.
        	parseTranscript(gene,  gene.getTranscriptsRaw(),  tokens);	
        }
        }
      }
    } catch (Exception ex) {
      Utils.warning(line);
      Utils.logException(ex);
      return false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          Utils.logException(ex);
        }
      }
    }
    return true;
  }

  @Override
  public void loadGeneDescriptions() throws IOException {

    // Asks for gene id and description restricted to this chromosome, with both the local and
    // online cache enabled.
    BiomartQuery query = new BiomartQuery(chromosome.getGenomeAssembly(), BiomartQueryManager.getGenesDBSuffix(chromosome.getSpecies()), "GENE_NAMES");
    query.setCacheQuery(true);
    query.setUseOnlineArchiveCache(true);
    query.addAttribute("ID", BiomartUtilities.Field.GeneId);
    query.addAttribute("Description", "description");

    query.setChromomeFilter(chromosome);

    BiomartResponse response;
    try {
      response = BiomartQueryManager.queryBiomart(query);
      // Columns are found by the attribute names given above rather than by position.
      int idIndex = response.getAttributeIndexByName("ID");
      int descIndex = response.getAttributeIndexByName("Description");
      while( response.hasNext()){
        String []  parts = response.next();
        String geneId = parts[idIndex];
        String desc = parts[descIndex];
        Gene gene = getGeneById(geneId);
        // Rows for genes not in this chromosome's list are ignored. IOExceptions are logged and
        // end the loop without rethrowing.
        if (gene != null) {
          gene.setDescription(desc);
        }
      }

    } catch (IOException e) {
      Utils.logException(e);
    }

  }

  /**
   * Runs the gene query, with an optional single gene id, and parses one Gene per line. Returns
   * null when no file is obtained. Otherwise it returns the parsed genes, possibly an empty list,
   * with no particular order because they come from a HashMap. A parse failure or exception
   * deletes the cached result so the next call queries again.
   */
  private List<Gene> getGenesEnsembl(Chromosome chromosome, String ensemblId, String speciesEnsembl) {
    long start = System.currentTimeMillis();
    File geneFile = null;
    String query = createGeneQuery(chromosome, ensemblId, speciesEnsembl);
    try {
      geneFile = Biomart.makeBioMartQuery(chromosome.getSpecies(), query, true, true, chromosome.getVersion(), false, QUERY_ID);
    } catch (IOException ex) {
      Utils.logException(ex);
    }
    long loadTime = (System.currentTimeMillis() - start);
    if (loadTime > 1) {
      System.out.println("Loaded genes in " + loadTime);
    }
    if (geneFile == null) {
      Utils.log("Gene query returned null");
      return null;
    }
    BufferedReader in = null;

    String line = "";
    Map<Integer, Gene> genes = new HashMap<Integer, Gene>();
    boolean error = false;
    try {
      in = new BufferedReader(new FileReader(geneFile));
      String lastLine = null;
      while ((line = in.readLine()) != null) {
        Gene gene = parseGene(line);
        //a line identical to the previous one is skipped
        if (line.equals(lastLine) || gene == null) {
          if (gene == null) {
            error = true;
            break;
          }
        } else {
          // Genes are de-duplicated by hashCode. When a repeat appears, only a missing OMIM id
          // (negative) on the first copy is filled from it.
          if (!genes.containsKey(gene.hashCode())) {
            genes.put(gene.hashCode(), gene);
          } else {
            Gene old = genes.get(gene.hashCode());
            if (old.getOmimId() < 0) {
              old.setOmimId(gene.getOmimId());
            }
          }
        }
        lastLine = line;
      }
    } catch (Exception ex) {
      Utils.warning("http://www.ensembl.org/biomart/martservice?query=" + createGeneQuery(chromosome, ensemblId, speciesEnsembl));
      Utils.warning(line);
      Utils.logException(ex);
      Biomart.deleteCache(chromosome.getSpecies(), query, true, chromosome.getVersion(), false, QUERY_ID);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          Utils.logException(ex);
        }
      }
    }
    //clear the cache if a line could not be parsed
    if (error) {
      Biomart.deleteCache(chromosome.getSpecies(), query, true, chromosome.getVersion(), false, QUERY_ID);
    }
    return new ArrayList<>(genes.values());
  }

  private Gene parseGene(String line) {
    // Columns are gene id, start, end, Entrez id, name, strand and, for Human at version 75 or
    // later, the MIM accession. The -1 limit keeps empty fields so positions stay fixed.
    String[] parts = line.split("\t", -1);
    if (parts.length >= 6) {
      // BioMart positions are 1-based and are stored 0-based: start "1000" becomes 999.
      Gene gene = new Gene(GenesFactory.Genesource.Ensembl, chromosome, parts[0], parts[4], Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2])-1);
      gene.setReverse(parts[5].equals("-1"));
      // An empty or non-numeric Entrez field gives -1. The OMIM id below is treated the same way.
      gene.setEntrezId(Utils.parseInt(parts[3], -1));
      if (parts.length >= 7) {
        gene.setOmimId(Utils.parseInt(parts[6], -1));
      }
      return gene;
    }
    Utils.logException(new Exception("Gene parsing error: " + line));
    return null;
  }

  @Override
  public Gene getGene(String id) {
    // Genes already loaded are found by a linear scan before any query is sent.
    for (Gene g : genesList) {
      if (g.getEnsemblId().equals(id)) {
        return g;
      }
    }
    List<Gene> genes = getGenesEnsembl(chromosome, id, BiomartQueryManager.getGenesDatabaseName(chromosome.getSpecies()));
    //should only find one
    if (genes != null && genes.size() == 1) {
      return genes.get(0);
    }
    return null;
  }

  public void setEnsemblOnly(boolean eo){
    ensemblOnly = eo;
  }

  /**
   * URL-encodes a query string as UTF-8 so it can be sent to the service. Returns "" if the
   * encoding is unavailable.
   */
  public static String encodeQuery(String query) {
    try {
      return URLEncoder.encode(query, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      //shouldnt happen
      Utils.logException(ex);
      return "";
    }

  }
  
  /**
   * Builds the gene list query. It filters on the chromosome and, optionally, one gene id and the
   * ensembl source. Columns come out in the order parseGene reads them.
   */
  private String createGeneQuery(Chromosome chromosome, String ensemblId, String speciesEnsembl) {

    String query;

    query = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE Query><Query "
        + " virtualSchemaName = \"" + BiomartQueryManager.getSchemaName(chromosome.getSpecies()) + "\" "
        + "formatter = \"TSV\" header = \"0\" uniqueRows = \"0\" count = \"\" datasetConfigVersion = \"0.6\" ><Dataset "
        + "name = \"" + speciesEnsembl + "\" interface = \"default\" >"
        + "<Filter name = \"chromosome_name\" "
        + "value = \"" + chromosome.getName() + "\"/>"
        + (ensemblId == null ? "" : "<Filter name = \"ensembl_gene_id\" value = \"" + ensemblId + "\"/>") + ""
        + (ensemblOnly ? "<Filter name = \"source\" value = \"ensembl\"/>" : "");
    // At or below mirror version 54 an extra with_entrezgene filter is added. All version checks
    // use the mirror version for this species and chromosome version.
    if (BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) <= 54){
      query += "<Filter name = \"with_entrezgene\" excluded = \"0\"/>";
    }

    query += "<Attribute name = \"" + BiomartUtilities.getDatabaseField(BiomartUtilities.Field.GeneId, chromosome) + "\" />"
        + "<Attribute name = \"start_position\" />"
        + "<Attribute name = \"end_position\" />"
        + "<Attribute name = \"entrezgene\" />";
    query += "<Attribute name = \"" + BiomartUtilities.getDatabaseField(BiomartUtilities.Field.GeneName, chromosome) + "\" />";
    query += "<Attribute name = \"strand\" />";
    // The seventh column, which parseGene reads as the OMIM id, is requested only for Human at
    // version 75 or later.
    if(BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) >= 75 && chromosome.getSpecies() instanceof Human){
      query += "<Attribute name = \"mim_gene_accession\" />";
    }
    query += "</Dataset></Query>";

    return encodeQuery(query);
  }
  
  /**
   * Builds a three-column query (gene id, transcript id, UniProt SwissProt) for the chromosome.
   * Field names come from BiomartUtilities, so they follow the species and version.
   */
  private String createGeneProteinQuery(Chromosome chromosome, String ensemblId, String speciesEnsembl) {

    String query;

    query = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE Query><Query "
        + " virtualSchemaName = \"" + BiomartQueryManager.getSchemaName(chromosome.getSpecies()) + "\" "
        + "formatter = \"TSV\" header = \"0\" uniqueRows = \"0\" count = \"\" datasetConfigVersion = \"0.6\" ><Dataset "
        + "name = \"" + speciesEnsembl + "\" interface = \"default\" >"
        + "<Filter name = \"chromosome_name\" "
        + "value = \"" + chromosome.getName() + "\"/>"
        + (ensemblId == null ? "" : "<Filter name = \"ensembl_gene_id\" value = \"" + ensemblId + "\"/>") + ""
        + (ensemblOnly ? "<Filter name = \"source\" value = \"ensembl\"/>" : "");
    if (BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) <= 54){
      query += "<Filter name = \"with_entrezgene\" excluded = \"0\"/>";
    }

    query += "<Attribute name = \"" + BiomartUtilities.getDatabaseField(BiomartUtilities.Field.GeneId, chromosome) + "\" />";
    query += "<Attribute name = \"" + BiomartUtilities.getDatabaseField(BiomartUtilities.Field.TranscriptId, chromosome) + "\" />";
    query += "<Attribute name = \"" + BiomartUtilities.getDatabaseField(BiomartUtilities.Field.UniprotSwissprot, chromosome) + "\" />";
    query += "</Dataset></Query>";

    return encodeQuery(query);
  }

  /**
   * Builds the exon query. With a null or empty id it covers the whole chromosome and appends a
   * gene id column, giving 12 or 8 columns. With an id it filters on that gene and omits the
   * column, giving 11 or 7.
   */
  private String createGeneDetailQuery(String ensemblId) {

    String query;

    query = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE Query><Query "
        + " virtualSchemaName = \"" + BiomartQueryManager.getSchemaName(chromosome.getSpecies()) + "\" "
        + "formatter = \"TSV\" header = \"0\" uniqueRows = \"0\" count = \"\" datasetConfigVersion = \"0.6\" ><Dataset "
        + "name = \"" + BiomartQueryManager.getGenesDatabaseName(chromosome.getSpecies()) + "\" interface = \"default\" >"
        + "<Filter name = \"chromosome_name\" "
        + "value = \"" + chromosome.getName() + "\"/>";

    
    if (ensemblId != null && !ensemblId.isEmpty()) {
      query += "<Filter name = \"" + BiomartUtilities.getDatabaseField(BiomartUtilities.Field.GeneId, chromosome) + "\" value = \"" + ensemblId + "\"/>";
    }
    if (BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) <= 54){
      query += "<Filter name = \"with_entrezgene\" excluded = \"0\"/>";
    }
    /*
     * genomic_coding_start/genomic_coding_end: genomic location of the coding region of the transcript.
     * cds_start/cds_end: position of the coding sequence within the transcript.
     * Both are only requested from version 67 on.
     */
    query += "<Attribute name = \"ensembl_transcript_id\" />"
        + "<Attribute name = \"exon_chrom_start\" />"
        + "<Attribute name = \"exon_chrom_end\" />"
        + "<Attribute name = \"5_utr_start\" />"
        + "<Attribute name = \"5_utr_end\" />"
        + "<Attribute name = \"3_utr_start\" />"
        + "<Attribute name = \"3_utr_end\" />"
        +(BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) >= 67 ?  
        		"<Attribute name = \"genomic_coding_start\" />"
        		+ "<Attribute name = \"genomic_coding_end\" />"
        			+ "<Attribute name = \"cds_start\" />"
        		+ "<Attribute name = \"cds_end\" />"
        		:"") 
        
        ;
    
    // The trailing gene id column is what loadAllTranscripts reads from the last position to route
    // each row.
    if (ensemblId == null || ensemblId.isEmpty()) {
      query += "<Attribute name = \"ensembl_gene_id\" />";
    }
    query += "</Dataset></Query>";

    return encodeQuery(query);
  }
  
  
  /**
   * Builds the detail query read by parseTranscriptDetails. Column 0 is the biotype, 1 the
   * transcript id, 2 a status-like field, 3 a name, then an optional RefSeq column, then the gene
   * id when no single id is given.
   */
  private String createTranscriptDetailQuery(String ensemblId) {

	    String query;

	    query = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE Query><Query "
	        + " virtualSchemaName = \"" + BiomartQueryManager.getSchemaName(chromosome.getSpecies()) + "\" "
	        + "formatter = \"TSV\" header = \"0\" uniqueRows = \"0\" count = \"\" datasetConfigVersion = \"0.6\" ><Dataset "
	        + "name = \"" + BiomartQueryManager.getGenesDatabaseName(chromosome.getSpecies()) + "\" interface = \"default\" >";

	    
	    if (ensemblId != null && !ensemblId.isEmpty()) {
	      query += "<Filter name = \"ensembl_gene_id\" value = \"" + ensemblId + "\"/>";
	    }
	    if (BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) <= 54){
	      query += "<Filter name = \"with_entrezgene\" excluded = \"0\"/>";
	    }
	    
	    query += "<Filter name = \"chromosome_name\" value = \""	+ chromosome.getName()
	    	+ "\"/>";
	    
	    query	+= "<Attribute name = \"transcript_biotype\" />"
	        + "<Attribute name = \"ensembl_transcript_id\" />";
	        
	    // Exactly one third column is chosen. Plants and yeast get transcript_source; other
	    // species below version 90 get transcript_status; GRCh37 mirrors get
	    // transcript_gencode_basic; elegans and custom species get the biotype again; all others
	    // get transcript_tsl. getType turns it into a Status.
	    if(Biomart.isPlant(chromosome.getSpecies()) || chromosome.getSpecies().equals(Species.getSpecies("yeast"))) {
	    	query += "<Attribute name = \"transcript_source\" />";
	    }else if(BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) < 90){
	    	query += "<Attribute name = \"transcript_status\" />";
	    }else if (isGRCH37()){
	    	query += "<Attribute name = \"transcript_gencode_basic\" />";
	    }else if(chromosome.getSpecies().equals(Species.getSpecies("elegans"))
	    		|| chromosome.getSpecies() instanceof CustomSpecies){
	    	query += "<Attribute name = \"transcript_biotype\" />";
	    }else{
	    	query += "<Attribute name = \"transcript_tsl\" />";
	    }
	    
		  // For plants the name column repeats the transcript id, so such transcripts are named by
		  // their id.
		  if (Biomart.isPlant(chromosome.getSpecies())) {
			  query += "<Attribute name = \"ensembl_transcript_id\" />";
			  
		  } else if (BiomartMirrorManager.getVersion(chromosome.getSpecies(), chromosome.getVersion()) >= 77){
		      query += "<Attribute name = \"external_transcript_name\" />";
		  } else{
			  query += "<Attribute name = \"external_transcript_id\" />";  
		  }
		  
	    // RefSeq mRNA ids are requested for Human on any version but HG18, and they arrive as the
	    // fifth column.
	    if (chromosome.getSpecies().equals(new Human()) && (chromosome.getVersion() != Human.Version.HG18.id)) {
	    	query += "<Attribute name = \"refseq_mrna\" />";
	    }
	    if (ensemblId == null || ensemblId.isEmpty()) {
	      query += "<Attribute name = \"ensembl_gene_id\" />";
	    }

	    query += "</Dataset></Query>";

	    return encodeQuery(query);
	  }
  
  /**
   * True only when the species and version map to exactly one mirror and that mirror is GRCH37.
   */
  private boolean isGRCH37(){
	  List<BiomartMirror> mirrors = BiomartMirrorManager.getMirrors(chromosome.getSpecies(), chromosome.getVersion());
	  
	  if(mirrors.size()==1 && mirrors.get(0) .equals(BiomartMirrorManager.GRCH37)) {
		  return true;
	  }
	  return false;
  }
  
  /**
   * Asks for the gene's exon and intron sequence in FASTA form, filtered on both the gene id and
   * the chromosome.
   */
  private String createGeneReferenceQuery(String ensemblId) {

    String query;
    query = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE Query><Query "
        + " virtualSchemaName = \"" + BiomartQueryManager.getSchemaName(chromosome.getSpecies()) + "\" "
        + "formatter = \"FASTA\" header = \"0\" uniqueRows = \"0\" count = \"\" datasetConfigVersion = \"0.6\" ><Dataset "
        + "name = \"" + BiomartQueryManager.getGenesDatabaseName(chromosome.getSpecies()) + "\" interface = \"default\" >"
        + "<Filter name = \"ensembl_gene_id\" value = \"" + ensemblId + "\"/>"
        + "<Filter name = \"chromosome_name\" "
            + "value = \"" + chromosome.getName() + "\"/>"
        + "<Attribute name = \"ensembl_gene_id\" />"
        + "<Attribute name = \"gene_exon_intron\" />"
        + "</Dataset></Query>";
    try {
      query = URLEncoder.encode(query, "UTF-8");
    } catch (UnsupportedEncodingException ex) {
      Utils.logException(ex);
      query = "";
    }
    return query;
  }

  /**
   * Joins every non-empty line that is not a FASTA header (starting with '>') into one string.
   * Returns "" when no file comes back; a read error returns whatever was read so far.
   */
  public String getGeneReference(Gene g) {
    File ref = null;
    try {
      // This uses the shorter makeBioMartQuery form with caching off (false), unlike the other
      // queries here.
      ref = Biomart.makeBioMartQuery(chromosome.getSpecies(), createGeneReferenceQuery(g.getEnsemblId()), false, chromosome.getVersion(), QUERY_ID);
    } catch (IOException ex) {
      Utils.logException(ex);
    }
    if (ref == null) {
      Utils.warning("Could not find gene " + g.getName() + " reference");
      return "";
    }
    Utils.info("Got gene reference");
    BufferedReader in = null;
    StringBuilder all = new StringBuilder();
    try {
      in = new BufferedReader(new FileReader(ref));
      String line = "";
      while ((line = in.readLine()) != null) {
        if (!line.isEmpty()) {
          if (line.charAt(0) != '>') {
            all.append(line);
          }
        }
      }
    } catch (Exception ex) {
      Utils.logException(ex);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          Utils.logException(ex);
        }
      }
    }

    return all.toString();
  }

  /**
   *
   * @param transcripts
   * @param bioMartID if null get all transcripts for the chromosome
   * @return the number of visible transcripts
   */
  private int loadTranscriptType(List<Transcript> transcripts, String bioMartID) {
    File transcriptFile = null;
    long start = System.currentTimeMillis();
    try {
      transcriptFile = Biomart.makeBioMartQuery(chromosome.getSpecies(), createTranscriptDetailQuery(bioMartID), true, chromosome.getVersion(), QUERY_ID);
    } catch (IOException ex) {
      Utils.logException(ex);
    }
    System.out.println("Loaded transcript type in " + (System.currentTimeMillis() - start));
    if (transcriptFile == null) {
      Utils.warning("No answer from biomart for transcript type");
      return 0;
    }
    BufferedReader in = null;
    try {
      in = new BufferedReader(new FileReader(transcriptFile));
      String line = "";
      while ((line = in.readLine()) != null) {
        String[] tokens = line.split("\t", -1);
        parseTranscriptDetails(transcripts, tokens);
      }
      return setVisibleTranscripts( transcripts);
    } catch (MalformedURLException ex) {
      Utils.logException(ex);
      return 0;
    } catch (IOException ex) {
      Utils.logException(ex);
      return 0;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
          Utils.logException(ex);
        }
      }
    }
  }

  /**
   * Visible are the transcripts whose type is Protein and whose status is Known. If there are
   * none, all are shown. For example, three transcripts with two Known protein ones return 2 and
   * hide the third; three with none return 3, all visible.
   */
  private int setVisibleTranscripts(List<Transcript> transcripts){
    boolean foundVisible = false;
    int selected = 0;
    //only known protein coding transcripts are visible
    for (Transcript t : transcripts) {
      if (t.getType() == Transcript.Type.Protein && t.getStatus() == Transcript.Status.Known) {
        foundVisible = true;
        t.setVisible(true);
        selected++;
      } else {
        t.setVisible(false);
      }
    }
    //if no protein transcript is visible, set all visible
    if (!foundVisible) {
      selected = 0;

      for (Transcript t : transcripts) {
        t.setVisible(true);

        selected++;
      }
    }
    return selected;
  }

  /**
   * Maps an Ensembl biotype string to Transcript.Type. Several strings share a type: lincRNA and
   * lncRNA, misc_RNA and otherRNA, non_coding and ncRNA, antisense_RNA and atRNA. Two of the
   * checks ignore case. Any other string gives Other, with a warning only in developer builds.
   */
  public static Transcript.Type getTranscriptType(String parse) {
    if (parse.equals("protein_coding")) {
      return Transcript.Type.Protein;
    } else if (parse.equals("processed_transcript")) {
      return Transcript.Type.ProcessedTranscript;
    } else if (parse.equals("pseudogene")) {
      return Transcript.Type.PseudoGene;
    } else if (parse.equals("retained_intron")) {
      return Transcript.Type.RetainedIntron;
    } else if (parse.equals("nonsense_mediated_decay")) {
      return Transcript.Type.NonsenseMediatedDecay;
    } else if (parse.equals("lincRNA") || parse.equals("lncRNA")) {
      return Transcript.Type.LincRNA;
    } else if (parse.equals("retrotransposed")) {
      return Transcript.Type.Retrotransposed;
    } else if (parse.equals("unprocessed_pseudogene")) {
      return Transcript.Type.UnprocessedPseudoGene;
    }else if (parse.equals("processed_pseudogene")) {
      return Transcript.Type.ProcessedPseudoGene;
    }
     else if (parse.equals("non_coding")) {
      return Transcript.Type.NonCoding;
    } else if (parse.equals("polymorphic_pseudogene")) {
      return Transcript.Type.PolymorphicPseudogene;
    } else if (parse.equals("unitary_pseudogene")) {
      return Transcript.Type.UnitaryPseudogene;
    } else if (parse.equals("snRNA")) {
      return Transcript.Type.SmallRNA;
    } else if(parse.equals("miRNA")) {
      return Transcript.Type.MicroRNA;
    } else if (parse.equals("antisense")) {
      return Transcript.Type.Antisense;
    } else if (parse.equals("misc_RNA") || parse.equals("otherRNA")) {
      return Transcript.Type.MiscRNA;
    } else if (parse.equals("snoRNA")) {
      return Transcript.Type.SmallNuRNA;
    } else if (parse.equals("rRNA")) {
      return Transcript.Type.RiboRNA;
    } else if (parse.equals("Mt_tRNA")) {
      return Transcript.Type.T_MtRNA;
    } else if (parse.equals("transcribed_unprocessed_pseudogene")) {
      return Transcript.Type.TranscribedUnprocessedPseudoGene;
    } else if (parse.equals("sense_overlapping")) {
      return Transcript.Type.SenseOverlap;
    } else if (parse.equals("sense_intronic")) {
      return Transcript.Type.SenseIntronic;
    } else if (parse.equals("transcribed_processed_pseudogene")) {
      return Transcript.Type.TranscribedProcessedPseudoGene;
    } else if (parse.equals("IG_C_gene")) {
      return Transcript.Type.IG_C;
    } else if (parse.equals("IG_D_gene")) {
      return Transcript.Type.IG_D;
    } else if (parse.equals("IG_J_gene")) {
      return Transcript.Type.IG_J;
    } else if (parse.equals("IG_LV_gene")) {
      return Transcript.Type.IG_LV;
    } else if (parse.equals("IG_V_gene")) {
      return Transcript.Type.IG_V;
    } else if (parse.equals("TR_C_gene")) {
      return Transcript.Type.TR_C;
    } else if (parse.equals("TR_D_gene")) {
      return Transcript.Type.TR_D;
    } else if (parse.equals("TR_J_gene")) {
      return Transcript.Type.TR_J;
    } else if (parse.equals("TR_V_gene")) {
      return Transcript.Type.TR_V;
    } else if (parse.equals("IG_C_pseudogene")) {
      return Transcript.Type.IG_C_PseudoGene;
    } else if (parse.equals("IG_D_pseudogene")) {
      return Transcript.Type.IG_D_PseudoGene;
    } else if (parse.equals("IG_J_pseudogene")) {
      return Transcript.Type.IG_J_PseudoGene;
    } else if (parse.equals("IG_LV_pseudogene")) {
      return Transcript.Type.IG_LV_PseudoGene;
    } else if (parse.equals("IG_V_pseudogene")) {
      return Transcript.Type.IG_V_PseudoGene;
    } else if (parse.equals("TR_C_pseudogene")) {
      return Transcript.Type.TR_C_PseudoGene;
    } else if (parse.equals("TR_D_pseudogene")) {
      return Transcript.Type.TR_D_PseudoGene;
    } else if (parse.equals("TR_J_pseudogene")) {
      return Transcript.Type.TR_J_PseudoGene;
    } else if (parse.equals("TR_V_pseudogene")) {
      return Transcript.Type.TR_V_PseudoGene;
    } else if (parse.equals("non_stop_decay")) {
      return Transcript.Type.NonStopDecay;
    } else if (parse.equalsIgnoreCase("3prime_overlapping_ncrna")) {
      return Transcript.Type.Prime3OverlappingNCRNA;
    } else if (parse.equals("Mt_rRNA")) {
      return Transcript.Type.MtRNA;
    } else if (parse.equals("TEC")) {
      return Transcript.Type.TEC;
    } else if (parse.equals("sRNA")) {
      return Transcript.Type.SRNA;
    } else if (parse.equals("scaRNA")) {
      return Transcript.Type.ScaRNA;
    } else if (parse.equals("tRNA")) {
      return Transcript.Type.tRNA;
    } else if (parse.equals("ncRNA")) {
      return Transcript.Type.NonCoding;
    } else if (parse.equals("translated_processed_pseudogene")) {
      return Transcript.Type.TranslatedProcessedTranscript;
    } else if (parse.equals("transcribed_unitary_pseudogene")) {
      return Transcript.Type.TranscribedUnitaryPseudoGene;
    } else if (parse.equalsIgnoreCase("bidirectional_promoter_lncRNA")) {
      return Transcript.Type.BidirectionalPromoterLncRNA;
    } else if (parse.equals("antisense_RNA") || parse.equals("atRNA")) {
      return Transcript.Type.AntisenseRNA;
    } else if (parse.equals("pre_miRNA")) {
      return Transcript.Type.PreMicroRNA;
    } else if (parse.equals("atlncRNA")) {
      return Transcript.Type.AntisenseLincRNA;
    } else if (parse.equals("SRP_RNA")) {
      return Transcript.Type.SignalRecognitionRNA;
    } else if (parse.equals("nontranslating_CDS")) {
      return Transcript.Type.NonTranslatingCDS;
    } else if (parse.equals("RNase_MRP_RNA")) {
      return Transcript.Type.RNaseMRPRNA;
    } else if (parse.equals("ribozyme")) {
      return Transcript.Type.Rybozyme;
    } else if (parse.equals("tmRNA")) {
      return Transcript.Type.tmRNA;
    } else if (parse.equals("piRNA")) {
        return Transcript.Type.piRNA;
    } else if (parse.equals("tRNA_pseudogene")) {
        return Transcript.Type.tRNA_pseudogene;
    } else if(Config.BUILD.isDeveloperBuild()){
      Utils.warning("Unknown transcript type " + parse);
    }
    return Transcript.Type.Other;
  }

  /**
   * Updates each transcript in the list whose Ensembl id equals column 1 with type, status and
   * name. Rows naming transcripts not in the list change nothing, and a whole-chromosome result
   * can be applied to any gene's list.
   */
  private void parseTranscriptDetails( List<Transcript> transcripts, String[] parts) {
    if (parts.length >= 3) {
      for (Transcript t : transcripts) {
        if (t.getEnsemblId().equals(parts[1])) {

          t.setType(getTranscriptType(parts[0]));
          t.setStatus(getType(parts[2]));
          t.setName(parts[3]);
          // For Human the fifth column, when present, is added as a RefSeq id.
          if (chromosome.getSpecies().equals(new Human())) {
            if(parts.length >= 5){
              t.addRefSeqID(parts[4]);
            }

          }
        }
      }
    }
  }

  /**
   * For plants, elegans and custom species the column is not read and the status is always Known.
   * Otherwise "1", "tsl1" or KNOWN gives Known, "tsl2" or NOVEL gives Novel, and anything else,
   * including "", gives Experimental.
   */
  private Transcript.Status getType(String parts) {
    if(Biomart.isPlant(chromosome.getSpecies()) || chromosome.getSpecies().equals(Species.getSpecies("elegans"))
    		|| chromosome.getSpecies() instanceof CustomSpecies ){
      return Transcript.Status.Known;
    }
    //the status is given either as KNOWN/NOVEL or as a transcript support level
    if(parts.equals("1") || parts.equals("tsl1") || parts.equalsIgnoreCase("KNOWN")){
      return Transcript.Status.Known;
    }
    if(parts.equals("tsl2") || parts.equalsIgnoreCase("NOVEL")){
      return Transcript.Status.Novel;
    }
    return Transcript.Status.Experimental;

  }

  @Override
  public synchronized boolean loadGeneDetails(Gene g) {
    // Runs only for a gene with an id, no transcripts and not yet complete. Every other case
    // returns true at once, so repeated calls cost nothing. The method is synchronized, so only
    // one load runs at a time on this object.
    if (!g.getEnsemblId().isEmpty() && g.getTranscripts() <=0  && !g.isComplete()) {
      File geneFile = null;
      long start = System.currentTimeMillis();
      try {
        // The fourth argument, onlineCache, is false, so the online cache is not asked here.
        geneFile = Biomart.makeBioMartQuery(chromosome.getSpecies(), createGeneDetailQuery(g.getEnsemblId()), true, false, chromosome.getVersion(), false, QUERY_ID);
      } catch (IOException ex) {
        Utils.logException(ex);
      }
      System.out.println("Loaded all transcripts for loadGeneDetails " + (System.currentTimeMillis() - start));
      if (geneFile == null) {
        Utils.warning("No answer from biomart for gene details");
        return false;
      }
      ArrayList<Transcript> transcripts = new ArrayList<Transcript>();
      BufferedReader in = null;
      String line = "";
      try {
        in = new BufferedReader(new FileReader(geneFile));
        while ((line = in.readLine()) != null) {
          // An error line from the server ends the load with false. The finally block still closes
          // the reader, and the cache is left as it is.
          if (line.startsWith("Query ERROR")) {
            // the server reported an error for the query
            return false;
          }
          String[] tokens = line.split("\t", -1);
          // With a single gene id the rows have no gene id column, so column indexes 0 to 10 line
          // up with parseTranscript.
          parseTranscript(g, transcripts, tokens);

        }
      } catch (Exception ex) {
        Utils.logException(ex);
        Utils.logException(new Exception(line));
        // An unparsable row deletes this gene's cached result so the next call fetches it again.
        Biomart.deleteCache(chromosome.getSpecies(), createGeneDetailQuery(g.getEnsemblId()), true, chromosome.getVersion(), false, QUERY_ID);
        return false;
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException ex) {
            Utils.logException(ex);
          }
        }
      }
      // Type, status and names come from a second, gene-specific detail query.
      int selected = loadTranscriptType(transcripts, g.getEnsemblId());

      finishGene(g, transcripts, selected);
    }
    return true;
  }

  /**
   * Sorts the transcripts by name, caps visibility, attaches them only if the gene has none yet,
   * and then picks the selected transcript from the gene's own list. It marks the gene complete,
   * which stops loadGeneDetails from loading it again.
   */
  private void finishGene(Gene g, final List<Transcript> transcripts, int selected) {

    Collections.sort(transcripts, new Comparator<Transcript>() {

      @Override
      public int compare(Transcript arg0, Transcript arg1) {
        return arg0.getName().compareTo(arg1.getName());
      }
    });

    //limit the number of visible transcripts
    selectVisibleTranscripts(transcripts, selected);
    //if we don't have transcripts from the database load, add them, otherwise keep the old ones
    if (g.getTranscripts() == 0) {
      for (Transcript t : transcripts) {
        g.addTranscript(t);
      }
    }
    //select a transcript
    selected = -1;
    // The preferred choice is the first visible transcript that has at least one RefSeq id.
    for (int i = 0; i < g.getTranscripts(); i++) {
      Transcript t = g.getTranscript(i);
      //first visible transcript with refseq
      if (t.isVisible() && !t.getRefSeqIDs().isEmpty()) {
        selected = i;
        break;
      }
    }
    //if no refseq, simply the first visible one
    if (selected == -1) {
      // Falls back to the first visible transcript, or index 0 if none is visible.
      selected = 0;
      for (int i = 0; i < g.getTranscripts(); i++) {
        Transcript t = g.getTranscript(i);
        if (t.isVisible()) {
          selected = i;
          break;
        }
      }
    }

    g.setSelectedTranscript(selected);
    g.setComplete(true);
  }

  private void parseTranscript( Gene g,  List<Transcript> transcripts,
      String[] parts) {

    // A transcript spans several rows, one per exon. The list is searched for its id and a new
    // Transcript is created only on its first row, with name and id set to the Ensembl id and the
    // gene's strand.
    Transcript t = null;

    for (Transcript tr : transcripts) {
      if (tr.getEnsemblId().equals(parts[0])) {
        t = tr;
        break;
      }
    }
    if (t == null) {
      t = new Transcript(g);

      t.setEnsemblId(parts[0]);

      t.setName(parts[0]);
      t.setReverse(g.isReverse());

      transcripts.add(t);
    }
    // Exon bounds, like every position below, are stored 0-based by subtracting 1.
    Exon e = new Exon(Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2])-1);
    // An empty UTR start parses to 0 and becomes -1, meaning absent; the stop is then left unset.
    // For example, "" gives -1, and "1200" with stop "1250" gives 1199 and 1249.
    int start = Utils.parseInt(parts[3], 0)-1;
    e.setUtr5Start(start);
    if (start >= 0) {
      e.setUtr5Stop(Utils.parseInt( parts[4], 0)-1);
    }
    start = Utils.parseInt(parts[5], 0)-1;
    e.setUtr3Start(start);
    if (start >= 0) {
      e.setUtr3Stop(Utils.parseInt(parts[6], 0)-1);
    }
    // Coding and CDS columns are read only when at least 11 are present, which happens for results
    // at version 67 or later.
    if(parts.length>=11){
      if(parts[7]!=null) {
          start=Utils.parseInt(parts[7], 0)-1;
          e.setCodingStart(start);
          // The coding stop and CDS fields are read only when a coding start exists, and the CDS
          // stop only when a CDS start exists.
          if(start>=0) {
            e.setCodingStop(Utils.parseInt(parts[8], 0)-1);
            //+ adding CDS
            start=Utils.parseInt(parts[9], 0)-1;
            e.setCdsStart(start);
            if(start>=0) {
              e.setCdsStop(Utils.parseInt(parts[10], 0)-1);
            }
          }
      }
        
    }

    t.addExon(e);
  }

  /**
   * Works on a sorted copy so the name order set by finishGene stays as it is. In the copy,
   * non-protein transcripts come first and protein ones last, and within each group a larger
   * getExonLength comes first.
   */
  private void selectVisibleTranscripts(List<Transcript> transcripts, int selected) {

    //sort a copy by type, then larger before smaller
    List<Transcript> tList = new ArrayList<Transcript>(transcripts);
    Collections.sort(tList, new Comparator<Transcript>() {

      @Override
      public int compare(Transcript t1, Transcript t2) {
        if (t1.getType() == Transcript.Type.Protein && t2.getType() != Transcript.Type.Protein) {
          return 1;
        }
        if (t2.getType() == Transcript.Type.Protein && t1.getType() != Transcript.Type.Protein) {
          return -1;
        }
        return t2.getExonLength() - t1.getExonLength();
      }
    });
    //keep up to 5 visible transcripts, hide the rest
    if (selected > 5) {
      selected = 5;
      for (Transcript t : tList) {
        if (t.isVisible()) {
          selected--;
        }
        if (selected < 0) {
          t.setVisible(false);
        }
      }
    }

  }

  @Override
  public String getTranscriptSearchUrl(Transcript t) {
    String ensemblWebsite = BiomartMirrorManager.getEnsemblWebsite(chromosome.getSpecies(), chromosome.getVersion());
    // Links to the transcript summary page on the Ensembl site for this species and version.
    return ensemblWebsite + "/" + Biomart.getSpeciesName(chromosome.getSpecies()) + "/Transcript/Summary?db=core;t=" + t.getEnsemblId();
  }

  public static String getGeneSearchUrlStatic(Species species, int version){
    String ensemblWebsite = BiomartMirrorManager.getEnsemblWebsite(species, version);
    // Returns the URL without a gene id so that callers can append one, as getGeneSearchUrl does.
    return ensemblWebsite + "/" + Biomart.getSpeciesName(species) + "/Gene/Summary?db=core;g=";
  }

  @Override
  public String getGeneSearchUrl(Gene g) {
    return getGeneSearchUrlStatic(chromosome.getSpecies(), chromosome.getVersion()) + g.getEnsemblId();
  }

  @Override
  public boolean isReady() {
    return valid;
  }

  @Override
  public String getName() {
    return "Biomart(Ensembl) Genes";
  }

  @Override
  public void close() {
  }

  public static boolean supportsSpecies(Species s, int version) {
    // A species and version is supported when at least one BioMart mirror is known for it.
    return !BiomartMirrorManager.getMirrors(s, version).isEmpty();
  }

  public static void main(String args[]) {
    Species h = Species.getSpecies("Human");
    long start = System.currentTimeMillis();
    // Times a full detail load of Human chromosomes 1 to 22 on HG19 and prints the total in
    // milliseconds.
    for(int i=1; i<23; i++) {
      GenesEnsembl gi = new GenesEnsembl(h, ""+i, Human.Version.HG19.id);
      gi.loadAllGeneDetails(false);
    }
    System.out.println(System.currentTimeMillis()-start);

  }

  @Override
  protected List<Gene> getGenes(Chromosome chromosome) {
    // Called by the base class to fill the gene list. It queries the whole chromosome without a
    // gene id filter; a null from getGenesEnsembl is passed through.
    return getGenesEnsembl(chromosome, null, BiomartQueryManager.getGenesDatabaseName(chromosome.getSpecies()));
  }

  @Override
  public boolean loadedCorrectly() {
    // Loading counts as correct as soon as at least one gene was obtained.
    return getAll().size() > 0;
  }

  @Override
  public String getSourceVersion() {
    List<BiomartMirror> list = BiomartMirrorManager.getMirrors(chromosome.getSpecies(), chromosome.getVersion());
    // With no mirror for this species and version, "None" is returned; otherwise the first
    // mirror's version name.
    if (list == null || list.size() < 1) {
      return "None";
    }
    return list.get(0).getVersionName();
  }

  @Override
  public GenesFactory.Genesource getSource() {
    return GenesFactory.Genesource.Ensembl;
  }

  public static List<Species> getSupportedSpecies() {
    List<Species> speciesList = new ArrayList<Species>();
    // A fixed set of built-in species, plus every custom species with a non-empty Ensembl id that
    // is not already in the list.
    speciesList.addAll(Arrays.asList(Species.getSpecies("Human"), Species.getSpecies("Mouse"), Species.getSpecies("thaliana"), Species.getSpecies("elegans"), Species.getSpecies("yeast"), Species.getSpecies("ecoli"), Species.getSpecies("staphylococcus")));
    for(Species s : Species.getAllSpecies()){
      if(!speciesList.contains(s) && s instanceof CustomSpecies){
        String bmId = ((CustomSpecies)s).getEnsemblId();
        if(bmId !=null && !bmId.isEmpty()){
          speciesList.add(s);
        }
      }

    }
    return speciesList;
  }

}
