/*
 * Runs BioMart queries against the mirrors that BiomartMirrorManager lists for a species and
 * genome version, and returns the downloaded result as a local File. makeBioMartQuery walks those
 * mirrors in order. For each one it tries the local cache, then the online cache service for
 * archive mirrors, then a direct download. Each returned file is checked with
 * isDownloadedFileValid, and bad cache entries are deleted before the next mirror is tried. Each
 * mirror keeps its own error time and last connection time, which skip and throttle later calls.
 * isUp sends a small fixed gene query through the same path and keeps a positive answer in a
 * shared volatile flag.
 */
package genetics.lib.resources.services;

import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.ArabidopsisThaliana;
import genetics.lib.resources.genome.species.Elegans;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.Mouse;
import genetics.lib.resources.genome.species.Yeast;
import genetics.lib.resources.genome.species.custom.CustomSpecies;
import genetics.lib.resources.services.query.BiomartQueryManager;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Biomart {

    public static final String ONLINE_CACHE_HOST = "www.viewer-cache.example";
    private static final String ONLINE_CACHE = "http://" + ONLINE_CACHE_HOST + "/viewer/cache/cache.php?";
    private static final boolean useOnlineCache = true;

    /**
     * Minimum gap between two requests to the same mirror, applied only on the direct download
     * path.
     */
    private static final long MIN_WAIT_TIME = 100;// in ms

    /**
     * Shared across threads and only ever set to true by a successful status check; see
     * isUp(Species, int, boolean).
     */
    private static volatile boolean isUp = false;

    /**
     * Always bypasses the cache and picks mirrors by the Human default genome version id, whatever
     * species is passed; a null species gets the default mirrors.
     */
    public static File makeUncachedBioMartQuery(Species species, String query) throws IOException {
        return makeBioMartQuery(species, query, false, new Human().getDefaultVersion().getID(), "");
    }

    /**
     * A null species gives version 0, which does not matter because getMirrors returns the default
     * mirrors for a null species whatever the version.
     */
    public static File makeBioMartQuery(Species species, String query, boolean cache, String sourceName)
            throws IOException {
        return makeBioMartQuery(species, query, cache, species == null ? 0 : species.getDefaultVersion().getID(),
                sourceName);
    }

    /**
     * Never consults the online cache and never restricts the lookup to cached files.
     */
    public static File makeBioMartQuery(Species species, String query, boolean cache, int version, String sourceName)
            throws IOException {
        return makeBioMartQuery(species, query, cache, false, version, false, sourceName);
    }

    /**
     * A file is valid unless it is missing, empty or unreadable, or its first line looks like a
     * query error or an HTML page. A null file, where nothing came back, is not valid.
     */
    private static boolean isDownloadedFileValid(File file) {
        // Starts true only for a non-null file; each check below can only turn it false.
        boolean success = file != null;
        if (file != null) {
            if (!file.exists() || file.length() == 0) {
                success = false;
            } else {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new FileReader(file));
                    String line = in.readLine();
                    if (line != null
                            && (line.startsWith("Query ERROR") || line.toLowerCase().startsWith("<html>")
                                    || line.startsWith("<!DOCTYPE") || line.startsWith("<br"))) {
                        Utils.info(line);
                        Utils.logException(new Exception(line));
                        success = false;
                    }
                } catch (Exception e) {
                    Utils.logException(e);
                    success = false;//Careful, we were able to read it, but not sure it was a full and valid file
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                        Utils.logException(e);//Could not close the file
                    }
                }
            }
        }
        return success;
    }

    /**
     * Removes the local cache entry for this query on every mirror of the species and version. For
     * archive mirrors it also fetches the online cache's delete URL, since only archive results go
     * through that service.
     */
    public static void deleteCache(Species species, String query, boolean cache, int version, boolean onlyCache,
            String sourceName) {
        List<BiomartMirror> mirrors = BiomartMirrorManager.getMirrors(species, version);
        for (BiomartMirror mirror : mirrors) {
            String url = mirror.getUrl() + query;
            Cache.deleteCache(url, sourceName);
            if (mirror.isArchive()) {
                System.out.println(getCacheDeleteUrl(url));
                try {
                    Cache.getLocalFile(getCacheDeleteUrl(url), false, false, "");
                } catch (IOException e) {
                    e.printStackTrace();
                }//cleanup the cache
            }
        }
    }

    /**
     * Both this URL and the delete URL key the online cache by the same base64 form of the mirror
     * URL, so a delete request names the entry that this URL fetched.
     */
    private static String getCacheUrl(String url) {
        return ONLINE_CACHE + "url=" + Utils.base64Encode(url, true) + "&encoding=gz";
    }

    private static String getCacheDeleteUrl(String url) {
        return ONLINE_CACHE + "delete=" + Utils.base64Encode(url, true);
    }

    /**
     * Returns the first valid file, trying mirrors in the order getMirrors gives; a failing mirror
     * leads on to the next one. Throws IOException when no mirror is configured, and
     * MirrorDownException when mirrors exist but none gave a valid file, including when all are
     * inside their error timeout. With onlyCache set, the throttle and the online cache delete are
     * skipped, and Cache receives the same flag.
     */
    public static File makeBioMartQuery(Species species, String query, boolean cache, boolean onlineCache,
            int version, boolean onlyCache, String sourceName) throws IOException {
        List<BiomartMirror> mirrors = BiomartMirrorManager.getMirrors(species, version);
        for (BiomartMirror mirror : mirrors) {
            String url = mirror.getUrl() + query;
            // A cache hit that fails validation is deleted so the next call does not return it
            // again; control then falls through to the network for the same mirror.
            if (cache) {
                try {
                    File file = Cache.getLocalFile(url, true, true, mirror.isArchive(), sourceName);
                    if (file != null && isDownloadedFileValid(file)) {
                        return file;
                    } else if (file != null) {
                        Utils.warning("Cached query " + url + " was not valid");
                        //File not valid, so cleanup the cache
                        Cache.deleteCache(url, sourceName);
                    }
                } catch (IOException e) {
                    Utils.logException(e);
                }
            }//caching not requested, carry on

            // A mirror whose last error is under a minute old is skipped without any request.
            if (mirror.isAvailable()) {
                File file = null;
                try {
                    boolean removeCache = false;
                    try {
                        // An invalid or failed answer from the online cache marks the entry for
                        // removal and leaves file null, so a direct download follows for the same
                        // mirror.
                        if (onlineCache && mirror.isArchive()) {//just cache archive on the online cache
                            String onlineCacheUrl = getCacheUrl(url);
                            file = Cache.getLocalFile(onlineCacheUrl, url, cache, onlyCache, mirror.isArchive(), true, sourceName);
                            if (file == null || !isDownloadedFileValid(file)) {
                                //File not valid, so cleanup the cache
                                removeCache = true;
                                file = null;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        file = null;
                        //Errorred, so remove the cache
                        removeCache = true;
                    }

                    // Clears the local entry and, unless onlyCache is set, also asks the online
                    // cache to drop its copy; errors here are only printed, so cleanup never stops
                    // the direct download.
                    if (removeCache) {
                        try {
                            Cache.deleteCache(url, sourceName);//cleanup the cache
                            if (!onlyCache) {
                                String onlineCacheDelete = getCacheDeleteUrl(url);
                                System.out.println(onlineCacheDelete);
                                Cache.getLocalFile(onlineCacheDelete, false, false, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }//cleanup the cache
                    }
                    if (file == null) {
                        if (!onlyCache) {
                            // The last connection time starts at 0, so the first request never
                            // waits. If the last request was 30 ms ago, this sleeps 70 ms, then
                            // stamps the mirror with the new time.
                            long now = System.currentTimeMillis();
                            long timePassed = now - mirror.getLastConnection().get();
                            if (timePassed < MIN_WAIT_TIME) {
                                try {
                                    System.out.println("Sleep for " + (MIN_WAIT_TIME - timePassed));
                                    Thread.sleep(MIN_WAIT_TIME - timePassed);
                                } catch (InterruptedException e) {
                                }

                                now = System.currentTimeMillis();
                            }

                            mirror.getLastConnection().set(now);
                        }

                        //NOT on the cache, attempt full download from mirror
                        file = Cache.getLocalFile(url, cache, onlyCache, mirror.isArchive(), sourceName);
                        // An invalid file deletes its cache entry and moves on to the next mirror.
                        // The mirror is marked in error only when a file came back, so a null
                        // result does not start the timeout.
                        if (!isDownloadedFileValid(file)) {//the file is not valid
                            Utils.warning("Query " + url + " was not valid");
                            Cache.deleteCache(url, sourceName);
                            if (file != null) {
                                mirror.setConnectionError();
                            }
                            continue;
                        }
                    }
                } catch (IOException ex) {
                    // An IOException from any download step puts the mirror in its error timeout,
                    // removes the cache entry and tries the next mirror.
                    Utils.warning("Could not get " + url);
                    Utils.warning("Error : " + ex.getMessage());
                    Utils.logException(ex);
                    mirror.setConnectionError();
                    // Oops, it messed up
                    Cache.deleteCache(url, sourceName);
                    continue;
                }
                // Reached only with a valid file from the online cache or a direct download;
                // clearing the error time keeps this mirror available.
                mirror.setSuccessfullConnection();
                return file;
            }
        }
        // Reached after every mirror was skipped or failed; an empty list points to a missing
        // mirror configuration rather than an outage.
        if (mirrors.size() == 0)
            throw new IOException("No biomart mirror configured for " + species.getName() + " "
                    + species.getVersionName(version));//configuration error
        throw new MirrorDownException("No biomart mirror responded");
    }

    public static boolean isUp() {
        return isUp(null, -1, false);
    }

    public static boolean isUp(boolean force) {
        return isUp(null, -1, force);
    }

    public static boolean isUp(Species species, int version) {
        return isUp(species, version, false);
    }

    /**
     * Builds a URL-encoded BioMart XML query for gene ids on chromosome 21 between 5,000,000 and
     * 10,000,000. It asks for TSV with a header row, so a working service replies with a column
     * name first. Returns an empty string if encoding fails.
     */
    private static String getStatusQuery(Species species) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE Query><Query  virtualSchemaName = \""
                + BiomartQueryManager.getSchemaName(species)
                + "\" " + "formatter = \"TSV\" header = \"1\" uniqueRows = \"0\" count = \"\" "
                + "datasetConfigVersion = \"0.6\" ><Dataset name = \"" + BiomartQueryManager.getGenesDatabaseName(species)
                + "\" interface = \"default\" ><Filter name = \"chromosome_name\" value = \"21\"/>"
                + "<Filter name = \"end\" value = \"10000000\"/><Filter name = \"start\" value = \"5000000\"/>"
                + "<Attribute name = \"ensembl_gene_id\" /></Dataset>"
                + "</Query>";
        try {
            return URLEncoder.encode(xml, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Utils.logException(e);
        }
        return "";
    }

    /**
     * A true result is kept in the static flag and returned without a query until force is set; a
     * false result is never kept, so later calls query again. A null species switches to the
     * default species and its default version, ignoring the version passed.
     */
    public static boolean isUp(Species species, int version, boolean force) {
        if (isUp && !force)
            return true;

        if (species == null) {
            species = Species.getDefaultSpecies();
            version = species.getDefaultVersion().getID();
        }

        String query = getStatusQuery(species);

        File result;
        try {
            // Uncached, so every check reaches a mirror.
            result = makeBioMartQuery(species, query, false, version, "");
        } catch (Exception e) {
            isUp = false;
            Utils.warning("Biomart is not up: " + e.getMessage());
            return false;
        }
        if(result == null) {
            isUp = false;
            Utils.warning("Biomart is not up, no answer");
            return false;
        }
        try {

            BufferedReader in = new BufferedReader(new FileReader(result));
            String line = "";
            while ((line = in.readLine()) != null) {
                // Any line starting with one of these header names counts as a live service; a
                // reply without one counts as down.
                if (line.startsWith("Ensembl Gene ID") || line.startsWith("Gene ID")
                        || line.startsWith("Gene stable")) {
                    isUp = true;
                    Utils.warning("Biomart is up");
                    in.close();
                    return true;
                }
            }
            in.close();
        } catch (Exception e) {
            Utils.logException(e);
        } finally {
            // The uncached result file is deleted once read, whether or not the header was found.
            result.delete();
        }
        isUp = false;
        Utils.warning("Biomart is not up, bad read");
        return false;
    }

    /**
     * Maps the built-in species classes to their BioMart species names; a custom species supplies
     * its own Ensembl id, and any other species gives an empty string.
     */
    public static String getSpeciesName(Species species) {
        if (species instanceof Human)
            return "hsapiens";
        else if (species instanceof Elegans)
            return "celegans";
        else if (species instanceof Mouse)
            return "mmusculus";
        else if (species instanceof Yeast)
            return "scerevisiae";
        else if (species instanceof ArabidopsisThaliana)
            return "athaliana";
        else if (species instanceof CustomSpecies)
            return ((CustomSpecies) species).getEnsemblId();
        return "";
    }

    /**
     * Only ArabidopsisThaliana and its subclasses count as plants.
     */
    public static boolean isPlant(Species species) {
        if (species instanceof ArabidopsisThaliana) {
            return true;
        }
        return false;
    }

}
