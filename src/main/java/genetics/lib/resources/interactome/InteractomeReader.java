package genetics.lib.resources.interactome;

import genetics.lib.resources.interactome.data.Interaction;

import java.io.IOException;

/**
 * Source of interactions, read one after another.
 */
public interface InteractomeReader {

	/**
	 * @return true if next returns another interaction
	 */
	public boolean hasNext();

	/**
	 * @return the next interaction, null when there is none left
	 */
	public Interaction next() throws IOException;

	/**
	 * Releases the underlying source.
	 */
	public void close() throws IOException;
}
