package genetics.apps.framework.data.internal.roi;

import genetics.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A collection of RegionFileSource for defining one or more regionsa of interest.
 *
 */
public class RegionGroupContainer {
	public String id;
	
	 /**
	  * Any stands for all three usages together, both when setting and when querying.
	  */
	 public static enum RoIType {
		Variants, Coverage, CNV, Any;
		
		/**
		 * A name that matches no constant, including null, falls back to Any instead of throwing.
		 */
		public static RoIType fromName(String name) {
			for (RoIType type:values()) if (type.name().equals(name)) return type;
			return Any;
		}
	}
	
	/**
	 * The group of regions has the following list of sources that are used for creating regions of interesst.
	 * Each file is a single source
	 */
	public List<RegionFileSource> sources = new ArrayList<>();
	public String name;
	private boolean useForVariants;
	private boolean useForCoverage;
	private boolean useForCNV;


	/**
	 * Any writes the same value to all three flags. Each other type changes only its own flag.
	 */
	public void setIsActivates(boolean activated, RoIType type) {
		switch (type) {
		case CNV: useForCNV = activated;break;
		case Coverage: useForCoverage = activated;break;
		case Variants: useForVariants = activated;break;
		case Any:
			useForVariants = activated;
			useForCoverage = activated;
			useForCNV = activated;break;
		}
	}
	
	public boolean isActivated (Set<String> activeRegions, RoIType type) {
		// A non-null set of active ids overrides the stored flags for every type. Only membership
		// of id counts, so an empty set means not active.
		if (activeRegions != null) return activeRegions.contains(id);
		switch (type) {
		case CNV: return useForCNV;
		case Coverage: return useForCoverage;
		case Variants: return useForVariants;
		// Any is true as soon as at least one usage flag is set.
		case Any: return useForVariants || useForCoverage ||useForCNV;
		}
		// Every current constant returns above, so this fallback applies only to constants added
		// later.
		Utils.warning("Unknown type "+ type);
		return true;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

}
