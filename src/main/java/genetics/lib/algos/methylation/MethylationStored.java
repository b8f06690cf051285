/*
 * Holds one parsed line of a methylation file: region name, gene id, start and stop, the CpG,
 * methylated, unmethylated and non-CpG counts, the average per-read methylation and four
 * read-class counts. It also derives ratios from those counts. MethylationReader fills it through
 * the setters.
 */
package genetics.lib.algos.methylation;

public class MethylationStored {
    private String regionName;
    private String geneId;
    private int start;
    private int stop;

    private long cpg;
    /**
     * Count of CpG positions read as methylated.
     */
    private long meth;
    /**
     * Count of CpG positions read as unmethylated.
     */
    private long normal;
    /**
     * Count of C bases at non-CpG positions.
     */
    private long others;
    /**
     * Mean of the per-read methylated fractions, or -1 when no read covered a CpG.
     */
    private double avgMethylation;
    /**
     * Four read counts by methylated fraction, lowest class first.
     */
    private long[] binnedCount;

    /**
     * True for detail lines, which the writer marks "D".
     */
    private boolean isDetailRegion;


    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getGeneId() {
        return geneId;
    }

    public void setGeneId(String geneId) {
        this.geneId = geneId;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    public long getCpg() {
        return cpg;
    }

    public void setCpg(long cpg) {
        this.cpg = cpg;
    }

    public long getMeth() {
        return meth;
    }

    /**
     * Returns meth / cpg, e.g. 30 methylated of 40 CpGs gives 0.75, or -1 when cpg is 0.
     */
    public double getCpGMethylation() {
        double percentage = -1;
        if (cpg > 0)
            percentage = (double)meth / cpg;

        return percentage;
    }

    /**
     * Non-CpG methylated bases are divided by the CpG count; returns 0 rather than -1 when cpg is
     * 0.
     */
    public double getOtherMethylation() {
        double percentage = 0;
        if (cpg > 0)
            percentage = (double)others / cpg;

        return percentage;
    }

    public void setMeth(long meth) {
        this.meth = meth;
    }

    public long getNormal() {
        return normal;
    }

    public void setNormal(long normal) {
        this.normal = normal;
    }

    public long getOthers() {
        return others;
    }

    public void setOthers(long others) {
        this.others = others;
    }

    public double getAvgMethylation() {
        return avgMethylation;
    }

    public void setAvgMethylation(double avgMethylation) {
        this.avgMethylation = avgMethylation;
    }

    public long[] getBinnedCount() {
        return binnedCount;
    }

    public void setBinnedCount(long[] binnedCount) {
        this.binnedCount = binnedCount;
    }

    /**
     * Sums the four classes, which equals the number of reads that covered at least one CpG;
     * binnedCount must have been set first.
     */
    public long getTotalCount() {
        long total = 0;
        for (long temp : binnedCount)
            total += temp;
        return total;
    }

    public boolean isDetailRegion() {
        return isDetailRegion;
    }

    public void setDetailRegion(boolean isDetailRegion) {
        this.isDetailRegion = isDetailRegion;
    }
}
