/*
 * Serves variants from an in-memory list in list order, with index marking the next one to return.
 */
package genetics.lib.data.variants;

import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.IOException;
import java.util.List;

public class VariantListReader implements VariantReader
{
	private List<VariantGensearch> list;
	private int index = 0;

	public VariantListReader(List<VariantGensearch> list) 
	{
		this.list = list;
	}
	
	@Override
	public VariantGensearch next() {
		// Past the end, list.get throws IndexOutOfBoundsException, so callers check hasNext first.
		return list.get(index++);
	}

	@Override
	public boolean hasNext() 
	{
		return index < list.size();
	}

	@Override
	public void close() throws IOException {
		// Nothing to do
	}

	@Override
	public double getProgress() 
	{
		// An empty list reports 0.0 instead of dividing by zero; e.g. 3 of 4 read gives 0.75.
		if(list.size() > 0)
			return (double) index / (double) list.size();
		return 0.0;
	}

	@Override
	public boolean isSorted() 
	{
		
		return false;
	}
}
