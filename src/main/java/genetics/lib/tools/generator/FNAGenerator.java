package genetics.lib.tools.generator;

import genetics.lib.data.reference.fasta.FastaSequential;

import java.io.File;
import java.io.PrintWriter;

/**
 * Splits a sequential FASTA reference into 100-base records, each headed by its start offset.
 */
public class FNAGenerator {
	
	private FastaSequential reference;
	
	private static final int SEQUENCE_LENGTH = 100; 
	
	public FNAGenerator(FastaSequential reference) {
		this.reference = reference;
	}
	
	public int generateSequences(File output){
		int count=0;
		try {
			PrintWriter out = new PrintWriter(output);
			
			String sequence = null;
			int index = 0;
			boolean run = true;
			while(run){
				sequence = reference.getNextBases(SEQUENCE_LENGTH);
				// Every chunk read is written, the final one included. The read that
				// reaches the end stops the loop.
				if(reference.getPosition() < reference.getLength() ){
					out.write(createRecord(sequence, index));
					// Offsets run 0, 100, 200, and so on.
					index+= SEQUENCE_LENGTH;
					count++;
				}
				else{
					// The last read is padded with '-' past the end; only the real bases are written.
					if(reference.getLength() > index){
						out.write(createRecord(sequence.substring(0, reference.getLength() - index), index));
						count++;
					}
					run =false;
				}
			}

			out.close();
		} catch (Exception e) {
			// On failure, the count of records written so far is returned.
			e.printStackTrace();
		} 
		
		return count;
	}
	
	private String createRecord(String sequence, int position) {
		return ">GEN POS:"+position+"\n"+sequence+"\n";
	}
	
}
