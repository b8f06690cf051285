package genetics.lib.data.variants;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Triplet;

import java.util.List;
import java.util.Map;

/**
 * Store of known variants, with patients keyed by a species and version pair and alignments below
 * each patient. Generic variants have no patient.
 */
public interface KnownVariants
{
	PatientStored getPatient(String species, String version);
	AlignmentStored getAlignment(String species, String version, String alignmentId);
	boolean checkVariant(VariantGensearch var, int count, Chromosome chromosome);
	boolean checkVariant(int position, String allel, int count, Chromosome chromosome);
	List<VariantStored> findVariant(int position, String allel, int count, Chromosome chromosome);
	
	/**
	 * The map groups the new variants by the alignment they belong to, all under one species and
	 * version.
	 */
	boolean addVariants(String species, String version, Map<AlignmentStored, List<VariantStored>> variants);
	boolean addGenericVariants(List<VariantStored> variants);
	boolean moveVariant(VariantStored variant, AlignmentStored origAlign, AlignmentStored newAlign);
	void removeVariants(String species, String version, String[] alignmentId, VariantStored[] variants);
	void removeVariants(List<VariantStored> variants);
	List<VariantStored> getVariants(String species, String version);
	List<VariantStored> getVariants(String species, String version, String alignmentId);
	
	VariantStored getMatchingVariant(String species, String version, String alignmentId, Chromosome chr, VariantGensearch var);
	VariantStored getMatchingGenericVariant(VariantGensearch var, Chromosome chr);
	
	/**
	 * In each pair, a is the species and b is the version, as passed to getPatient and
	 * getAlignments.
	 */
	List<Pair<String,String>> getPatients();
	List<String> getAlignments(String species, String version);
	List<VariantStored> getGenericVariants();
	List<Triplet<String, String, String>> getAlignmentsChrom(String species, String version, String chr);

	String getFile();
	void reload();
	void save();
	boolean canModify();
	
	int getVariantsCount();
	
	void loadLocation(String location);
	String getDatabaseID();
}
