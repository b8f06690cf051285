/*
 * Local alignment of a sequence window against a reference window with affine gaps. createMatrix
 * fills three score matrices and records the highest-scoring cell, align may move that end cell to
 * the bottom-right corner, and backtrack walks back from it to build a string of one letter per
 * step with mismatch and indel counts. S holds the best score per cell, H the best ending in a gap
 * that consumes sequence bases, and V one that consumes reference bases; all three are floored at
 * zero. The matrices and the cigar builder are fields reused across calls on one instance.
 */
package genetics.lib.algos.alignment;

import java.util.Arrays;

public class Gotoh extends GotohBase{
	
	private int [][] S;
	private int [][] V;
	private int [][] H;
	
	public Gotoh(int gapExtension, int gapStart, int matchScore) {
		super( gapExtension,  gapStart,  matchScore);
	}
	
	/**
	 * Reallocates only when a dimension grows; otherwise it zeroes the first sequenceLength+1
	 * rows, which keeps row 0 and column 0 at zero as the start boundary.
	 */
	private void initArrays(int sequenceLength, int refLength) {
		
		if ( S == null || sequenceLength+1 > S.length || refLength+1 > S[0].length ) {
			S = new int[sequenceLength+1][refLength+1];
			V = new int[sequenceLength+1][refLength+1];
			H = new int[sequenceLength+1][refLength+1];
		} else {
			for ( int i = 0; i < sequenceLength+1; ++i ) {
				Arrays.fill(S[i], 0);
				Arrays.fill(V[i], 0);
				Arrays.fill(H[i], 0);
			}
		}
	}
		
	
	private int g(int l){
		return this.GAP_START + l*this.GAP_EXTENSION;
	}
	
	private GotohMatrix createMatrix(byte[] reference, int refStart, int refLength, byte[] sequence, int sequenceStart, int sequenceLength){
		initArrays(sequenceLength, refLength);
		
		int sUpLeft = 0;
		int sUp = 0;
		int sLeft = 0;
		int v = 0;
		// Starts below any score so the first cell is always recorded; because the test is >=,
		// later cells win ties, so the last equal cell in row order becomes the end.
		int best = Integer.MIN_VALUE;
		int bestX = 0;
		int bestY = 0;
		
		for(int y = 1; y < sequenceLength+1; y++){
			sUpLeft = 0;
			sLeft = 0;
			v = 0;
			byte sequenceAtPos = sequence[sequenceStart+y-1];
		
			int[] S_Cache = S[y-1];	
			
			for(int x = 1; x < refLength+1; x++){
				sUp = S_Cache[x];
				int h = Math.max(0, Math.max(sUp + this.GAP_START, H[y-1][x] + this.GAP_EXTENSION));
				H[y][x] = h;
				v = Math.max(0, Math.max(sLeft + this.GAP_START, v + this.GAP_EXTENSION));
				V[y][x] = v;
			
				
				int score = sUpLeft;
				if(reference[refStart+x-1] == sequenceAtPos){
					score += this.MATCH_SCORE;
				} else{// mismatch 
					// A mismatch costs as much as a match gains: with MATCH_SCORE 2, two matching
					// bases then a differing one give 2, 4, 2 along the diagonal.
					score -= this.MATCH_SCORE;
				}
				score = Math.max(score, h);
				score = Math.max(0, Math.max(score, v));
				S[y][x] = score;
			
				sUpLeft = sUp;
				sLeft = score;
			
				if(score >= best){
					bestX = x;
					bestY = y;
					best = score;
				}
			}
		}
		
		GotohMatrix matrix = new GotohMatrix();
		matrix.S = S;
		matrix.H = H;
		matrix.V = V;
		matrix.bestX = bestX;
		matrix.bestY = bestY;
		matrix.seqLength = sequenceLength + 1;
				
		
		return matrix;
	}
	
	private final StringBuilder cigar = new StringBuilder();
	private SimpleAlignment backtrack(GotohMatrix container, byte[] reference, int refStart, byte[] sequence, int sequenceStart, int leftSkip, int rightSkip){
		int[][] S = container.S;
		int[][] H = container.H;
		int[][] V = container.V;
		int x = container.bestX;
		int y = container.bestY;
		
		int mismatches = 0;
		int indels = 0;
		int skippedLeft = 0;
		int skippedRight = 0;
		
		cigar.setLength(0);
		// seqLength is sequenceLength+1, so this clips sequenceLength-y trailing bases; for 10
		// bases ending at y 8 that is two 'S'.
		for(int i=0;i<container.seqLength-y-1;i++) {
			cigar.append('S');
			skippedRight++;
		}
		
		while(S[y][x] > 0){
			int score = S[y][x];
			// The diagonal mismatch is tested first, so a cell whose score also equals a gap score
			// is still traced diagonally.
			boolean mismatch = (score == S[y-1][x-1]-MATCH_SCORE);
			if(!mismatch && score == H[y][x] ){
				y--;
				cigar.append('I');
				indels++;
			}else if(!mismatch && score == V[y][x]){
				x--;
				cigar.append('D');
				indels++;
			}else{
				byte s = sequence[sequenceStart+y-1];
				byte r = reference[refStart+x-1];
				// Differing bases are written as 'M' when the sequence base is 'N' or the
				// reference base is 'S', and only 'X' steps add to mismatches.
				if(r != s && s != 'N' && r != 'S'){
					cigar.append('X');
					mismatches++;
				}else{
					cigar.append('M');
				}
				x--;
				y--;
			}
		}
		// soft-clip the remaining leading bases
		for(int i=0;i<y;i++) {
			cigar.append('S');
			skippedLeft++;
		}
		SimpleAlignment alignment = new SimpleAlignment();
		alignment.cigar = cigar.reverse().toString();
		// The last diagonal step leaves x one column before the first aligned reference base, so x
		// is that base's 0-based offset from refStart. For example, a walk ending at column 3
		// leaves x at 2.
		alignment.refStart = x;
		alignment.misMatches = mismatches;
		alignment.indels = indels;
		alignment.skippedLeft = skippedLeft;
		alignment.skippedRight=skippedRight;
		return alignment;
	}
	
	/**
	 * Align.
	 *
	 * @param referenceArray the reference
	 * @param refStart the ref start
	 * @param refLength the ref length
	 * @param sequenceArray the sequence
	 * @param sequenceStart the seq start
	 * @param sequenceLength the seq length
	 * @param fixRight the fix right
	 * @param skipDistance the skip distance
	 * @return the simple alignment
	 */
	public SimpleAlignment align(byte[] referenceArray, int refStart, int refLength,  byte[] sequenceArray, int sequenceStart, int sequenceLength, 
			boolean fixRight, int skipDistance){
		
		GotohMatrix container = createMatrix(referenceArray, refStart, refLength,  sequenceArray, sequenceStart,  sequenceLength);
		int leftSkip = skipDistance;
		int rightSkip = skipDistance;

		// Forces the alignment to end on the last base of both windows; if that corner scored
		// zero, backtrack's loop does not run and every sequence base is soft-clipped.
		if(fixRight){
			container.bestX = refLength;
			container.bestY = sequenceLength;
			rightSkip = 0;
		}
		

		SimpleAlignment alignment = backtrack(container, referenceArray, refStart, sequenceArray, sequenceStart, leftSkip, rightSkip);
		
		return alignment;
		
	}

}
