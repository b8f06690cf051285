/*
 * Declares the contract an alignment plugin fulfils. Callers can query what it can handle:
 * paired-end input, several references, a sequencing type and gzip input. It produces
 * configuration options sized to a run, accepts options and references, and exposes the resulting
 * alignment, its file and a version string.
 */
package genetics.apps.framework.data.internal.interfaces.tasks;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.interfaces.FrameWorkPlugin;
import genetics.apps.framework.data.internal.patients.ngs.RawDataAlignment;
import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.resources.network.RemoteGensearchNGS;

import java.util.List;

public interface Aligner extends FrameWorkPlugin {
	
	public String getAlignmentFile();
	
	/**
	 * The arguments describe the run (pairing, input size, CPU limits, sequencing type,
	 * compression, remote inputs) so the offered ConfigOption list, the same type setOptions
	 * accepts, can be tailored to it.
	 */
	public List<ConfigOption> getOptions(boolean pairedEnd, long fileSize, int maxCpu, int minUsage,  SequencingType type, boolean gzipped, List<RemoteGensearchNGS>remoteFiles);
	
	public void setOptions(List<ConfigOption> options);
	
	public boolean isPairedEndCompatible();

	public boolean supportsMultipleReference();

	public boolean supportsDataType(SequencingType type);
	
	public boolean supportGZInput();
	
	public void setReferences(List<FrameWorkReference> references);
	
	public RawDataAlignment getAlignment();
	
	public String getVersion();
	
}
