package genetics.lib.resources.interactome.readers;

import genetics.lib.resources.interactome.InteractomeReader;
import genetics.lib.resources.interactome.data.Interaction;

/**
 * A reader without any interactions, used when no interactome is selected or available.
 */
public class FakeReader implements InteractomeReader {

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public Interaction next() {
		return null;
	}

	@Override
	public void close() {
	}
}
