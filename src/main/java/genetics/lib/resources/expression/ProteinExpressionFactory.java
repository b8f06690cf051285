package genetics.lib.resources.expression;

import genetics.lib.resources.expression.gtex.GTExReader;
import genetics.lib.resources.expression.proteinatlas.ProteinAtlasReader;
import genetics.lib.resources.genome.Species;

import java.io.IOException;

/**
 * Interface class for creating expression providers per species
 *
 */
public class ProteinExpressionFactory {
    
    public static enum Provider {ProteinAtlas, GTEx};
    

    private static ProteinExpressionProvider CurrentProvider = null;
    private static Species CurrentSpecies = null;
    private static Provider CurrentSource = null;
    
    /**
     * Creates a new protein expression provider per species
     * @param species
     * @param provider
     * @return the provider, or null if the species is not supported
     * @throws IOException 
     */
    public synchronized static ProteinExpressionProvider getProteinExpressionProvider(Species species, Provider provider) throws IOException {
        
        // Only one provider is cached. Asking for another species or source drops it, and
        // returning to the first builds a new reader. Synchronized so concurrent callers do not
        // each build one.
        if (species.equals(CurrentSpecies) && CurrentProvider != null && CurrentSource == provider) {
            return CurrentProvider;
        } else {
            CurrentProvider = null;
            CurrentSource = null;
        }
        
        // Only Human is supported. Other species return null, and so does a provider value with no
        // branch below.
        if (species.equals(Species.getSpecies("Human"))) {
            if (provider == Provider.ProteinAtlas) {
                CurrentProvider = new ProteinAtlasReader(ProteinAtlasReader.Reliability.Supported);
            } else if (provider == Provider.GTEx) {
                CurrentProvider = new GTExReader();
            }
            
            CurrentSpecies = species;
            CurrentSource = provider;
        }
        
        return CurrentProvider;
    }
}
