package genetics.apps.framework.data.internal.interfaces.tasks;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.interfaces.FrameWorkPlugin;
import genetics.lib.data.sequences.SequencingType;

import java.util.List;

/**
 * Plugin contract for a variant scan of alignments.
 */
public interface VariantScanner extends FrameWorkPlugin {

	/**
	 * Builds the option list for the given data type.
	 */
	public List<ConfigOption> getOptions(SequencingType dataType, boolean advanced, boolean hasRoIs);

	/**
	 * Receives the option list back, as built by getOptions.
	 */
	public void setOptions(List<ConfigOption> options);

	/**
	 * @return options as string, as stored with the alignment
	 */
	public String getOptionsString();

	public void setSequencingType(SequencingType dataType);

	/**
	 * @return file the variants were written to
	 */
	public String getResultFile();

	/**
	 * @return number of variants found
	 */
	public int getVariantsCount();

	/**
	 * @return regions of interest restrictions used for the scan, "" if none
	 */
	public String getRoIRestrictions();
}
