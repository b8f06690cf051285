/*
 * Computes a local alignment of a sequence window against a reference window with affine gap
 * scores, judging base equality through MethylationAligner.baseEquals. createMatrix fills three
 * score matrices and records the highest cell, and backtrack walks back from that cell to build an
 * edit string of S, I, D, X and M symbols. align runs the two in order, and it can force the walk
 * to start at the bottom-right corner instead. The matrices and the edit-string builder are
 * instance fields reused by every call, so the matrix returned by one call is overwritten by the
 * next.
 */
package genetics.lib.algos.alignment;

import genetics.apps.framework.data.external.align.gensearch2.workers.MethylationAligner;

import java.util.Arrays;

public class GotohMethylation extends GotohBase {

    /**
     * Rows follow sequence positions and columns follow reference positions, with row 0 and column
     * 0 left at zero. S holds the best local score per cell, H the score of a gap entered from the
     * cell above, and V the score of a gap entered from the cell to the left.
     */
    private int[][] S;
    private int[][] V;
    private int[][] H;

    public GotohMethylation(final int gapExtentionScore, final int gapStartScore,
                            final int matchScore) {
        super(gapExtentionScore,gapStartScore, matchScore);
    }

    /**
     * Reuses the existing arrays when they are at least (sequenceLength+1) by (refLength+1),
     * zeroing only the first sequenceLength+1 rows in full. For example, after a 100 by 200 call,
     * a 50 by 150 call clears rows 0 to 50 and allocates nothing.
     */
    private void initArrays(final int sequenceLength, final int refLength) {
        if (S != null && (sequenceLength + 1) <= S.length && (refLength + 1) <= S[0].length) {
            for (int i = 0; i < sequenceLength + 1; i++) {
                Arrays.fill(S[i], 0);
                Arrays.fill(V[i], 0);
                Arrays.fill(H[i], 0);
            }
        } else {
            S = new int[sequenceLength + 1][refLength + 1];
            V = new int[sequenceLength + 1][refLength + 1];
            H = new int[sequenceLength + 1][refLength + 1];
        }


    }

    /**
     * Gap penalentiy function
     *
     * @param l Number of gaps
     * @return Score
     */
    private int g(int l) {
        return GAP_START + l * GAP_EXTENSION;
    }

    /**
     * Calculate the GotohBase matrix
     *
     * @param reference Reference sequence
     * @param refStart  Start of the reference sequence
     * @param sequence  Sequence which should get aligned
     * @return Filled GotohBase matrix
     */
    private GotohBase.GotohMatrix createMatrix(byte[] reference, int refStart, int refLength, byte[] sequence, int sequenceStart,
                                         int sequenceLength) {
        initArrays(sequenceLength, refLength);
        // sLeft and v stand for column 0 of the current row, so they are reset to zero at the
        // start of every row.
        int sUpLeft = 0, sUp = 0, sLeft = 0, v = 0, h;
        int best = Integer.MIN_VALUE;
        int bestX = 0;
        int bestY = 0;
        for (int y = 1; y < sequenceLength + 1; y++) {
            sUpLeft = 0;
            sLeft = 0;
            v = 0;
            byte sequenceAtPos = sequence[sequenceStart + y - 1];
            int[] S_Cache = S[y - 1];
            for (int x = 1; x < refLength + 1; x++) {
                //H
                sUp = S_Cache[x];
                // A gap from above either opens from S in the row above or extends H in the row
                // above, and it is floored at 0 as local alignment requires.
                h = Math.max(0, Math.max(sUp + GAP_START, H[y - 1][x] + GAP_EXTENSION));
                H[y][x] = h;
                //V
                v = Math.max(0, Math.max(sLeft + GAP_START, v + GAP_EXTENSION));
                V[y][x] = v;
                //S
                int score = sUpLeft;
                // The diagonal step adds MATCH_SCORE on a match and subtracts the same amount on a
                // mismatch.
                if (MethylationAligner.baseEquals(reference[refStart + x - 1], sequenceAtPos)) {
                    score += MATCH_SCORE;
                } else {
                    score -= MATCH_SCORE;
                }
                score = Math.max(score, h);
                score = Math.max(0, Math.max(score, v));
                S[y][x] = score;
                // This column's value from the row above becomes the next column's diagonal
                // predecessor.
                sUpLeft = sUp;
                sLeft = score;
                //Check best:
                if (score >= best) {
                    bestX = x;
                    bestY = y;
                    best = score;
                }
            }
        }
        GotohBase.GotohMatrix matrix = new GotohBase.GotohMatrix();
        matrix.S = S;
        matrix.H = H;
        matrix.V = V;
        matrix.bestX = bestX;
        matrix.bestY = bestY;
        // backtrack uses this to count the trailing sequence bases that lie past the best row.
        matrix.seqLength = sequenceLength + 1;
        return matrix;
    }

    /**
     * Shared across calls and cleared at the start of each backtrack. The symbols are appended
     * from the alignment end backwards.
     */
    private final StringBuilder cigar = new StringBuilder();

    private SimpleAlignment backtrack(GotohMatrix container, byte[] reference, int refStart,
                                      byte[] sequence, int sequenceStart, int leftSkip, int rightSkip) {
        int[][] S = container.S;
        int[][] H = container.H;
        int[][] V = container.V;
        int x = container.bestX;
        int y = container.bestY;
        int mistmatches = 0;
        int indels = 0;
        int skippedLeft = 0;
        int skippedRight = 0;
        cigar.setLength(0);
        //Add skipped at the end
        for (int i = 0; i < container.seqLength - y - 1; i++) {
            cigar.append('S');
            skippedRight++;
        }
        //Add bases
        while (S[y][x] > 0) {
            int score = S[y][x];
            // A score that equals the diagonal cell minus MATCH_SCORE is taken as a diagonal
            // mismatch step before any gap is considered.
            boolean mismatch = score == S[y - 1][x - 1] - MATCH_SCORE;
            // When several moves explain the score, the gap from above (an insertion) is preferred
            // over the gap from the left (a deletion), and both are preferred over a diagonal
            // match.
            if (!mismatch && score == H[y][x]) {
                y--;
                cigar.append('I');
                indels++;
            } else if (!mismatch && score == V[y][x]) {
                x--;
                cigar.append('D');
                indels++;
            } else {
                byte s = sequence[sequenceStart + y - 1];
                byte r = reference[refStart + x - 1];
                // A diagonal step counts as X only when the bases differ, the sequence base is not
                // 'N' and the reference base is not 'S'; every other diagonal step is written as
                // M.
                if ((!MethylationAligner.baseEquals(r, s)) && s != 'N' && r != 'S') {
                    mistmatches++;
                    cigar.append('X');
                } else {
                    cigar.append('M');
                }
                x--;
                y--;
            }
        }
        //Add skipped at the start
        for (int i = 0; i < y; i++) {
            cigar.append('S');
            skippedLeft++;
        }
        SimpleAlignment alignment = new SimpleAlignment();
        // The builder is reversed so the string reads from start to end. refStart becomes the
        // column before the first aligned base, which is the 0-based offset inside the reference
        // window passed in.
        alignment.cigar = cigar.reverse().toString();
        alignment.refStart = x;
        alignment.misMatches = mistmatches;
        alignment.indels = indels;
        alignment.skippedLeft = skippedLeft;
        alignment.skippedRight = skippedRight;
        return alignment;
    }

    public SimpleAlignment align(byte[] referenceArray, int refStart, int refLength, byte[] sequenceArray,
                                 int sequenceStart, int sequenceLength, boolean fixRight, int skipDistance) {
        GotohMatrix container
                = createMatrix(referenceArray, refStart, refLength, sequenceArray, sequenceStart, sequenceLength);
        int leftSkip = skipDistance;
        int rightSkip = skipDistance;
        // With fixRight the walk starts at the last row and column, so no trailing soft clip is
        // produced. If that corner cell scores 0, the whole sequence comes out as S.
        if(fixRight) {
            container.bestX = refLength;
            container.bestY = sequenceLength;
            rightSkip = 0;
        }
        SimpleAlignment alignment = backtrack(container, referenceArray, refStart, sequenceArray, sequenceStart,
                leftSkip, rightSkip);
        return alignment;
    }
}
