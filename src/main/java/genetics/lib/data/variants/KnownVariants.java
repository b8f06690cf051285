package genetics.lib.data.variants;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Triplet;

import java.util.List;
import java.util.Map;

/**
 * Store of known variants, with patients keyed by a project and patient id pair and alignments below
 * each patient. Generic variants have no patient.
 */
public interface KnownVariants
{
	PatientStored getPatient(String project, String patientId);
	AlignmentStored getAlignment(String project, String patientId, String alignmentId);
	boolean checkVariant(VariantGensearch var, int offset, Chromosome chromosome);
	boolean checkVariant(int position, String simpleHGVS, int offset, Chromosome chromosome);
	List<VariantStored> findVariant(int position, String simpleHGVS, int offset, Chromosome chromosome);
	
	/**
	 * The map groups the new variants by the alignment they belong to, all under one project and
	 * patient.
	 */
	boolean addVariants(String project, String patientId, Map<AlignmentStored, List<VariantStored>> variants);
	boolean addGenericVariants(List<VariantStored> variants);
	boolean moveVariant(VariantStored variant, AlignmentStored origAlign, AlignmentStored newAlign);
	void removeVariants(String project, String patientId, String[] alignmentId, VariantStored[] variants);
	void removeVariants(List<VariantStored> variants);
	List<VariantStored> getVariants(String project, String patientId);
	List<VariantStored> getVariants(String project, String patientId, String alignmentId);
	
	VariantStored getMatchingVariant(String project, String patientId, String alignmentId, Chromosome chr, VariantGensearch var);
	VariantStored getMatchingGenericVariant(VariantGensearch var, Chromosome chr);
	
	/**
	 * In each pair, a is the project and b is the patient id, as passed to getPatient and
	 * getAlignments.
	 */
	List<Pair<String,String>> getPatients();
	List<String> getAlignments(String project, String patientId);
	List<VariantStored> getGenericVariants();
	List<Triplet<String, String, String>> getAlignmentsChrom(String chrom, String version, String species);

	String getFile();
	void reload();
	void save();
	boolean canModify();
	
	int getVariantsCount();
	
	void loadLocation(String location);
	String getDatabaseID();
}
