package genetics.lib.gui.graphs.binaryGraph;

import genetics.lib.data.binaryamount.BinaryAmountFactory;
import genetics.lib.data.binaryamount.interfaces.BinaryRandomAccess;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Reads coverage values for a base range from a binary file. The last request is cached by start,
 * end and resolution.
 */
public class BinaryGraphReader implements BinaryGraphSource {
	private int region[];//Data for chosen region
	private boolean valid = false;//Is the data source valid (aka is the file correct)
	private File file = null;//Source of the datapoints
	private int resolution = -1;//Number of datapoints in the region. (-1 -> 1 datapoints per base)
	private boolean enabled = false;//Is the current datasource active to display the graph?
	private int cacheStart, cacheEnd;//Cached values for start/end of region
	/**
	 * MIN_VALUE makes sure the very first request loads, even for start 0, end 0 and resolution
	 * -1, which match the other defaults.
	 */
	private int cacheResolution = Integer.MIN_VALUE;//Cached value for resolution
	private BinaryRandomAccess reader;//Reader for the datafile

	//Offsets for reading the file
	private final int offset;

	/**
	 * Creates a new BinaryGraphReader using the file as source of the data point (Either using already downloaded file
	 * or downloading from the online link).
	 * @param link File name of the downloaded file, or http link to the file online
	 * @param offset Amount of datapoints that are skipped in the beginning of the reader
	 */
	public BinaryGraphReader(String link, int offset) {
		this.valid = false;
		this.offset = offset;
		try {
			this.file = Cache.getLocalFile(link, true, false, "");
		} catch (IOException e) {
			Utils.logException(e);
		}
		// valid becomes true only when the reader opens. Otherwise every loadRegion call returns
		// quietly.
		setupReader();
	}

	private void setupReader() {
		if (this.file != null && this.file.exists()) {
			try {
				this.reader = BinaryAmountFactory.createRandomAccessReader(
						file.getAbsolutePath(),
						offset
						);
				this.valid = true;
			} catch (IOException e) {
				Utils.logException(e);
			}
		} else {
			Utils.info("File " + file + (file == null ? "is invalid" : "does not exist"));
		}
	}

	@Override
	public void loadRegion(int start, int end) {
		if (!this.valid)
			return;//Can't load, DONT fail
		if (end < start) {
			throw new InvalidParameterException("Can not load region with end before start " + start + " / " + end);
		}
		// The cache keys are stored before the enabled check, so a disabled reader still remembers
		// the last request for setEnabled and reloadRegion.
		if (cacheStart == start && cacheEnd == end && cacheResolution == this.resolution)
			return;//No need to reload, source is unchanged
		this.cacheStart = start;
		this.cacheEnd = end;
		this.cacheResolution = resolution;
		
		if (!enabled)
			return;
		int tempRes = 1;
		//Figure out the resolution to use
		if (resolution == -1) {
			tempRes = end - start;
		} else {
			// Points are capped at the region length. For example, resolution 1000 over 200 bases
			// gives 200 points.
			tempRes = Math.min(resolution, end - start);
		}

		//Now compute the actual region
		try {
			//Load data from the file and transfer data to the actual array
			int[] temp = this.reader.getRegion(start, end - start, tempRes);
			this.region = new int[temp.length];
			int max = 0;
			for (int i = 0; i < temp.length; i++) {
				max = Math.max(max, temp[i]);
				region[i] = temp[i];
			}
		} catch (IOException e) {
			//exception, try to reopen the reader
			close();
			setupReader();
			Utils.logException(e);
		} catch (InternalError e) {
			close();
			setupReader();
			Utils.logException(e);
		}
	}

	@Override
	public int[] getRegion() {
		// Returns the internal array. It is null until the first successful load.
		return this.region;
	}


	@Override
	public boolean isReady() {
		return this.valid;
	}

	@Override
	public String getName() {
		return "Coverage";
	}

	@Override
	public void setResolution(int x) {
		this.resolution = x;
	}

	@Override
	public void setEnabled(boolean enabled) {
		//If dataset is enabled, and data is ready, Load the region, otherwise set it to disabled
		if (this.isReady() && enabled) {
			// Only a ready reader can be enabled. Every other request leaves it disabled.
			this.enabled = true;
			this.cacheResolution = Integer.MIN_VALUE;
			loadRegion(cacheStart, cacheEnd);
		} else {
			this.enabled = false;
		}
	}

	@Override
	public long getLength() {
		if (this.reader != null)
			return this.reader.getLength();
		return -1;//Signals the information is not available.
	}

	@Override
	public void close() {
		if (this.reader != null) {
			try {
				this.reader.close();
			} catch (IOException e) {
				Utils.logException(e);
			}
		}
		// Cleared after closing so later loadRegion calls return without touching the closed
		// reader.
		this.valid = false;
	}

	@Override
	public void reloadRegion() {
		loadRegion(this.cacheStart, this.cacheEnd);
	}

	@Override
	public int getRegionLength() {
		// Length in bases of the last requested range. It is 0 before any request.
		return this.cacheEnd - this.cacheStart;
	}
}
