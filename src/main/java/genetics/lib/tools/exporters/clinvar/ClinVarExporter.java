/*
 * Builds two CSV files in memory, a one-row submitter sheet and a variant sheet, appends both to a
 * ClinVar FTP account, and records what happened in a ClinvarSubmissionInfo. uploadFiles drives
 * the sequence. It logs in first. writeSubmissionInfo and saveVariants then each turn their input
 * into a byte stream whose first line comes from saveColumns. getFilePrefix names each upload. A
 * failure anywhere in that sequence is caught and stored on the returned object rather than
 * thrown, so callers must inspect it. Run time and input counts are reported through OnlineLogger
 * after every call, whether or not the upload succeeded.
 */
package genetics.lib.tools.exporters.clinvar;

import genetics.lib.tools.OnlineLogger;
import genetics.lib.tools.Utils;
import genetics.lib.tools.exporters.clinvar.data.ClinVarInfo;
import genetics.lib.tools.exporters.clinvar.data.ClinVarSubmitter;
import genetics.lib.tools.exporters.clinvar.data.ClinVarVariant;
import genetics.lib.tools.exporters.clinvar.data.ClinvarSubmissionInfo;
import genetics.lib.tools.exporters.clinvar.enums.CollectionMethod;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTPClient;

public class ClinVarExporter {
    private static final String URL = "ftp-private.ncbi.nlm.nih.gov";
    private static final String USERNAME = "USERNAME_PLACEHOLDER";
    private static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    private static final char DELIMITER = ',';
    /**
     * Header for the submitter sheet. writeSubmissionInfo writes its data row in exactly this
     * order, so adding or moving a column here needs the same change there.
     */
    private static final String[] SUBMITTER_COLUMNS = {
            "SubmitterID",
            "SubmitterIDType",
            "Submitter type",
            "Submitter first name",
            "Submitter last name",
            "Submitter phone",
            "Submitter email",
            "Organization type",
            "Organization",
            "Organization abbreviation",
            "Institution",
            "Assembly name",
            "Submission date"
    };
    /**
     * Header for the variant sheet. Each row written by saveVariants follows this order, with
     * Preferred condition name left empty.
     */
    private static final String[] VARIANT_COLUMNS = {
            "HGVS",
            "Condition ID type",
            "Condition ID value",
            "Preferred condition name",
            "Clinical significance",
            "Collection method",
            "Allele origin",
            "Affected status"
    };

    /**
     * Returns a result object in all cases. On failure its exception is set, and the name of any
     * file not yet uploaded stays null. The submitter file goes first, so a failed login or a
     * failed first append means no variant file is sent. The same phenotypes are written into
     * every submitted variant row.
     */
    public ClinvarSubmissionInfo uploadFiles(ClinVarInfo info, List<String> phenotypes
            , CollectionMethod collection, String genomeVersion
            , List<ClinVarVariant> variants) {
        long startTime = System.currentTimeMillis();
        ClinvarSubmissionInfo submissionInfo = new ClinvarSubmissionInfo();
        FTPClient client = new FTPClient();
        try {
            client.connect(URL);
            // login returns false instead of throwing, so the server reply is turned into an
            // exception that reaches the common catch block.
            if (!client.login(USERNAME, PASSWORD))
                throw new IOException(client.getReplyString());

            // Keeps the server reply after each step so the caller can see the FTP conversation.
            submissionInfo.addLog(client.getReplyString());

            InputStream stream = writeSubmissionInfo(info, genomeVersion);
            // getFilePrefix reads the clock on each call, so this name and the variants file name
            // may differ in their time digits.
            String submitterFileName = getFilePrefix(info) + ".SubmissionInfo.csv";
            // appendFile adds to a file of that name if the server already has one. A false result
            // is turned into an exception carrying the server reply.
            if (!client.appendFile(submitterFileName, stream))
                throw new IOException(client.getReplyString());
            stream.close();
            submissionInfo.setSubmitterInfoFile(submitterFileName);

            submissionInfo.addLog(client.getReplyString());

            // saveVariants also fills submissionInfo with the variants it writes, and it does so
            // before the upload of this file is attempted.
            stream = saveVariants(submissionInfo, variants, phenotypes, collection);
            String variantsFileName = getFilePrefix(info) + ".Variants.csv";
            if (!client.appendFile(variantsFileName, stream))
                throw new IOException(client.getReplyString());
            stream.close();
            submissionInfo.setVariantsInfoFile(variantsFileName);

            submissionInfo.addLog(client.getReplyString());

            client.disconnect();
        } catch (Exception e) {
            Utils.logException(e);
            submissionInfo.setException(e);
        } finally {
            // Covers the paths where an exception skipped the disconnect above. A disconnect error
            // here is only logged, so it cannot replace the stored exception.
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException e) {
                    Utils.logException(e);
                }
            }
        }
        // "vars" counts every variant passed in, including those with submit switched off, not
        // just the rows written.
        Map<String, String> features = new HashMap<String, String>();
        features.put("vars", "" + variants.size());
        features.put("phenos", "" + phenotypes.size());
        OnlineLogger.logFeature(Utils.getUsername(), "clinvar", System.currentTimeMillis() - startTime, features);

        return submissionInfo;
    }

    private String getFilePrefix(ClinVarInfo info) {
        // Non-word characters are stripped from the abbreviation and the submitter id, so an
        // abbreviation "Lab-1 X" becomes "Lab1X". Underscores are word characters and stay.
        String fileNamePrefix = info.getOrganisation().getAbrevation().replaceAll("\\W+", "") + "-" +
                info.getSubmitter().getId().replaceAll("\\W+", "") + "-";
        // The separators in the pattern are removed by the replaceAll below, leaving only the
        // digits of ddMMyy, HHmmss and SSS.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyy-HHmmss.SSS-");
        fileNamePrefix += simpleDateFormat.format(new Date()).replaceAll("\\W+", "");
        return fileNamePrefix;
    }

    /**
     * Writes the header, then one line per variant whose submit flag is true. Unflagged variants
     * are skipped and not added to submissionInfo. Values are written as they are, with no
     * quoting.
     */
    private InputStream saveVariants(ClinvarSubmissionInfo submissionInfo, List<ClinVarVariant> variants
            , List<String> phenotypes, CollectionMethod collection) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bytes));
        saveColumns(writer, VARIANT_COLUMNS);
        for (ClinVarVariant variant : variants) {
            if (variant.getSubmit() == true) {
                submissionInfo.addVariant(variant);
                writer.write(variant.getHgvsNameGenomic());
                writer.write(DELIMITER);

                // Condition ID type is always HPO. The condition value is the phenotype list
                // joined by semicolons, so phenotypes "A" and "B" give "A;B", and an empty list
                // gives an empty field.
                writer.write("HPO");
                writer.write(DELIMITER);

                for (int i = 0; i < phenotypes.size(); i++) {
                    writer.write(phenotypes.get(i));
                    if (i != phenotypes.size() - 1)
                        writer.write(";");
                }
                writer.write(DELIMITER);

                // This second delimiter in a row leaves Preferred condition name empty.
                writer.write(DELIMITER);
                writer.write(variant.getSignificance().getName());
                writer.write(DELIMITER);
                writer.write(collection.getName());
                writer.write(DELIMITER);
                // Allele origin and Affected status are both written as the literal "unknown" for
                // every variant.
                writer.write("unknown");
                writer.write(DELIMITER);
                writer.write("unknown");
                writer.write('\n');
            }
        }

        // Closing flushes the buffered text into the byte array; without it toByteArray could
        // return a truncated or empty file. The text is encoded with the platform default charset.
        writer.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    /**
     * Writes the names separated by DELIMITER with no trailing delimiter, then a newline. An empty
     * array yields just the newline.
     */
    private void saveColumns(BufferedWriter writer, String[] columns) throws IOException {
        for (int i = 0; i < columns.length; i++) {
            String column = columns[i];
            writer.write(column);
            if (i != columns.length - 1)
                writer.write(DELIMITER);
        }
        writer.write('\n');
    }

    /**
     * Produces the header line and a single data row, built from the submitter, the organisation
     * and the genome version, in SUBMITTER_COLUMNS order.
     */
    private InputStream writeSubmissionInfo(ClinVarInfo info, String genomeVersion) throws IOException {
        ClinVarSubmitter submitter = info.getSubmitter();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedWriter submitterWriter = new BufferedWriter(new OutputStreamWriter(bytes));
        saveColumns(submitterWriter, SUBMITTER_COLUMNS);
        submitterWriter.write(submitter.getId());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(submitter.getIdType().getName());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(submitter.getType().getName());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(submitter.getFirstName());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(submitter.getLastName());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(submitter.getPhoneNumber());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(submitter.getEmail());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(info.getOrganisation().getType().getName());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(info.getOrganisation().getName());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(info.getOrganisation().getAbrevation());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(info.getOrganisation().getInstitution());
        submitterWriter.write(DELIMITER);
        submitterWriter.write(genomeVersion);
        submitterWriter.write(DELIMITER);
        // Submission date is today's date in yyyy-MM-dd form, separate from the timestamp in the
        // file name.
        submitterWriter.write(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        submitterWriter.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
