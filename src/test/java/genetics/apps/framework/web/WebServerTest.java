/*
 * Tests the HTTP endpoints of WebServer running in this JVM. startServer builds the fixture once
 * for the whole class: FASTA files, a references file, a project, a BAM with reads on chr1 and
 * chr2, a patient P1 added by the project tools in child JVMs, and two known variants. It then
 * starts the server on a free loopback port with the project folder as folder 0 and a missing
 * folder as folder 1. The web and icons folders are taken from the working directory, so anything
 * made there is recorded in created and deleted in reverse order after the class. Files under the
 * temporary folder are left to the rule, and each request uses a new HttpClient, with JSON bodies
 * parsed by Gson.
 */
package genetics.apps.framework.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import genetics.apps.framework.ProjectTools;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.PatientsXML;
import genetics.apps.framework.data.internal.project.XMLProject;
import genetics.lib.data.variants.AlignmentStored;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;

import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamInputResource;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the web server in this JVM on a free loopback port, on a project folder holding one project
 * made with the project tools (patient P1 with a BAM on two references) and its known variants, and
 * asks each endpoint over HTTP. A second, missing folder is configured as folder 1.
 */
public class WebServerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Bytes written into the icon file and compared byte for byte with the served body.
	 */
	private static final byte[] ICON = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
	/**
	 * Files and folders this class made outside the temporary folder, in creation order, so they
	 * can be deleted after the tests.
	 */
	private static final List<File> created = new ArrayList<>();
	private static HttpServer server;
	private static String base;
	/**
	 * Internal id of P1, assigned when the patient is added and read back from the patients file;
	 * the variants endpoint and the patient JSON both use it.
	 */
	private static String internalId;

	@BeforeClass
	public static void startServer() throws Exception {
		File folder = tmp.newFolder("projects");
		// chr1 is 4 × 25 = 100 bases and chr2 is 5 × 16 = 80, matching the LN fields of the BAM
		// header below.
		write(folder, "chr1.fa", ">chr1\n" + "ACGT".repeat(25) + "\n");
		write(folder, "chr2.fa", ">chr2\n" + "TTGCA".repeat(16) + "\n");
		write(folder, "references.xml", "<references>\n"
				+ "<reference species=\"Human\" version=\"hg19\" chromosome=\"chr1\" file=\"" + new File(folder, "chr1.fa") + "\" id=\"r1\"/>\n"
				+ "<reference species=\"Human\" version=\"hg19\" chromosome=\"chr2\" file=\"" + new File(folder, "chr2.fa") + "\" id=\"r2\"/>\n"
				+ "</references>\n");
		File projectFile = write(folder, "demo.ngs", "<project><config><name>Demo</name></config>"
				+ "<files><patients>patients.xml</patients><references>references.xml</references></files></project>");
		// A file in the folder that is not a project, which the projects listing must skip.
		write(folder, "notes.txt", "not a project");
		// Two mapped 10-base reads, one on each reference, so the patient's raw data later reports
		// 2 sequences and its alignment 2 references.
		writeBam(new File(folder, "sample.bam"), "@SQ\tSN:chr1\tLN:100\n@SQ\tSN:chr2\tLN:80\n",
				"r1\t0\tchr1\t1\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n" + "r2\t0\tchr2\t10\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n");
		runProjectTools(folder, "addPatient", projectFile.getPath(), "--id", "P1", "--firstName", "Ann", "--lastName", "Lee", "--gender", "female",
				"--phenotype", "ataxia");
		// The tools run with the project folder as their working directory, so the relative name
		// sample.bam is found there.
		runProjectTools(folder, "addAlignment", projectFile.getPath(), "--id", "P1", "--aln", "sample.bam");

		// Known variants: one of P1 on chr1 and one generic on chr2, read back as "1" and "2"
		XMLProject project = new XMLProject(projectFile.getPath());
		PatientsXML patients = new PatientsXML(true);
		patients.loadConfig(project.getPatientsLocation(), null);
		Patient patient = patients.getPatientById("P1");
		internalId = patient.getPatientIdInternal();
		// The alignment key tells addVariants which species, version, chromosome and raw alignment
		// the patient's variant belongs to.
		AlignmentStored alignment = new AlignmentStored();
		alignment.setSpecies("Human");
		alignment.setVersion("hg19");
		alignment.setChromosome("chr1");
		alignment.setAlignmentId(patient.getReads().get(0).getRawDataAlignments().get(0).getInternalID() + "");
		KnownVariants known = project.getVariants();
		// The patient's variant at position 20 is stored under P1's internal id, and addVariants
		// must report success.
		assertTrue(known.addVariants(project.getProjectLocation(), internalId, Map.of(alignment, List.of(variant(20, "g.20A>G", "GENE1")))));
		VariantStored generic = variant(30, "g.30C>T", "GENE2");
		generic.setChromosome(new Chromosome("chr2"));
		// The generic variant belongs to no patient and carries its own chromosome, chr2.
		assertTrue(known.addGenericVariants(List.of(generic)));

		// The served web and icons folders are taken from the working directory
		if (!new File("web", "index.html").exists())
			write(mkdirs(new File("web")), "index.html", "<html>projects</html>");
		// write first records the empty file in created so it is deleted later, then the icon
		// bytes replace its content.
		write(mkdirs(new File("icons")), "webservertest.png", "");
		Files.write(new File("icons", "webservertest.png").toPath(), ICON);

		int port;
		// Port 0 with a backlog of 1 on loopback gets a free port, which is released before the
		// server binds it.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		// Arguments are the port and then the project folders in order, so the real folder is
		// index 0 and the missing one index 1.
		server = WebServer.start(new String[] { port + "", folder.getPath(), new File(tmp.getRoot(), "missing").getPath() });
		base = "http://localhost:" + port;
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.stop(0);
		// Deleting in reverse removes files before the folders that hold them, because File.delete
		// fails on a folder that is not empty.
		for (int i = created.size() - 1; i >= 0; i--)
			created.get(i).delete();
	}

	@Test
	public void projectsListsTheProjectFilesOfTheFolders() throws Exception {
		HttpResponse<String> response = get("/projects");
		assertEquals(200, response.statusCode());
		// notes.txt and the missing folder give no entries
		JsonArray projects = JsonParser.parseString(response.body()).getAsJsonArray();
		assertEquals(1, projects.size());
		assertProject(projects.get(0).getAsJsonObject());
	}

	@Test
	public void projectAnswersWithTheNamedProject() throws Exception {
		// Path form is the folder index, then the project file name, with a trailing slash.
		HttpResponse<String> response = get("/project/0/demo.ngs/");
		assertEquals(200, response.statusCode());
		assertProject(JsonParser.parseString(response.body()).getAsJsonObject());
	}

	@Test
	public void patientsListsPatientsWithRawDataAndAlignments() throws Exception {
		HttpResponse<String> response = get("/patients?folder=0&project=demo.ngs");
		assertEquals(200, response.statusCode());
		JsonArray patients = JsonParser.parseString(response.body()).getAsJsonArray();
		assertEquals(1, patients.size());
		JsonObject patient = patients.get(0).getAsJsonObject();
		assertEquals("Ann Lee", patient.get("name").getAsString());
		assertEquals("Ann", patient.get("firstName").getAsString());
		assertEquals("Lee", patient.get("lastName").getAsString());
		assertEquals("ataxia", patient.get("phenotype").getAsString());
		assertEquals("P1", patient.get("id").getAsString());
		// internalID is the generated internal id, separate from the user-given id P1.
		assertEquals(internalId, patient.get("internalID").getAsString());
		// The gender given as "female" on the command line comes back as "Female".
		assertEquals("Female", patient.get("gender").getAsString());
		JsonObject raw = patient.getAsJsonArray("rawData").get(0).getAsJsonObject();
		assertEquals("sample.bam", raw.get("name").getAsString());
		assertEquals(2, raw.get("sequences").getAsLong());
		JsonObject alignment = raw.getAsJsonArray("alignments").get(0).getAsJsonObject();
		assertEquals("sample.bam", alignment.get("name").getAsString());
		assertEquals(2, alignment.get("references").getAsInt());
	}

	@Test
	public void variantsListsTheKnownVariantsOfOnePatient() throws Exception {
		HttpResponse<String> response = get("/variants?folder=0&project=demo.ngs&patientID=" + internalId);
		assertEquals(200, response.statusCode());
		JsonArray variants = JsonParser.parseString(response.body()).getAsJsonArray();
		assertEquals(1, variants.size());
		assertVariant(variants.get(0).getAsJsonObject(), "1", 20, "g.20A>G", "GENE1");
		// An unknown patient id gives an empty JSON array rather than an error body.
		assertEquals("[]", get("/variants?folder=0&project=demo.ngs&patientID=none").body());
	}

	@Test
	public void knownVariantsListsAllVariantsOfTheProject() throws Exception {
		HttpResponse<String> response = get("/knownVariants?folder=0&project=demo.ngs");
		assertEquals(200, response.statusCode());
		JsonArray variants = JsonParser.parseString(response.body()).getAsJsonArray();
		assertEquals(2, variants.size());
		JsonObject first = variants.get(0).getAsJsonObject();
		JsonObject second = variants.get(1).getAsJsonObject();
		// The order of the two variants is not fixed, so they are swapped when the first is not
		// the one at position 20.
		if (first.get("position").getAsInt() != 20) {
			first = second;
			second = variants.get(0).getAsJsonObject();
		}
		assertVariant(first, "1", 20, "g.20A>G", "GENE1");
		assertVariant(second, "2", 30, "g.30C>T", "GENE2");
	}

	@Test
	public void iconsServesTheImageFile() throws Exception {
		HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + "/icons/webservertest.png")).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, response.statusCode());
		// The content type must be image/png for this .png file, and the body must be the exact
		// bytes written.
		assertEquals("image/png", response.headers().firstValue("Content-Type").get());
		assertArrayEquals(ICON, response.body());
	}

	@Test
	public void webServesIndexHtmlByDefault() throws Exception {
		String page = new String(Files.readAllBytes(new File("web", "index.html").toPath()), StandardCharsets.UTF_8);
		// Both the folder path and the explicit file name must serve the index page.
		for (String path : new String[] { "/web", "/web/index.html" }) {
			HttpResponse<String> response = get(path);
			assertEquals(path, 200, response.statusCode());
			assertEquals("text/html", response.headers().firstValue("Content-Type").get());
			// Compared after trimming, so whitespace at either end does not matter.
			assertEquals(page.trim(), response.body().trim());
		}
	}

	@Test
	public void wrongFolderOrUnknownProjectGetsTheEndpointsOwn404() throws Exception {
		// Each template takes the folder and then the project name through String.format.
		String[] endpoints = { "/project/%s/%s/", "/patients?folder=%s&project=%s", "/variants?folder=%s&project=%s&patientID=1",
				"/knownVariants?folder=%s&project=%s" };
		for (String endpoint : endpoints) {
			// folder 2 is past the configured folders, "x" no number
			for (String folder : new String[] { "2", "-1", "x" }) {
				HttpResponse<String> response = get(String.format(endpoint, folder, "demo.ngs"));
				assertEquals(endpoint, 404, response.statusCode());
				assertEquals(endpoint, "Wrong folder param provided", response.body());
			}
			// folder 1 is configured but missing; folder 0 holds no unknown.ngs
			for (String folder : new String[] { "1", "0" }) {
				HttpResponse<String> response = get(String.format(endpoint, folder, "unknown.ngs"));
				assertEquals(endpoint, 404, response.statusCode());
				assertTrue(response.body(), response.body().startsWith("Specified project") && response.body().endsWith("does not exist"));
			}
		}
	}

	@Test
	public void filesOutsideTheServedFoldersAreNotFound() throws Exception {
		// Missing files inside the served folders get 404.
		assertEquals(404, get("/web/missing.html").statusCode());
		assertEquals(404, get("/icons/missing.png").statusCode());
		// Files beside the folders, reached through ".."
		assertEquals(404, get("/web/..%2Ficons%2Fwebservertest.png").statusCode());
		// The slashes are encoded as %2F so the step up reaches the server inside one path
		// segment, as written.
		assertEquals(404, get("/icons/..%2Fweb%2Findex.html").statusCode());
	}

	/**
	 * Entries from /projects and answers from /project both carry the folder index, the file name
	 * and the name from the project config.
	 */
	private static void assertProject(JsonObject project) {
		assertEquals(0, project.get("folder").getAsInt());
		assertEquals("demo.ngs", project.get("project").getAsString());
		assertEquals("Demo", project.get("name").getAsString());
	}

	private static void assertVariant(JsonObject variant, String chromosome, int position, String genomic, String gene) {
		assertEquals(chromosome, variant.get("chromosome").getAsString());
		assertEquals(position, variant.get("position").getAsInt());
		assertEquals(genomic, variant.get("genomic").getAsString());
		assertEquals(gene, variant.get("gene").getAsString());
	}

	/**
	 * No chromosome is set here; the generic variant gets chr2 from its caller.
	 */
	private static VariantStored variant(int position, String genomic, String gene) {
		VariantStored variant = new VariantStored(position);
		variant.setGenomicHGVS(genomic);
		variant.setGene(gene);
		variant.setType(VariantGensearch.MarkedType.Mutation);
		return variant;
	}

	/**
	 * A new client for each request, with the body decoded as a string.
	 */
	private static HttpResponse<String> get(String path) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Runs the project tools in a child JVM, because they end with System.exit.
	 */
	private static void runProjectTools(File folder, String... args) throws Exception {
		// Same java executable and classpath as this JVM, headless so that no window opens.
		List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), ProjectTools.class.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).start();
		// Reading the merged output to its end before waitFor drains the pipe, so a child with
		// much output cannot block; on time-out the output becomes the failure message.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(output, process.waitFor(60, TimeUnit.SECONDS));
	}

	/** Makes the folder, and marks it for deletion after the tests when it did not exist. */
	private static File mkdirs(File folder) {
		// An existing folder is left off the list so it is never deleted.
		if (!folder.exists()) {
			folder.mkdirs();
			created.add(folder);
		}
		return folder;
	}

	private static File write(File folder, String name, String text) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		// Only files outside the temporary folder need explicit deletion; files inside it go with
		// the rule.
		if (!folder.getAbsolutePath().startsWith(tmp.getRoot().getAbsolutePath()))
			created.add(file);
		return file;
	}

	private static void writeBam(File file, String header, String reads) throws Exception {
		// A coordinate-sorted header line is put first; htsjdk parses the SAM text, and each
		// record is copied into a BAM writer whose true flag says the records are already sorted.
		String sam = "@HD\tVN:1.6\tSO:coordinate\n" + header + reads;
		SamReader reader = SamReaderFactory.makeDefault().open(SamInputResource.of(new ByteArrayInputStream(sam.getBytes(StandardCharsets.UTF_8))));
		SAMFileWriter writer = new SAMFileWriterFactory().makeBAMWriter(reader.getFileHeader(), true, file);
		for (SAMRecord record : reader) {
			writer.addAlignment(record);
		}
		// Closing the writer finishes the BAM file.
		writer.close();
		reader.close();
	}
}
