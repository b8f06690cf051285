/*
 * Lists external tool executables; each constant carries a fixed lowercase string identifier that
 * getID returns.
 */
package genetics.apps.framework.data.internal.config.paths;

/**
 * Type of executables
 */
public enum PathType {
    Bowtie("bowtie"), Bowtie2("bowtie2"), Varscan("varscan"), BWA("bwa"), Stampy("stampy"), Tophat2("tophat2"), Samtools("samtools"), GATK("gatk");

    private final String id;

    PathType(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }

}
