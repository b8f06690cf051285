/*
 * Lists the collection methods a ClinVar submission can declare, each with the lower-case label
 * used as its text and a longer explanation. The submission dialog fills its combo box from
 * values(), so the declaration order is the order users see, and toString returning the label is
 * what makes the combo show readable text.
 */
package genetics.lib.tools.exporters.clinvar.enums;

public enum CollectionMethod {

	ClinicalTesting("clinical testing",
			"for variants that were interpreted as part of clinical genetic testing."),
	Research("research", "for variants that were interpreted as part of any type of research project."),
	CaseControl("case-control", "for variants that were interpreted as part of a case-control research project."),
	InVitro("in vitro",
			"for variants that were interpreted for functional significance with in vitro experiments, such as experiments performed in cell culture."),
	InVivo("in vivo",
			"for variants that were interpreted for functional significance with in vivo experiments, such as a mouse model."),
	LiteratureOnly("literature only",
			"for submissions that provide the interpretation of a variant from one or more publications. No additional curation has been performed by the submitter; the interpretation is from the publication(s) only."),
	Curation("curation",
			"for variants that were not directly observed by the submitter, but were interpreted by curation of multiple sources, including clinical testing laboratory reports, publications, private case data, and public databases");

	private final String name;
	private final String description;

	CollectionMethod(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	 * Same label that toString returns; the dialog passes the enum constant itself on to the
	 * exporter.
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}
