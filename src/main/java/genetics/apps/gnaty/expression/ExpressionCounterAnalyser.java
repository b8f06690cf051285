/*
 * Counts aligned reads, taken from a queue of SAMRecord batches, against expressed regions; the
 * counts are stored on the region objects themselves. In Transcriptome mode, a read is assigned by
 * its reference name to a transcript, and to that transcript's gene, using the maps filled by
 * setTranscriptomeRegions. Otherwise reads are matched by position through a RegionTree, filtered
 * by strand and pair rules, and counted per region type according to mode. The analyser itself
 * tracks total, missed and ambiguous reads. Setters must be called before run, and an empty batch
 * ends the run.
 */
package genetics.apps.gnaty.expression;

import genetics.apps.gnaty.expression.ExpressionCounterCore.Mode;
import genetics.apps.gnaty.expression.ExpressionCounterCore.Stranded;
import genetics.lib.algos.RegionTree;
import genetics.lib.data.expression.data.ExpressedGene;
import genetics.lib.data.expression.data.ExpressedRegion.ExpressedRegionType;
import genetics.lib.data.expression.data.ExpressedRegionAbstract;
import genetics.lib.data.expression.data.ExpressedTranscript;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.tools.Utils;

import htsjdk.samtools.CigarElement;
import htsjdk.samtools.CigarOperator;
import htsjdk.samtools.SAMRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class ExpressionCounterAnalyser implements Runnable
	{

	private final BlockingQueue<SAMRecord[]> in;
	private final RegionTree<ExpressedRegionAbstract> regionTree;
	
	final Map<String, ExpressedTranscript> transcriptRegions = new HashMap<String, ExpressedTranscript>();
	final Map<Gene, ExpressedGene> geneRegions = new HashMap<Gene, ExpressedGene>();
	/**
	 * These scratch collections are cleared and refilled for every read, so one instance must
	 * process its reads on a single thread.
	 */
	private final List<ExpressedRegionAbstract> bestMatches = new ArrayList<ExpressedRegionAbstract>();
	private final Map<ExpressedRegionType, List<ExpressedRegionAbstract>> matches = new HashMap<ExpressedRegionType, List<ExpressedRegionAbstract>>();

	
	private Stranded stranded = Stranded.Yes;
	private boolean ignoreSecondPair = false;
	private int missed = 0, ambigous = 0, total = 0;
	private Mode mode = Mode.Union;
	
	public ExpressionCounterAnalyser(List<? extends ExpressedRegionAbstract> expressedRegions, BlockingQueue<SAMRecord[]> in)
		{
		this.in = in;
		this.regionTree = new RegionTree<ExpressedRegionAbstract>(expressedRegions);
		
		// Pre-filling one list per type keeps matches.get from ever returning null.
		for (ExpressedRegionType type : ExpressedRegionType.values())
			matches.put(type, new ArrayList<ExpressedRegionAbstract>());
		}
	
	public void setTranscriptomeRegions(List<ExpressedTranscript> transcripts, List<ExpressedGene> genes)
		{
		for (ExpressedTranscript transcript : transcripts)
			{
			transcriptRegions.put(transcript.getId(), transcript);
			}
		
		for (ExpressedGene gene : genes)
			{
			this.geneRegions.put(gene.getGene(), gene);
			}
		}
	
	@Override
	public void run()
		{
		boolean poisonPill = false;
		boolean error = false;
		
		while (!poisonPill && !error && !Thread.currentThread().isInterrupted())
			{
			try
				{
				SAMRecord[] records = in.take();

				if (records.length == 0)	// End marker
					{
					poisonPill = true;
					continue;
					}
				
				for (SAMRecord record : records)
					{
					total++;
					
					if (mode == Mode.Transcriptome)
						analyseReadTranscriptome(record);
					else
						analyseReadGenomic(record);
					}
				}
			catch (InterruptedException e)
				{
				// An interruption stops the loop; the counts so far remain and the total is still
				// printed.
				error = true;
				}
			}
		
		System.out.println("Analysed " + total + " reads");
		}
	
	private void analyseReadTranscriptome(SAMRecord record)
		{
		ExpressedTranscript regionTranscript = transcriptRegions.get(record.getReferenceName());
		
		if (regionTranscript != null)
			{
			regionTranscript.addAlignedSequence();
			
			ExpressedGene regionGene = geneRegions.get(regionTranscript.getTranscript().getGene());
			
			if (regionGene != null)
				{
				regionGene.addAlignedSequence();
				}
			else
				{
				Utils.log("Could not find gene " + record.getReferenceName());
				}
			}
		else
			{
			missed++;
			}
		}
	
	private void analyseReadGenomic(SAMRecord record)
		{
		// SAM alignment positions are 1-based, so subtracting 1 matches the 0-based coordinates
		// used by the tree and regions.
		List<ExpressedRegionAbstract> regions = regionTree.get(record.getAlignmentStart() - 1, record.getAlignmentEnd() - 1);
		
		for (ExpressedRegionType type: ExpressedRegionType.values())
			matches.get(type).clear();
		
		for (ExpressedRegionAbstract region : regions)
			{
			// The tree hit only spans the region; the read must also overlap one of its
			// subregions.
			if (!region.isOverlappingSubregion(record.getAlignmentStart()-1, record.getAlignmentEnd() - 1))
				continue;
			
			boolean validCombination = true;
			
			if (record.getReadPairedFlag())
				{
				if (stranded!= Stranded.No)
					{
					// When the mate is mapped on another reference, read strand is compared with
					// mate strand; otherwise with region strand. For example, under Yes, a read on
					// the reverse strand against a forward region is rejected, while Reverse
					// rejects the matching case.
					if (!record.getMateUnmappedFlag() && !record.getReferenceIndex().equals(record.getMateReferenceIndex()))
						{
						if (stranded == Stranded.Yes && record.getReadNegativeStrandFlag() == record.getMateNegativeStrandFlag())
							validCombination = false;
						
						if (stranded == Stranded.Reverse && record.getReadNegativeStrandFlag() != record.getMateNegativeStrandFlag())
							validCombination = false;
						}
					else
						{
						if (stranded == Stranded.Yes && record.getReadNegativeStrandFlag() != region.isReverse())
							validCombination = false;
						
						if (stranded == Stranded.Reverse && record.getReadNegativeStrandFlag() == region.isReverse())
							validCombination = false;
						}
					}
				
				// A second-of-pair read whose mate on the same reference starts inside this
				// region's subregion is dropped, so that pair counts only through its first read.
				if (ignoreSecondPair && !record.getFirstOfPairFlag() && record.getReferenceIndex().equals(record.getMateReferenceIndex()))
					if (region.isPointInsideSubregion(record.getMateAlignmentStart() - 1))
						validCombination = false;
				}
			else
				{
				if (stranded == Stranded.Yes && record.getReadNegativeStrandFlag() != region.isReverse())
					validCombination = false;
				
				if (stranded == Stranded.Reverse && record.getReadNegativeStrandFlag() == region.isReverse())
					validCombination = false;
				} 
			
			if (validCombination)
				matches.get(region.getType()).add(region);
			}
		
		boolean found = false;
		int matchingGenes = 0;
		
		for (ExpressedRegionType type: ExpressedRegionType.values())
			{
			List<ExpressedRegionAbstract> typeMatches = matches.get(type);
			bestMatches.clear();
			
			for (ExpressedRegionAbstract region : typeMatches)
				{
				// Best matches are regions whose subregions contain both ends of the read.
				if (region.isPointInsideSubregion(record.getAlignmentStart()-1) && region.isPointInsideSubregion(record.getAlignmentEnd()-1))
					bestMatches.add(region);
				}
				
			// Gene ambiguity rules. Union skips genes when several overlap; any mode but Custom
			// skips genes when several contain the whole read; IntersectionStrict skips genes when
			// none contains it. For example, under Union, overlapping genes A and B add 2 to
			// matchingGenes and neither is counted.
			if (type == ExpressedRegionType.Gene && mode != Mode.Transcriptome)
				{
				if (mode == Mode.Union && typeMatches.size() > 1)
					{
					matchingGenes+=typeMatches.size();
					continue;
					}
				
				if (mode != Mode.Custom && bestMatches.size() > 1)
					{
					matchingGenes+=typeMatches.size();
					continue;
					}
				
				if (mode == Mode.IntersectionStrict && bestMatches.size() == 0)
					continue;
				}

			// Whole-read matches, when present, are the only ones counted; otherwise every
			// overlapping region of the type is counted.
			if (!bestMatches.isEmpty())
				{
				for (ExpressedRegionAbstract region : bestMatches)
					{
					region.addAlignedSequence();
					found = true;
					
					if (region.getType() == ExpressedRegionType.Transcript)
						handleTranscript(record, region);
					else if (type == ExpressedRegionType.Gene && typeMatches.size() >1)
						matchingGenes++;
					}
				} 
			else
				{
				for (ExpressedRegionAbstract region : typeMatches)
					{
					region.addAlignedSequence();
					found = true;
					
					if (region.getType() == ExpressedRegionType.Transcript)
						handleTranscript(record, region);
	
					if (type == ExpressedRegionType.Gene && typeMatches.size() >1)
						matchingGenes++;
					}
				}
			}
		
		// A read can be both ambiguous and missed, for example when ambiguous genes are skipped
		// and no other type matched.
		if (matchingGenes > 1)
			ambigous++;
		if (!found)
			missed++;
		}
	
	/**
	 * Only spliced reads, with an N in the CIGAR, can be marked problematic: the mate lies on
	 * another reference, or the mate start or a read end falls outside this transcript but inside
	 * a sibling. Otherwise, a read whose two ends lie in no sibling is exclusive. region must be
	 * an ExpressedTranscript, which the callers check through its type.
	 */
	public static void handleTranscript(SAMRecord record, ExpressedRegionAbstract region)
		{
		boolean spliced = false;
		
		for (CigarElement cigar : record.getCigar().getCigarElements()) 
			{
			if (cigar.getOperator().equals(CigarOperator.N))
				{
				spliced = true;
				break;
				}
			} 
		
		boolean problematic = false;

		if (spliced)
			{
			if (record.getMateAlignmentStart() > 0 && (!record.getReferenceIndex().equals(record.getMateReferenceIndex()) || isPointProblematic((ExpressedTranscript)region, record.getMateAlignmentStart()-1)))
				problematic = true;
			else if (isPointProblematic((ExpressedTranscript)region, record.getAlignmentStart()-1) || isPointProblematic((ExpressedTranscript)region, record.getAlignmentEnd()-1))
				problematic = true;
			}
		
		if (problematic)
			region.addProblematicSequence();
		else if (isExclusive((ExpressedTranscript)region, record.getAlignmentStart()-1) && isExclusive((ExpressedTranscript)region, record.getAlignmentEnd()-1))
			region.addExclusiveSequence();
		}
	
	/**
	 * True when the position is outside this transcript's subregions but inside another RNA-coding
	 * transcript of the same gene, matched by Ensembl id.
	 */
	private static boolean isPointProblematic(ExpressedTranscript region, int position)
		{
		if (region.getTranscript().isPointInsideSubregion(position))
			return false;
		
		Gene gene = region.getTranscript().getGene();
		
		for (int i=0; i < gene.getTranscripts(); i++)
			{
			Transcript transcript = gene.getTranscript(i);
			
			if (transcript.codesForRNA() && !transcript.getEnsemblId().equals(region.getTranscript().getEnsemblId()) && transcript.isPointInsideSubregion(position))
				return true;
			}
		
		
		return false;
		}
	
	/**
	 * Checks only sibling RNA-coding transcripts; whether this transcript itself contains the
	 * position is not tested.
	 */
	private static boolean isExclusive(ExpressedTranscript region, int position)
		{
		Gene gene = region.getTranscript().getGene();
		
		for (int i=0; i < gene.getTranscripts(); i++)
			{
			Transcript transcript = gene.getTranscript(i);
			
			if (transcript.codesForRNA() && !transcript.getEnsemblId().equals(region.getTranscript().getEnsemblId()) && transcript.isPointInsideSubregion(position))
				return false;
			}
		
		return true;
		}

	public int getAmbigousReads()
		{
		return ambigous;
		}
	
	public int getMissedReads()
		{
		return missed;
		}

	public void setStranded(Stranded stranded)
		{
		this.stranded = stranded;
		}
	
	public void setIgnoreSecondPair(boolean ignoreSecond)
		{
		this.ignoreSecondPair = ignoreSecond;
		}

	public void setMode(Mode mode)
		{
		this.mode = mode;
		}
	}
