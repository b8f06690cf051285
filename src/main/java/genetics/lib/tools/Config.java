package genetics.lib.tools;

import genetics.lib.resources.expression.ProteinExpressionFactory;
import genetics.lib.resources.phenotypes.PhenotypeProviderFactory.PhenotypeProvidertype;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Build wide settings: the kind of build, its version, the server it talks to and the proxy that
 * {@code FrameWorkConfig} copies in from the user settings.
 */
public class Config {

	/**
	 * The kinds of build. The demo builds differ in their update and bug report files, and the
	 * conference and special demos stop working after {@link Config#MAXIMUM_DATE}.
	 */
	public enum BuilType {
		Release, Developer, ConferenceDemo, SpecialDemo, PublicDemo;

		public boolean isDeveloperBuild() {
			return this == Developer;
		}

		public boolean isDemoBuild() {
			return this == ConferenceDemo || this == SpecialDemo || this == PublicDemo;
		}
	}

	/** The kind of this build. */
	public static final BuilType BUILD = BuilType.Release;

	private static final String VERSION = "6.632";

	/** Last day (inclusive) on which an expiring demo build runs. */
	public static final Calendar MAXIMUM_DATE = new GregorianCalendar(2017, Calendar.DECEMBER, 31, 23, 59, 59);

	/** System property that holds the address of the update and logging server. */
	private static final String SERVER_URL_PROPERTY = "genetics.serverURL";
	private static final String DEFAULT_SERVER_URL = "http://localhost/";

	/**
	 * Prints and logs the messages of {@link Utils#info(String)}. On by default; command-line tools
	 * that want a quiet console switch it off.
	 */
	public static boolean DEBUG = true;

	/** Writes messages to the log file as well as to the console. */
	public static boolean log = true;

	/** Commercial builds leave out resources whose licence forbids commercial use. */
	public static final boolean commercial = false;

	public static boolean useProxy = false;
	public static String proxyHost = "";
	public static int proxyPort = 80;
	/** 0 is an HTTP proxy, 1 a SOCKS proxy. */
	public static int proxyType = 0;

	/** Phenotype source used to annotate genes and to browse phenotypes. */
	public static final PhenotypeProvidertype PHENOTYPE_PROVIDER = PhenotypeProvidertype.Mixed;

	/** Tissue expression source used to annotate genes. */
	public static final ProteinExpressionFactory.Provider PROTEIN_EXPRESSION_PROVIDER = ProteinExpressionFactory.Provider.ProteinAtlas;

	public static String getVersionString() {
		return VERSION;
	}

	/**
	 * The address of the server for updates, bug reports and usage logs, always ending in '/'. It
	 * is read from the system property {@value #SERVER_URL_PROPERTY}, and is
	 * {@value #DEFAULT_SERVER_URL} when that is not set.
	 */
	public static String getPhenosystemsURL() {
		String url = System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL).trim();
		if (url.isEmpty()) {
			url = DEFAULT_SERVER_URL;
		}
		if (!url.endsWith("/")) {
			url += "/";
		}
		return url;
	}
}
