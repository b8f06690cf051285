package genetics.lib.resources.ensembl.rest;

/**
 * One server of the Ensembl REST API.
 */
public class RestMirror {
	/** host name of the server, e.g. rest.ensembl.org */
	private final String host;

	public RestMirror(String host) {
		this.host = host;
	}

	/**
	 * Base address of the server, ending with a slash so that the endpoint can be appended
	 * directly, e.g. "https://rest.ensembl.org/" + "sequence/region/...".
	 * @return the base address
	 */
	public String getUrl() {
		return "https://" + host + "/";
	}
}
