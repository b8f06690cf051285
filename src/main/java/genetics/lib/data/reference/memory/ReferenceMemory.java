/*
 * Serves a reference sequence kept entirely in a byte array, indexed from zero. The region, margin
 * and cache calls do nothing and getRegionSequence returns null, so callers read through
 * getSequence, which copies a slice of the array.
 */
package genetics.lib.data.reference.memory;

import genetics.lib.data.reference.Reference;
import genetics.lib.tools.Utils;

import java.util.Arrays;

public class ReferenceMemory implements Reference
{
	private byte[] cache;

	public ReferenceMemory(byte[] reference)
	{
		cache = reference;
	}

	public ReferenceMemory(String reference)
	{
		this(Utils.stringToBytesASCII(reference));
	}

	@Override
	public boolean isReady()
	{
		return cache != null;
	}

	@Override
	public String getName()
	{
		return "Reference";
	}

	@Override
	public void close()
	{
	}

	@Override
	public void loadRegion(int start, int stop)
	{
	}

	@Override
	public void unloadRegion()
	{
	}

	@Override
	public String getRegionSequence()
	{
		return null;
	}

	@Override
	public String getSequence(int start, int stop)
	{
		return getRandomSequence(start, stop);
	}

	@Override
	public String getRandomSequence(int start, int stop)
	{
		// Copies bytes from start (inclusive) to stop (exclusive) and decodes them with the
		// platform charset; a stop past the end pads with zero bytes, and start greater than stop
		// throws.
		byte[] temp = Arrays.copyOfRange(cache, start, stop);
		return new String(temp);
	}

	@Override
	public int getLength()
	{
		return cache.length;
	}

	@Override
	public int getStart()
	{
		return 0;
	}

	@Override
	public void setMargin(int margin)
	{
	}

	@Override
	public void setForwardCacheOnly(boolean forward)
	{
	}

}
