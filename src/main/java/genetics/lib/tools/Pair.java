package genetics.lib.tools;

/**
 * Two values kept together, for example a contig name and its read count. Both fields are public
 * and are read directly.
 */
public class Pair<A, B> {

	public final A a;
	public final B b;

	public Pair(A a, B b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public String toString() {
		return "(" + a + ", " + b + ")";
	}
}
