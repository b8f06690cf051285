/*
 * Chooses the Ensembl REST server for a species and genome version. A static table maps each known
 * species to its versions and their mirror, and custom species fall back to the default server
 * when their genome version has an Ensembl URL. getMirrors is the lookup, hasMirror applies it to
 * an assembly, and getAll lists the distinct mirrors in the table.
 */
package genetics.lib.resources.ensembl.rest;

import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Elegans;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.Yeast;
import genetics.lib.resources.genome.species.custom.CustomSpecies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnsemblRest {

	/**
	 * Species to version id to mirror; filled once in the static block and only read afterwards.
	 */
	private static final Map<Species, Map<Integer, RestMirror>> MIRRORS;
	
	private static final RestMirror DEFAULT = new RestMirror("rest.ensembl.org");
	static {
		MIRRORS = new HashMap<Species, Map<Integer,RestMirror>>();
		
		// Human HG19 uses its own server, while HG38, yeast and elegans all share DEFAULT.
		RestMirror hg19 = new RestMirror("grch37.rest.ensembl.org");
		Map<Integer, RestMirror> humanMirrors = new HashMap<>();
		Species human = Species.getSpecies("Human");
		humanMirrors.put(Human.Version.HG38.id, DEFAULT);
		humanMirrors.put(Human.Version.HG19.id, hg19);
		MIRRORS.put(human, humanMirrors);
		
		Map<Integer, RestMirror> yeastMirrors = new HashMap<>();
		Species yeast = Species.getSpecies("Yeast");
		yeastMirrors.put(Yeast.Version.S288c.id, DEFAULT);
		MIRRORS.put(yeast, yeastMirrors);
		
		Map<Integer, RestMirror> elegansMirrors = new HashMap<>();
		Species elegans = Species.getSpecies("elegans");
		elegansMirrors.put(Elegans.Version.WBcel235.id, DEFAULT);
		MIRRORS.put(elegans, elegansMirrors);
	}
	
	/**
	 * Returns null for an unknown species, or for a known species whose version is not in its map;
	 * for example, Human with HG19's id yields the grch37 mirror.
	 */
	public static RestMirror getMirrors(Species species, int version) {
		if (species == null || !MIRRORS.containsKey(species)) {
			// A custom species is assumed to be absent from the table, and getVersionByID must
			// return its CustomGenomeVersion for this cast to work.
			if (species instanceof CustomSpecies && 
					!((CustomSpecies.CustomGenomeVersion)species.getVersionByID(version)).getEnsemblURL().isEmpty()) {
				return DEFAULT;
			}
			return null;
		}
		Map<Integer, RestMirror> versions = MIRRORS.get(species);
		return versions.get(version);
	}
	
	public static boolean hasMirror(GenomeAssembly assembly) {
		RestMirror mirror = getMirrors(assembly.getSpecies(), assembly.getVersion());
		return mirror != null;
	}
	
	/**
	 * DEFAULT is stored under several species but is one instance, so the set lists it once; the
	 * order of the result is unspecified.
	 */
	public static List<RestMirror> getAll() {
		Set<RestMirror> all = new HashSet<>();
		for (Map<Integer, RestMirror> levelOne : MIRRORS.values()) {
			for (RestMirror mirror : levelOne.values()) {
				all.add(mirror);
			}
		}
		
		return new ArrayList<>(all);
	}
	
}
