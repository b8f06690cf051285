/*
 * Serves a reference sequence held as one String whose first character sits at genome position
 * offset, so every lookup subtracts offset before taking a substring. Only loadRegion keeps state:
 * it stores one substring, which getRegionSequence returns until unloadRegion clears it.
 */
package genetics.lib.data.reference.string;

import genetics.lib.data.reference.Reference;

public class StringReference implements Reference
{
	private final String reference;
	private final int offset;
	private String currentRegion;

	public StringReference(String reference, int offset)
	{
		this.reference = reference;
		this.offset = offset;
	}

	public StringReference(byte[] reference, int offset)
	{
		this.reference = new String(reference);
		this.offset = offset;
	}

	@Override
	public boolean isReady()
	{
		return true;
	}

	@Override
	public String getName()
	{
		return "RAM Reference";
	}

	@Override
	public void close()
	{
	}

	@Override
	public void loadRegion(int start, int stop)
	{
		currentRegion = reference.substring(start - offset, stop - offset);
	}

	@Override
	public void unloadRegion()
	{
		currentRegion = null;
	}

	@Override
	public String getRegionSequence()
	{
		return currentRegion;
	}

	@Override
	public String getSequence(int start, int stop)
	{
		// Example: with offset 1000, getSequence(1005, 1010) returns characters 5 to 9 of the
		// string; a start below offset throws.
		return reference.substring(start - offset, stop - offset);
	}

	@Override
	public String getRandomSequence(int start, int stop)
	{
		return reference.substring(start - offset, stop - offset);
	}

	@Override
	public int getLength()
	{
		// Counts characters only, so the last covered position is getStart() + getLength() - 1.
		return reference.length();
	}

	@Override
	public void setMargin(int margin)
	{
		// Nothing to do
	}

	@Override
	public void setForwardCacheOnly(boolean forward)
	{
		// Nothing to do
	}

	@Override
	public int getStart()
	{
		return offset;
	}

}
