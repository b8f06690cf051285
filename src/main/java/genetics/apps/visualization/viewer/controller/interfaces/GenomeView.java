package genetics.apps.visualization.viewer.controller.interfaces;

/**
 * A view on the genome, as far as read filters need to know it.
 */
public interface GenomeView {

	/**
	 * @return true if the genome is shown as reverse strand
	 */
	boolean isReverse();
}
