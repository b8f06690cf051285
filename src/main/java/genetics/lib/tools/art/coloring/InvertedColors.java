/*
 * Picks the drawing color of a variant from its worst consequence, which must already be set on
 * the variant, on a white background. Types whose severity value is at or above SYNONYMOUS's get
 * one faint blue. The rest get a color per consequence type with an alpha taken from
 * ArtUtils.getLinearValue over the type value, and missense variants are further split by their
 * reference base.
 */
package genetics.lib.tools.art.coloring;

import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Colors;
import genetics.lib.tools.Utils;
import genetics.lib.tools.art.ArtUtils;
import genetics.lib.tools.variants.Consequence;
import genetics.lib.tools.variants.VariantTools.ConsequenceType;

import java.awt.Color;

public class InvertedColors implements ArtColorScheme {

	@Override
	public Color getVariantColor(VariantGensearch variant) {

		Consequence consequence = variant.getWorstConsequence();
		ConsequenceType typeId = consequence.getType();
		
		// this is a normal variant
		if(typeId.severity >= ConsequenceType.SYNONYMOUS.severity) {
			return new Color(0, 0, 200, 12);
		}
		
		Color color;
		int alpha = ArtUtils.getLinearValue(0, ConsequenceType.NO_CONSEQUENCE.type, typeId.type, 255, 90);

		switch (typeId) {
		case MISSENSE:
			
			// A missense whose reality equals the complement of its reference is solid yellow with
			// no alpha; otherwise the first reference base picks the green shade, and G or any
			// other character falls to the default.
			if(Utils.complement(variant.getReference()).equals(variant.getReality())) {
				color = Color.yellow;
			} else if(variant.getReference().length()>=1) {
				switch (variant.getReference().charAt(0)) {
				case 'T':
					color = new Color(200,215,0,alpha);
					break;
				case 'A':
					color = new Color(132,255,0,alpha);
					break;
				case 'C':
					color = new Color(71,224,107,alpha);
					break;
				default:
					color = new Color(0,183,28,alpha);
				}
			} else {
				color = new Color(71,224,107,alpha);
			}
			break;
		case SPLICE_SITE:
			color = Color.pink;
			break;
		case ESSENTIAL_SPLICE_SITE:
			color = new Color(255,0,0,alpha);
			break;
		case STOP_GAINED:
		case STOP_LOST:
			color = new Color(255,150,0,alpha);
			break;
		case INFRAME_DELETION:
		case INFRAME_INSERTION:
		case FRAMESHIFT:
			color = new Color(0,0,0,alpha);
			break;
		default:
			
			// Other consequence types are graded between yellow and red by their type value
			// relative to SYNONYMOUS's.
			color = Colors.getQualityColor(Color.yellow, Color.red, typeId.type, ConsequenceType.SYNONYMOUS.type, alpha);
		}
		return color;
	}

	@Override
	public Color getBackground() {
		return Color.white;
	}

}
