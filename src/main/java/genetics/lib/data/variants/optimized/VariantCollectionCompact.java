/*
 * Builds an in-memory index of rs-numbered variants read from one variant file and later uses it
 * to copy those numbers onto other variants. The index is a map from chromosome id to a list of
 * variants. The constructor fixes which chromosome ids get a list. load must run before annotate:
 * it fills each list and then sorts it by position, and annotate finds matches by binary search
 * over that order. Variants whose chromosome has no list are dropped while loading and skipped
 * while annotating.
 */
package genetics.lib.data.variants.optimized;

import genetics.lib.data.variants.VariantReader;
import genetics.lib.data.variants.VariantsReaderFactory;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.variants.VariantTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VariantCollectionCompact {

    /**
     * Only the keys created in the constructor ever hold lists. load and annotate look up by
     * chromosome id and ignore any id that has no entry.
     */
    private Map<Integer, List<BasicVariant>> variants = new HashMap<>();

    private final Human human;
    private final File file;
    private final String patientID;

    public VariantCollectionCompact(File file, List<Chromosome> chromosomes, String patientID) {
        this.human = new Human();
        this.file = file;
        this.patientID = patientID;
        for (Chromosome chromosome : chromosomes) {
            variants.put(chromosome.getId(), new ArrayList<BasicVariant>());
        }
    }

    /**
     * Orders variants by ascending position only, so variants at the same position compare equal.
     * load sorts with this comparator and annotate searches with it, so both depend on the same
     * ordering.
     */
    private Comparator<BasicVariant> positionComparator  = new Comparator<BasicVariant>() {
        public int compare(BasicVariant variant1, BasicVariant variant2) {
            return variant1.getPosition() - variant2.getPosition();
        }
    };

    /**
     * Reads every record through the reader the factory picks for the file, using the default
     * human genome version.
     */
    public void load(ProgressListener<VariantCollectionCompact> listener) throws IOException {

        VariantReader reader = VariantsReaderFactory.createReader(file, patientID, Species.getSpecies("Human"),
                Species.getSpecies("Human").getDefaultVersion().getID());
        try {

        int progressCounter = 0;

        while (reader.hasNext()) {
            VariantGensearch variant = reader.next();
            String idString = variant.getID();
            // Only ids starting with rs are kept. The prefix is stripped and everything from the
            // first semicolon on is cut, so rs123;rs456 becomes 123. A remainder that is not
            // numeric makes parseInt throw NumberFormatException, which ends the load once the
            // finally block has closed the reader.
            if (idString != null && idString.startsWith("rs")) {
                idString = idString.substring(2);
                int tempIndex = idString.indexOf(';');
                if (tempIndex >=0 ) {
                    idString = idString.substring(0, tempIndex);
                }
                int id = Integer.parseInt(idString);
                DBSnpVariant temp = new DBSnpVariant(variant.getPosition(), id, variant.getReality().getBytes(),
                        variant.getReference().getBytes());
                int chrId = human.getChromosomeId(variant.getChromosomeName());
                List<BasicVariant> list = variants.get(chrId);
                if (list != null)
                    list.add(temp);
            }
            // The counter only advances when a listener is present. Progress is reported on the
            // first record and then on every 1000th, as the reader's progress fraction scaled to a
            // percentage.
            if (listener !=null && (progressCounter++ % 1000) == 0) {
                listener.progressChanged(this, (int) (reader.getProgress() * 100.0f));
            }

        }
        // Sorting runs once, after all records are in, because annotate's binary search needs each
        // list ordered by position.
        for (List<BasicVariant> list : variants.values()) {
            Collections.sort(list, positionComparator);
        }
        } finally {
            reader.close();
        }
    }

    /**
     * Sets on each variant in toAnnotate the id of a stored variant at the same position whose
     * observed and reference alleles match, as judged by VariantTools.isEqual. A chromosome id of
     * -1 means the list may mix chromosomes, so each variant's own chromosome name is looked up
     * instead.
     */
    public void annotate(Chromosome chromosome, List<VariantGensearch> toAnnotate) {
        int chrId = chromosome.getId();
        for (int i=0; i<toAnnotate.size(); i++) {
            VariantGensearch variant = toAnnotate.get(i);
            int tempId = chrId;
            if (chrId == -1) {
                tempId = human.getChromosomeId(variant.getChromosomeName());
            }
            List<BasicVariant> list = variants.get(tempId);
            if (list == null)
                continue;
            // The probe only needs a position, because the comparator looks at nothing else.
            BasicVariant temp = new DBSnpVariant(variant.getPosition(), 0, null, null);
            int variantIndex = Collections.binarySearch(list, temp, positionComparator);
            // When several stored variants share a position, binarySearch lands on one of them,
            // and only that entry's alleles are compared.
            if (variantIndex >= 0) {
                BasicVariant candidate = list.get(variantIndex);
                if (VariantTools.isEqual(variant.getReality(), new String(list.get(variantIndex).getObserved())) &&
                    VariantTools.isEqual(variant.getReference(), new String(list.get(variantIndex).getReference()))) {

                    variant.setID(candidate.getId());
                }
            }
        }
        System.out.println("**** DONE *****");
    }

    public boolean isPresent(VariantGensearch variant) {
        return false;
    }
}
