/*
 * Holds per-chromosome data for one custom genome version: the NCBI name, the size and a ploidy
 * with optional per-gender overrides.
 */
package genetics.lib.resources.genome.species.custom;

import genetics.apps.framework.data.internal.patients.Patient;

public class CustomChromosomeInfo {

	private String ncbi = "";
	private long size;
	private int ploidity = 0;
	/**
	 * -1 marks a per-gender override as unset; getPloidity uses an override only when it is 0 or
	 * more.
	 */
	private int ploidityM = -1;
	private int ploidityF = -1;
	
	public CustomChromosomeInfo() {
	}
	
	public String getNcbi() {
		return this.ncbi;
	}
	
	public void setNcbi(String ncbi) {
		this.ncbi = ncbi;
	}
	
	public long getSize() {
		return this.size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public int getPloidity(Patient.Gender gender) {
		// Example: ploidity 2 with ploidityM 1 gives 1 for Male, and 2 for Female or any other
		// gender value.
		if (gender == Patient.Gender.Female && this.ploidityF >= 0) return this.ploidityF;
		else if (gender == Patient.Gender.Male && this.ploidityM >= 0) return this.ploidityM;
		else return this.ploidity;
	}
	
	public void setPloidity(int ploidity) {
		this.ploidity = ploidity;
	}
	
	public int getPloidityM() {
		return this.ploidityM;
	}
	
	public void setPloidityM(int ploidity) {
		this.ploidityM = ploidity;
	}
	
	public int getPloidityF() {
		return this.ploidityF;
	}
	
	public void setPloidityF(int ploidity) {
		this.ploidityF = ploidity;
	}
}
