/*
 * Holds the application's user settings, tool paths, network access rights and ClinVar submitter
 * details, and keeps them in one XML file in the base folder. Construction first fills tool paths
 * with defaults chosen by OS name and architecture. It then overlays whatever the file holds, and
 * finally generates a random UUID if none was loaded. Every setter stores its value and then
 * rewrites the whole file through saveConfig, so each change rebuilds and rewrites the full
 * document. Network access rights are not held here: they live in the NetworkRightsManager
 * singleton, which loadConfig fills and saveConfig reads back.
 */
package genetics.apps.framework.data.internal.config;

import genetics.apps.framework.data.internal.config.paths.PathType;
import genetics.apps.framework.data.internal.distributed.rights.AccessRight;
import genetics.apps.framework.data.internal.distributed.rights.Network;
import genetics.apps.framework.data.internal.distributed.rights.NetworkFeature;
import genetics.apps.framework.data.internal.distributed.rights.NetworkRightsManager;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;
import genetics.lib.tools.XMLTools;
import genetics.lib.tools.exporters.clinvar.data.ClinVarInfo;
import genetics.lib.tools.exporters.clinvar.enums.OrganisationType;
import genetics.lib.tools.exporters.clinvar.enums.SubmiterIDType;
import genetics.lib.tools.exporters.clinvar.enums.SubmitterType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class FrameWorkConfig {

	/**
	 * Cap on the recent-project list, enforced by setLastProject.
	 */
	private static final int MAX_PROJECT_HISTORY = 8;
	private String institute = "";
	private String name = "";
	private String email = "";

	/**
	 * The file loadConfig reads once at construction and saveConfig overwrites on every change.
	 */
	private File configLocation;
	/**
	 * Tool executable paths keyed by PathType; saveConfig writes only entries that are non-null
	 * and non-empty.
	 */
	private Map<PathType,String> paths = new HashMap<PathType,String>();
	/**
	 * Recent projects, newest first. They are stored as "project" children of the paths section,
	 * not a section of their own.
	 */
	private ArrayList<String> lastProjects = new ArrayList<String>();
	private int lastPatientId = 0;
	private boolean useProxy = false;
	private String proxyHost = "";
	private int proxyPort = 80;
	private int proxyType = 0;
	/**
	 * Defaults to the processor count. When read from the file it is clamped to at least 1.
	 */
	private int threads = Runtime.getRuntime().availableProcessors();
	private boolean useDynamicGrid = false;
	private boolean useTFC = false;
	private boolean enableUPNP = false;
	private boolean provideRMI = false;
	private boolean provideDIRMI = false;
	private boolean providePOPJava = false;
	private boolean providePOPDeamon = false;
	private String popJavaPassword = "";
	private String awsUser = "";
	private String awsSecret = "";
	private String awsGroup = "";
	/**
	 * Stays empty until loaded; the constructor fills it with a random UUID if the file gave none.
	 */
	private String uuid = "";
	private String cacheFolder = "";
	private String updateCode = "";
	private boolean advancedOptions = false;
	private boolean experimentalFeatures = false;
	/**
	 * Remote entries in insertion order. Empty strings are dropped on load but not on addRemote.
	 */
	private List<String> remotes = new ArrayList<String>();

	/**
	 * Final and filled in place by loadClinVarConfig, so callers holding getClinVarInfo see the
	 * loaded values.
	 */
	private final ClinVarInfo clinvarInfo = new ClinVarInfo();

	public FrameWorkConfig(){
		// Uses a fixed file name under Utils.getBaseFolder; the string is concatenated directly,
		// so the base folder must end with a separator.
		this(Utils.getBaseFolder()+ "framwork_config.xml");
	}

	private FrameWorkConfig(String file){

		configLocation = new File(file);

		// OS and architecture are matched by substring, e.g. "Windows 10" with "amd64" selects
		// loadWindows64Defaults. An OS matching none of the three names gets no path defaults.
		String os = System.getProperty("os.name").toLowerCase();
		boolean is64Bit = System.getProperty("os.arch").contains("64");

		if(os.contains("linux")){
			if(is64Bit){
				loadLinux64Defaults();	
			} else {
				loadLinuxDefaults();
			}
		} else if(os.contains("windows")){
			if(is64Bit){
				loadWindows64Defaults();	
			} else {
				loadWindows32Defaults();
			}
		} else if(os.contains("mac")){
			if(is64Bit){
				loadOSX64BitDefaults();	
			} else {
				loadOSX32BitDefaults();
			}
		}	

		// Must run after the defaults so that any path stored in the file replaces the default for
		// that PathType.
		loadConfig();

		// A generated UUID is only in memory until the next saveConfig call writes it out.
		if(this.uuid.isEmpty()){
			UUID generator = UUID.randomUUID();
			this.uuid = generator.toString();
		}

	}

	/**
	 * Returns the tools folder for the current operating system.
	 */
	public static String getToolsFolder() {
		// Mirrors the constructor's OS test. Only macOS distinguishes 32-bit from 64-bit here;
		// Linux and Windows return one folder for both.
		String os = System.getProperty("os.name").toLowerCase();
		boolean is64Bit = System.getProperty("os.arch").contains("64");

		if(os.contains("linux")){
			if(is64Bit){
				return "tools/linux/";
			} else {
				return "tools/linux/";
			}
		} else if(os.contains("windows")){
			if(is64Bit){
				return "tools\\windows\\";
			} else {
				return "tools\\windows\\";
			}
		} else if(os.contains("mac")){
			if(is64Bit){
				return "tools/osx/64bit/";
			} else {
				return "tools/osx/32bit/";
			}
		}

		// Any OS other than Linux, Windows or macOS gets an empty string, which makes callers'
		// paths relative to the working directory.
		return "";
	}

	private void loadLinuxDefaults(){
		this.paths.put(PathType.Bowtie, "tools/linux/bowtie/bowtie");
		this.paths.put(PathType.Samtools, "tools/linux/samtools/samtools");
		this.paths.put(PathType.BWA, "tools/linux/bwa/bwa");
		this.paths.put(PathType.Stampy, "tools/linux/stampy/stampy.py");
	}

	private void loadLinux64Defaults(){
		this.paths.put(PathType.Bowtie, "tools/linux/bowtie/bowtie");
		this.paths.put(PathType.Samtools, "tools/linux/samtools/samtools");
		this.paths.put(PathType.BWA, "tools/linux/bwa/bwa");
		this.paths.put(PathType.Stampy, "tools/linux/stampy/stampy.py");
		// This second put on the same key replaces the one above, so on 64-bit Linux Bowtie
		// resolves to the bowtie2 64-bit binary.
		this.paths.put(PathType.Bowtie, "tools/linux/bowtie2/64/bowtie2-align");
	}

	private void loadWindows64Defaults(){
		this.paths.put(PathType.Bowtie, "tools\\windows\\bowtie\\bowtie.exe");
		this.paths.put(PathType.Samtools, "tools\\windows\\samtools\\samtools.exe");
		this.paths.put(PathType.BWA, "tools\\windows\\bwa\\bwa.exe");
		// Replaces the Bowtie entry set three lines up, leaving the bowtie2 64-bit executable as
		// the default.
		this.paths.put(PathType.Bowtie, "tools\\windows\\bowtie2\\64\\bowtie2-align.exe");
	}

	private void loadWindows32Defaults(){
		this.paths.put(PathType.Bowtie, "tools\\windows\\bowtie\\bowtie.exe");
		this.paths.put(PathType.Samtools, "tools\\windows\\samtools\\samtools.exe");
		this.paths.put(PathType.BWA, "tools\\windows\\bwa\\bwa.exe");
		// Replaces the earlier Bowtie entry, leaving the bowtie2 32-bit executable.
		this.paths.put(PathType.Bowtie, "tools\\windows\\bowtie2\\32\\bowtie2-align.exe");
	}

	/**
	 * On macOS only Bowtie gets a default; getPath returns "" for the other tools until the user
	 * sets them.
	 */
	private void loadOSX64BitDefaults(){
		this.paths.put(PathType.Bowtie, "tools/osx/64bit/bowtie/bowtie");
	}

	private void loadOSX32BitDefaults(){
		this.paths.put(PathType.Bowtie, "tools/osx/32bit/bowtie/bowtie");
	}

	private void loadConfig(){

		try{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// The parser rejects any file containing a DOCTYPE declaration; such a file ends in
			// the generic catch below and the defaults remain.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Utils.info("Load "+configLocation.getAbsolutePath());
			Document doc = docBuilder.parse (configLocation);
			// Merges adjacent text nodes so that getTextContent on each setting returns one
			// contiguous value.
			doc.getDocumentElement().normalize();
			// Cleared only after the parse succeeds, so a failed load leaves the list untouched.
			this.lastProjects.clear();

			// A file whose root element is not "config" parses without error but changes nothing.
			if(doc.getDocumentElement().getNodeName().equals("config")){

				// Every section is optional. The loop conditions handle an absent one.
				Node paths = doc.getDocumentElement().getElementsByTagName("paths").item(0);
				// Child nodes include whitespace text nodes; these match no PathType id and no
				// "project", so they are skipped.
				for(int i=0;paths!=null && i<paths.getChildNodes().getLength();i++){
					Node node = paths.getChildNodes().item(i);
					for(PathType type : PathType.values()){
						if(node.getNodeName().equals(type.getID())){
							this.paths.put(type, node.getTextContent());
						}
					}
					// Recent projects come back in file order, which saveConfig writes newest
					// first.
					if(node.getNodeName().equals("project")){
						this.lastProjects.add(node.getTextContent());
					}
				}

				Node remotes = doc.getDocumentElement().getElementsByTagName("remotes").item(0);
				if(remotes!=null){
					for(int i=0;i<remotes.getChildNodes().getLength();i++){
						Node node = remotes.getChildNodes().item(i);
						if(node.getNodeName().equals("remote")){
							String remote = node.getTextContent();
							// An empty remote element is ignored rather than added as a blank
							// entry.
							if(!remote.isEmpty()){
								this.remotes.add(remote);
							}
						}
					}
				}

				Node general = doc.getDocumentElement().getElementsByTagName("general").item(0);
				for(int i=0;general!=null && i<general.getChildNodes().getLength();i++){
					Node node = general.getChildNodes().item(i);

					if(node.getNodeName().equals("threads")){
						// The processor count is the fallback passed to Utils.parseInt, and
						// Math.max stops a stored 0 or negative value. For example, "0" gives 1
						// and "4" gives 4.
						threads = Math.max(1,Utils.parseInt(node.getTextContent(), Runtime.getRuntime().availableProcessors()));
					}

					if(node.getNodeName().equals("lastPatientId")){
						// Falls back to 1 when parsing fails, while a missing element keeps the
						// field's initial 0.
						lastPatientId = Utils.parseInt(node.getTextContent(), 1);
					}

					if(node.getNodeName().equals("useDynamicGrid")){
						// Booleans match the exact string "true"; any other text, including "TRUE"
						// or " true", reads as false.
						useDynamicGrid = node.getTextContent().equals("true");
					}
					if(node.getNodeName().equals("useTFC")){
						useTFC = node.getTextContent().equals("true");
					}

					if(node.getNodeName().equals("enableUPNP")){
						enableUPNP = node.getTextContent().equals("true");
					}

					if(node.getNodeName().equals("provideDIRMI")){
						provideDIRMI = node.getTextContent().equals("true");
					}
					if(node.getNodeName().equals("provideRMI")){
						provideRMI = node.getTextContent().equals("true");
					}

					if(node.getNodeName().equals("providePOPJava")){
						providePOPJava = node.getTextContent().equals("true");
					}
					if(node.getNodeName().equals("providePOPDeamon")){
						providePOPDeamon = node.getTextContent().equals("true");
					}

					if(node.getNodeName().equals("popJavaPassword")){
						popJavaPassword = node.getTextContent();
					}

					if(node.getNodeName().equals("uuid")){
						// An empty stored uuid leaves the field empty, so the constructor then
						// generates a new one.
						uuid = node.getTextContent();
					}

					if(node.getNodeName().equals("updateCode")){
						updateCode = node.getTextContent();
					}

					if(node.getNodeName().equals("advanced")){
						advancedOptions = node.getTextContent().equals("true");
					}

					if(node.getNodeName().equals("experimental")){
						experimentalFeatures = node.getTextContent().equals("true");
					}

					if(node.getNodeName().equals("cache")){
						cacheFolder = node.getTextContent();
					}

				}


				Node contact = doc.getDocumentElement().getElementsByTagName("contact").item(0);
				for(int i=0;contact!=null && i<contact.getChildNodes().getLength();i++){
					Node node = contact.getChildNodes().item(i);
					if(node.getNodeName().equals("institute")){
						institute = node.getTextContent();
					}
					if(node.getNodeName().equals("name")){
						name = node.getTextContent();
					}
					if(node.getNodeName().equals("email")){
						email = node.getTextContent();
					}
				}

				Node internet = doc.getDocumentElement().getElementsByTagName("internet").item(0);
				for(int i=0;internet!=null && i<internet.getChildNodes().getLength();i++){
					Node node = internet.getChildNodes().item(i);
					if(node.getNodeName().equals("useProxy")){
						// Each proxy value is written to the static Config fields as well as to
						// this object, so the shared proxy settings take effect as soon as the
						// file is read.
						Config.useProxy = node.getTextContent().equals("true");
						useProxy = Config.useProxy ;
					}
					if(node.getNodeName().equals("proxyHost")){
						Config.proxyHost = node.getTextContent();
						proxyHost = Config.proxyHost;
					}
					if(node.getNodeName().equals("proxyPort")){
						Config.proxyPort = Utils.parseInt(node.getTextContent(), 80);
						proxyPort = Config.proxyPort;
					}
					if(node.getNodeName().equals("proxyType")){
						Config.proxyType = Utils.parseInt(node.getTextContent(), 0);
						proxyType = Config.proxyType;
					}
				}

				Node cloud = doc.getDocumentElement().getElementsByTagName("cloud").item(0);
				if(cloud!=null){
					for(int i=0;i<cloud.getChildNodes().getLength();i++){
						Node node = cloud.getChildNodes().item(i);
						// Read with XMLTools.getNodeValue under the same names that saveConfig
						// writes as attributes on the aws element.
						if(node.getNodeName().equals("aws")){
							awsUser = XMLTools.getNodeValue(node,"user");
							awsSecret = XMLTools.getNodeValue(node,"secret");
							awsGroup = XMLTools.getNodeValue(node,"group");
						}
					}
				}

				// Both helpers run only for a "config" root. The distribution step writes into the
				// shared rights manager rather than into this object.
				loadClinVarConfig(doc);
				loadDistributionConfig(doc,NetworkRightsManager.getInstance());

			}


		} catch (FileNotFoundException e) {
		} catch (Exception e){
			// Other failures, such as malformed XML or a DOCTYPE, are logged and loading stops
			// there. Fields assigned before the failure keep their new values and the rest keep
			// defaults. A missing file lands in the empty catch above, with no log entry.
			Utils.logException(e);
		}
	}

	/**
	 * Rebuilds access rights per network. For each "network" element it reads name, id and type,
	 * then applies every "feature" child's right to the manager.
	 */
	private void loadDistributionConfig(Document doc, NetworkRightsManager rights){
		Node dist = doc.getDocumentElement().getElementsByTagName("distribution").item(0);
		if(dist!=null){
			for(int i=0;i<dist.getChildNodes().getLength();i++){
				Node node = dist.getChildNodes().item(i);
				if(node.getNodeName().equals("network")){
					// A missing or unparsable type falls back to Network.Type.Manual's id.
					Network network = new Network(
						XMLTools.getNodeValue(node, "name"),
						XMLTools.getNodeValue(node, "id"), 
						Network.Type.fromID(Utils.parseInt(XMLTools.getNodeValue(node, "type"), Network.Type.Manual.getID())));
					for(int loop=0;loop<node.getChildNodes().getLength();loop++){
						Node node2 = node.getChildNodes().item(loop);
						if(node2.getNodeName().equals("feature")){
							String featureID = XMLTools.getNodeValue(node2, "id");
							// Only features the manager already knows can be assigned. An unknown
							// id is warned about and skipped, so the remaining features still
							// load.
							NetworkFeature feature = rights.getFeature(featureID);
							if(feature!=null) {
								// A missing or unparsable "r" value gives AccessRight.Disabled for
								// that feature on that network.
								AccessRight access = AccessRight.fromID(Utils.parseInt(XMLTools.getNodeValue(node2, "r"), AccessRight.Disabled.getID()));
								rights.setAccessRights(feature, network, access);
							} else {
								Utils.warning("Could not find feature "+featureID);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Copies organisation and submitter fields into the existing clinvarInfo. For absent numeric
	 * types it falls back to Lab, Contact and PersonID.
	 */
	private void loadClinVarConfig(Document doc){
		Node clinvar = doc.getDocumentElement().getElementsByTagName("clinvar").item(0);
		if(clinvar!=null){
			for(int i=0;i<clinvar.getChildNodes().getLength();i++){
				Node node = clinvar.getChildNodes().item(i);
				if(node.getNodeName().equals("organisation")){
					clinvarInfo.getOrganisation().setName(XMLTools.getNodeValue(node, "name"));
					clinvarInfo.getOrganisation().setAbrevation(XMLTools.getNodeValue(node, "abr"));
					clinvarInfo.getOrganisation().setInstitution(XMLTools.getNodeValue(node, "institution"));
					clinvarInfo.getOrganisation().setType(OrganisationType.fromID( Utils.parseInt(XMLTools.getNodeValue(node, "type"), OrganisationType.Lab.getID()) ));
				} else if(node.getNodeName().equals("submitter")){
					clinvarInfo.getSubmitter().setId(XMLTools.getNodeValue(node, "id"));
					clinvarInfo.getSubmitter().setFirstName(XMLTools.getNodeValue(node, "firstName"));
    				clinvarInfo.getSubmitter().setLastName(XMLTools.getNodeValue(node, "lastName"));
    				clinvarInfo.getSubmitter().setPhoneNumber(XMLTools.getNodeValue(node, "phoneNumber"));
    				clinvarInfo.getSubmitter().setEmail(XMLTools.getNodeValue(node, "email"));
    				clinvarInfo.getSubmitter().setType(SubmitterType.fromID( Utils.parseInt(XMLTools.getNodeValue(node, "type"), SubmitterType.Contact.getID()) ));
    				clinvarInfo.getSubmitter().setIdType(SubmiterIDType.fromID( Utils.parseInt(XMLTools.getNodeValue(node, "idType"), SubmiterIDType.PersonID.getID()) ));
				}
			}
		}

	}


	/**
	 * File.canWrite is false when the file does not exist yet, so this reports false before the
	 * first successful save.
	 */
	public boolean isWriteable(){
		return configLocation.canWrite();
	}

	/**
	 * Appends a child element holding content as a text node. The DOM escapes markup characters in
	 * content when it is serialised.
	 */
	private void addElement(Document doc, Element parent, String name, String content){
		Element element = doc.createElement(name);
		Text text = doc.createTextNode(content);
		element.appendChild(text);
		parent.appendChild(element);
	}

	/**
	 * Rebuilds the whole document from current fields and replaces the file. Section order differs
	 * from loadConfig's, which is harmless because loadConfig finds each section by tag name.
	 */
	public void saveConfig(){

		try{
			DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
			Document doc = docBuilder.newDocument();

			Element root = doc.createElement("config");
			doc.appendChild(root);

			Element general = doc.createElement("general");
			root.appendChild(general);
			// The same element names loadConfig reads under "general"; renaming one here without
			// the reader would lose that setting on the next load.
			addElement(doc,general,"lastPatientId",""+lastPatientId);
			addElement(doc,general,"threads",""+threads);
			addElement(doc,general,"useDynamicGrid",""+useDynamicGrid);
			addElement(doc,general,"useTFC",""+useTFC);
			addElement(doc,general,"enableUPNP",""+enableUPNP);
			addElement(doc,general,"provideDIRMI",""+provideDIRMI);
			addElement(doc,general,"provideRMI",""+provideRMI);
			addElement(doc,general,"providePOPJava",""+providePOPJava);
			addElement(doc,general,"providePOPDeamon",""+providePOPDeamon);
			addElement(doc,general,"popJavaPassword",popJavaPassword);
			addElement(doc,general,"uuid",uuid);
			addElement(doc,general,"updateCode",updateCode);
			addElement(doc,general,"advanced",""+advancedOptions);
			addElement(doc,general,"experimental",""+experimentalFeatures);
			addElement(doc,general,"cache",cacheFolder);

			Element contact = doc.createElement("contact");
			root.appendChild(contact);
			addElement(doc,contact,"institute",institute);
			addElement(doc,contact,"name",name);
			addElement(doc,contact,"email",email);

			Element cloud = doc.createElement("cloud");
			root.appendChild(cloud);

			// Unlike general and contact, AWS values are written as attributes of a single aws
			// element.
			Element aws = doc.createElement("aws");
			aws.setAttribute("user", awsUser);
			aws.setAttribute("secret", awsSecret);
			aws.setAttribute("group", awsGroup);
			cloud.appendChild(aws);

			Element clinvar = saveClinvarConfig(doc,clinvarInfo);
			root.appendChild(clinvar);

			// Rights come from the singleton, so whatever other code changed there since load is
			// persisted too.
			Element distribution = saveDistributionConfig(doc,NetworkRightsManager.getInstance());
			root.appendChild(distribution);

			Element remotesNode = doc.createElement("remotes");
			root.appendChild(remotesNode);
			for(String remote : remotes){
				addElement(doc,remotesNode,"remote",remote);
			}

			Element paths = doc.createElement("paths");
			root.appendChild(paths);
			// Iterating PathType.values() gives a stable order. Null or empty paths are omitted,
			// so on reload those keep their OS default.
			for(PathType type : PathType.values()){
				String path = this.paths.get(type);
				if(path!=null && !path.isEmpty()){
					addElement(doc,paths,type.getID(),path);
				}
			}
			// Projects share the paths element with tool paths, matching the reader, which picks
			// up "project" children inside the paths loop.
			for(String proj :lastProjects){
				addElement(doc,paths,"project",proj);
			}

			Element internet = doc.createElement("internet");
			root.appendChild(internet);
			addElement(doc,internet,"useProxy",""+useProxy);
			addElement(doc,internet,"proxyHost",""+proxyHost);
			addElement(doc,internet,"proxyPort",""+proxyPort);
			addElement(doc,internet,"proxyType",""+proxyType);

			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			// No XML declaration is written, and the output is indented for readability.
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			// The document is serialised to memory first, so a transform failure throws before the
			// file is opened and the old file stays intact.
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(doc);
			trans.transform(source, result);

			// Opening FileOutputStream truncates the file at once; from here a write failure can
			// leave it partial or empty.
			OutputStreamWriter out = new OutputStreamWriter( new FileOutputStream(configLocation),"UTF-8");
			try{
				out.write(sw.toString());
			} finally {
				// Closing in finally releases the file handle even when the write throws; the
				// exception still reaches the outer catch.
				out.close();
			}

		} catch (Exception e){
			Utils.logException(e);
		}

	}

	/**
	 * Writes one network element per network and, under each, one feature element for every known
	 * feature. The file therefore records every feature's right, including Disabled ones.
	 */
	private Element saveDistributionConfig(Document doc, NetworkRightsManager rights) {
		Element distribution = doc.createElement("distribution");
		for(Network network : rights.getNetworks()){
			Element net = doc.createElement("network");
			net.setAttribute("name", network.getName());
			net.setAttribute("id", network.getID());
			net.setAttribute("type", ""+network.getType().getID());
			distribution.appendChild(net);
			for(NetworkFeature feature : rights.getAllFeatures()){
				Element featureNode = doc.createElement("feature");
				featureNode.setAttribute("id", feature.getUniqueID());
				AccessRight access = rights.getAccessRight(feature, network);	
				featureNode.setAttribute("r", ""+access.getID());
				net.appendChild(featureNode);
			}
		}
		return distribution;
	}

	/**
	 * Attribute names match the keys loadClinVarConfig passes to XMLTools.getNodeValue. Renaming
	 * one on either side alone would drop that value on reload.
	 */
	private Element saveClinvarConfig(Document doc, ClinVarInfo info) {
		Element clinvar = doc.createElement("clinvar");

		Element org = doc.createElement("organisation");
		org.setAttribute("type", ""+info.getOrganisation().getType().getID());
		org.setAttribute("name", info.getOrganisation().getName());
		org.setAttribute("abr", info.getOrganisation().getAbrevation());
		org.setAttribute("institution", info.getOrganisation().getInstitution());
		clinvar.appendChild(org);

		Element submitter = doc.createElement("submitter");
		submitter.setAttribute("id", info.getSubmitter().getId());
		submitter.setAttribute("idType", ""+info.getSubmitter().getIdType().getID());
		submitter.setAttribute("type", ""+info.getSubmitter().getType().getID());
		submitter.setAttribute("firstName", info.getSubmitter().getFirstName());
		submitter.setAttribute("lastName", info.getSubmitter().getLastName());
		submitter.setAttribute("phoneNumber", info.getSubmitter().getPhoneNumber());
		submitter.setAttribute("email", info.getSubmitter().getEmail());
		clinvar.appendChild(submitter);

		return clinvar;
	}

	/**
	 * Returns "" instead of null for an unset tool, so callers can test isEmpty.
	 */
	public String getPath(PathType type){
		String path = paths.get(type);
		if(path==null){
			return "";
		}
		return path;
	}

	/**
	 * Skips the file rewrite when the value is unchanged. A null path is stored in memory but
	 * omitted by saveConfig.
	 */
	public void setPath(PathType type, String path){
		String old = paths.get(type);
		if(old!=null && old.equals(path)){
			return;
		}	
		paths.put(type, path);
		saveConfig();
	}

	public String getInstitute() {
		return institute;
	}

	public void setInstitute(String institute) {
		this.institute = institute;
		saveConfig();
	}

	public String getUserName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		saveConfig();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		saveConfig();
	}

	public int getThreads() {
		return threads;
	}

	/**
	 * Stored as given; the minimum of 1 is applied only when the file is read.
	 */
	public void setThreads(int threads) {
		this.threads = threads;
		saveConfig();
	}

	public boolean useDynamicGrid(){
		return this.useDynamicGrid;
	}

	public void setDynamicGrid(boolean grid){
		this.useDynamicGrid = grid;
		saveConfig();
	}

	public void setUseTFC(boolean tfc){
		this.useTFC = tfc;
		saveConfig();
	}

	public boolean useTFC(){
		return useTFC;
	}

	public void setUseUPNP(boolean enableUPNP){
		this.enableUPNP = enableUPNP;
		saveConfig();
	}

	public boolean useUPNP(){
		return this.enableUPNP;
	}

	public boolean provideRMI(){
		return this.provideRMI;
	}

	public void setProvideRMI(boolean provideRMI){
		this.provideRMI = provideRMI;
		saveConfig();
	}

	public boolean provideDIRMI(){
		return this.provideDIRMI;
	}

	public void setProvideDIRMI(boolean provideDIRMI){
		this.provideDIRMI = provideDIRMI;
		saveConfig();
	}

	public boolean providePOPJava(){
		return this.providePOPJava;
	}

	public void setProvidePOPJava(boolean providePOPJava){
		this.providePOPJava = providePOPJava;
		saveConfig();
	}

	public boolean providePOPDeamon(){
		return this.providePOPDeamon;
	}

	public void setProvidePOPDeamon(boolean providePOPDeamon){
		this.providePOPDeamon = providePOPDeamon;
		saveConfig();
	}

	public String getPopJavaPassword(){
		return popJavaPassword;
	}

	public void setPopJavaPassword(String popJavaPassword){
		this.popJavaPassword = popJavaPassword;
		saveConfig();
	}

	public boolean useProxy(){
		return this.useProxy;
	}

	/**
	 * Updates this object and the file. The static Config proxy fields are assigned only in
	 * loadConfig.
	 */
	public void setUseProxy(boolean useProxy){
		this.useProxy = useProxy;
		saveConfig();
	}

	public String getProxyHost(){
		return this.proxyHost;
	}

	public void setProxyHost(String proxyHost){
		this.proxyHost = proxyHost;
		saveConfig();
	}

	public int getProxyPort(){
		return this.proxyPort;
	}

	public void setProxyPort(int proxyPort){
		this.proxyPort = proxyPort;
		saveConfig();
	}

	public int getProxyType(){
		return this.proxyType;
	}

	public void setProxyType(int proxyType){
		this.proxyType = proxyType;
		saveConfig();
	}

	/**
	 * Returns the number of remembered projects, not the projects themselves; it is the bound for
	 * getLastProject.
	 */
	public int getProjects(){
		return this.lastProjects.size();
	}

	/**
	 * For an index past the list, e.g. 0 with an empty history, it returns a default project file
	 * instead of throwing.
	 */
	public String getLastProject(int i){
		if(i >= getProjects()){
			
			String defaultProjectBase = Utils.getUserHome()+File.separatorChar+"GensearchNGS"+File.separatorChar;
			// Creates the folder under the user home before testing it, so canWrite reflects a
			// folder that exists.
			new File(defaultProjectBase).mkdirs();
			// When the home folder cannot be written, the default falls back to the application
			// base folder.
			if(defaultProjectBase.isEmpty() || !new File(defaultProjectBase).canWrite()){
				defaultProjectBase = Utils.getBaseFolder();
			}
			String defaultProject = defaultProjectBase+"project.ngs";
			return defaultProject;
		}
		return this.lastProjects.get(i);
	}

	/**
	 * Moves a project to the front with no duplicates. With 8 entries and a new name, index 7 is
	 * dropped and the list stays at 8. If the name is already present, its removal brings the size
	 * to 7, so nothing else is evicted.
	 */
	public void setLastProject(String lastProject){
		if(this.lastProjects.contains(lastProject)){
			this.lastProjects.remove(lastProject);
		}
		if(this.lastProjects.size()>=MAX_PROJECT_HISTORY){
			this.lastProjects.remove(MAX_PROJECT_HISTORY-1);
		}
		this.lastProjects.add(0,lastProject);
		saveConfig();
	}
	
	public int getLastPatientId(){
		return this.lastPatientId;
	}
	
	public void setLastPatientId(int lastPatientId){
		this.lastPatientId = lastPatientId;
		saveConfig();
	}

	public String getAwsUser(){
		return this.awsUser;
	}
	
	public void setAwsUser(String user){
		this.awsUser = user;
		saveConfig();
	}
	
	public String getAwsSecret(){
		return this.awsSecret;
	}
	
	public void setAwsSecret(String secret){
		this.awsSecret = secret;
		saveConfig();
	}
	
	public String getAwsGroup(){
		return this.awsGroup;
	}
	
	public void setAwsGroup(String group){
		this.awsGroup = group;
		saveConfig();
	}
	
	public String getUUID(){
		return this.uuid;
	}
	
	public String getCacheFolder(){
		return this.cacheFolder;
	}
	
	/**
	 * Updates Cache at once, before persisting, so the new folder is in effect even if saving
	 * fails.
	 */
	public void setCacheFolder(String cache){
		this.cacheFolder = cache;
		Cache.setCacheFolder(getCacheFolder());
		saveConfig();
	}

	public boolean useAdvancedOptions(){
		return advancedOptions;
	}
	
	public void setAdvancedOptions(boolean advancedOptions){
		this.advancedOptions = advancedOptions;
		saveConfig();
	}
	
	public boolean useExperimentalFeatures(){
		return experimentalFeatures;
	}
	
	public void setUseExperimentalFeatures(boolean experimentalFeatures){
		this.experimentalFeatures = experimentalFeatures;
		saveConfig();
	}
	
	public String getUpdateCode(){
		return updateCode;
	}
	
	public void setUpdateCode(String updateCode){
		this.updateCode = updateCode;
		saveConfig();
	}

	/**
	 * Returns the backing list itself. Changes made through it reach the file only when some later
	 * call runs saveConfig.
	 */
	public List<String> getRemotes() {	
		return remotes;
	}
	
	/**
	 * Duplicates are allowed. An empty string is saved but dropped again on the next load.
	 */
	public void addRemote(String remote){
		remotes.add(remote);
		saveConfig();
	}
	
	/**
	 * Tries the name first and falls back to the IP only if the name was not present. The file is
	 * rewritten even when neither matched.
	 */
	public void removeRemote(String remote, String ip){
		if(!remotes.remove(remote)){
			remotes.remove(ip);
		}
		saveConfig();
	}
	
	/**
	 * Returns the live object; edits to it are written only by the next saveConfig.
	 */
	public ClinVarInfo getClinVarInfo(){
		return clinvarInfo;
	}
	
}
