package genetics.lib.resources.annnotations.id;

import genetics.lib.resources.annnotations.id.go.GeneOntologyID;
import genetics.lib.resources.annnotations.id.pathways.KeggID;
import genetics.lib.resources.annnotations.id.pathways.WikiPathwayID;
import genetics.lib.resources.annnotations.id.phenotypes.PhenotypeIDArabidopsis;
import genetics.lib.resources.annnotations.id.phenotypes.PhenotypeIDHPO;
import genetics.lib.resources.annnotations.id.phenotypes.PhenotypeIDOMIM;
import genetics.lib.resources.annnotations.id.phenotypes.PhenotypeIDOrpha;
import genetics.lib.tools.Utils;

public class AnnotationIDFactory {

    /**
     * Build IDs for an ID collection String.<br>
     * IDs are separated by whites spaces and each of them can be: "*",  a Phenotype name<br>
     * "hp:xxxx" for HPO IDs or "omim:xxxxxx" for OMIM IDs
     *
     * @param IDsString ID collection String
     * @return Array of built AnnotationID
     */
    public static AnnotationID[] getIds(String IDsString){
        // Null or empty input yields an empty array, never null.
        AnnotationID[] phenotypeIDs = new AnnotationID[0];

        if (IDsString != null && !IDsString.isEmpty()) {
            // Lowercasing first lets the lowercase prefixes below match "HP:" or "OMIM:", and
            // keeps names comparable to lowercase annotation names.
            String [] IDs = Utils.tokenizeWithQuotes(IDsString.toLowerCase());

            phenotypeIDs =  new AnnotationID[IDs.length];
            for (int i = 0; i < IDs.length; i++) {

                String id = IDs[i];

                phenotypeIDs[i] = getAnnotationID(id);

                // Try to get AnnotationID by pheno name
                if(phenotypeIDs[i] == null){
                    // Unknown prefixes and unparsable numbers, such as "hp:abc", fall back to a
                    // name term, so every slot is filled.
                    if (id.equals("*"))
                        phenotypeIDs[i] = new AnnotationIDWildcard();
                    else
                        phenotypeIDs[i] = new AnnotationIDName(id);
                }
            }

        }

        return phenotypeIDs;
    }

    /**
     * Unlike getIds, this skips prefix parsing and does not lowercase; null input throws on trim.
     */
    public static AnnotationID getBasicAnnotation(String annotationId){
        annotationId = annotationId.trim();
        if(annotationId.equals("*"))
            return new AnnotationIDWildcard();
        else
            return new AnnotationIDName(annotationId);
    }


    /**
     * Expects lowercase input. Returns null when no prefix matches or the number fails to parse; a
     * "*" number (-1) passes through as that source's wildcard.
     */
    public static AnnotationID getAnnotationID(String id){

        // Try to get AnnotationID by ID from suppored sources

        // HPO
        if(id.startsWith("hp:")){
            int HPID = getID(3,id);
            if(HPID != -2)
                return new PhenotypeIDHPO(HPID);
        }
        // OMIM
        else if(id.startsWith("omim:")){
            int OMIM = getID(5,id);
            if(OMIM != -2)
                return new PhenotypeIDOMIM(OMIM);

        }
        // Orphanet
        else if(id.startsWith("orphanet:")){
            int orphaID = getID(9,id);
            if(orphaID != -2)
                return new PhenotypeIDOrpha(orphaID);
        }
        else if(id.startsWith("orpha:")){
            int orphaID = getID(6,id);
            if(orphaID != -2)
                return new PhenotypeIDOrpha(orphaID);
        }
        // Gene Ontology
        else if(id.startsWith("go:")){
            int goID = getID(3, id);
            if(goID != -2)
                return new GeneOntologyID(goID);
        }
        // KEGG
        else if(id.startsWith("hsa") || id.startsWith("ath")){
            int keggID = getID(3,id);
            if(keggID != -2)
                return new KeggID(keggID);
        }
        // WikiPathways
        else if(id.startsWith("wp")){
            int wpID = getID(2, id);
            if(wpID != -2)
                return new WikiPathwayID(wpID);
        }
        // TAIR
        else if(id.startsWith("tair:")){
            int tairID = getID(5,id);
            if(tairID != -2)
                return new PhenotypeIDArabidopsis(tairID);
        }

        // No ID
        return null;
    }

    /**
     * Returns -1 for "*", the parsed number otherwise, and -2 as the Utils.parseInt fallback for
     * non-numbers. Example: getID(5, "omim:*") gives -1.
     */
    public static int getID(int IDstart, String fullID) {
        String subId = fullID.substring(IDstart);

        //Try to get by ID number
        int id = -2;

        if (subId.equals("*"))
            id = -1;
        else
            id = Utils.parseInt(subId,-2);

        return id;
    }
}
