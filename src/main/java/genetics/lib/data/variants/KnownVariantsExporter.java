/*
 * Writes every variant of a known-variants store to a tab-separated file: a header row, then one
 * row per variant for each patient and alignment, then the generic variants with empty version,
 * project and patient cells. Project and patient display names are resolved through project and
 * patient XML loaded on demand and cached, and saveVariant formats each row.
 */
package genetics.lib.data.variants;

import genetics.apps.framework.data.external.variant.KnownVariantsDetector;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.PatientsXML;
import genetics.apps.framework.data.internal.project.XMLProject;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;
import genetics.lib.tools.enums.ValidationState;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class KnownVariantsExporter
{
	/**
	 * Exports the known variants to tab delimited file.
	 * 
	 * @param variants
	 * 			The known variants to export.
	 * @param output
	 * 			The output file, preferably in *.tsv format.
	 * @throws IOException
	 */
	public static void export(KnownVariants variants, File output) throws IOException
	{
		BufferedWriter writer = new BufferedWriter(new FileWriter(output));
		// The finally block closes the writer even when a write or a lookup throws, which leaves a
		// partial file.
		try {
		
		{
			// Columns follow saveVariant's order: its ninth cell, under Type, holds the worst
			// consequence and its tenth, under Classification, holds the variant type name.
			writer.write("Valid\tVersion\tChromosome\tGene\tHGVS\tHGVS Coding\tHGVS Protein\tPhenotype\tType\tClassification\tDate\tReporter\tProject\tPatient\n");
		}
		
		// Keyed by the project location string and by the patients location, so each project and
		// each patients file is loaded once however many patients share it.
		Map<String, XMLProject> projectCache = new HashMap<String, XMLProject>();
		Map<String, PatientsXML> patientsCache = new HashMap<String, PatientsXML>();
		
		for(Pair<String, String> patient : variants.getPatients())
		{
			PatientStored patientStored = variants.getPatient(patient.a, patient.b);
			
			String project = patientStored.getProject();
			if(!projectCache.containsKey(project)) {
				projectCache.put(project, new XMLProject(project));
			}
			
			// Names stay empty when the project, the patients list or the internal patient is not
			// found, and the rows are still written.
			String projectName = "";
			String patientName = "";
			
			XMLProject tempProject = projectCache.get(project);
			if(tempProject != null)
			{
				projectName = tempProject.getBestName();
				
				if(!patientsCache.containsKey(tempProject.getPatientsLocation())) {
					PatientsXML tempPatients = new PatientsXML(true);
					tempPatients.loadConfig(tempProject.getPatientsLocation(), null);
					patientsCache.put(tempProject.getPatientsLocation(), tempPatients);
				}
				
				PatientsXML tempPatients = patientsCache.get(tempProject.getPatientsLocation());
				if(tempPatients != null)
				{
					Patient patientInternal = tempPatients.getPatientByInternalId(patientStored.getId());
					if(patientInternal != null) {
						patientName = KnownVariantsDetector.getPatientName(patientInternal);
					}
				}
			}
			
			for(String alignmentID : variants.getAlignments(patient.a, patient.b))
			{
				AlignmentStored aln = variants.getAlignment(patient.a, patient.b, alignmentID);
				for(VariantStored variant : variants.getVariants(patient.a, patient.b, alignmentID))
				{
					// The version cell comes from each alignment, so variants of one patient can
					// carry different reference versions.
					saveVariant(writer, variant, projectName, patientName, aln.getVersion());
				}
			}
		}
		for(VariantStored stored : variants.getGenericVariants())
		{
			saveVariant(writer, stored, "", "", "");
		}
		
		} finally {
			writer.close();
		}
	}

	private static void saveVariant(BufferedWriter writer, VariantStored variant, String project, String patient, String referenceVersion) throws IOException
	{
		// A Neutral state leaves the Valid cell empty.
		if(variant.getValidationState() != ValidationState.Neutral) {
			writer.write(variant.getValidationState().getName());
		}
		writer.write("\t");
		
		writer.write(referenceVersion);
		writer.write("\t");
		
		writer.write(variant.getChromosomeName());
		writer.write("\t");
		
		writer.write(variant.getGene());
		writer.write("\t");

		writer.write(variant.getGenomicHGVS());
		writer.write("\t");

		writer.write(variant.getCodingHGVS());
		writer.write("\t");

		writer.write(variant.getProteinHGVS());
		writer.write("\t");

		writer.write(variant.getPhenotype());
		writer.write("\t");

		if(variant.getWorstConsequence() != null) {
			writer.write(variant.getWorstConsequence().toString());
		}
		writer.write("\t");
		
		writer.write(variant.getType().name);
		writer.write("\t");
		
		String dateString = "";
		// Save times of zero or below, such as the default -1, give an empty date cell.
		if(variant.getSaveTime() > 0) {
			dateString = Utils.getMilisecondDate(variant.getSaveTime());
		}
		writer.write(dateString);
		writer.write("\t");		
		
		String reporters = "";
		// Joins reporter names with '|', e.g. [x, y] becomes x|y; an empty list gives an empty
		// cell.
		for(int i=0; i<variant.getReportersName().size(); i++)
		{
			String reporter = variant.getReportersName().get(i);
			
			reporters += reporter;
			
			if(i != variant.getReportersName().size()-1) {
				reporters+= "|";
			}
		}
		writer.write(reporters);
		writer.write("\t");		
		
		writer.write(project);
		writer.write("\t");		
		// The patient cell ends the row, with no trailing tab before the newline.
		writer.write(patient);

		writer.write("\n");
	}
}
