/*
 * Collects the outcome of one upload: FTP reply lines, the variants written, the names of the
 * files sent and any exception. The exporter sets each file name only after that file's append
 * succeeds, so a null name means the file was not uploaded. patientID is not filled by the
 * exporter. The getters return the live lists, so changes made through them affect this object.
 */
package genetics.lib.tools.exporters.clinvar.data;

import java.util.ArrayList;
import java.util.List;

public class ClinvarSubmissionInfo {
    private List<ClinVarVariant> variants = new ArrayList<ClinVarVariant>();

    private String submitterInfoFile;
    private String variantsInfoFile;
    private String patientID;
    /**
     * Null means no exception was caught during the upload.
     */
    private Exception exception;

    private List<String> log = new ArrayList<String>();

    public void addLog(String log) {
        this.log.add(log);
    }

    public List<String> getLog() {
        return log;
    }

    public List<ClinVarVariant> getVariants() {
        return variants;
    }

    public void addVariant(ClinVarVariant variant) {
        variants.add(variant);
    }

    public String getSubmitterInfoFile() {
        return submitterInfoFile;
    }

    public void setSubmitterInfoFile(String submitterInfoFile) {
        this.submitterInfoFile = submitterInfoFile;
    }

    public String getVariantsInfoFile() {
        return variantsInfoFile;
    }

    public void setVariantsInfoFile(String variantsInfoFile) {
        this.variantsInfoFile = variantsInfoFile;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
