package genetics.lib.data.roi;

/**
 * A named stretch of positions from start to stop. Both bounds belong to the region, so a region
 * from 10 to 20 contains 10 and 20, and regions touching at one position overlap.
 */
public class Region implements Comparable<Region>
{
	protected int start;
	protected int stop;
	protected String name;

	public Region(int start, int stop)
	{
		this(start, stop, "");
	}

	public Region(int start, int stop, String name)
	{
		this.start = start;
		this.stop = stop;
		this.name = name;
	}

	public int getStart()
	{
		return start;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public int getStop()
	{
		return stop;
	}

	public void setStop(int stop)
	{
		this.stop = stop;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Distance from start to stop, so a region from 10 to 20 has length 10.
	 */
	public int getLength()
	{
		return stop - start;
	}

	public boolean isPointInside(int position)
	{
		return isPointInside(position, start, stop);
	}

	/**
	 * True when position lies between start and stop, both included.
	 */
	public static boolean isPointInside(int position, int start, int stop)
	{
		return position >= start && position <= stop;
	}

	/**
	 * True when the range from start to end shares at least one position with this region.
	 */
	public boolean isOverlapping(int start, int end)
	{
		return start <= this.stop && end >= this.start;
	}

	public boolean isOverlapping(Region region)
	{
		return isOverlapping(region.getStart(), region.getStop());
	}

	/**
	 * Distance from the position to the nearest bound, 0 when the position is inside.
	 */
	public int getDistance(int position)
	{
		if (isPointInside(position))
		{
			return 0;
		}
		return Math.min(Math.abs(position - start), Math.abs(position - stop));
	}

	/**
	 * Same bounds; the name is not compared.
	 */
	public boolean equalsRegion(Region region)
	{
		return region != null && region.getStart() == start && region.getStop() == stop;
	}

	/**
	 * Orders by start, then by stop.
	 */
	@Override
	public int compareTo(Region o)
	{
		if (start != o.start)
		{
			return Integer.compare(start, o.start);
		}
		return Integer.compare(stop, o.stop);
	}

	@Override
	public String toString()
	{
		return name + " " + start + "-" + stop;
	}
}
