/*
 * Loads BED files into named collections of AnnotationElement objects and serves them by
 * collection and element index. addSource reads a file line by line, starts a new collection at
 * each track line that follows some elements, filters rows by chromosome and converts each row
 * through readElement. The collection and names lists grow in step, so index i in one matches
 * index i in the other; isReady turns true after the first complete read, and close empties both
 * lists.
 */
package genetics.lib.data.annotations.bed;

import genetics.lib.data.annotations.AnnotationCollection;
import genetics.lib.data.annotations.AnnotationElement;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class BedFile implements AnnotationCollection {
	private List<ArrayList<AnnotationElement>> collection = new ArrayList<ArrayList<AnnotationElement>>();
	private List<String> names = new ArrayList<String>();
	private boolean valid = false;

	public void addSource(String file, String chromosome, String name, int offset) throws Exception {
		if (file == null)
			return;

		// file name
		if (name == null)
			name = new File(file).getName();

		// chromosome name
		if (chromosome == null) {
			chromosome = "";
		}
		// Lowercasing and removing every "chr" lets "Chr7" and "7" compare equal; an empty
		// chromosome turns the row filter below off.
		chromosome = chromosome.toLowerCase().replace("chr", "");

		// create new collection
		ArrayList<AnnotationElement> elements = new ArrayList<AnnotationElement>();

		// grab file
		File temp = Cache.getLocalFile(file, false, false, "");
		// A missing local copy returns quietly, leaving the collections and the ready flag as they
		// were.
		if (temp == null || !temp.exists())
			return;

		// parse content
		BufferedReader in = new BufferedReader(new FileReader(temp));
		try {
		String line = "";

		boolean useColor = false;
		boolean useValue = false;
		while ((line = in.readLine()) != null) {
			// Fields are split on tabs only, so a line counts as a track line only when "track" is
			// followed by a tab or ends the line, as BedWriter writes it.
			String[] tokens = line.split("\t");

			// new track line
			if (tokens.length > 0 && tokens[0].equals("track")) {
				// flush current track
				if (elements.size() > 0) {
					// Elements gathered so far are stored under the current name before that name
					// changes; a track line with no elements before it flushes nothing, so the
					// file name default is replaced without producing a collection.
					collection.add(elements);
					names.add(name);
					elements = new ArrayList<AnnotationElement>();
				}

				// read optional flags
				useColor = line.contains("itemRgb=On");
				// Both flags are searched in the whole line and apply to every element until the
				// next track line.
				useValue = line.contains("useScore=1");

				// read track name
				for (int i = 0; i < tokens.length; i++) {
					if (tokens[i].startsWith("name=")) {
						// The prefix and all double quotes are removed, so name="Exons" becomes
						// Exons.
						name = tokens[i].replaceAll("name=", "");
						name = name.replaceAll("\"", "");
					}
				}
				continue;
			}

			// convert chr{0-9} to {0-9}
			tokens[0] = tokens[0].toLowerCase().replace("chr", "");

			// read elements
			if (tokens.length >= 3) {
				// Lines with fewer than three fields are skipped; track lines never reach here.
				if (chromosome.isEmpty() || Utils.isSameChromosome(chromosome, tokens[0])) {
					AnnotationElement element = readElement(offset, useColor, useValue, tokens);
					elements.add(element);
				}
			}
		}
		} finally {
			in.close();
		}
		// The last group is always appended, even when empty, so a file with one track line and no
		// rows still yields one collection.
		valid = true;

		// add new collection
		collection.add(elements);
		names.add(name);
	}

	public static AnnotationElement readElement(int offset, boolean useColor, boolean useValue, String[] tokens) {
		// Both coordinates lose 1 and the offset: with offset 0 the row chr1 100 200 gives start
		// 99 and end 199, which BedWriter turns back into 100 and 200 with the same offset.
		int start = Integer.parseInt(tokens[1]) - 1 - offset;

		// validate tokens
		if (tokens[2].contains(" ")) {
			Utils.warning("Malformed bed file (replaced tab with space), trying to recover");

			// tokens[2] contains a space, so splitting with limit -1 yields at least two parts:
			// "200 geneA" gives end 200 and name geneA.
			String[] tokens2 = tokens[2].split(" ", -1);

			// check if we have anymore tabs left
			if (tokens.length < 4) {
				// nope, recreate
				String temp[] = new String[4];
				temp[0] = tokens[0];
				temp[1] = tokens[1];
				temp[2] = tokens2[0];
				temp[3] = tokens2[1];

				// replace
				tokens = temp;
			} else {
				// yup, replace what we need
				tokens[2] = tokens2[0];
				tokens[3] = tokens2[1];

				// clear remaining fields
				for (int i = 4; i < tokens.length; i++)
					tokens[i] = "";
			}
		}

		int end = Integer.parseInt(tokens[2]) - 1 - offset;

		// create single element and fill
		AnnotationElement element = new AnnotationElement(start, end);
		element.setUseColor(useColor);
		element.setUseValue(useValue);

		if (tokens.length >= 4) {
			element.setName(tokens[3]);
		}

		if (tokens.length >= 5) {
			element.setValue(Utils.parseInt(tokens[4], 0));
		}

		if (tokens.length >= 6) {
			element.setReverse(tokens[5].equals("-"));
		}

		if (tokens.length >= 9) {
			String[] rgb = tokens[8].split(",");
			if (rgb.length == 3) {
				element.setColor(new Color(Utils.parseInt(rgb[0], 0), Utils.parseInt(rgb[1], 0), Utils.parseInt(rgb[2],
						0)));
			}
		}

		// sub element blocks
		if (tokens.length >= 12) {
			int blocks = Integer.parseInt(tokens[9]);
			String[] lengths = tokens[10].split(",");
			String[] starts = tokens[11].split(",");

			for (int i = 0; i < blocks; i++) {
				// A block start of 5 with length 10, element start 0 and offset 0 gives a block from 4 to 14.
				element.addBlock(start + Integer.parseInt(starts[i]), start + Integer.parseInt(starts[i])
						+ Integer.parseInt(lengths[i]));
			}
		}

		return element;
	}

	@Override
	public boolean isReady() {
		return valid;
	}

	@Override
	public int getCollections() {
		return collection.size();
	}

	@Override
	public String getCollectionName(int index) {
		return names.get(index);
	}

	@Override
	public int getElements(int index) {
		return collection.get(index).size();
	}

	@Override
	public AnnotationElement getElement(int collection, int index) {
		return this.collection.get(collection).get(index);
	}

	@Override
	public String getName() {
		return "BED Annotation";
	}

	@Override
	public void close() {
		// Clearing both lists together keeps them in step; addSource can fill the object again
		// afterwards.
		collection.clear();
		names.clear();
		valid = false;
	}
}
