/*
 * Reads a colocated-variant JSON object into a ColocatedVariantVEP by hand. It accepts clin_sig in
 * two shapes and skips every field it does not know, while writing produces no output.
 */
package genetics.lib.resources.variants.info.ensemblRest.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ColocatedVariantVEPAdapter extends TypeAdapter<ColocatedVariantVEP> {

	@Override
	public void write(JsonWriter out, ColocatedVariantVEP value) throws IOException {
	}

	@Override
	public ColocatedVariantVEP read(JsonReader in) throws IOException {
		// Fields absent from the object stay null, which the getters report as null alleles or a
		// frequency of -1.
		ColocatedVariantVEP variant = new ColocatedVariantVEP();
		in.beginObject();
		while (in.hasNext()) {
			String fieldName = in.nextName();
			// JsonReader.nextString also returns numeric tokens as text, so numeric frequencies
			// arrive here as strings.
			if (fieldName.equals("id")) {
				variant.id = in.nextString();
			} else if (fieldName.equals("minor_allele")) {
				variant.minor_allele = in.nextString();
			} else if (fieldName.equals("minor_allele_freq")) {
				variant.minor_allele_freq = in.nextString();
			} else if (fieldName.equals("exac_allele")) {
				variant.exac_allele = in.nextString();
			} else if (fieldName.equals("exac_maf")) {
				variant.exac_maf = in.nextString();
			} else if (fieldName.equals("gnomad_allele")) {
				variant.gnomad_allele = in.nextString();
			} else if (fieldName.equals("gnomad_maf")) {
				String temp = in.nextString();
				variant.gnomad_maf = temp;
			} else if (fieldName.equals("eur_allele")) {
				variant.eur_allele = in.nextString();
			} else if (fieldName.equals("eur_maf")) {
				variant.eur_maf = in.nextString();
			} else if (fieldName.equals("clin_sig")) {
				// clin_sig may be a JSON array or a comma-separated string
				if (in.peek() == JsonToken.BEGIN_ARRAY) {
					in.beginArray();
					List<String> clinSig = new ArrayList<>();
					while (in.hasNext()) {
						clinSig.add(in.nextString());
					}
					variant.clin_sig = clinSig.toArray(new String[0]);
					in.endArray();
				} else {
					// "benign,likely_benign" becomes two terms; no whitespace is trimmed.
					variant.clin_sig = in.nextString().split(",");
				}
			} else {
				// Unrecognised fields are skipped so the reader stays aligned on the next name.
				in.skipValue();
			}

		}
		in.endObject();
		return variant;
	}

}
