package genetics.lib.resources.expression.data;

/**
 * Enum that contains the different expression levels as used by proteinAtlas
 *
 */
public enum ProteinAtlasLevel {
    /**
     * Declaration order must follow numeric level, because callers compare ordinals as well as
     * getLevel.
     */
    Unknown(-1, ""),
    NotDetected(0, "Not detected"),
    Low(1, "Low"),
    Medium(2, "Medium"),
    High(3, "High");
    
    private final String name;
    private final int level;
    ProteinAtlasLevel(int level, String name) {
        this.name = name;
        this.level = level;
    }
    
    /**
     * Matches the display name ignoring case. Unrecognised names, and null, give Unknown.
     */
    public static ProteinAtlasLevel getByName(String name) {
        for (ProteinAtlasLevel level : values()) {
            if (level.name.equalsIgnoreCase(name)) {
                return level;
            }
        }
        
        return Unknown;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Used to compare against other levels. Otherwise ordinal works perfectly well.
     * @return numeric level
     */
    public int getLevel() {
        return level;
    }
}
