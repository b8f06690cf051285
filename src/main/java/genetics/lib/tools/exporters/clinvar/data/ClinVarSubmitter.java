package genetics.lib.tools.exporters.clinvar.data;

import genetics.lib.tools.exporters.clinvar.enums.SubmiterIDType;
import genetics.lib.tools.exporters.clinvar.enums.SubmitterType;

/**
 * Contact details of the person submitting to ClinVar. Strings start empty, the type starts as
 * Contact and the id type as PersonID. Each setter returns true only when the stored value
 * actually changed.
 */
public class ClinVarSubmitter {
    private String id = "";
    private SubmiterIDType idType = SubmiterIDType.PersonID;
    private SubmitterType type = SubmitterType.Contact;
    private String firstName = "";
    private String lastName = "";
    private String phoneNumber = "";
    private String email = "";

    public String getId() {
        return id;
    }

    public boolean setId(String id) {
        if (!this.id.equals(id)) {
            this.id = id;
            return true;
        }
        return false;
    }

    public SubmiterIDType getIdType() {
        return idType;
    }

    public boolean setIdType(SubmiterIDType idType) {
        if (this.idType != idType) {
            this.idType = idType;
            return true;
        }
        return false;
    }

    public SubmitterType getType() {
        return type;
    }

    public boolean setType(SubmitterType type) {
        if (this.type != type) {
            this.type = type;
            return true;
        }
        return false;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean setFirstName(String firstName) {
        if (!this.firstName.equals(firstName)) {
            this.firstName = firstName;
            return true;
        }
        return false;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean setLastName(String lastName) {
        if (!this.lastName.equals(lastName)) {
            this.lastName = lastName;
            return true;
        }
        return false;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean setPhoneNumber(String phoneNumber) {
        if (!this.phoneNumber.equals(phoneNumber)) {
            this.phoneNumber = phoneNumber;
            return true;
        }
        return false;
    }

    public String getEmail() {
        return email;
    }

    public boolean setEmail(String email) {
        if (!this.email.equals(email)) {
            this.email = email;
            return true;
        }
        return false;
    }

    /**
     * The types and the phone number are not checked. The id, the names and the email must be
     * non-empty.
     */
    public boolean isComplete() {
        return !id.isEmpty() && !firstName.isEmpty() && !lastName.isEmpty() && !email.isEmpty();
    }
}
