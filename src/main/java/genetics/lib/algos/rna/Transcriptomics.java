/*
 * Builds expression regions from a gene source. It selects transcripts (every one, or only those
 * whose codesForRNA is true), groups them by gene, and turns each transcript or gene into an
 * expressed region whose subregions are its exons merged by mergeExonList. It also reads expressed
 * regions from a file through a reader made by ExpressionReaderFactory, and offers mean, median
 * and sample-variance helpers, including log2 forms. The median helpers and mergeExonList sort the
 * list passed in, so callers see their own list reordered.
 */
package genetics.lib.algos.rna;

import genetics.lib.data.expression.ExpressionReader;
import genetics.lib.data.expression.ExpressionReaderFactory;
import genetics.lib.data.expression.data.ExpressedExon;
import genetics.lib.data.expression.data.ExpressedGene;
import genetics.lib.data.expression.data.ExpressedRegion;
import genetics.lib.data.expression.data.ExpressedRegionAbstract;
import genetics.lib.data.expression.data.ExpressedTranscript;
import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.roi.Region;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transcriptomics {
	
	public static class ExpressionInfo{
		public long total;
		public long missed;
		public long lowQual;
		public long ambigous;
		public long duplicate;
	}
	
	private final static boolean onlyKnown = false;
	private static boolean ignoreSecondPair = false;
	private static boolean ignoreLonePair = false;
	
	/**
	 * Walks genes in the order getAll returns them and each gene's transcripts by index. When
	 * useAllGenes is true the codesForRNA test is skipped and every transcript is kept.
	 */
	public static List<Transcript> getCodingTranscripts(GenesGenome geneSource, boolean useAllGenes){
		List<Transcript> list = new ArrayList<Transcript>();
		
		for (Gene g:geneSource.getAll()){
			for (int i=0;i<g.getTranscripts();i++){
				Transcript t = g.getTranscript(i); 
				if (useAllGenes || t.codesForRNA()){
					list.add(t);
				}
			}
		}
		return list;
	}
	
	/**
	 * The HashMap key order is not the input order, but each gene's list keeps the order its
	 * transcripts appeared in the input.
	 */
	public static Map<Gene,List<Transcript>> getCodingGenes(List<Transcript> list){
		Map<Gene,List<Transcript>> map = new HashMap<Gene,List<Transcript>>();
		
		for (Transcript t:list){
			Gene g = t.getGene();
			
			if (!map.containsKey(g)){
				map.put(g, new ArrayList<Transcript>());
			}
			List<Transcript> temp = map.get(g);
			temp.add(t);
		}
		return map;
	}
	
	/**
	 * The exons are copied into a fresh list, so the in-place sort inside mergeExonList reorders
	 * only the copy and leaves the transcript's exon indexes untouched.
	 */
	public static ExpressedTranscript createExpressedTranscript(Transcript trans){
		ExpressedTranscript group = new ExpressedTranscript(trans);
		List<Exon> allExons = new ArrayList<Exon>();
		
		for (int i=0;i<trans.getExons();i++){
			allExons.add(trans.getExon(i));
		}
		List<Region> mergedExons = mergeExonList(allExons);
		for (Region e:mergedExons){
			group.addSubregion(e);
		}
		return group;
	}
	
	/**
	 * Exons from all given transcripts are pooled, so alternative exons that overlap collapse into
	 * one subregion of the gene.
	 */
	public static ExpressedGene createExpressedGene(Gene gene, List<Transcript> transcripts){
		ExpressedGene group = new ExpressedGene(gene,ExpressedGene.getCoveredRegion(transcripts));
		List<Exon> allExons = new ArrayList<Exon>();
		
		for (Transcript t:transcripts){
			for (int i=0;i<t.getExons();i++){
				allExons.add(t.getExon(i));
			}
		}
		List<Region> mergedExons = mergeExonList(allExons);
		for (Region e:mergedExons){
			group.addSubregion(e);
		}
		return group;
	}
	
	/**
	 * Sorts and merges a list of exons based on their start and stop positions coordinates.
	 * @param exons the list of exons
	 * @return a list of exons that are continuous
	 */
	public static List<Region> mergeExonList(List<? extends Region> exons){
		//First sort the exons and use a linear walking method
		Collections.sort(exons, new Comparator<Region>(){
			@Override
			public int compare(Region o1, Region o2) {
				return o1.getStart()-o2.getStart();
			}
		});
		
		// Sweep over the sorted exons, extending the pending interval while the next exon starts
		// at or before its end. Example: [10,20], [15,30], [31,40] gives [10,30] and [31,40].
		// [10,20], [20,25] merge because the split needs start > end, while [21,25] would stay
		// separate.
		List<Region> temp = new ArrayList<Region>();
		if (exons.size()>0){
			int start = exons.get(0).getStart();
			int end = exons.get(0).getStop();
			// The first exon is visited again here. It only re-extends the interval it seeded, so
			// the result is unchanged.
			for (Region e:exons){
				if (e.getStart()>end){
					temp.add(new Exon(start,end));;
					start = e.getStart();
					end = e.getStop();
				}else{
					if (e.getStop()>end){
						end = e.getStop();
					}
				}
			}
			
			// The last pending interval is never emitted inside the loop, so it is added here
			// unless its start is -1.
			if (start!=-1){
				temp.add(new Exon(start,end));
			}
		}
		
		return temp;
	}
	
	private static void sortExpressionRegions(List<? extends ExpressedRegionAbstract> regions){
		Collections.sort(regions);
	}
	
	
	/**
	 * Every region is loaded into memory. The reader is closed in the finally block even when
	 * next() throws.
	 */
	public static List<ExpressedRegion> loadRegions(File file, Chromosome chromosome, long totalReads, GenesGenome genes) throws IOException{
		List<ExpressedRegion> regions = new ArrayList<ExpressedRegion>();
		ExpressionReader reader = ExpressionReaderFactory.createReader(file, chromosome, totalReads, genes);
		
		//Read in all the lines
		try{
			while (reader.hasNext()){
				regions.add(reader.next());
			}
		}finally{
			reader.close();
		}
				
		return regions;
	}

	/**
	 * Wrap the exons of each coding transcript to ExpressedExons.
	 * @param genes
	 * @param useAllGenes
	 * @return
	 */
	public static List<ExpressedExon> getCodingExonsRegions(GenesGenome genes, boolean useAllGenes) {
		//Create a list of coding transcripts.
		List<Transcript> codingTranscripts = getCodingTranscripts(genes, useAllGenes);
		// Exons are not merged here: an exon shared by several transcripts yields one
		// ExpressedExon per transcript, each tagged with its transcript and exon index.
		List<ExpressedExon> expressedExons = new ArrayList<ExpressedExon>();
		
		for (Transcript transcript : codingTranscripts) {
			for (int i = 0; i < transcript.getExons(); i++) {
				Exon exon = transcript.getExon(i);
				expressedExons.add(new ExpressedExon(transcript, i, exon.getStart(), exon.getStop()));
			}
		}
		
		return expressedExons;
	}
	
	public static List<ExpressedTranscript> getCodingTranscriptRegions(GenesGenome genes, boolean useAllGenes){
		//Create a list of coding transcripts.
		List<Transcript> codingTranscripts = getCodingTranscripts(genes, useAllGenes);
		List<ExpressedTranscript> expressedRegions = new ArrayList<ExpressedTranscript>();
		
		for (Transcript transcript:codingTranscripts){
			ExpressedTranscript region = createExpressedTranscript(transcript);
			expressedRegions.add(region);
		}

		return expressedRegions;
	}

	/**
	 * Create a pseudo-exon for ALL coding transcripts, alt-splice and all included
	 * @param genes
	 * @param useAllGenes
	 * @return
	 */
	public static List<ExpressedGene> getCodingGenesRegions(GenesGenome genes, boolean useAllGenes) {
		//Create a list of coding transcripts.
		Map<Gene,List<Transcript>> genesMap = getCodingGenes(getCodingTranscripts(genes, useAllGenes));
		// Genes come out in HashMap key order, so the result order is not tied to the gene source
		// order.
		List<ExpressedGene> expressedGenes = new ArrayList<ExpressedGene>();
				
		for (Gene gene:genesMap.keySet()){
			List<Transcript> transcripts = genesMap.get(gene);
			ExpressedGene expressed = createExpressedGene(gene,transcripts);
			expressedGenes.add(expressed);
		}
		

		return expressedGenes;
	}
	
	/**
	 * Empty input returns 0. With an even count the integer mean truncates, for example [1, 2]
	 * gives 3 / 2 = 1.
	 */
	public static int getMedianInteger(List<Integer> values){
		int result = 0;
		
		if (values.size()>0){
			Collections.sort(values);
			
			if (values.size()%2==1){
				//Only one pivot point, so given integer
				result = values.get(values.size()/2);
			}else{
				//Two points, so mean of integers
				int a = values.get(((values.size()/2)-1));
				int b = values.get(values.size()/2);
				result = (a+b)/2;
			}
		}
		return result;
	}
	
	public static int getAverageInteger(List<Integer> values){
		if (values.size()==0){return 0;}
		// The sum is kept in a long so that many large ints do not overflow. The division still
		// truncates, for example [1, 2] gives 1.
		long total = 0;
		for (int i:values){
			total += i;
		}
		return (int)(total/values.size());
	}
	
	public static double getAverageDouble(List<Double> values){
		if (values.size()==0){return 0.0;}
		double total = 0.0;
		for (double i:values){
			total += i;
		}
		return total/(double)values.size();
	}public static double getAverageDouble(double[] values){
		// A null array and an empty array both give 0.0 rather than dividing by zero.
		if (values==null){return 0.0;}
		if (values.length==0){return 0.0;}
		
		double total = 0.0;
		for (double i:values){
			total += i;
		}
		return total/(double)values.length;
	}
	

	/**
	 * Calculate the average of the log2 of the values
	 * @param values
	 * @return
	 */
	public static double getAverageLog2Double(List<Double> values){
		// This averages the logs, which is the log2 of the geometric mean. Example: [2, 8] gives
		// (1 + 3) / 2 = 2.
		if (values.size()==0){return 0.0;}
		double total = 0.0;
		for (double i:values){
			total += Utils.log(i, 2.0);
		}
		return total/(double)values.size();
	}
	
	/**
	 * Calculate the median of the values
	 * @param values
	 * @return
	 */
	public static double getMedianDouble(List<Double> values){
		// Empty input gives 0.0. An even count averages the two middle values, for example [1, 4,
		// 2, 3] sorts to [1, 2, 3, 4] and gives 2.5.
		double result = 0.0;
		
		if (values.size()>0){
			Collections.sort(values);
			
			double a,b;
			if (values.size()%2==1){
				//Only one pivot point
				result = values.get(values.size()/2);
			}else{
				//Two points, so mean of both
				a = values.get(((values.size()/2)-1));
				b = values.get(values.size()/2);
				result = (a+b)/2.0;
				
			}
		}
		return result;
	}
	
	
	/**
	 * Sample variance: squared deviations from the caller's average are divided by n - 1. Example:
	 * [1, 3] with average 2 gives (1 + 1) / 1 = 2. Fewer than two values give 0.0, which also
	 * avoids dividing by zero.
	 */
	public static double getStandardDeviationSquared(List<Double> values, double average){
		if (values.size()<=1){return 0.0;}
		double total = 0.0;
		double temp;
		for (double value:values){
			temp = value-average;
			total += (temp*temp);
		}
		
		return (total/(double)(values.size()-1));
	}
	
	/**
	 * Each value is log2-transformed before subtracting, so average must already be a log2 mean,
	 * such as the result of getAverageLog2Double on the same list.
	 */
	public static double getStandardDeviationSquaredLog2(List<Double> values, double average){
		if (values.size()<=1){return 0.0;}
		double total = 0.0;
		double temp;
		for (double value:values){
			temp = Utils.log(value, 2.0)-average;
			total += (temp*temp);
		}
		
		return (total/(double)(values.size()-1));
	}
	
	/**
	 * Same sample-variance rule as the list overload, dividing by length - 1. It has no null
	 * check, unlike the array form of getAverageDouble.
	 */
	public static double getStandardDeviationSquared(double[] values, double average){
		if (values.length<=1){return 0.0;}
		double total = 0.0;
		double temp;
		for (double value:values){
			temp = value-average;
			total += (temp*temp);
		}
		
		return (total/(double)(values.length-1));
	}
}
