/*
 * Checks a remote update manifest and downloads the newer files it lists. The first call to
 * isUpdated or runJob triggers checkUpdate, which runs once per instance. That check fills
 * version, changelog, the invalid flag and the files queue. runJob then fetches every queued
 * entry: the framework jar goes to a side file, and other entries go into the working folder.
 * Download progress is forwarded to the job's progress through the listener callback.
 */
package genetics.apps.framework.data.internal.updater;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.jobs.AbstractJob;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Config;
import genetics.lib.tools.DownloadProgressListener;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Triplet;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UpdaterCore extends AbstractJob implements DownloadProgressListener {
	/**
	 * Sent only to a ".php" update URL. It must be set before the first check, because later
	 * checks return early.
	 */
	private String updateCode = "";
	private boolean checked = false;
	/**
	 * Starts as the running version. getRemoteVersion therefore reports the local version until a
	 * check has read the remote one.
	 */
	private double version = Double.parseDouble("6.632");
	private String changelog = null;
	private boolean updateRequired = false;
	private boolean invalid = false;
	/**
	 * Each entry holds a download URL, then either a local path or the JAR marker, then a type
	 * flag.
	 */
	private final List<Triplet<String,String,String>> files = new ArrayList<Triplet<String,String,String>>();
	
	public static String UPDATE_URL;
	private static final String JAR_ID = "JAR";
	static {
		 if (Config.BUILD == Config.BuilType.ConferenceDemo) {
			 UPDATE_URL = Config.getPhenosystemsURL() + "update_demo.xml";
		 } else if (Config.BUILD == Config.BuilType.PublicDemo) {
			 UPDATE_URL = Config.getPhenosystemsURL() + "update_pub.xml";
		 } else if (Config.BUILD == Config.BuilType.SpecialDemo) {
			 UPDATE_URL = Config.getPhenosystemsURL() + "update_geneva.xml";
		 } else {
			 UPDATE_URL = Config.getPhenosystemsURL() + "update.php";
		 }
	}
	
	private static final String NEWLINE_STRING = ":newline:";
	
	/**
	 * Sets checked on every exit path, including download failure and an invalid code, so a failed
	 * check is never retried on the same instance.
	 */
	private synchronized void checkUpdate() {
		if (checked) {
			return;
		}
		
		File xml = null;
		String url = UPDATE_URL;
		// Only the dynamic endpoint gets the code and a random query value; static manifest URLs
		// are requested unchanged.
		if (UPDATE_URL.endsWith(".php")) {
			url = url + "?code=" + updateCode;
			// random parameter avoids getting a cached response
			Random random = new Random();
			url += "&random=" + random.nextInt(10000000);
		}
		try {
			xml = Cache.getLocalFile(url, false, false, "");
		} catch (IOException e) {
			Utils.logException(e);
		}
		if (xml == null) {
			Utils.warning("Could not download update info");
			checked = true;
			return;
		}
		
		String text = FileTools.readFileAsString(xml.getAbsolutePath());
		// A reply beginning with this text is plain text rather than XML, so it is flagged and
		// never parsed.
		if (text.startsWith("Invalid code")) {
			invalid = true;
			checked = true;
			Utils.warning("Invalid update code");
			return;
		}
		
		try {
		    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE declaration makes the parse throw, and the catch below only logs it, so
			// such a manifest leaves version and the queue unchanged.
			docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(xml);
			doc.getDocumentElement().normalize();
			
			Element config = (Element) (doc.getElementsByTagName("update").item(0));
			
			// The manifest format comes from this attribute: 2 or higher reads downloads/file
			// entries, and anything lower reads flat download elements.
			int xmlVersion = Utils.parseInt(config.getAttribute("version"), 1);
			
			for (int i=0;i<config.getChildNodes().getLength();i++) {
				Node node = config.getChildNodes().item(i);
			
				if (node.getNodeName().equals("version")) {
					version = Double.parseDouble(node.getTextContent());
				}
				
				if (xmlVersion >= 2) {
					if (node.getNodeName().equals("downloads")) {
						for (int loop = 0;loop < node.getChildNodes().getLength(); loop++) {
							Node download = node.getChildNodes().item(loop);
							if (download.getNodeName().equals("file")) {
								Element element = (Element) download;
								String fileVersionString = element.getAttribute("version");
								// A file with no version attribute takes the value of version read
								// so far. If the version element follows downloads in the
								// manifest, that value is still 6.632, and the file is skipped by
								// the check below.
								double fileVersion = version;
								if ((fileVersionString != null) && (!fileVersionString.isEmpty())) {
									fileVersion = Utils.parseDouble(fileVersionString, version);
								}
								String local = JAR_ID;
								// Paths other than the JAR marker resolve under the current
								// working folder. For example, "../x" canonicalizes outside that
								// folder and is dropped with a warning.
								if (!(element.getAttribute("local").equals(JAR_ID))) {
									local = new File("").getAbsolutePath()+File.separatorChar+element.getAttribute("local");
									if (!isInsideWorkingFolder(local)) {
										Utils.warning("Skipping update file outside of working folder: "+element.getAttribute("local"));
										continue;
									}
								}
								// Only files newer than the running version 6.632 are queued. For
								// example, 6.7 is queued and 6.632 is not.
								if (fileVersion > Double.parseDouble("6.632")) {
									files.add(new Triplet<String, String, String>(download.getTextContent(), local, element.getAttribute("type")));
								}
							}
						}
					} 
				} else {
					// In the older format, every download replaces the jar and has no type flag.
					if (node.getNodeName().equals("download")) {
						files.add(new Triplet<String, String, String>(node.getTextContent(), JAR_ID, ""));
					}
				}
				
				if (node.getNodeName().equals("changelog")) {
					// The manifest encodes line breaks as this token.
					changelog = node.getTextContent().replaceAll(NEWLINE_STRING, "\n");
				}				
			}
			
			// Computed after the loop so that it uses the final version. If no version element
			// exists, it stays 6.632 and no update is required.
			updateRequired = (version > Double.parseDouble("6.632"));
			
			Utils.info("Found version "+version+" running version "+Double.parseDouble("6.632")+" update required: "+updateRequired);
			invalid = false;
		   
	   } catch (Exception e) {
	     Utils.logException(e);
	   }
		
		try {
			xml.delete();
		} catch (Exception e) {
			Utils.logException(e, false);
		}
		checked = true;
	}
	
	private static boolean isInsideWorkingFolder(String path) {
		try {
			String base = new File("").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling folder from matching. For example, a base of
			// /w/app would otherwise accept /w/application/f. The base folder itself is not
			// accepted either.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	public boolean isUpdated() {
		checkUpdate();
		return !updateRequired;
	}
	
	public String getRemoteVersion() {
		return "" + version;
	}
	
	public String getChangelog() {
		return changelog;
	}
	
	/**
	 * Searches the class loader URLs first and falls back to the class's code source. Returns null
	 * when no existing file named framework.jar is found.
	 */
	private URL getMyJar() {
		if (getClass().getClassLoader() instanceof URLClassLoader) {

			for (URL url : ((URLClassLoader)getClass().getClassLoader()).getURLs()) {
				URL temp = checkURL(url);
				if (temp != null) {
					return temp;
				}
			}
			
		} else if ((getClass().getProtectionDomain() != null) && (getClass().getProtectionDomain().getCodeSource() != null)) {
			URL url = getClass().getProtectionDomain().getCodeSource().getLocation();
			if (url != null) {
				return checkURL(url);
			}
		}
		return null;
	}
	
	private URL checkURL(URL url) {
		boolean exists = false;
		try {
			// Converting to a URI can throw, for example on unescaped characters, so the raw URL
			// path is tried instead.
			exists = new File(url.toURI()).exists(); 
		} catch (Exception e) {
			exists = new File(url.getPath()).exists();
		}		
		if (url.getFile().endsWith("framework.jar") && exists) {
			return url;
		} else {
			return null;
		}
	}
	
	public boolean isUpdatePossible() {
		if (getMyJar() == null) {
			return false;
		}
		if (!getMyJar().getProtocol().equals("file")) {
			return false;
		}
		return true;
	}
	
	public boolean hasUpdateRights() {
		return true;
	}
	
	@Override
	public boolean isAvailable(FrameWorkConfig config) {
		return false;
	}

	@Override
	public void runJob() {
		setProgress(0);
		if (isUpdated()) {
			finished();
			return;
		}
		
		// The new jar is written as "<jar name>.new" in the current working folder; the running
		// jar itself is left untouched.
		File source = new File(getMyJar().getFile());
		File file = new File(source.getName()+".new");
		
		Utils.info("download update: "+file.getAbsolutePath());
		
		try {
			for (Triplet<String, String,String> download : files) {
				String url = download.first;
				File localFile;
				if (download.second.equals(JAR_ID)) {
					localFile = file;
				} else {
					localFile = new File(download.second);
					if (!localFile.getParentFile().exists()) {
						Utils.info("Create folder "+localFile.getParentFile().getAbsolutePath());
						localFile.getParentFile().mkdirs();
					}
				}
				
				if (Config.BUILD.isDeveloperBuild()) {
					Utils.info("Save "+url +" to "+localFile.getAbsolutePath());
				}
			
				// A null result counts as failure. Each file is retried once after one second, and
				// a second failure aborts the whole job with the remaining files unfetched.
				if (Cache.getFile(url, localFile, this) == null) {
					try {
						Thread.sleep(1000);
						if (Cache.getFile(url, localFile, this) == null) {
							failed("Update failed");
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						failed("Aborted");
						return;
					}
				}
				
				// The type flag "x", in either case, marks the saved file executable.
				if (download.third.equalsIgnoreCase("x")) {
					localFile.setExecutable(true);
				}
			}
		} catch (IOException e) {
			Utils.logException(e);
			failed("Update failed");
			return;
		}
		
		finished();
	}

	@Override
	public String getName() {
		return "Updater";
	}

	@Override
	public void updateDownloadProgress(int percent) {
		setProgress(percent);
	}
	
	public void setUpdateCode(String code) {
		this.updateCode = code;
	}
	
	public boolean isInvalidCode() {
		return invalid;
	}

	@Override
	public String getContextName() {
		return "";
	}
}
