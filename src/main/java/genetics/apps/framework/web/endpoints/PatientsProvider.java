/*
 * Builds a JSON description of every patient in a project: identity fields, raw read data sets and
 * a summary of each data set's alignments. After the same folder-index and project checks as the
 * other endpoints, it loads the patient list from the project's patients location with
 * PatientsXML. Each Patient is copied into a PatientContainer that nests RawDataContainer and
 * RawAlignmentContainer beans, and Gson then serializes the whole tree.
 */
package genetics.apps.framework.web.endpoints;

import com.google.gson.Gson;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.Patients;
import genetics.apps.framework.data.internal.patients.PatientsXML;
import genetics.apps.framework.data.internal.patients.ngs.PatientRawData;
import genetics.apps.framework.data.internal.patients.ngs.RawDataAlignment;
import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.web.WebConfig;
import genetics.apps.framework.web.WebTools;
import genetics.apps.framework.web.beans.PatientContainer;
import genetics.apps.framework.web.beans.RawAlignmentContainer;
import genetics.apps.framework.web.beans.RawDataContainer;
import genetics.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/patients")
public class PatientsProvider {
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPatients(@QueryParam("folder") String folder, @QueryParam("project") String projectName) {
		System.out.println("Get patients " + folder + " " + projectName);
		int folderID = Utils.parseInt(folder, -1);
		WebConfig config = WebConfig.getInstance();
		if (folderID < 0 || folderID >= config.getProjectFolders().size())
			return Response.status(404).entity("Wrong folder param provided").build();
		Project project = WebTools.getProject(folderID, projectName, true);
		if (project == null)
			return Response.status(404).entity("Specified project does not exist").build();
		List<PatientContainer> patientsList = new ArrayList<>();
		// A new store is created and loaded on every request; nothing is cached between calls in
		// this class.
		Patients patients = new PatientsXML(true);
		patients.loadConfig(project.getPatientsLocation(), null);
		for (Patient patient : patients.getPatients()) {
			PatientContainer temp = new PatientContainer();
			temp.setName(patient.getName());
			temp.setFirstName(patient.getFirstName());
			temp.setLastName(patient.getLastName());
			temp.setPhenotype(patient.getPhenotype());
			// Both the patient ID and the internal ID are exported, so clients can refer to a
			// patient by either one.
			temp.setId(patient.getPatientId());
			temp.setInternalID(patient.getPatientIdInternal());
			temp.setGender(patient.getGender());

			// Each raw data set of the patient becomes one RawDataContainer, added in the order
			// getReads returns them.
			for (PatientRawData rawData : patient.getReads()) {
				RawDataContainer container = new RawDataContainer();
				container.setName(rawData.getName());
				// The data set's reads list goes into the container's sequences field.
				container.setSequences(rawData.getReads());
				container.setPairedEnd(rawData.isPairedEnd());
				container.setInternalId(rawData.getInternalID());
				container.setDataType(rawData.getDataType());

				for (RawDataAlignment alignment : rawData.getRawDataAlignments()) {
					RawAlignmentContainer alignmentContainer = new RawAlignmentContainer();
					alignmentContainer.setName(alignment.getName());
					alignmentContainer.setInternalID(alignment.getInternalID());
					// Only the number of alignments is sent, not the alignments themselves: an
					// alignment holding four entries is reported as references 4.
					alignmentContainer.setReferences(alignment.getAlignments().size());
					container.addAlignment(alignmentContainer);
				}

				temp.addRawData(container);
			}
			
			patientsList.add(temp);
		}
		Gson gson = new Gson();
		return Response.status(200).entity(gson.toJson(patientsList)).build();
	}
}
