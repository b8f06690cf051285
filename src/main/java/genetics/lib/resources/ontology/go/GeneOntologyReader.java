package genetics.lib.resources.ontology.go;

import genetics.lib.resources.annnotations.id.AnnotationIDFactory;
import genetics.lib.resources.ontology.GeneOntologyElement;
import genetics.lib.resources.ontology.GeneOntologyTerm;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads GeneOntology information from an OBO file.
 */
public class GeneOntologyReader implements Closeable {

	private final BufferedReader reader;
	private GeneOntologyElement nextElement = null;

	public GeneOntologyReader(String source) throws IOException {
		reader = new BufferedReader(new FileReader(source));
		try {
			nextElement = readNext();
		} catch(IOException | RuntimeException e) {
			try {
				reader.close();
			} catch(IOException suppressed) {
				e.addSuppressed(suppressed);
			}
			throw e;
		}
	}

	/**
	 * A stanza starts at a line beginning with '[' and is returned at the next empty line or at
	 * the end of the file. Lines before the first '[' are ignored, and every stanza becomes a
	 * GeneOntologyTerm whatever its bracket header says.
	 */
	private GeneOntologyElement readNext() throws IOException {
		String line = null;
		GeneOntologyElement element = null;
		while((line = reader.readLine()) != null) {
			if(line.startsWith("[")) {
				element = new GeneOntologyTerm();
			} else if(element != null) {
				if(line.startsWith("id: ")) {
					// GO:0007601
					String id = line.substring(4);
					element.setId(id, AnnotationIDFactory.getID(3, id));
				} else if(line.startsWith("name: ")) {
					// visual perception
					element.setName(line.substring(6));
				} else if(line.startsWith("namespace: ")) {
					element.setNamespace(GeneOntologyElement.Namespace.getByName(line.substring(11)));
					// Unrecognized namespaces are only printed; the element is still returned with
					// namespace Unknown.
					if(element.getNamespace() == GeneOntologyElement.Namespace.Unknown) {
						System.out.println(line);
					}
				} else if(line.startsWith("is_a: ") || line.startsWith("relationship: ")) {
					// is_a: GO:0007600 ! sensory perception
					int goStart = line.indexOf("GO:");
					// The related id is the text from "GO:" up to " ! ". A line missing either
					// marker adds no relation.
					int goEnd = line.indexOf(" ! ");
					if(goStart >= 0 && goEnd >= 0) {
						String otherId = line.substring(goStart, goEnd);
						//add relations
						if(line.startsWith("is_a")) {
							//is_a - other term
							element.getRelationIds().add(otherId);
						} else if(line.contains("regulates")) {
							// relationship: regulates GO:0051051 ! positive regulation of transport
							element.getRegulatesIds().add(otherId);
						} else {
							//other relationship
							element.getPartOfIds().add(otherId);
						}
					}
				} else if(line.startsWith("alt_id: ")) {
					String alternativeName = line.substring(8);
					element.addAlternativeID(alternativeName);
				}
			}
			// Checked after parsing, so the empty line itself never carries data.
			if(line.isEmpty() && element != null) {
				return element;
			}
		}
		return element;
	}

	public boolean hasNext() {
		return nextElement != null;
	}

	public GeneOntologyElement next() throws IOException {
		GeneOntologyElement next = nextElement;
		nextElement = readNext();
		return next;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

}
