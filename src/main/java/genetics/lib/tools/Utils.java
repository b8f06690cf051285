package genetics.lib.tools;

import ch.icosys.popjava.core.PopJava;

import genetics.lib.data.bamtools.BamTools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.net.util.Base64;

public class Utils {
	/**
	 * 52,428,800 bytes. Once the log reaches this size, further messages are dropped, not rotated.
	 */
	private final static long MAX_LOGSIZE = 50 * 1024 * 1024;// 50megabyte

	final static private double PHRED_LOOKUP[] = new double[256];
	static {
		// The index is the Phred quality. Example: quality 20 gives 1 - 10^-2 = 0.99, and quality
		// 30 gives 0.999.
		for (int x = 0; x < PHRED_LOOKUP.length; x++) {
			PHRED_LOOKUP[x] = slowPhredProbability(x);
		}
		// Quality 255 maps to probability 0. Because phredProbability clamps anything at or above
		// 256 down to 255, those qualities give 0 as well.
		PHRED_LOOKUP[255] = 0;
	}

	private static final String LOG_NAME = "log.txt";
	private static final String LOG_BACKUP_NAME = LOG_NAME + ".old";
	private static String logFile = LOG_NAME;
	private static String baseFolder = "";

	private static volatile boolean logInited = false;

	public final static int BASE_A = 0;
	public final static int BASE_C = 1;
	public final static int BASE_T = 2;
	public final static int BASE_G = 3;
	public final static int BASE_INSERT = 4;
	public final static int BASE_DELETE = 5;

	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yyyy");
	private static final DecimalFormat DF = new DecimalFormat("###.##");
	private static final SimpleDateFormat SDF = new SimpleDateFormat("dd.MMM.yyyy");

	/**
	 * value must not be null. An empty string or any parse failure returns def.
	 */
	public static long parseLong(String value, long def) {
		if (value.length() == 0) {
			return def;
		}
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return def;
		}
	}

	public static int parseInt(String value, int def) {
		if (value.length() == 0) {
			return def;
		}
		try {
			return Integer.parseInt(value, 10);
		} catch (Exception e) {
			return def;
		}
	}

	public static short parseShort(String value, short def) {
		if (value.length() == 0) {
			return def;
		}
		try {
			return Short.parseShort(value, 10);
		} catch (Exception e) {
			return def;
		}
	}

	public static double log(double value, double base) {
		return Math.log(value) / Math.log(base);
	}

	public static double parseDouble(String value, double def) {
		if (value.length() == 0) {
			return def;
		}
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * This truncates toward zero, it does not round. Example: (1.239, 2) gives 1.23, and (-1.239,
	 * 2) gives -1.23.
	 */
	public static double normalizeDouble(double value, int positions) {
		int mult = (int) Math.pow(10, positions);
		int temp = (int) (value * mult);
		return ((double) temp) / mult;
	}

	/**
	 * The log location is tried in order: the working directory, then a GensearchNGS folder in the
	 * user home, then a temp file. A temp log has no .old backup.
	 */
	public static void startLogging() throws IOException {
		boolean useHome = true;
		try {
			new File(logFile).createNewFile();
			useHome = !new File(".").canWrite();
		} catch (Exception e) {
			useHome = true;// may be read-only mode
		}

		String oldLogFile = LOG_BACKUP_NAME;
		if (useHome) {
			baseFolder = getUserHome() + File.separatorChar + "GensearchNGS" + File.separatorChar;
			boolean useTemp = true;
			try {
				new File(baseFolder).mkdirs();
				useTemp = !new File(baseFolder).canWrite();
			} catch (Exception e) {
				useTemp = true;
			}

			if (useTemp) {
				logFile = File.createTempFile("gensearchngs_log", ".txt").getAbsolutePath();
				oldLogFile = null;
			} else {
				logFile = baseFolder + logFile;
				oldLogFile = baseFolder + oldLogFile;
			}
		}

		// The previous run's log becomes the .old backup and replaces any older backup. The
		// current log is then deleted so that each run starts with an empty file.
		if (oldLogFile != null) {
			new File(oldLogFile).delete();
			if (FileTools.exists(logFile)) {
				FileTools.renameFile(logFile, oldLogFile);
			}
		}

		new File(logFile).delete();

		// The flag must be set before info() is called, otherwise log() would drop this first
		// line.
		logInited = true;
		info("Start logging " + new File(logFile).getAbsolutePath());
	}

	/**
	 * An information which might be more relevant for a developer.
	 *
	 * <p>
	 * Only printed and logged in debug mode.
	 */
	public static void info(String info) {
		if (Config.DEBUG) {
			System.out.println(info);
			if (Config.log) {
				Utils.log(info);
			}
		}
	}

	/**
	 * Important information, always printed.
	 *
	 * <p>
	 * Something is wrong, but there was some kind of workaround or no need for
	 * a workaround.
	 */
	public static void warning(String warning) {
		System.out.println(warning);
		if (Config.log) {
			Utils.log(warning);
		}
	}

	static public void log(String message) {
		if (logInited && (new File(logFile).length() < MAX_LOGSIZE)) {
			try {
				// The file is opened and closed for every message, so nothing is left in a buffer
				// if the process dies.
				BufferedWriter out = new BufferedWriter(new FileWriter(logFile, true));
				out.write(message + "\n");
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void logException(Throwable e, boolean online) {
		if (Config.log && logInited && (new File(logFile).length() < MAX_LOGSIZE)) {
			log("Exception " + e.getClass().getName() + " " + e.getMessage());
			try {
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
				e.printStackTrace(out);
				out.close();
			} catch (IOException e2) {
				e.printStackTrace();
			}
		}

		// The online report and the console stack trace happen even when file logging is off or
		// not started.
		if (online) {
			OnlineLogger.logException(e);
		}
		e.printStackTrace();
	}

	/**
	 * This will log the exception to the online server!
	 * 
	 * @param e
	 */
	public static void logException(Throwable e) {
		logException(e, true);
	}

	/**
	 * Endpoints are inclusive, so [1,5] and [5,9] overlap. The third test catches A lying entirely
	 * inside B, which the first two miss.
	 */
	public static boolean isOverlapping(int startA, int endA, int startB, int endB) {
		// check every point
		if (startA <= startB && endA >= startB) {
			return true;
		}
		if (startA <= endB && endA >= endB) {
			return true;
		}
		if (startB <= startA && endB >= endA) {
			return true;
		}
		return false;
	}

	/**
	 * The input is a fraction. Example: 0.1234 gives "12.34%", and NaN gives "?%".
	 */
	public static String probabilityString(double percentage) {
		if (Double.isNaN(percentage)) {
			return "?%";
		} else {
			percentage = percentage * 100;
			return DF.format(percentage) + "%";
		}
	}

	public static double phredProbability(int quality) {
		if (quality >= PHRED_LOOKUP.length) {
			quality = PHRED_LOOKUP.length - 1;
		}
		return PHRED_LOOKUP[quality];
	}

	/**
	 * Returns the probability of the base being correct
	 * 
	 * <p>
	 * 0 means its certainty its false 1 means impossible to be false
	 * 
	 * @return
	 */
	public static double slowPhredProbability(double quality) {
		return 1.0 - (Math.pow((double) 10, -quality / 10.0));
	}

	/**
	 * Returns the quality of a mutation. it determines how probable the mutation
	 * is false. A high number means it is unlikely to be a false mutation
	 * 
	 * @return
	 */
	public static int phredQuality(double probability) {
		// Probabilities of 1 or more are capped at 60. Example: 0.99 gives 20, and 0.999 gives 30.
		if (probability >= 1) {
			return 60;
		} else {
			return (int) Math.round(-10 * (Math.log(1 - probability) / Math.log(10)));
		}
	}

	/**
	 * Only upper-case A, C, G and T are swapped. Anything else, including lower case, passes
	 * through unchanged.
	 */
	public static char complement(final char base) {
		if (base == 'A') {
			return 'T';
		}
		if (base == 'T') {
			return 'A';
		}
		if (base == 'G') {
			return 'C';
		}
		if (base == 'C') {
			return 'G';
		}

		return base;
	}

	/**
	 * A and G swap, and C and T swap. Other characters are returned unchanged.
	 */
	public static char transition(final char base) {
		if (base == 'A') {
			return 'G';
		}
		if (base == 'T') {
			return 'C';
		}
		if (base == 'G') {
			return 'A';
		}
		if (base == 'C') {
			return 'T';
		}
		return base;
	}

	public static byte complement(final byte base) {
		if (base == 'A') {
			return 'T';
		}
		if (base == 'T') {
			return 'A';
		}
		if (base == 'G') {
			return 'C';
		}
		if (base == 'C') {
			return 'G';
		}

		return base;
	}

	/**
	 * Finds the complement of a base using bit operations instead of
	 * comparisons
	 * 
	 * <p>
	 * N is returned unchanged.
	 * 
	 * @param base
	 * @return
	 */
	final static public char complementFast(char base) {
		if (base == 'N') {
			return base;
		}
		// Only bit 1 separates the two pairs: A (0x41) and T (0x54) have it clear, C (0x43) and G
		// (0x47) have it set. A^T is 0x15 and C^G is 0x04, so the mask becomes 0x15 for A/T and
		// 0x15^0x11 = 0x04 for C/G. The input is expected to be A, C, G, T or N, in either case.
		int temp = base & 2; // distinguishes A/T from C/G
		// For temp 2 this gives (1 | 16) = 0x11, and 0x15 ^ 0x11 = 0x04. For temp 0 the mask stays
		// 0x15. Example: 'a' (0x61) ^ 0x15 = 't' (0x74).
		temp = 0x15 ^ (temp >> 1 | temp << 3); // mask of the bits to flip
		return (char) ((base) ^ temp);
	}

	/**
	 * Creates the complement of a String
	 * 
	 * <p>
	 * it does {@link #complement(char)} for every element
	 * 
	 * @param sequence
	 * @return
	 */
	final static public String complement(final String sequence) {
		final StringBuilder buf = new StringBuilder(sequence.length());// pretty
																		// fast
		for (int i = 0; i < sequence.length(); i++) {
			buf.append(Utils.complement(sequence.charAt(i)));
		}
		return buf.toString();
	}

	/**
	 * Does a single base transition on every element
	 * 
	 * <p>
	 * Transition (in DNA) is the type of point mutation that changes purine to
	 * purine (A <-> G) or pyrimidine to pyrimidine (C <-> T)
	 * 
	 * @param sequence
	 * @return
	 */
	final static public String transition(final String sequence) {
		final StringBuilder buf = new StringBuilder(sequence.length());// pretty
																		// fast
		for (int i = 0; i < sequence.length(); i++) {
			final char base = sequence.charAt(i);
			buf.append(Utils.transition(base));
		}
		return buf.toString();
	}

	/**
	 * Creates the reverse complement of a sequence
	 * 
	 * @param sequence
	 * @return
	 */
	final static public String reverseComplement(final String sequence) {
		final char[] temp = new char[sequence.length()];
		int index = 0;

		for (int i = temp.length - 1; i >= 0; i--) { // Can' t use foreach
			temp[index++] = Utils.complement(sequence.charAt(i));
		}

		return new String(temp);
	}

	/**
	 * Creates the reverse complement of a sequence
	 * 
	 * @param sequence
	 * @return
	 */
	final static public char[] reverseComplement(final char[] sequence) {
		char[] newSequence = new char[sequence.length];
		for (int i = sequence.length - 1; i >= 0; i--) {
			char base = sequence[i];
			newSequence[sequence.length - i - 1] = complement(base);
		}
		return newSequence;
	}

	/**
	 * Creates the reverse complement of a sequence
	 * 
	 * @param sequence
	 * @return
	 */
	final static public byte[] reverseComplement(final byte[] sequence) {
		byte[] newSequence = new byte[sequence.length];
		for (int i = sequence.length - 1; i >= 0; i--) {
			byte base = sequence[i];
			newSequence[sequence.length - i - 1] = complement(base);
		}
		return newSequence;
	}

	final static public byte[] reverse(final byte[] sequence) {
		final byte[] temp = new byte[sequence.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = sequence[temp.length - 1 - i];
		}
		return temp;
	}

	/**
	 * This method is reversing the input sequence
	 * 
	 * @param sequence
	 * @return
	 */
	public static String reverse(final String sequence) {
		final StringBuilder temp = new StringBuilder();
		for (int i = 0; i < sequence.length(); i++) {
			temp.append(sequence.charAt(sequence.length() - 1 - i));
		}
		return temp.toString();
	}

	public static String toRelativeLocation(String baseFolder, String file) {
		if (file == null) {
			return null;
		}
		if (file.startsWith(baseFolder)) {
			return file.substring(baseFolder.length());
		} else {
			return file;
		}
	}

	/**
	 * Returns null before Java 7, or when relativize rejects the pair, for example when one path
	 * is relative and the other absolute.
	 */
	public static String toRelativePath(String baseFolder, String file) {
		String relativepath = null;
		if (Utils.isJava7OrMore()) {
			Path pathAbsolute = Paths.get(file);
			Path pathBase = Paths.get(baseFolder);
			try {
				Path pathRelative = pathBase.relativize(pathAbsolute);
				relativepath = pathRelative.toString();
			} catch (IllegalArgumentException e) {
				relativepath = null; // path is not compatible
			}
		}
		return relativepath;
	}

	/**
	 * baseFolder is concatenated directly, so it needs a trailing separator. Returns null for an
	 * empty path, or when neither form is an existing regular file.
	 */
	public static String toAbsolutePath(String baseFolder, String relativePath) throws IOException {
		if (!relativePath.isEmpty()) {
			File tempFile = new File(baseFolder + relativePath);
			if (tempFile.exists() && tempFile.isFile()) {
				return tempFile.getCanonicalPath();
			}

			relativePath = replaceSeparators(relativePath);
			tempFile = new File(baseFolder + relativePath);
			if (tempFile.exists() && tempFile.isFile()) {
				return tempFile.getCanonicalPath();
			}
		}

		return null;
	}

	public static String replaceSeparators(String base) {
		char[] array = base.toCharArray();
		for (int i = 0; i < array.length; i++) {
			if (array[i] == '\\' || array[i] == '/') {
				array[i] = File.separatorChar;
			}
		}
		return new String(array);
	}

	/**
	 * Converts a file into a global absolute path
	 * 
	 * <p>
	 * This method will check for / and \ and use their mixups, too
	 * 
	 * @param file
	 * @param baseFolder
	 *            a trailing slash is required, will not add a missing one
	 * @return
	 */
	public static String toAbsolute(String baseFolder, String file) {
		if (file.startsWith(baseFolder) || file.isEmpty()) {
			return file;
		}

		// absolute files support to import files from other directories
		if (isWindows() && file.contains(":\\")) {
			return new File(file).getAbsolutePath();
		}

		// existing absolute unix path
		if (file.startsWith("/") && FileTools.exists(file)) {
			return new File(file).getAbsolutePath();
		}

		// The name is tried as given first, then with the separators swapped. If the swapped form
		// also does not exist, the swapped relative name is returned rather than an absolute path.
		if (!FileTools.exists(baseFolder + file)) {

			String temp = replaceSeparators(file);
			if (!temp.equals(file)) {
				file = temp;
				if (!FileTools.exists(baseFolder + file)) {// test with swapped
					// separator character
					// file still does not exist
					return file;
				}
			}

		}

		return new File(baseFolder + file).getAbsolutePath();
	}

	public static boolean isSameChromosome(String a, String b) {
		if (a.equals(b)) {
			return true;
		}
		// Case is ignored and "chr" is removed, so "chr1" matches "1" and "ChrX" matches "x".
		a = a.toLowerCase().replace("chr", "");
		b = b.toLowerCase().replace("chr", "");

		if (a.equals(b)) {
			return true;
		}
		if (BamTools.isMT(a) && BamTools.isMT(b)) {
			return true;
		}

		return false;
	}

	/**
	 * Only differs from {@link #isSameChromosome(String, String)} by not
	 * removing the 'chr' from the string
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	static public boolean isSameChromosomeFast(String a, String b) {
		// Only case is ignored: "chr1" and "1" are not the same here.
		if (a.equals(b)) {
			return true;
		}
		a = a.toLowerCase();
		b = b.toLowerCase();

		if (a.equals(b)) {
			return true;
		}
		if (BamTools.isMT(a) && BamTools.isMT(b)) {
			return true;
		}

		return false;
	}

	/**
	 * An empty array gives Integer.MAX_VALUE.
	 */
	public static int min(int[] array) {
		int min = Integer.MAX_VALUE;
		for (int cons : array) {
			if (min > cons) {
				min = cons;
			}
		}
		return min;
	}

	public static String getLogFile() {
		return logFile;
	}

	public static String fillString(char character, int length) {
		char[] fill = new char[length];
		Arrays.fill(fill, character);
		return new String(fill);
	}

	public static byte[] stringToBytesASCII(String str) {
		if (str == null) {
			return null;
		}
		byte[] b = new byte[str.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) str.charAt(i);
		}
		return b;
	}

	public static byte[] stringToBytesASCIIUpperCase(String str) {
		byte[] b = new byte[str.length()];
		for (int i = 0; i < b.length; i++) {
			// Clearing bit 5 (0xDF) turns 'a' (0x61) into 'A' (0x41). Digits and punctuation are
			// changed too, for example '1' (0x31) becomes 0x11, so the input should be letters.
			b[i] = (byte) (str.charAt(i) & 0xDF);
		}
		return b;
	}

	/**
	 * Returns a string which describes long periods of time
	 * 
	 * @param miliseconds
	 * @return
	 */
	public static String createTimeString(long miliseconds, boolean allowShort) {
		// Examples: 5300 ms with allowShort gives "5.3s" in locale format. 75000 gives "75s".
		// 150000 gives "2m30s". 11,100,000 gives "3h 5m". The hour form drops seconds and keeps a
		// trailing space when minutes are 0.
		String time;
		if (allowShort && miliseconds < 10 * 1000) {// 10sec
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);
			time = nf.format(miliseconds / 1000.0) + "s";
		} else if (miliseconds < 2 * 60 * 1000) {// 2min
			time = (miliseconds / 1000) + "s";
		} else if (miliseconds < 90 * 60 * 1000) { // 90m
			// show minutes and seconds
			int s = (int) (miliseconds / 1000);
			int m = s / 60;
			s = s - m * 60;

			time = m + "m";
			if (s != 0) {
				time += s + "s";
			}
		} else {
			// some long period, it's in hours
			int s = (int) (miliseconds / 1000);
			int m = s / 60;
			int h = m / 60;
			// Seconds are reduced by whole hours only, so the next line gives the minutes left
			// over within the hour.
			s = s - h * 60 * 60;
			m = s / 60;

			time = h + "h ";

			if (m != 0) {
				time += m + "m";
			}
		}
		return time;
	}

	/**
	 * SimpleDateFormat keeps state while formatting, so access to the shared instance is
	 * serialized.
	 */
	public synchronized static String timestampToDate(long timestamp) {
		Date resultdate = new Date(timestamp);
		return SDF.format(resultdate);
	}

	/**
	 * Takes a string, looks for a valid number end, such as chr1 and adds value
	 * to it, e.g. chr2 for a value of 1
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	public static String increaseNameNumber(String name, int value) {
		// The run of trailing digits keeps its width through zero padding: "s009" + 1 gives
		// "s010", and "x9" + 1 gives "x10". A name with no trailing digits is returned unchanged.
		int i = name.length() - 1;
		boolean inNumber = true;
		int numberSize = 0;
		int lastDigit = name.length();

		while (i >= 0 && inNumber) {
			if (!Character.isDigit(name.charAt(i))) {
				inNumber = false;
			} else {
				lastDigit = i;
				numberSize++;
			}
			i--;
		}

		i = lastDigit;

		if (i < name.length()) {
			return name.substring(0, i)
					+ String.format("%0" + numberSize + "d", (Integer.parseInt(name.substring(i)) + value));
		} else {
			return name;
		}

	}

	public static String getBaseFolder() {
		return baseFolder;
	}

	public static boolean is64Bit() {
		return getArchitecture().contains("64");
	}

	/**
	 * Checks whether a 32bit JRE runs on a 64bit capable machine
	 * 
	 * @return false if the JRE is 32bit but the processor architecture is 64bit
	 */
	public static boolean isCorrectJRE() {
		if (!is64Bit()) {
			// On Windows this variable names the machine architecture when a 32-bit process runs
			// on a 64-bit system.
			String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");
			if (wow64Arch != null && wow64Arch.endsWith("64")) {
				// the processor architecture is 64bit but our JRE is 32bit
				return false;
			}
		}

		return true;
	}

	public static String getJavaVersion() {
		String javaVersion = System.getProperty("java.version");
		if (javaVersion == null || javaVersion.isEmpty()) {
			javaVersion = "UNKNOWN_VERSION";
		}
		return javaVersion;
	}

	public static String getArchitecture() {
		String arch = System.getProperty("os.arch");
		if (arch == null || arch.isEmpty()) {
			arch = "UNKNOWN_ARCH";
		}
		return arch;
	}

	public static String getOS() {
		String os = System.getProperty("os.name");
		if (os == null || os.isEmpty()) {
			os = "UNKNOWN_OS";
		}
		return os;
	}

	public static boolean isJava7OrMore() {
		return getJavaVersion().contains("1.7") || isJava8OrMore();
	}

	public static boolean isJava8OrMore() {
		String javaVersion = getJavaVersion();
		// versions from 9 on no longer start with "1."
		return javaVersion.contains("1.8")
				|| (!javaVersion.startsWith("1.") && Character.isDigit(javaVersion.charAt(0)));
	}

	public static boolean isWindows() {
		String os = Utils.getOS().toLowerCase();
		return os.contains("windows");
	}

	public static boolean isLinux() {
		String os = Utils.getOS().toLowerCase();
		return os.contains("linux");
	}

	public static boolean isMac() {
		String os = Utils.getOS().toLowerCase();
		return os.contains("mac os x");
	}

	/**
	 * COMPUTERNAME comes from the Windows environment, with the host name as a fallback. The
	 * result can be null if both fail.
	 */
	public static String getMachineName() {
		String name = "";
		try {
			name = System.getenv("COMPUTERNAME");
		} catch (Exception e) {

		}
		if (name == null || name.isEmpty()) {
			try {
				name = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
			}
		}
		return name;
	}

	public static void printMarkedString(String text, int position) {
		System.out.println(text);
		for (int x = 0; x < position; x++) {
			System.out.print(" ");
		}
		System.out.println("^");
	}

	public static String getLocalIp() {
		final String LOCAL_IP = "127.0.0.1";
		String ip = LOCAL_IP;
		Enumeration<NetworkInterface> netInterfaces;
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			return LOCAL_IP;
		}

		while (netInterfaces.hasMoreElements()) {
			NetworkInterface ni = netInterfaces.nextElement();
			try {
				if (ni.isUp() && !ni.isLoopback()) {
					Enumeration<InetAddress> addresses = ni.getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress addr = addresses.nextElement();
						// This keeps the first IPv4 address of an up, non-loopback interface. IPv6
						// addresses contain ':' and are skipped.
						if (!addr.getHostAddress().startsWith("127.") && !addr.getHostAddress().contains(":")) {
							ip = addr.getHostAddress();
							return ip;
						}
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		return LOCAL_IP;
	}

	public static String getUserHome() {
		return System.getProperty("user.home");
	}

	/**
	 * Quotes toggle grouping and are dropped, tokens are lowercased, and empty tokens are removed.
	 * Example: Open "My File" now gives ["open", "my file", "now"].
	 */
	public static String[] tokenizeWithQuotes(String original) {
		// FIXME make good tokenize method!
		original = original.trim();
		if (original.isEmpty()) {
			return new String[0];
		}

		List<String> tokensTemp = new ArrayList<String>();
		if (original.contains("\"")) {
			StringBuilder token = new StringBuilder(original.length());

			boolean inQuote = false;
			for (int position = 0; position < original.length(); position++) {
				char c = original.charAt(position);
				if (c == '"') {
					inQuote = !inQuote;
				} else if (!inQuote && c == ' ') {
					tokensTemp.add(token.toString());
					token.setLength(0);
				} else {
					token.append(c);
				}
			}

			if (token.length() > 0) {
				tokensTemp.add(token.toString());
			}
		} else {
			tokensTemp.addAll(Arrays.asList(original.split(" ")));
			// trimming not required
		}

		List<String> tokens = new ArrayList<String>(tokensTemp.size());
		for (String token : tokensTemp) {
			if (!token.isEmpty()) {
				tokens.add(token.toLowerCase());
			}
		}

		return tokens.toArray(new String[0]);
	}

	/**
	 * Tries to sort strings with numbers in a sane way
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public static int compareNumericalStrings(String a, String b) {
		// MIN_VALUE marks "not a number". Numbers sort before text, numbers compare by value ("2"
		// before "10"), and two texts compare lexically.
		int aVal = Utils.parseInt(a, Integer.MIN_VALUE);
		int bVal = Utils.parseInt(b, Integer.MIN_VALUE);

		if (aVal == bVal) {
			return a.compareTo(b);
		} else {
			if (aVal == Integer.MIN_VALUE) {
				return 1;
			} else {
				if (bVal == Integer.MIN_VALUE) {
					return -1;
				} else {
					return aVal - bVal;
				}
			}
		}
	}

	public static String getUsername() {
		String user = System.getProperty("user.name");
		if (user == null) {
			user = getUserHome();
			if (user == null) {
				user = "";
			}
		}
		return user;
	}

	public static int[] toIntArray(List<Integer> numbers) {
		int[] array = new int[numbers.size()];
		for (int i = 0; i < numbers.size(); i++) {
			array[i] = numbers.get(i);
		}
		return array;
	}

	public static boolean isStringNullOrEmpty(String text) {
		if (text == null || text.isEmpty()) {
			return true;
		}

		return false;
	}

	public static double[] toDoubleArray(List<Double> list) {
		double[] array = new double[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	public synchronized static String getMilisecondDate(long time) {
		return sdf.format(time);
	}

	public static boolean isPOPAvailable() {
		try {
			// An Error, as opposed to an Exception, from the PopJava call is treated as "not
			// available".
			return PopJava.isPOPJavaActive();
		} catch (java.lang.Error e) {
			return false;
		}
	}

	/**
	 * inclusive end
	 * 
	 * @param original
	 * @param start
	 * @param end
	 * @return
	 */
	public static byte[] deleteSection(byte[] original, int start, int end) {
		// integrety
		end = Math.min(original.length - 1, end);
		start = Math.max(0, start);
		byte[] temp = new byte[original.length - (end - start + 1)];
		if (start > 0) {
			System.arraycopy(original, 0, temp, 0, start);
		}
		if (end < original.length) {
			System.arraycopy(original, end + 1, temp, start, original.length - end - 1);
		}
		return temp;
	}

	/**
	 * Inserts insert into original at the given index
	 * 
	 * @param original
	 * @param index
	 * @param insert
	 * @return
	 */
	public static byte[] insertSection(byte[] original, int index, byte[] insert) {
		// The index may range from 0 to original.length. Example: inserting 3 bytes at 2 into 5
		// bytes gives 0, 1, insert, 2, 3, 4.
		byte[] temp = new byte[original.length + insert.length];
		if (index > 0) {
			System.arraycopy(original, 0, temp, 0, index);
		}
		System.arraycopy(insert, 0, temp, index, insert.length);
		if (index < original.length) {
			System.arraycopy(original, index, temp, index + insert.length, original.length - index);
		}
		return temp;
	}

	private final static double DOUBLE_ENCODE_CONSTANT = 10000.0;

	/**
	 * Fixed point with four decimals, truncating. Example: 0.12345 encodes to 1234 and decodes to
	 * 0.1234.
	 */
	public static int encodeDouble(double value) {
		return (int) (value * DOUBLE_ENCODE_CONSTANT);
	}

	public static double decodeDouble(int coded) {
		return (double) coded / DOUBLE_ENCODE_CONSTANT;
	}

	public static String getBuildDate() {
		try {
			Enumeration<URL> resources = Utils.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
			while (resources.hasMoreElements()) {
				InputStream in = resources.nextElement().openStream();
				Manifest manifest;
				try {
					manifest = new Manifest(in);
				} finally {
					in.close();
				}
				// check that this is your manifest and do what you need or get
				// the next one
				Attributes attr = manifest.getMainAttributes();
				// Every manifest on the classpath is scanned, and the first non-empty value wins.
				// The result is "" if none has it.
				String value = attr.getValue("Build-Date-GensearchNGS");

				if (value != null) {
					if (!value.isEmpty()) {
						return value;
					}
				}

			}
		} catch (IOException E) {
			// nothing
		}
		return "";
	}

	/**
	 * Replacement for StringTokenizer. Always returns the same amount of
	 * elements
	 * 
	 */
	public static void tokenize(final String line, final char limiter, final String[] tokens) {
		int index = 0;
		int search = 0;
		int last = 0;
		// Consecutive limiters give empty strings, unlike StringTokenizer. Example: "a,,b" with
		// ',' and four slots gives ["a", "", "b", null].
		while (index < tokens.length && (search = line.indexOf(limiter, last)) >= 0) {
			tokens[index++] = line.substring(last, search);
			last = search + 1;
		}
		// last field:
		if (index < tokens.length) {
			tokens[index++] = line.substring(last, line.length());
		}

		// Slots after the last field are nulled so that values from an earlier line don't survive
		// into this one.
		for (int loop = index; loop < tokens.length; loop++) {
			tokens[loop] = null;
		}
	}

	private final static Base64 BASE64_ENCODER_URL = new Base64(Integer.MAX_VALUE, new byte[0], true);
	private final static Base64 BASE64_ENCODER = new Base64(Integer.MAX_VALUE, new byte[0], false);

	public static String base64Encode(String value, boolean urlSave) {
		return base64Encode(value.getBytes(Charset.forName("UTF-8")), urlSave);
	}

	/**
	 * Access to the shared encoder instances is serialized. Line length Integer.MAX_VALUE with an
	 * empty separator means the output has no line breaks.
	 */
	public static synchronized String base64Encode(byte[] value, boolean urlSave) {
		if (urlSave) {
			return BASE64_ENCODER_URL.encodeToString(value);
		} else {
			return BASE64_ENCODER.encodeToString(value);
		}
	}

	public static boolean isSameVariant(String hgvs, String shortHgvs) {
		// A deletion must be the suffix of the full notation, not just appear somewhere inside it.
		if (hgvs.contains(shortHgvs)) {// Strange things can have same chars with
			// different base types. To detect
			// cases like this, we look for the
			// {reference_transcript}:hgvs bit,
			// including the ':', the compare a
			// bit deeper for strange cases such
			// as deletions

			if (shortHgvs.contains("del")) {
				// a deletion happened, so we will actually expect that as the
				// end of the string
				if (!hgvs.endsWith(shortHgvs)) {
					return false;
				}
			}

			return true; // this really is the same variant
		}

		return false;
	}

	/**
	 * Builds the tooltip text of a validation test from its date and name
	 * 
	 * @param time
	 * @param name
	 * @return
	 */
	public static String validationStateTest(long time, String name) {
		String tooltip = "";
		// A time of 0 or less is left out, so the result may start with " - ".
		if (time > 0) {
			tooltip += Utils.getMilisecondDate(time);
		}
		if (!name.isEmpty()) {
			tooltip += " - " + name;
		}
		return tooltip;
	}
}
