package genetics.lib.tools;

/**
 * Three values kept together. The fields are public and may be changed in place, for example to
 * store a score computed after the entry was created.
 */
public class Triplet<A, B, C> {

	public A first;
	public B second;
	public C third;

	public Triplet(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ", " + third + ")";
	}
}
