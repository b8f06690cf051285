package genetics.lib.algos.priorities;

import genetics.lib.algos.statistics.Statistics;
import genetics.lib.data.genes.Gene;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.variants.data.ClinicalSignificance;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.VariantTools;

import java.util.List;

/**
 * Annotate the variantsScored with a weighed score, which is used for prioritizing
 */
public class MyPrioritizer implements VariantPrioritizer {
	
	private ProgressListener<VariantPrioritizer> listener = null;
	
	@Override
	public void annotate(List<VariantGensearch> variants, AnnotationID[] phenotypes) {
		for (int i = 0; i < variants.size(); i++) {
			VariantGensearch variant = variants.get(i);
			variant.setScore( getScore(variant, phenotypes) );
			
			if (listener != null) {
				if (i%1000 == 0) {
					// Progress fires on every 1000th index starting at 0, so the first report is
					// 0% and 100% is never sent. For example, i = 2000 of 10000 gives 20.
					listener.progressChanged(this, (int)((double)i/(double)variants.size()*100.0));
				}
			}
		}
				
		if (listener != null) {
			// Called once after the loop, even for an empty list.
			listener.jobFinished(this);
		}
		
		
	}
	
	/**
	 * Return a value between 0 and 1
	 * @param balance
	 * @return
	 */
	private float balanceScore(double balance) {
		// Values of exactly 0.2 or 0.7 fall into the middle band and get 0.6.
		if (balance < 0.2) {
			//Reference allele way too dominant
			return 0.1f;
		} else if (balance > 0.7) {
			return 1.0f;
		}
		return 0.6f;
	}
	
	/**
	 * Search how many genes have a phenotype link with our phenotypes
	 * @param variant
	 * @param phenotypes
	 * @return
	 */
	private float getPhenotypeScore(VariantGensearch variant, AnnotationID[] phenotypes) {
		int affected = 0;
		for (int i = 0; i < variant.getGenesCount(); i++) {
			Gene gene = variant.getGene(i);
			for (AnnotationID phenotype : phenotypes) {
				if (gene.hasPhenotype(phenotype)) {
					affected++;
				}
			}
		}
		
		if (affected > 0) {
			System.out.println((float)(Math.log( (affected+0.1)*15.0 ) / Math.log(15.0*21)) + " " +affected);
			// Each gene-phenotype match counts, so one gene matching two phenotypes adds 2. For
			// example, 1 match gives log(16.5)/log(315) ≈ 0.49 and 20 matches give ≈ 0.99.
			return (float)(Math.log( (affected+0.1)*15.0 ) / Math.log(15.0*21));
		}
		return 0.0f;	
	}
	
	/**
	 * Add scores together with weights
	 * @param variant
	 * @return
	 */
	private float getScore(VariantGensearch variant, AnnotationID[] phenotypes) {
		// A lower type value gives a higher score. For example, with 10 types and type 2, the
		// result is (10-2)/2 = 4, then 240 after ×60.
		float score = (float)((double)VariantTools.ConsequenceType.values().length-(double)variant.getWorstConsequence().getType().type)/(float)variant.getWorstConsequence().getType().type;
		score *= 60;
		// The fraction is 1.0 for PATHOGENIC and smaller for lower danger levels.
		score += (variant.getClinicalSignificance().dangerLevel+1)/(ClinicalSignificance.PATHOGENIC.dangerLevel+1.0)*20;
		// The weight of 3000 lets phenotype matches outweigh the other terms.
		score += getPhenotypeScore(variant, phenotypes) * 3000.0f;
		
		//Lower the score when the call is likely a homozygous artefact
		double pValue = Statistics.artefactProbabilityHomozygous(variant.getCoverage(), (int)(variant.getCoverage() * variant.getFrequency()));
		// NaN maps to 0, which is the no-penalty case in the factor below.
		if (Double.isNaN(pValue)) {
			pValue = 0.0;
		}
		// This factor is 1.0 at p = 0 and 0.52 at p = 0.2. It reaches zero near p ≈ 0.34 and turns
		// negative above that.
		score *= (float)(-Math.pow((pValue+0.2)*2, 2)+1.16);
		// The factor is log(2q)/log(120), floored at 0. For example, q = 60 gives 1.0 and q ≤ 0.5
		// gives 0.
		score *= Math.max(0.0, Math.log( Utils.phredQuality(variant.getQuality())*2 ) / Math.log(40.0*3));
		score *= balanceScore(variant.getBalance());

		return score;
	}
	
	
	
	@Override
	public void addProgressListener(ProgressListener<VariantPrioritizer> listener) {
		this.listener = listener;
	}
	
}
