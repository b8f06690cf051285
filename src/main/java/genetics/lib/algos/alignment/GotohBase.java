/*
 * Holds the gap start, gap extension and match scores shared by the aligners, plus GotohMatrix,
 * which carries the matrices and end cell to backtracking.
 */
package genetics.lib.algos.alignment;

public class GotohBase  {
	protected final int GAP_EXTENSION;
	protected final int GAP_START;
	protected final int MATCH_SCORE;
	
	public GotohBase(int gapExtension, int gapStart, int matchScore) {
		GAP_EXTENSION = gapExtension;
		GAP_START = gapStart;
		MATCH_SCORE = matchScore;
		
	}
	
	protected static class GotohMatrix {
		int [][] S;
		int [][] H;
		int [][] V;
		int seqLength;
		int bestX;
		int bestY;
	}

}
