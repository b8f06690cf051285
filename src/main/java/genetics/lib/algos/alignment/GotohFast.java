/*
 * Banded, right-anchored variant: createMatrix fills only cells within maxIndelLength columns of
 * the diagonal ending in the bottom-right corner, and align always backtracks from that corner.
 * Cells outside the band stay zero from initArrays, so a path reaching them stops there. Mismatch
 * counts here include indels and are limited to a window of sequence positions set by
 * skipDistance.
 */
package genetics.lib.algos.alignment;

import java.util.Arrays;

public class GotohFast extends GotohBase{
	
	private int [][] S;
	private int [][] V;
	private int [][] H;
	
	public GotohFast(int gapExtension, int gapStart, int matchScore) {
		super(gapExtension, gapStart, matchScore);
	}
	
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
		
	private GotohMatrix createMatrix(byte[] reference, int refStart, int refLength, byte[] sequence, int sequenceStart, int sequenceLength, int maxIndelLength, int seedSize){
		initArrays(sequenceLength, refLength);

		

		for(int y = 1; y < sequenceLength+1; y++){
			int temp = sequenceLength-y;

			// The band for row y is centred on column refLength-(sequenceLength-y). With 10
			// sequence bases, 12 reference bases and maxIndelLength 2, row 1 covers columns 1 to 5
			// and row 10 covers columns 10 to 12.
			int x = Math.max(1, refLength-temp-maxIndelLength);
			int xEnd = Math.min(refLength+1, Math.max(1, refLength-temp+maxIndelLength+1));			

			// The cell left of the band start is taken as zero for both S and V.
			int leftScore = 0;
			int leftV = 0;
			byte sequenceAtPos = sequence[sequenceStart+y-1];

			int[] S_Cache = S[y-1];	
			
			for(; x < xEnd; x++){
				int h = Math.max(0, Math.max(S_Cache[x] + this.GAP_START, H[y-1][x] + this.GAP_EXTENSION));			
				leftV = Math.max(0, Math.max(leftScore + this.GAP_START, leftV + this.GAP_EXTENSION));				
				
				int score = S_Cache[x-1];
				if(reference[refStart+x-1] == sequenceAtPos){
					score += this.MATCH_SCORE;
				} else{// mismatch 
					score -= this.MATCH_SCORE;
				}

				// h and leftV are never below zero, so S stays non-negative without a floor of its
				// own.
				score = Math.max(h, Math.max(score, leftV));
				
				
				H[y][x] = h;
				S[y][x] = score;
				V[y][x] = leftV;
				
				leftScore = score;
			}
		}
		
		GotohMatrix matrix = new GotohMatrix();
		matrix.S = S;
		matrix.H = H;
		matrix.V = V;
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
		int sequenceLength = container.seqLength - 1;
		
		cigar.setLength(0);
		// align sets bestY to sequenceLength, so this appends nothing.
		for(int i=0;i<container.seqLength-y-1;i++) {
			cigar.append('S');
			skippedRight++;
		}
		
		while(S[y][x] > 0){
			int score = S[y][x];
			
			
			boolean match = false;
			// Mismatch is tested before the gap matrices, so a diagonal mismatch is not misread as
			// a gap of equal score.
			boolean mismatch = (score == S[y-1][x-1]-MATCH_SCORE );
			if(!mismatch && score == H[y][x]){
				y--;
				cigar.append('I');
				indels++;
			}else if(!mismatch  && score == V[y][x]){
				x--;
				cigar.append('D');
				indels++;
			}else{
				byte s = sequence[sequenceStart+y-1];
				byte r = reference[refStart+x-1];
				if(r != s && s != 'N' && r != 'S'){
					cigar.append('X');
				}else{
					cigar.append('M');
					match = true;
				}
				x--;
				y--;
			}
			

			// Counts every non-'M' step, including 'I' and 'D', whose y-1 after the step lies
			// above leftSkip and at most sequenceLength minus rightSkip. With leftSkip 3, a step
			// leaving y at 5 counts and one leaving y at 4 does not.
			if(!match && y-1 > leftSkip && y-1 <= sequenceLength - rightSkip){
				mismatches++;
			}				
		}
		
		for(int i=0;i<y;i++) {
			cigar.append('S');
			skippedLeft++;
		}	
		

		SimpleAlignment alignment = new SimpleAlignment();
		alignment.cigar = cigar.reverse().toString();
		// The last diagonal step leaves x one column before the first aligned reference base, so x
		// is that base's offset from refStart.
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
	 * @param skipDistance the skip distance
	 * @param maxIndelLength the max indel length
	 * @param seedSize the seed size
	 * @return the simple alignment
	 */
	public SimpleAlignment align(byte[] referenceArray, int refStart, int refLength,	byte[] sequenceArray, int sequenceStart, int sequenceLength, 
			int skipDistance, int maxIndelLength, int seedSize){
		
		GotohMatrix container = createMatrix(referenceArray, refStart, refLength,  sequenceArray, sequenceStart,  sequenceLength, maxIndelLength, seedSize);
		int leftSkip = skipDistance;
		int rightSkip = 0;

		container.bestX =refLength;
		container.bestY = sequenceLength;

		// Passing 0 lets mismatches be counted up to the last sequence base.
		SimpleAlignment alignment = backtrack(container, referenceArray, refStart, sequenceArray, sequenceStart, leftSkip, 0);
		
		return alignment;
		
	}

}
