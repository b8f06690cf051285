/*
 * Holds an undirected, scored link between two genes. Equality and hashing ignore the order of the
 * two genes, while compareTo orders links by score alone, so sorting a list puts the lowest score
 * first.
 */
package genetics.lib.resources.interactome.data;

public class Interaction implements Comparable<Interaction> {

	private final InteractomeGene geneA;

	private final InteractomeGene geneB;

	private final double score;

	public Interaction(InteractomeGene geneA, InteractomeGene geneB, double score) {
		this.geneA = geneA;
		this.geneB = geneB;
		this.score = score;
	}

	public InteractomeGene getA() {
		return geneA;
	}

	public InteractomeGene getB() {
		return geneB;
	}

	public double getScore() {
		return score;
	}

	@Override
	public int compareTo(Interaction o) {
		return Double.compare(score, o.score);
	}

	@Override
	public String toString() {
		return "(" + geneA + ") -  (" + geneB + ") " + score;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Adding the two gene hashes instead of chaining them keeps the result the same when A and
		// B are swapped, which matches equals; for example, gene hashes 5 and 9 give 31 + 5 + 9 =
		// 45 in either order.
		result = prime * result + ((geneA == null) ? 0 : geneA.hashCode()) + ((geneB == null) ? 0 : geneB.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Interaction other = (Interaction) obj;
		if (geneA == null && other.geneA != null) {
			return false;
		}
		if (geneB == null && other.geneB != null) {
			return false;
		}
		// The genes may match in the same or in swapped order, so (X,Y) equals (Y,X).
		if (!(geneA.equals(other.geneA) && geneB.equals(other.geneB))
				&& !(geneA.equals(other.geneB) && geneB.equals(other.geneA))) {
			return false;
		}
		return true;
	}

}
