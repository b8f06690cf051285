/*
 * Holds organisation details for a submission, starting as the Lab type with empty strings. Each
 * setter replaces its value only when the new one differs, and returns whether it did.
 */
package genetics.lib.tools.exporters.clinvar.data;

import genetics.lib.tools.exporters.clinvar.enums.OrganisationType;

public class ClinVarOrganisation {
    private OrganisationType type = OrganisationType.Lab;
    private String name = "";
    private String abrevation = "";
    private String institution = "";

    public OrganisationType getType() {
        return type;
    }

    /**
     * Compares by reference, which for enum constants matches equality. Returns false when the
     * same type is already set.
     */
    public boolean setType(OrganisationType type) {
        if (this.type != type) {
            this.type = type;
            return true;
        }
        return false;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses equals on the stored value, so the stored string must stay non-null. Passing an equal
     * string returns false and changes nothing.
     */
    public boolean setName(String name) {
        if (!this.name.equals(name)) {
            this.name = name;
            return true;
        }
        return false;
    }

    public String getAbrevation() {
        return abrevation;
    }

    public boolean setAbrevation(String abrevation) {
        if (!this.abrevation.equals(abrevation)) {
            this.abrevation = abrevation;
            return true;
        }
        return false;
    }

    public String getInstitution() {
        return institution;
    }

    public boolean setInstitution(String institution) {
        if (!this.institution.equals(institution)) {
            this.institution = institution;
            return true;
        }
        return false;
    }

    /**
     * Complete means name, abbreviation and institution are all non-empty; the type is not
     * checked.
     */
    public boolean isComplete() {
        return !name.isEmpty() && !abrevation.isEmpty() && !institution.isEmpty();
    }
}
