/*
 * Writes variants as VCF 4.2 text, gzip-compressed when the file name ends in ".gz". The
 * constructor opens the stream and writes the whole header at once, so the header comes before any
 * record. The header ends with the column line, which names one column per sample. Each write call
 * then appends one record. A base variant fills the fixed columns and INFO, and each entry of the
 * variants array adds one FORMAT sample column. close must be called to flush the buffer and
 * finish the compressed stream.
 */
package genetics.lib.data.variants.vcf;

import genetics.lib.algos.statistics.Statistics;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.data.variants.writer.VariantsWriter;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.ClinicalSignificance;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.Consequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Class for writing VCF files.
 */
public class VCFWriter implements VariantsWriter {

	/** BufferedWriter for writing VCF file */
	private final BufferedWriter out;

	/** Formatting DecimalPlaces of p-values */
	private final static DecimalFormat PVALUE_FORMATTER = new DecimalFormat("0.##E0");

	/** calculate artefact probabilities */
	private final boolean calculatePValues = true;

	/** prefix chromosome names with chr */
	private static boolean exportCHR = Config.BUILD.isDeveloperBuild();

	/** export annotations to VCF */
	private boolean exportAnnotations = false;

	/**
	 * Initializes writer with output file and species, without filters and with
	 * one unnamed sample.
	 * 
	 * @param output       VCF Output file
	 * @param species      Species object with genome information
	 * @param referenceSet Number of the reference set
	 * @throws IOException Can not write to the VCF
	 */
	public VCFWriter(final File output, final Species species, final int referenceSet) throws IOException {
		// Delegates with an empty filter string, so no variantScannerFilters line is written, and
		// with one empty sample name, which the header turns into "Sample1".
		this(output, species, referenceSet, "", new String[] { "" });
	}

	/**
	 * Initializes writer with output file and species.
	 * 
	 * @param output       VCF Output file
	 * @param species      Species object with genome information
	 * @param referenceSet Number of the reference set
	 * @param filters      Scanner filters written to the header, may be empty
	 * @param sampleNames  Names of the sample columns, empty ones are numbered
	 * @throws IOException Can not write to the VCF
	 */
	public VCFWriter(final File output, final Species species, final int referenceSet, String filters, String[] sampleNames) throws IOException {
		Writer writer;
		// A name ending in ".gz" (checked case-sensitively here) gets a GZIP stream encoded as
		// UTF-8; any other name uses FileWriter with the platform default charset.
		if (output.getName().endsWith(".gz")) {
			writer = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(output)), "UTF-8");
		} else {
			writer = new FileWriter(output);
		}
		out = new BufferedWriter(writer);
		// The header is written here, so every later record follows it; the sample columns named
		// in it fix how many genotype columns each record should carry.
		writeHeader(species, referenceSet, filters, sampleNames);
	}

	/**
	 * Write general VCF header
	 * 
	 * @throws IOException Something went wrong writing to the file
	 */
	private void writeHeader(final Species species, final int referenceSet, String filters, String[] sampleNames) throws IOException {
		writeHeaderLine("fileformat=VCFv4.2");
		final Calendar cal = Calendar.getInstance();
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// fileDate is today's date from the default calendar, in yyyyMMdd form.
		writeHeaderLine("fileDate=" + sdf.format(cal.getTime()));
		writeHeaderLine("source=GensearchNGS_" + Config.getVersionString());
		String referenceVersion = species.getVersionName(referenceSet);
		writeHeaderLine("reference=" + species.getVersionName(referenceSet));

		// Null or empty filters leave the variantScannerFilters line out entirely.
		if (filters != null && !filters.isEmpty()) {
			writeHeaderLine("variantScannerFilters=" + filters);
		}

		// One contig line per chromosome index of the species, each looked up for the chosen
		// reference set.
		for (int i = 0; i < species.getChromosomes(); i++) {
			final Chromosome chromosome = species.getChromosome(i, referenceSet);
			writeHeaderLine(
					"contig=<ID=" + chromosome.getName() + ",assembly=" + referenceVersion + ",species=" + species.getName() + ">");
		}
		// INFO fields
		writeHeaderLine("INFO=<ID=DP,Number=1,Type=Integer,Description=\"Total Depth\">");
		writeHeaderLine("INFO=<ID=AF,Number=.,Type=Float,Description=\"Allele Frequency\">");
		// The MT description lists every marked type except NotMarked as "short = name" pairs, the
		// same short names that write() puts into MT.
		String userTypeLine = "INFO=<ID=MT,Number=1,Type=String,Description=\"User defined variant type";
		for (final VariantGensearch.MarkedType type : VariantGensearch.MarkedType.values()) {
			if (type != VariantGensearch.MarkedType.NotMarked) {
				userTypeLine += ", " + type.shortName + " = " + type.name;
			}
		}
		writeHeaderLine(userTypeLine + "\">");
		writeHeaderLine("INFO=<ID=AFR,Number=1,Type=String,Description=\"Allele forward reads\">");
		writeHeaderLine("INFO=<ID=ARR,Number=1,Type=String,Description=\"Allele reverse reads\">");
		writeHeaderLine("INFO=<ID=CF,Number=1,Type=String,Description=\"Coverage forward\">");
		writeHeaderLine("INFO=<ID=CR,Number=1,Type=String,Description=\"Coverage reverse\">");

		writeHeaderLine(
				"INFO=<ID=CLNSIG,Number=.,Type=String,Description=\"Variant Clinical Significance, 0 - Uncertain significance, 1 - not provided, 2 - Benign, 3 - Likely benign, 4 - Likely pathogenic, 5 - Pathogenic, 6 - drug response, 7 - histocompatibility, 255 - other\">");

		writeHeaderLine(
				"INFO=<ID=CSQ2,Number=.,Type=String,Description=\"VEP like annotation\">");
		// FORMAT
		writeHeaderLine("FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype\">");
		writeHeaderLine("FORMAT=<ID=DP,Number=1,Type=Integer,Description=\"Read Depth\">");
		writeHeaderLine("FORMAT=<ID=AD,Number=1,Type=Integer,Description=\"Depth of variant-supporting bases (reads2)\">");
		writeHeaderLine("FORMAT=<ID=PL,Number=1,Type=String,Description=\"P-value using a prior of 0.02\">");

		// The column line ends the header; a null or empty sample name becomes "Sample" plus its
		// one-based index, so an empty second name becomes "Sample2".
		out.write("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT");
		for(int i = 0; i < sampleNames.length; i++) {
			String name = sampleNames[i];
			if (name == null || name.isEmpty()) {
				name="Sample" + (i+1);
			}
			out.write("\t" + name);
		}
		out.write("\n");
	}

	/**
	 * Writes one VCF header line
	 * 
	 * @param line Content of the header line
	 * @throws IOException Problem writing header line
	 */
	private void writeHeaderLine(final String line) throws IOException {
		// Each header line gets the "##" prefix and a newline; the column line above is written
		// directly because it needs a single "#".
		out.write("##" + line + "\n");
	}

	@Override
	public void write(String chr, final VariantGensearch variant, String transcript) throws IOException {
		// A single variant is written as a record with one sample column, whose genotype comes
		// from the same variant.
		write(chr, variant, new VariantGensearch[] { variant }, transcript);
	}

	@Override
	public void write(String chr, final VariantGensearch baseVariant, final VariantGensearch[] variants, String transcript)
			throws IOException {
		// Stored positions are zero-based, so a stored position of 99 is written as 100.
		int position = baseVariant.getPosition() + 1; // always one based

		// Dashes in either allele become dots before the deletion check below.
		String ref = baseVariant.getReference().replaceAll("-", ".");
		String reality = baseVariant.getReality().replaceAll("-", "."); // handle indels
		// A reality starting with "." is a deletion, and VCF needs a preceding base, so "N" is
		// prepended to both alleles: ref "AC" with reality "--" becomes REF "NAC" and ALT "N".
		if (reality.startsWith(".")) {
			reality = "N";
			ref = "N" + ref;
		}

		// Whenever REF is longer than ALT the position moves one base left; for the padded
		// deletion above, stored position 99 is written as 99 rather than 100.
		if (ref.length() > reality.length()) {
			position--;
		}

		// With the developer-build flag the chromosome column gets a "chr" prefix.
		if (exportCHR) {
			out.write("chr");
		}
		out.write(chr + "\t");

		out.write(position + "\t");

		// A null or empty ID becomes ".", the VCF missing value.
		if (baseVariant.getID() != null && !baseVariant.getID().isEmpty()) {
			out.write(baseVariant.getID() + "\t");
		} else {
			out.write(".\t");
		}
		out.write(ref + "\t");
		out.write(reality + "\t");
		out.write(Utils.phredQuality(baseVariant.getQuality()) + "\t");
		out.write(".\t");

		// DP uses total coverage (index 0). AF is formatted with Locale.ENGLISH so the decimal
		// separator stays a dot: 0.5 gives "0.500", and NaN gives ".".
		int coverage = baseVariant.getCoverage(0);
		out.write("DP=" + coverage + ";");
		String frequency = ".";
		if (!Double.isNaN(baseVariant.getFrequency())) {
			frequency = String.format(Locale.ENGLISH, "%.3f", baseVariant.getFrequency());
		}
		out.write("AF=" + frequency);

		String typeName = "";
		// Stored variants report their mark through getType() and others through getMarkedType();
		// NotMarked leaves typeName empty, so MT is omitted.
		if (baseVariant instanceof VariantStored) {
			final VariantStored temp = (VariantStored) baseVariant;
			if (temp.getType() != VariantGensearch.MarkedType.NotMarked) {
				typeName = temp.getType().shortName;
			}
		} else {
			if (baseVariant.getMarkedType() != VariantGensearch.MarkedType.NotMarked) {
				typeName = (baseVariant.getMarkedType()).shortName;
			}
		}

		if (!typeName.isEmpty()) {
			out.write(";MT=" + typeName);
		}
		// Index 1 holds forward and index 2 reverse strand counts, matching AFR/ARR and CF/CR in
		// the header; all four are skipped when neither read count is positive.
		if (baseVariant.getReads(1) > 0 || baseVariant.getReads(2) > 0) {
			out.write(";AFR=" + baseVariant.getReads(1));
			out.write(";ARR=" + baseVariant.getReads(2));
			out.write(";CF=" + baseVariant.getCoverage(1));
			out.write(";CR=" + baseVariant.getCoverage(2));
		}

		// UNKNOWN and EMPTY significance leave CLNSIG out.
		if (baseVariant.getClinicalSignificance() != ClinicalSignificance.UNKNOWN
				&& baseVariant.getClinicalSignificance() != ClinicalSignificance.EMPTY) {
			out.write(";CLNSIG=" + baseVariant.getClinicalSignificance().clinsig);
		}

		// CSQ2 always has four "|"-separated fields: consequence, gene ID, transcript ID and MAF.
		// A missing gene, a missing transcript or a negative MAF leaves its field empty, and a
		// null worst consequence is written as UNKNOWN's type.
		if (exportAnnotations) {
			out.write(";CSQ2=");
			Consequence cons = baseVariant.getWorstConsequence();
			if (cons == null) {
				cons = Consequence.UNKNOWN;
			}
			out.write(cons.getType().getVEPLikeName() + "|");
			if (cons.getAffectedGene() != null) {
				out.write(cons.getAffectedGene().getID());
			}
			out.write("|");
			if (cons.getAffectedTranscript() != null) {
				out.write(cons.getAffectedTranscript().getID());
			}
			out.write("|");
			// MAF, formatted with the p-value formatter
			if (baseVariant.getMinorAlleleFrequency() >= 0.0D) {
				// A MAF of 0.000123, for example, is written as "1.23E-4".
				out.write(PVALUE_FORMATTER.format(baseVariant.getMinorAlleleFrequency()));
			}
		}

		out.write("\t");

		// FORMAT
		out.write("GT:DP:AD");
		// The FORMAT keys and the values written per sample below must stay in the same order: GT,
		// DP, AD, then PL when p-values are enabled.
		if (calculatePValues) {
			out.write(":PL");
		}

		// ALLELES
		for (final VariantGensearch variant : variants) {
			// Each array entry becomes one sample column, so the array length should match the
			// number of sample names in the header.
			out.write("\t");
			if (variant != null) {
				// A frequency at or above 0.75 is called homozygous: 0.8 gives "1/1", 0.5 gives
				// "0/1".
				if (variant.getFrequency() >= 0.75D) {
					// homozygote
					out.write("1/1:");
				} else {
					out.write("0/1:");
				}
				// DP here is this sample's total coverage and AD its supporting read count (index
				// 0); both feed the artefact probability written as PL.
				coverage = variant.getCoverage(0);
				out.write("" + coverage);
				final int readCount = variant.getReads(0);
				out.write(":" + readCount);

				if (calculatePValues) {
					final double pValue = Statistics.artefactProbabilityHomozygous(coverage, readCount);
					out.write(":" + PVALUE_FORMATTER.format(pValue));
				}
			} else {
				// A null entry is a sample without the variant: it gets the reference genotype and
				// "." for each value, so its field count still matches FORMAT.
				out.write("0/0:.:.");
				if (calculatePValues) {
					out.write(":.");
				}
			}
		}

		out.write("\n");
	}

	@Override
	public void close() throws IOException {
		// Closing the buffered writer flushes pending records and, for ".gz" output, finishes the
		// GZIP stream; without it the file can be cut short.
		out.close();
	}

	/**
	 * Set flag for exporting annotations
	 * 
	 * @param exportAnnotations Annotations to write to VCF
	 */
	public void setExportAnnotations(boolean exportAnnotations) {
		// Affects only records written afterwards; the CSQ2 header line is written either way.
		this.exportAnnotations = exportAnnotations;
	}
}
