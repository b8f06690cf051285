package genetics.lib.resources.geneinfo.ucsc;

/**
 * A download server of UCSC.
 */
public class UCSCMirror {
	/** readable name of the mirror, e.g. "UCSC europe" */
	private final String name;
	/** host name of the mirror */
	private final String host;

	/**
	 * @param name readable name of the mirror
	 * @param host host name of the mirror
	 */
	public UCSCMirror(String name, String host) {
		this.name = name;
		this.host = host;
	}

	/**
	 * Base address of the mirror without a trailing slash, so that a path like
	 * "/goldenPath/..." can be appended.
	 * @return the base address
	 */
	public String getUrl() {
		return "http://" + host;
	}
}
