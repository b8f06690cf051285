/*
 * Holds one BioMart endpoint with its release number and two pieces of timing state that Biomart
 * reads: the time of its last error, which hides the mirror for a minute, and the time of its last
 * request, which throttles calls.
 */
package genetics.lib.resources.services;

import java.util.concurrent.atomic.AtomicLong;

public class BiomartMirror {

    private final static long CONNECTION_ERROR_TIMEOUT = 60000;
    private final String name;
    private final String url;
    private final String service;
    private final String versionName;
    /**
     * -1 means no error since the last success.
     */
    private long lastConnectionError = -1;
    private final int version;
    private final boolean archive;
    private AtomicLong lastCheck = new AtomicLong();

    public BiomartMirror(String name, String versionName, String url, String service, boolean archive, int version) {
        this.name = name;
        this.url = url;
        this.service = service;
        this.version = version;
        this.archive = archive;
        this.versionName = versionName;
    }

    /**
     * At -1 the difference always exceeds the timeout; after an error at time t, this returns
     * false until t + 60000 ms.
     */
    public boolean isAvailable() {
        return (System.currentTimeMillis() - lastConnectionError) > CONNECTION_ERROR_TIMEOUT;
    }

    public void setSuccessfullConnection() {
        lastConnectionError = -1;
    }

    public void setConnectionError() {
        lastConnectionError = System.currentTimeMillis();
    }

    /**
     * Joins host and service path, so callers append the query string directly.
     */
    public String getUrl() {
        return "http://" + url + service;
    }

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return url;
    }

    /**
     * Ensembl release served by this mirror; a higher int means a newer
     * version of the mirror
     *
     * @return the release number
     */
    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isArchive() {
        return archive;
    }

    public AtomicLong getLastConnection() {
        return lastCheck;
    }

}
