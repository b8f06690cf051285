/*
 * Keeps the table that decides which BioMart mirrors serve each species and genome version, and
 * answers lookups on it. The static block fills MIRRORS, keyed by species and then by genome
 * version id, with ordered mirror lists. It sets the human hg19 and hg38 entries through
 * setUseExperimentalMirror, which can swap them later. getMirrors is the central lookup: a null
 * species gets the latest public mirrors, and a custom species can add or replace mirrors from its
 * own version settings. The release, website and support checks are all derived from that same
 * lookup.
 */
package genetics.lib.resources.services;

import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Elegans;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.Mouse;
import genetics.lib.resources.genome.species.Yeast;
import genetics.lib.resources.genome.species.custom.CustomSpecies;
import genetics.lib.tools.Utils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BiomartMirrorManager {

    private static final String DEFAULT_SERVICE_PATH = "/biomart/martservice?query=";

    /**
     * The latest public mirrors in try order; also returned for a null species and for custom
     * versions whose Ensembl URL is DEFAULT.
     */
    private static final List<BiomartMirror> DEFAULT_MIRRORS = new ArrayList<BiomartMirror>();

    /**
     * Maps species to genome version id to mirrors in try order; a version missing from the inner
     * map has no mirror.
     */
    private static final Map<Species, Map<Integer, List<BiomartMirror>>> MIRRORS = new HashMap<Species, Map<Integer, List<BiomartMirror>>>();

    /**
     * Shared by mouse MM10 and, outside experimental mode, human HG19, so both use one object and
     * its error and throttle state.
     */
    private static final BiomartMirror feb2014 = new BiomartMirror("Ensembl archive(feb2014)", "Feb. 2014",
            "feb2014.archive.ensembl.org", DEFAULT_SERVICE_PATH, true, 75);
    /**
     * Experimental GRCH37 mirror
     */
    public static final BiomartMirror GRCH37 = new BiomartMirror("Ensembl archive(GRCH37)", "GRCH37", "grch37.ensembl.org",
            DEFAULT_SERVICE_PATH, false, 90);
    /**
     * Shared by elegans and, outside experimental mode, human HG38.
     */
    private static final BiomartMirror dec017 = new BiomartMirror("Ensembl archive(dec2017)", "Dec. 2017",
            "dec2017.archive.ensembl.org", DEFAULT_SERVICE_PATH, true, 91);

    static {
        // Integer.MAX_VALUE marks a mirror serving the latest release, so it compares above every
        // numbered archive release.
        BiomartMirror master = new BiomartMirror("Ensembl", "Latest", "www.ensembl.org", DEFAULT_SERVICE_PATH,
                false, Integer.MAX_VALUE);
        BiomartMirror useast = new BiomartMirror("Ensembl useast mirror", "Latest", "useast.ensembl.org",
                DEFAULT_SERVICE_PATH, false, Integer.MAX_VALUE);
        BiomartMirror uswest = new BiomartMirror("Ensembl uswest mirror", "Latest", "uswest.ensembl.org",
                DEFAULT_SERVICE_PATH, false, Integer.MAX_VALUE);
        BiomartMirror plants = new BiomartMirror("Ensembl plants", "Latest", "plants.ensembl.org", DEFAULT_SERVICE_PATH,
                false, Integer.MAX_VALUE);

        //DEFAULT list of mirrors (latest version of Biomart)
        DEFAULT_MIRRORS.add(master);
        DEFAULT_MIRRORS.add(useast);
        DEFAULT_MIRRORS.add(uswest);

        //May 2009
        BiomartMirror may2009 = new BiomartMirror("Ensembl archive(may2009)", "May 2009", "may2009.archive.ensembl.org",
                DEFAULT_SERVICE_PATH, true, 54);
        //May 2012
        BiomartMirror may2012 = new BiomartMirror("Ensembl archive(may2012)", "May 2012", "may2012.archive.ensembl.org",
                DEFAULT_SERVICE_PATH, true, 67);
        BiomartMirror feb2012 = new BiomartMirror("Ensembl archive(feb2012)", "Feb. 2012", "feb2012.archive.ensembl.org",
                DEFAULT_SERVICE_PATH, true, 66);

        Map<Integer, List<BiomartMirror>> humanMap = new HashMap<Integer, List<BiomartMirror>>();
        humanMap.put(Human.Version.HG18.id, Arrays.asList(new BiomartMirror[]{may2009}));
        MIRRORS.put(Species.getSpecies("human"), humanMap);

        Map<Integer, List<BiomartMirror>> mouseMap = new HashMap<Integer, List<BiomartMirror>>();
        mouseMap.put(Mouse.Version.MM9.id, Arrays.asList(new BiomartMirror[]{may2012}));
        mouseMap.put(Mouse.Version.MM10.id, Arrays.asList(new BiomartMirror[]{feb2014}));
        MIRRORS.put(Species.getSpecies("mouse"), mouseMap);

        Map<Integer, List<BiomartMirror>> elegansMap = new HashMap<Integer, List<BiomartMirror>>();
        elegansMap.put(Elegans.Version.WBcel235.id, Arrays.asList(
                new BiomartMirror[]{dec017}
        ));
        MIRRORS.put(Species.getSpecies("elegans"), elegansMap);

        //Yeast uses the latest mirrors
        Map<Integer, List<BiomartMirror>> yeastMap = new HashMap<Integer, List<BiomartMirror>>();
        // Reuses the default mirror objects, so yeast queries and default queries share the same
        // error timeouts.
        yeastMap.put(Yeast.Version.S288c.id, Arrays.asList(master, useast, uswest));
        MIRRORS.put(Species.getSpecies("yeast"), yeastMap);

        //Arabidopsis thaliana
        Map<Integer, List<BiomartMirror>> arabidopsisMap = new HashMap<Integer, List<BiomartMirror>>();
        // Keyed by version id 0, so only that id finds the plants mirror.
        arabidopsisMap.put(0, Arrays.asList(plants));
        MIRRORS.put(Species.getSpecies("thaliana"), arabidopsisMap);


        // Runs last so the human map already exists when the hg19 and hg38 entries are put.
        setUseExperimentalMirror(false);
    }

    /**
     * Overwrites the human hg19 and hg38 entries in place, which affects every later getMirrors
     * call. In experimental mode hg38 gets the DEFAULT_MIRRORS list itself, not a copy.
     */
    public static void setUseExperimentalMirror(boolean experimental) {
        Map<Integer, List<BiomartMirror>> humanMap = MIRRORS.get(Species.getSpecies("human"));
        if (experimental) {
            humanMap.put(Human.Version.HG19.id, Arrays.asList(GRCH37));
            //the experimental setup uses the latest, non-archive mirrors
            humanMap.put(Human.Version.HG38.id, DEFAULT_MIRRORS);
        } else {
            humanMap.put(Human.Version.HG19.id, Arrays.asList(feb2014));
            humanMap.put(Human.Version.HG38.id, Arrays.asList(dec017));
        }
    }

    /**
     * returns a list of mirrors, in the order they should be checked
     *
     * @param species the species, or null for the default mirrors
     * @param version the genome version id
     * @return the mirrors, possibly empty
     */
    public static List<BiomartMirror> getMirrors(Species species, int version) {
        // Starts from an empty list so an unknown species or version yields no mirrors rather than
        // null.
        List<BiomartMirror> result = Collections.emptyList();
        if (species == null) {
            result = DEFAULT_MIRRORS;
        } else {
            Map<Integer, List<BiomartMirror>> speciesSources = MIRRORS.get(species);
            if (speciesSources != null) {
                List<BiomartMirror> mirrors = speciesSources.get(version);
                if (mirrors != null) {
                    result = mirrors;
                }
            }

            // A custom species with an Ensembl id copies the list before adding, so stored lists
            // stay unchanged. An Ensembl URL of DEFAULT replaces everything with the default
            // mirrors; any other URL appends one non-archive mirror for that host. A release of 0
            // or less becomes Integer.MAX_VALUE and is treated as latest.
            if (species instanceof CustomSpecies) {
                CustomSpecies customSpecies = (CustomSpecies) species;
                if (customSpecies.getEnsemblId() != null && !customSpecies.getEnsemblId().isEmpty()) {
                    result = new ArrayList<BiomartMirror>(result);
                    CustomSpecies.CustomGenomeVersion versionObj = (CustomSpecies.CustomGenomeVersion) species.getVersionByID(version);
                    if (!Utils.isStringNullOrEmpty(versionObj.getEnsemblURL())) {
                        if (versionObj.getEnsemblURL().equals("DEFAULT")) {
                            result = DEFAULT_MIRRORS;
                        } else {
                            int ensemblVersion = versionObj.getEnsemblVersion();
                            if (ensemblVersion <= 0) {
                                ensemblVersion = Integer.MAX_VALUE;
                            }
                            result.add(new BiomartMirror("Custom", "Custom name", versionObj.getEnsemblURL(),
                                    DEFAULT_SERVICE_PATH, false, ensemblVersion));
                        }
                    }
                }
            }
        }
        // Apart from the copy made for custom species, this is the stored list, so callers should
        // not change it.
        return result;
    }

    public static List<BiomartMirror> getAll() {
        // The HashSet drops mirrors listed under several species or versions; BiomartMirror does
        // not override equals, so only the same object counts as a duplicate. The result order is
        // not defined.
        Set<BiomartMirror> all = new HashSet<BiomartMirror>();

        for (Map<Integer, List<BiomartMirror>> levelOne : MIRRORS.values()) {
            for (List<BiomartMirror> mirrors : levelOne.values()) {
                for (BiomartMirror mirror : mirrors) {
                    all.add(mirror);
                }
            }

        }

        return new ArrayList<BiomartMirror>(all);
    }

    /**
     * return the Ensembl release of the first mirror for this genome version
     *
     * @param species the species
     * @param version the genome version id
     * @return the Ensembl release
     * @throws InvalidParameterException if no mirror is found
     */
    public static int getVersion(Species species, int version) throws InvalidParameterException {
        List<BiomartMirror> mirrors = getMirrors(species, version);
        if (mirrors != null && !mirrors.isEmpty()) {
            // The first mirror in try order gives the release; for latest mirrors this is
            // Integer.MAX_VALUE.
            return mirrors.get(0).getVersion();
        }
        // Reached only when no mirror is listed. A custom species with an Ensembl URL then falls
        // back to its configured release, which, unlike in getMirrors, is returned even when it is
        // 0 or less.
        if (species instanceof CustomSpecies) {
            CustomSpecies.CustomGenomeVersion cVersion = (CustomSpecies.CustomGenomeVersion) species.getVersionByID(version);
            if (!Utils.isStringNullOrEmpty(cVersion.getEnsemblURL())) {
                return cVersion.getEnsemblVersion();
            }
        }
        String speciesName = "null";
        if (species != null)
            speciesName = species.getName();
        throw new InvalidParameterException("Could not find mirror for " + speciesName);
    }

    public static int getVersion(GenomeAssembly revision) throws InvalidParameterException {
        return getVersion(revision.getSpecies(), revision.getVersion());
    }

    public static String getEnsemblWebsite(Species species, int version) {
        List<BiomartMirror> mirrors = getMirrors(species, version);
        BiomartMirror mirror;
        if (mirrors.size() == 0) {
            // With no mirror for the species and version, the host of the first default mirror is
            // used.
            mirror = DEFAULT_MIRRORS.get(0);
        } else {
            mirror = mirrors.get(0);
        }
        return "http://" + mirror.getBaseUrl();
    }

    public static boolean isSpeciesSupported(Species species) {
        for (Species temp : BiomartMirrorManager.MIRRORS.keySet()) {
            // Registered species are matched by id rather than by object equality; an unregistered
            // custom species counts as supported when its Ensembl id is non-empty.
            if (temp.getId() == species.getId()) {
                return true;
            }
        }
        if (species instanceof CustomSpecies) {
            return !((CustomSpecies) species).getEnsemblId().isEmpty();
        }
        return false;
    }

    public static boolean isGenomeSupported(Species species, int version) {
        // Only species registered in MIRRORS can pass; for them, the version must have at least
        // one mirror, including one added for a custom species.
        for (Species temp : BiomartMirrorManager.MIRRORS.keySet()) {
            if (temp.getId() == species.getId()) {
                return getMirrors(species, version).size() > 0;
            }
        }
        return false;
    }
}
