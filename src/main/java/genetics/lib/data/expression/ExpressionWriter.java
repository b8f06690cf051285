/*
 * Takes expressed regions one by one, along with summary counts of reads that matched no feature,
 * were ambiguous, low quality, not aligned or not uniquely aligned, and must be closed to finish
 * the output.
 */
package genetics.lib.data.expression;

import genetics.lib.data.expression.data.ExpressedRegionAbstract;

import java.io.Closeable;
import java.io.IOException;

public interface ExpressionWriter extends Closeable {

	public void addRegion(ExpressedRegionAbstract expressed) throws IOException ;
	
	public void setNoFeatureCount(int noFeatureCount) ;

	public void setAmbigousCount(int ambigousCount) ;

	public void setLowQualityCount(int lowQualityCount) ;

	public void setNotAlignedCount(int notAlignedCount) ;

	public void setAlignmentNotUniqueCount(int alignmentNotUniqueCount) ;

}
