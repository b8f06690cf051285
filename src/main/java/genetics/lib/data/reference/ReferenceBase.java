package genetics.lib.data.reference;

import genetics.lib.tools.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.Arrays;

/**
 * Random access to a fasta file. Callers use positions shifted by offset; stored positions have
 * offset subtracted.
 */
public abstract class ReferenceBase implements Reference, Closeable {
	/**
	 * Cached sequence around the loaded region
	 */
	protected String cache = "";

	private String randomCache = "";
	private int randomCacheStart;

	private int randomCacheEnd;

	/**
	 * Current reference sequence
	 */
	protected String region = "";

	/**
	 * Region start
	 */
	protected int regionStart;

	/**
	 * Region stop
	 */
	protected int regionStop;

	/**
	 * Cache start
	 */
	protected int cachedStart = -1;

	/**
	 * Cache stop
	 */
	protected int cachedStop = -1;

	/**
	 * Start of the fasta data
	 */
	protected long fastaStart = 1;

	/**
	 * Bases per line
	 */
	protected int fastaLineLength;

	/**
	 * Margin cache on either side to pre-cache
	 */
	private int margin = 400;

	/**
	 * Only place margin on the end
	 */
	private boolean forwardCacheOnly = false;

	/**
	 * Ready to be accessed
	 */
	protected boolean valid = false;

	/**
	 * Length of the newLine bytes
	 */
	protected int newLineLength = 0;

	private final int offset;

	public ReferenceBase(int offset) {
		this.offset = offset;
	}

	protected abstract void setDataLocation(long position, int length)
			throws IOException;

	protected abstract String readLine() throws IOException;

	protected abstract void closeData() throws IOException;

	protected abstract int lineEnd();

	/**
	 * Setup the reference
	 * 
	 * @param filePath
	 *            Full path to file
	 * @param name
	 * @throws IOException
	 */
	public abstract void setup(String filePath, String name, String gene)
			throws IOException;

	public void setup(File file, String name, String gene) throws IOException {
		setup(file.getAbsolutePath(), name, gene);
	}

	/**
	 * Extract the fasta file header information so it can be mapped properly.
	 *
	 */
	protected void parseHeader() {
		// Header and empty lines before the first sequence line add their lengths to fastaStart.
		// That first line sets the bases per line. valid stays false if no sequence line is found.
		try {
			// read in the first 1000 characters
			setDataLocation(0, 1000);

			newLineLength = lineEnd();
			boolean foundLine = false;
			while (!foundLine) {
				String line = readLine();
				if (line == null) {
					closeData();
					return;
				}
				// move to past title line
				if (!line.isEmpty() && line.charAt(0) != '>') {
					foundLine = true;
					fastaLineLength = line.length();
				}
				else {
					fastaStart += line.length();
				}
			}
			closeData();
			valid = true;
		}
		catch (IOException e) {
			Utils.logException(e);
		}
	}

	/**
	 * The cache is reloaded only when it is empty or the region falls outside it. With margin 400,
	 * region 1000 to 1100 caches 600 to 1500.
	 */
	@Override
	public void loadRegion(int st, int stop) {
		// offset positions so that they match reference where start == 1
		regionStart = Math.max(0, st - offset);
		regionStop = Math.max(0, stop - offset);
		if (cache.equals("") || regionStart < cachedStart
				|| regionStop > cachedStop) {
			cache = "";

			int start = 0;
			int length = 0;

			if (forwardCacheOnly) {
				start = Math.max(0, regionStart);
				length = regionStop - regionStart + margin;
				;
			}
			else {
				start = Math.max(0, regionStart - margin);
				length = regionStop - regionStart + margin * 2;
			}

			cachedStart = start;
			cachedStop = start + length;

			// start and length in positions of the cache
			int startReturn = (regionStart - cachedStart);
			int lengthReturn = (regionStop - regionStart);

			// Account for offset
			cache = getRandomSequence(cachedStart + offset, cachedStop + offset);
			// startReturn is the region's index inside the newly read cache.
			region = cache.subSequence(startReturn, startReturn + lengthReturn)
					.toString();
		}
		else if (regionStart == cachedStart && regionStop == cachedStop) {
			region = cache;
		}
		else {
			int start = regionStart - cachedStart;
			int length = regionStop - regionStart;
			region = cache.substring(start, start + length);
		}
	}

	@Override
	public void unloadRegion() {
		// release memory but leave data file open
		region = "";
		cache = "";
	}

	/**
	 * Get a randomly accessed sequence.
	 *
	 * @param start
	 * @param stop
	 * @return fasta sequence
	 */
	@Override
	synchronized public String getRandomSequence(int start, int stop) {
		if (start - offset >= cachedStart && stop - offset <= cachedStop && !cache.isEmpty()) {
			return cache.substring(start - offset - cachedStart, stop - offset - cachedStart);
		}
		else if (start >= randomCacheStart && stop <= randomCacheEnd
				&& !randomCache.isEmpty()) {
			int startIndex = start - randomCacheStart;
			int endIndex = stop - randomCacheStart;
			String result = randomCache.substring(startIndex, endIndex);
			return result;
		}

		long startPosition = getFilePosition(start, fastaLineLength,
				newLineLength, fastaStart, offset);
		int length = stop - start;
		StringBuilder cacheBuilder = new StringBuilder(length);

		// extra characters will account for new lines
		int lengthBytes = length + length / fastaLineLength + 1;

		try {
			if (startPosition < fileSize() && startPosition >= 0) {
				setDataLocation(startPosition, lengthBytes);

				String temp = "";
				while (cacheBuilder.length() < length && temp != null
						&& (start - offset + cacheBuilder.length() < getLength())) {
					temp = readLine();

					if (temp != null
							&& temp.length() + cacheBuilder.length() <= length) {
						cacheBuilder.append(temp.toUpperCase());
					}
					else if (temp != null) {
						cacheBuilder.append(temp.substring(0,
								length - cacheBuilder.length()).toUpperCase());
					}
				}

				closeData();
			}
		}
		catch (ClosedChannelException e) {
			// keep what was read; the rest is padded below
		}
		catch (IOException e) {
			Utils.logException(e, false);
			try {
				// A failed read reopens the data; valid reflects whether that worked.
				resetup();
				valid = true;
			}
			catch (IOException e1) {
				valid = false;
			}
		}
		catch (Exception e) {
			Utils.warning(start + " " + stop + " " + startPosition + " "
					+ lengthBytes);
			Utils.logException(e);
		}
		if (length - cacheBuilder.length() > 0) {
			char[] temp = new char[length - cacheBuilder.length()];
			Arrays.fill(temp, '-');
			cacheBuilder.append(temp);
		}
		randomCache = cacheBuilder.toString();
		randomCacheStart = start;
		randomCacheEnd = stop;
		return randomCache;
	}

	/**
	 * Line length 60, one-byte newline, fastaStart 6, offset 1: position 131 is 2 lines plus 10,
	 * so byte 6+0+2*61+10=138.
	 */
	public static long getFilePosition(int position, int fastaLineLength,
			int newLineLength, long fastaStart, int offset) {
		int lines = ((position - offset) / fastaLineLength);
		int fileOffset = (position - offset) - lines * fastaLineLength;
		long startPosition = fastaStart + (newLineLength - 1) + lines
				* (fastaLineLength + newLineLength) + fileOffset;
		return startPosition;
	}

	protected abstract void resetup() throws IOException;

	@Override
	public String getRegionSequence() {
		return region;
	}

	@Override
	public boolean isReady() {
		return valid;
	}

	@Override
	public String getSequence(int start, int stop) {
		start = start - offset;
		stop = stop - offset;
		if (start >= cachedStart && stop <= cachedStop) {
			return cache.substring(start - cachedStart, stop - cachedStart);
		}
		return null;
	}

	@Override
	public void setMargin(int margin) {
		this.margin = margin;
	}

	@Override
	public void setForwardCacheOnly(boolean forward) {
		this.forwardCacheOnly = forward;
	}

	@Override
	public int getStart() {
		return offset;
	}

	protected abstract long fileSize();

}
