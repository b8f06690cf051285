/*
 * Command-line entry point that takes a command word and a project file path, then prints project
 * summaries, adds a patient or an alignment, computes coverage, or manages the TFC key store. main
 * checks the argument count, serves per-command help when the second argument is --help, checks
 * that the project file exists, and then picks a handler. Each handler reads its own options from
 * the full argument array through CLITools.getOption. Handlers that change project data open it
 * through openProjectToWrite, which turns away write-protected files and locked projects, and they
 * close the project before returning. Patients and references are loaded by each handler from
 * locations the opened project reports.
 */
package genetics.apps.framework;

import genetics.apps.framework.data.external.coverage.CoverageCalculatorPlugin;
import genetics.apps.framework.data.external.importer.BAMImporter;
import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.apps.framework.data.internal.interfaces.FrameWorkPlugin;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.Patients;
import genetics.apps.framework.data.internal.patients.PatientsXML;
import genetics.apps.framework.data.internal.patients.ngs.PatientRawData;
import genetics.apps.framework.data.internal.patients.ngs.RawDataAlignment;
import genetics.apps.framework.data.internal.project.XMLProject;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.apps.framework.gui.tools.importer.alignment.AlignmentImporter;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.resources.network.tfc.RemoteTFC;
import genetics.lib.resources.network.tfc.TFCManager;
import genetics.lib.tools.CLITools;
import genetics.lib.tools.Config;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;

import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamReaderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectTools {
	/**
	 * Command words matched against the first argument; printHelp prints these same constants, so
	 * the help text and the dispatch in main share one spelling.
	 */
	private static final String INFO = "info";
	private static final String ADD_PATIENT = "addPatient";
	private static final String ADD_ALN = "addAlignment";
	private static final String ANALYSE = "analyse";
	private static final String TFC = "tfc";

	/**
	 * General usage text, printed both on request and after any argument error.
	 */
	private static void printHelp() {
		System.out.println("GensearchNGS project tools: 6.632");
		System.out.println("command project [options]");
		System.out.println(""); 
		System.out.println("Available commands:");
		System.out.println(INFO);
		System.out.println(ADD_PATIENT);
		System.out.println(ADD_ALN);
		System.out.println(ANALYSE);
		System.out.println(TFC);
		System.out.println("");
		System.out.println("Every command can be used with --help to get more details");
		System.out.println("example:");
		System.out.println(ADD_PATIENT + " --help");
	}
	
	private static void printAnalysisHelp() {
		System.out.println("GensearchNGS project tools: 6.632");
		System.out.println("The command analyse allows you to perform some basic data analysis on a project");
		System.out.println("");
		System.out.println("Parameters:");
		System.out.println("--coverage\t: Calculate the coverage of all alignments of Patient specified with --patientID");
		System.out.println("--patientID\t: Patient ID of the patient to analyse");
	}
	
	private static void printInfoHelp() {
		System.out.println("GensearchNGS project tools: 6.632");
		System.out.println("The command info displays some summary information about a project");
		System.out.println("");
		System.out.println("Parameters:");
		System.out.println("--patients\t: List all patients");
		System.out.println("--raw\t: List raw data for patients");
		System.out.println("--alignments\t: List alignments of the raw data");
	}

	private static void printAddPatientHelp() {
		System.out.println("GensearchNGS project tools: 6.632");
		System.out.println("The command addPatient adds a new patient to the project");
		System.out.println("");
		System.out.println("Parameters:");
		System.out.println("--id\t: ID of the patient");
		System.out.println("--name\t: Descriptive name of patient (Optional)");
		System.out.println("--firstName\t: first name of the patient (Optional)");
		System.out.println("--lastName\t: last name of the patient (Optional)");
		System.out.print("--gender\t: gender ( ");
		// Lists every Patient.Gender constant, with a comma between values and none after the
		// last; for constants X and Y it prints "X, Y".
		for (int i = 0; i < Patient.Gender.values().length; i++) {

			System.out.print(Patient.Gender.values()[i]);
			if (i != Patient.Gender.values().length - 1) {
				System.out.print(", ");
			}
		}
		System.out.println(")of the patient (Optional)");
		System.out.println("--phenotype\t: phenotype of the patient (Optional)");		
	}	

	private static void printAddAlignmentHelp() {
		System.out.println("GensearchNGS project tools: 6.632");
		System.out.println("The command addAlignment adds an aligmment to an existing patient");
		System.out.println("");
		System.out.println("Parameters:");
		System.out.println("--id\t: ID of the patient");
		System.out.println("--aln\t: Path to the alignment file to add");
		System.out.println("--var\t: Path to the variant file to add (Optional)");
		System.out.println("--expression\t: Path to the expression file to add (Optional)");

	}	

	private static void printTFCHelp() {
		System.out.println("GensearchNGS project tools: 6.632");
		System.out.println("The command tfc allows the administation of the TFC settings");
		System.out.println("");
		System.out.println("Parameters:");
		System.out.println("--init\t: Initializes the TFC environment");
		System.out.println("--info\t: Show TFC environment infos");		
	}	
	
	
	/**
	 * Paths that only print help or an error return normally, while every dispatch path ends in
	 * System.exit(0), even for an unrecognized command.
	 */
	public static void main(String[] args) {
		// Turns the shared debug flag off before any project code runs.
		Config.DEBUG = false;
		
		// Expected arguments: command, project file
		if (args.length < 2) {
			// With fewer than two arguments, --help only decides whether the error line is
			// printed; the general help follows in both cases, so a lone "--help" gives help
			// without the error.
			boolean printHelp = CLITools.getOption(args, "--help", "false", ConfigOption.Type.BOOLEAN).equals("true");
			if (!printHelp) {
				System.out.println("Error: No parameters specified");				
			}
			printHelp();
			return;			
		}
		
		String command = args[0];
		String projectFile = args[1];
		
		// Per-command help is only reached when --help is exactly the second argument; in "info
		// project.xml --help" the flag goes to the handler, and no handler reads it.
		if (projectFile.equals("--help")) {
			if (command.equals(INFO)) {
				printInfoHelp();
			} else if (command.equals(ADD_PATIENT)) {
				printAddPatientHelp();				
			} else if (command.equals(ADD_ALN)) {
				printAddAlignmentHelp();				
			} else if (command.equals(ANALYSE)) {
				printAnalysisHelp();				
			} else if (command.equals(TFC)) {
				printTFCHelp();				
			} else {
				System.out.println("Command " + command + " not recognized");
				printHelp();
			}
			return;
		}
			
		// The file must exist even for tfc --init, although that path never opens the project.
		File file = new File(projectFile);
		if (!file.exists()) {
			System.out.println("Error: " + projectFile + " does not exist");
			printHelp();
			return;
		}
	
		if (command.equals(INFO)) {
			showProjectInfo(projectFile, args);
		} else if (command.equals(ADD_PATIENT) || command.equals(ADD_ALN)) {
			changeCommand(command, projectFile, args);
		} else if (command.equals(ANALYSE)) {
			analyseCommand(projectFile, args);
		} else if (command.equals(TFC)) {
			tfcCommand(projectFile, args);
		} else {
			System.out.println("Command " + command + " not recognized");
			printHelp();
		}
		System.exit(0);
	}

	/**
	 * Goes through openProjectToWrite, so a locked or write-protected project is refused even
	 * though the shown steps only read data and calculate coverage.
	 */
	private static void analyseCommand(String projectFile, String[] args) {
		XMLProject project = openProjectToWrite(projectFile);
		if (project == null) {
			return;
		}
		// Unlike the add commands, this one sets the data folder and passes a reference manager to
		// loadConfig before any lookup.
		Patients patients = new PatientsXML(false);
		patients.setDatafolder(project.getDataFolder());
		ReferenceManagerXML references = new ReferenceManagerXML(project.getReferenceLocation());
		patients.loadConfig(project.getPatientsLocation(), references);
		
		// A missing --patientID gives an empty string, which is looked up like any other ID.
		String patientID = CLITools.getOption(args, "--patientID", "", ConfigOption.Type.STRING);
		Patient patient = patients.getPatientById(patientID);
		if (patient == null) {
			System.err.println("Error: No patient with id " + patientID + " found");
			project.closeProject();
			return;
		}

		// Without --coverage nothing is calculated; the project is still opened and then closed.
		boolean coverage = CLITools.getOption(args, "--coverage", "false", ConfigOption.Type.BOOLEAN).equals("true");
		if (coverage) {
			System.out.println("Calculate coverage for all alignments of patient " + patient.getPatientId());
			for (PatientRawData raw : patient.getReads()) {
				for (RawDataAlignment alignment : raw.getRawDataAlignments()) {
					System.out.println("");
					System.out.println("Calculate coverage alignment " + alignment.getName());
					
					// A fresh regions-of-interest collection is read from the project's RoI
					// location for each alignment and handed to that alignment's coverage run.
					RegionsOfInterestCollectionXML rois = new RegionsOfInterestCollectionXML(project.getRoILocation());
					CoverageCalculatorPlugin coveragePlugin = new CoverageCalculatorPlugin(rois, alignment.getAlignments(), new ArrayList<>());
					// Prints progress in steps of 10 percent
					coveragePlugin.addJobProgressListener(new ProgressListener<FrameWorkPlugin>() {
						// Holds the last printed tenth, so each tenth is printed at most once;
						// progress 37 becomes 3, prints "..30" when lastStep is below 3, and later
						// reports from 31 to 39 print nothing.
						int lastStep = 0;
						@Override
						public void progressChanged(FrameWorkPlugin source, int progress) {
							progress = progress / 10;
							if (lastStep < progress) {
								System.out.print(".." + (progress*10));
								lastStep = progress;
							}
						}
						@Override
						public void jobFinished(FrameWorkPlugin source) {
						}
						@Override
						public void jobFailed(FrameWorkPlugin source, String error) {
							System.err.println("Error during coverage calculation: " + error);							
						}
					});
					// A failure is logged and the loop moves on to the next alignment, so one bad
					// alignment does not stop the rest.
					try {
						coveragePlugin.run();
					} catch (Exception e) {
						Utils.logException(e);
					}
				}
			}
			System.out.println("");
			System.out.println("");
			System.out.println("Finished coverage calculations");
		}
		
		
		
		project.closeProject();
	}

	/**
	 * Returns null after printing the reason, either when the file cannot be written or when the
	 * opened project reports read-only, which is treated as locked; every caller must check for
	 * null.
	 */
	private static XMLProject openProjectToWrite(String projectFile) {
		File file = new File(projectFile);
		if (!file.canWrite()) {
			System.out.println("Error: " + projectFile + " is write protected");
			return null;
		}
		XMLProject project = new XMLProject(projectFile, "Command line", false);
		if (project.isReadOnly()) {
			System.err.println("Error: The project is currently locked");
			return null;
		}
		return project;
	}

	/**
	 * Any exception from the add step is printed, and the project is then closed on both the
	 * normal and the failing path.
	 */
	private static void changeCommand(String command, String projectFile, String[] args) {
		XMLProject project = openProjectToWrite(projectFile);
		if (project == null) {
			return;
		}
		try {
			if (command.equals(ADD_PATIENT)) {
				addPatient(project, args);
			} else if (command.equals(ADD_ALN)) {
				addAlignment(project, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		project.closeProject();
	}
	
	private static void tfcCommand(String projectFile, String[] args) {
		// --init carries a name; a non-empty value sets up the key store under that name and
		// returns without opening the project.
		String init = CLITools.getOption(args, "--init", "", ConfigOption.Type.STRING);
		if (!init.isEmpty()) {
			TFCManager manager = new TFCManager();
			manager.setupKeyStore(init);
			return;
		} 
		// --info prints the key store owner, then each network with its ID and, below it, the
		// friends of that network; it also skips opening the project.
		if (CLITools.getOption(args, "--info", "false", ConfigOption.Type.BOOLEAN).equals("true")) {
			TFCManager manager = new TFCManager();
			if (!manager.isTFCEnabled()) {
				System.out.println("TFC key store: not set up (tfc --init NAME)");
				return;
			}
			System.out.println("TFC key store: set up for " + manager.getName());
			for (Network network : manager.getNetworks()) {
				System.out.println("TFC network " + network.getName() + " (" + network.getID() + ")");
				for (RemoteTFC friend : manager.getFriends(network)) {
					System.out.println("TFC friend " + friend.getName());
				}
			}
			return;
		}
		// Without --init or --info, the project is only opened and closed again.
		XMLProject project = openProjectToWrite(projectFile);
		if (project == null) {
			return;
		}		
		project.closeProject();
	}	

	/**
	 * Checks run cheapest first: patient ID, then alignment path and existence, then the optional
	 * variant and expression files. All of these happen before patients or references are loaded,
	 * so a bad path fails without reading project data.
	 */
	private static void addAlignment(XMLProject project, String[] args) {
		String id = CLITools.getOption(args, "--id", "", ConfigOption.Type.STRING);
		if (id.isEmpty()) {
			System.err.println("Error: Cannot add an alignment without a patient id (--id)");
			return;
		}
		String alignment = CLITools.getOption(args, "--aln", "", ConfigOption.Type.STRING);
		if (alignment.isEmpty()) {
			System.err.println("Error: No valid alignment file was specified(--aln)");
			return;
		}
		File alignmentFile = new File(alignment);
		if (!alignmentFile.exists()) {
			System.err.println("Error: File " + alignment + " does not exist");
			return;
		}
		
		String variants = CLITools.getOption(args, "--var", "", ConfigOption.Type.STRING);
		// Optional files are checked only when given; an empty value passes through unchanged to
		// the importer.
		if (!variants.isEmpty()) {
			File variantsFile = new File(variants);
			if (!variantsFile.exists()) {
				System.err.println("Error: File " + variants + " does not exist");
				return;
			}
		}
		
		String expression = CLITools.getOption(args, "--expression", "", ConfigOption.Type.STRING);
		if (!expression.isEmpty()) {
			File expressionFile = new File(expression);
			if (!expressionFile.exists()) {
				System.err.println("Error: File " + expression + " does not exist");
				return;
			}
		}

		Patients patients = new PatientsXML(false);
		// Patients are loaded here without a reference manager; the one built below is used only
		// for reference matching and import.
		patients.loadConfig(project.getPatientsLocation(), null);
		Patient patient = patients.getPatientById(id);
		
		if (patient == null) {
			System.err.println("Error: No patient with id " + id + " found");
			return;
		}
		
		// The alignment takes the file name of its path as its display name.
		String name = alignmentFile.getName();
		ReferenceManagerXML referenceManager = new ReferenceManagerXML(project.getReferenceLocation());
		List<Pair<String,Integer>> usedReferences = new ArrayList<>();
		// Reads only the header of the alignment file through htsjdk and collects one (sequence
		// name, length) pair per entry in its sequence dictionary.
		for (SAMSequenceRecord sequence : SamReaderFactory.makeDefault().getFileHeader(alignmentFile).getSequenceDictionary().getSequences()) {
			usedReferences.add(new Pair<>(sequence.getSequenceName(), sequence.getSequenceLength()));
		}
		// AlignmentImporter.selectReferences matches those pairs against the project's references,
		// and the result becomes the ID array handed to the importer.
		int[] refIds = Utils.toIntArray(AlignmentImporter.selectReferences(referenceManager, usedReferences));

		// An alignment whose header matches no project reference is refused before any import work
		// starts.
		if (refIds.length == 0) {
			System.err.println("Error: No matching references where found in project");
			return;
		}

		// The import runs synchronously through runJob, so the success message below is printed
		// only after it returns.
		BAMImporter importer = new BAMImporter(patient, SequencingType.DNA, name, refIds, alignment, variants, expression, null, referenceManager);
		importer.runJob();
		
		System.out.println("Alignment added to " + id);
	}

	/**
	 * Only --id is required; every other field defaults to an empty string.
	 */
	private static void addPatient(XMLProject project, String[] args) {
		String id = CLITools.getOption(args, "--id", "", ConfigOption.Type.STRING);
		if (id.isEmpty()) {
			System.err.println("Cannot add a patient without an id (--id)");
			return;
		}
		String name = CLITools.getOption(args, "--name", "", ConfigOption.Type.STRING);
		String firstName = CLITools.getOption(args, "--firstName", "", ConfigOption.Type.STRING);
		String lastName = CLITools.getOption(args, "--lastName", "", ConfigOption.Type.STRING);
		String gender = CLITools.getOption(args, "--gender", "", ConfigOption.Type.STRING);
		String phenotype = CLITools.getOption(args, "--phenotype", "", ConfigOption.Type.STRING);		
		
		Patients patients = new PatientsXML(false);
		patients.loadConfig(project.getPatientsLocation(), null);
		// A patient ID already in the project is refused, so IDs stay unique across patients added
		// by this command.
		if (patients.getPatientById(id) != null) {
			System.err.println("Patient with id " + id + " already exists");
			return;
		}
		// The display name comes from --name when given, otherwise from "first last"; with
		// firstName "A" and lastName "B" it becomes "A B".
		if (name.isEmpty()) {
			name = firstName + " " + lastName;
		}
		// With no name and neither name part, the joined value is a single space, which trims to
		// empty, so the patient ID is used as the name.
		if (name.trim().isEmpty()) {
			name = id;
		}
		// The patient is created under the derived name first, and its remaining fields are then
		// set on the returned object.
		Patient patient = patients.addPatient(name);
		patient.setFirstName(firstName);
		patient.setLastName(lastName);
		patient.setPatientId(id);
		patient.setPhenotype(phenotype);
		// Gender is only set when given, and the text is parsed by Patient.Gender.fromString.
		if (!gender.isEmpty()) {
			patient.setGender(Patient.Gender.fromString(gender));
		}
	}

	private static void showProjectInfo(String projectFile, String[] args) {
		// Opened with the single-argument constructor rather than openProjectToWrite, so no write
		// or lock check applies to the info command.
		XMLProject project = new XMLProject(projectFile);
		
		Patients patients = new PatientsXML(true);
		patients.loadConfig(project.getPatientsLocation(), null);
		
		System.out.println("** Projet information **");
		System.out.println("");
		System.out.println("Project name: " + project.getName());
		System.out.println("Patients : " + patients.getPatients().size());
		ReferenceManagerXML references = new ReferenceManagerXML(project.getReferenceLocation());
		System.out.println("References : " + references.getReferences());
		
		boolean printPatients = CLITools.getOption(args, "--patients", "false", ConfigOption.Type.BOOLEAN).equals("true");
		boolean printRawData = CLITools.getOption(args, "--raw", "false", ConfigOption.Type.BOOLEAN).equals("true");
		boolean printAlignments = CLITools.getOption(args, "--alignments", "false", ConfigOption.Type.BOOLEAN).equals("true");
		// Any of the three flags prints the patient list, and each more detailed flag adds the
		// levels above it; --alignments alone therefore prints patients, their raw data and each
		// alignment.
		if (printPatients||printRawData||printAlignments) {
			System.out.println("");
			System.out.println("** Patient list **");
			System.out.println("");
			for (Patient patient : patients.getPatients()) {
				System.out.println("Name: " + patient.getName() + " ID: " + patient.getPatientId());
				if (printRawData||printAlignments) {
					for (PatientRawData raw : patient.getReads()) {
						System.out.println("|--Name: " + raw.getName() + " ReadCount: " + raw.getReads());
						if (printAlignments) {
							for (RawDataAlignment alignment : raw.getRawDataAlignments()) {
								// The References figure is the number of entries returned by
								// getAlignments for that alignment.
								System.out.println("   |--Name: " + alignment.getName() + " References: " + alignment.getAlignments().size());
							}	
						}
					}
				}
			}
		}
		
		
		project.closeProject();
	}

}
