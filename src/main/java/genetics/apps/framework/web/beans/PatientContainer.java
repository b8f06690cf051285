/*
 * Bean that gathers one patient's details through setters; each setter replaces its field, so the
 * last call wins and null is stored as given.
 */
package genetics.apps.framework.web.beans;

import genetics.apps.framework.data.internal.patients.Patient;

import java.util.ArrayList;
import java.util.List;

public class PatientContainer {
	private String name;
	private String firstName;
	private String lastName;
	private String phenotype;
	private String id;
	private String internalID;
	private Patient.Gender gender;
	/**
	 * Created once and never replaced; addRawData appends in call order and keeps duplicates.
	 */
	private final List<RawDataContainer> rawData = new ArrayList<RawDataContainer>();

	public void setName(String name) {
		this.name = name;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setPhenotype(String phenotype) {
		this.phenotype = phenotype;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInternalID(String internalID) {
		this.internalID = internalID;
	}

	public void setGender(Patient.Gender gender) {
		this.gender = gender;
	}

	public void addRawData(RawDataContainer rawData) {
		this.rawData.add(rawData);
	}
}
