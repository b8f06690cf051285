package genetics.lib.data.sequences.raw454;

import genetics.lib.data.sequences.fastq.FastqRecord;

/**
 * A 454 read taken from a FASTA file and its quality file.
 */
public class Raw454Record extends FastqRecord
{
	/**
	 * @return <code>true</code> for a valid record whose quality does not have one value per base
	 */
	public boolean isIncomplete()
	{
		return isValid() && getQualityRaw().length != getReadRaw().length;
	}
}
