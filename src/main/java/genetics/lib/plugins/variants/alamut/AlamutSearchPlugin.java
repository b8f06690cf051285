/*
 * Sends variant lookups to an HTTP service on localhost port 10000 and reads each response body in
 * full. Only the version reply is used; the lookup replies are ignored. Availability is probed by
 * submitting a version request to one shared background thread, and isOnline waits on that future
 * and treats any non-empty reply as online. Outside developer builds, checkAvailability must
 * therefore run before the plugin can report itself online. Stored variants are addressed by their
 * genomic HGVS name; other variants use a chromosome, an assembly tag, a position range and a
 * simple variant name.
 */
package genetics.lib.plugins.variants.alamut;

import genetics.lib.data.genes.Transcript;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.gui.Icons;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.HGVSDNA;

import java.awt.Window;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import javax.swing.ImageIcon;

public class AlamutSearchPlugin extends AbstractVariantsPlugin {

	private static final String HOST = "localhost";
	private static final int PORT = 10000;
	private static final String BASE_URL = "http://" + HOST + ":" + PORT + "/";
	private ImageIcon icon = Icons.getSmallAlamut();

	private static final String VERSION_REQUEST = "version";
	private static final String QUERY_REQUEST = "show?request=";

	private Chromosome chromosome;

	/**
	 * Shared by all instances and replaced each time checkOnline submits a new probe, so isOnline
	 * waits on the latest probe.
	 */
	private volatile static Future<String> version;
	/**
	 * Latches to true after the first successful check and is never reset.
	 */
	private volatile static boolean available = false;
	/**
	 * With a single thread, probes run one after another in submission order.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "Alamut connector");
		}
	});

	public AlamutSearchPlugin(Chromosome chromosome) {
		this.chromosome = chromosome;
	}

	/**
	 * Returns the whole response body as a string. A connection attempt gives up after 70
	 * milliseconds and throws IOException, as do HTTP error responses.
	 */
	private static String executeAlamutRequest(String request) throws IOException {
		System.out.println("Alamut query: " + BASE_URL + request);
		URL url = new URL(BASE_URL + request);
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(70);
		conn.connect();

		InputStreamReader content = new InputStreamReader(conn.getInputStream());

		String response;
		StringBuilder responseMessage = new StringBuilder();
		char[] buffer = new char[1028];
		int length;
		try {
			while ((length = content.read(buffer)) != -1) {
				responseMessage.append(buffer, 0, length);
			}
		} finally {
			content.close();
		}
		response = responseMessage.toString();

		return response;
	}

	/**
	 * An empty string stands for an unreachable service, which isOnline treats as offline.
	 */
	private static String getVersion() {
		try {
			return executeAlamutRequest(VERSION_REQUEST);
		} catch (IOException e) {
			// Ignore
		}
		return "";
	}

	/**
	 * Check availability in an asynchronous way. As the availability can be queried multiple times, the focus lies on the immediate response from the function. Therefore, asynchronous action should improve the program start time.
	 */
	@Override
	public void checkAvailability() {
		checkOnline();
	}

	private static synchronized void checkOnline() {
		Callable<String> worker = new Callable<String>() {

			@Override
			public String call() throws Exception {
				return getVersion();
			}
		};

		version = executor.submit(worker);
	}

	/**
	 * Developer builds count as online without probing. Otherwise the call blocks until the latest
	 * probe finishes, and an interrupted or failed probe is logged and counts as offline.
	 */
	private boolean isOnline() {
		if (Config.BUILD.isDeveloperBuild()) {
			return true;
		}
		if (version == null) {
			return false;
		}
		try {
			return version.get().length() > 0;
		} catch (InterruptedException e) {
			Utils.logException(e);
		} catch (ExecutionException e) {
			Utils.logException(e);
		}
		return false;
	}

	/**
	 * Is <u>AlamutSearch</u> available, that means installed, running, reachable, ... ?
	 * 
	 * @return true, of the connect attempt was successful
	 */
	@Override
	public boolean isAvailable() {
		// Once true, this stays true even if the service later stops answering; isReady does not
		// latch this way.
		available = available || isOnline();
		return available;
	}

	@Override
	public boolean isReady() {
		return isOnline();
	}

	@Override
	public boolean opensVariant(VariantGensearch variant, Transcript transcript) {
		// Depends only on the chromosome given at construction, not on the variant or the
		// transcript.
		return chromosome.isValid();
	}

	private void openStoredVariant(VariantStored variant) {
		// Everything after the first dot of the HGVS name is kept, so chromosome 7 with name
		// g.100A>G gives show?request=7:100A>G. A name with no dot, or ending in a dot, is sent
		// whole.
		String request = QUERY_REQUEST + chromosome.getName() + ":";
		String name = variant.getGenomicHGVS();
		if (name.contains(".") && name.indexOf(".") + 1 < name.length())
			name = name.substring(name.indexOf(".") + 1);

		request += name;
		try {
			executeAlamutRequest(request);
		} catch (IOException e) {
			Utils.info("Problem during contact with Alamut");
		}
	}

	@Override
	public void openVariant(Window root, VariantGensearch variant, Transcript transcript) {
		if (variant instanceof VariantStored) {
			openStoredVariant((VariantStored) variant);
			return;
		}
		// One is added to the stored position, plus one more for insertions, so an insertion
		// stored at 99 is sent at 101.
		int position = variant.getPosition() + 1;
		if (variant.isInsertion()) {
			position = position + 1;
		}

		String request = QUERY_REQUEST + "Chr" + chromosome.getName();
		// The assembly tag is appended only for human HG19 or HG38 chromosomes; for other species
		// or versions the request has just Chr plus the name.
		if (chromosome.getSpecies().equals(Species.getSpecies("Human"))) {
			if (chromosome.getVersion() == Human.Version.HG19.id) {
				request += "(GRCh37)";
			} else if (chromosome.getVersion() == Human.Version.HG38.id) {
				request += "(GRCh38)";
			}
		}

		request += ":" + position;

		// For a deletion with reference ACG and reality A, delLength is 2, so position 100 gives
		// the range 100_101. Single-base deletions keep one position.
		if (variant.isDeletion()) {
			int delLength = variant.getReference().length() - variant.getReality().length();
			if (delLength > 1) {
				request += "_" + (position + (delLength - 1));
			}
		}

		request += HGVSDNA.getSimpleVariantName(variant);

		try {
			executeAlamutRequest(request);
		} catch (IOException e) {
			Utils.info("Problem during contact with Alamut");
		}
	}

	@Override
	public String getGuiName() {
		return "Alamut";
	}

	@Override
	public ImageIcon getGuiIcon() {
		return icon;
	}

	@Override
	public int getPriority() {
		return 10;
	}

}
