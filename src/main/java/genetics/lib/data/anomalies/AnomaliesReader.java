/*
 * Reads tab-separated anomaly records into Anomaly objects and attaches each to a Chromosome of
 * the given species and version. The constructor reads the first record ahead and closes the file
 * if that read throws an IOException. hasNext checks the buffered record, and next returns it
 * while reading the following one.
 */
package genetics.lib.data.anomalies;

import genetics.apps.gnaty.anomalies.AnomalyWriter;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;

public class AnomaliesReader implements Closeable{

	private final BufferedReader reader;
	private Anomaly next;
	private final Species species;
	private final int speciesVersion;
	
	public AnomaliesReader(String file, Species species, int version)throws IOException{
		this.reader = new BufferedReader(new FileReader(file));
		this.species = species;
		this.speciesVersion = version;
		try {
			next = readNext();
		} catch (IOException e) {
			reader.close();
			throw e;
		}
	}
	
	/**
	 * Comment lines are skipped, except a "#version=N" line met before the next data line, which
	 * throws if N is below AnomalyWriter.FILE_VERSION. The first data line ends the scan.
	 */
	private Anomaly readNext() throws IOException{
		String line = null;
		Chromosome temp = null;
		while ((line = reader.readLine()) != null){
			if (!line.startsWith("#")){
				// Without a limit, split drops trailing empty columns, so each data line needs all
				// twelve columns filled.
				String[] pa = line.split("\t");
				// chr  pos  len  covf  covr  skip-startsf skip-startsr skipsf skipsr type dist unpaired
				String chrname = pa[0];
				int pos = Utils.parseInt(pa[1], -1);
				int len = Utils.parseInt(pa[2], -1);
				int covf = Utils.parseInt(pa[3], -1);
				int covr = Utils.parseInt(pa[4], -1);
				int skipstartsf = Utils.parseInt(pa[5], -1);
				int skipstartsr = Utils.parseInt(pa[6], -1);
				int skipsf = Utils.parseInt(pa[7], -1);
				int skipsr = Utils.parseInt(pa[8], -1);
				int type = Utils.parseInt(pa[9], -1);
				int dist = Utils.parseInt(pa[10], -1);
				int unpaired = Utils.parseInt(pa[11], -1);
				// The region runs from pos to pos+len, e.g. pos 1000 and len 50 give 1000 to 1050.
				Anomaly a = new Anomaly(pos, pos+len);
				a.setCoverageForward(covf);
				a.setCoverageReverse(covr);
				a.setSkipStartsForward(skipstartsf);
				a.setSkipStartsReverse(skipstartsr);
				a.setSkipsForward(skipsf);
				a.setSkipsReverse(skipsr);
				a.setType(Anomaly.Type.getType(type));
				a.setMateDistance(dist);
				a.setUnpaired(unpaired);				
				// temp starts null on every call, so each record's chromosome is looked up through
				// species.getChromosome.
				if (temp == null || temp.getVersion() != speciesVersion || Utils.isSameChromosome(chrname, temp.getName())) temp = species.getChromosome(chrname, speciesVersion);
				a.setChromosome(temp);
				return a;
			}else if (line.startsWith("#version")){
				int version = Utils.parseInt(line.substring("#version=".length()), -1);
				if (version < AnomalyWriter.FILE_VERSION) throw new IOException("Incompatible version");
			}
		}
		return null;
	}
	
	public Anomaly next() throws IOException{
		Anomaly temp = next;
		next = readNext();
		return temp;
	}
	
	public boolean hasNext(){
		return next != null;
	}
	
	@Override
	public void close() throws IOException{
		reader.close();
	}
}
