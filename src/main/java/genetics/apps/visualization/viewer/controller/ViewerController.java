package genetics.apps.visualization.viewer.controller;

import genetics.apps.visualization.viewer.controller.interfaces.GenomeView;

/**
 * Controller of a viewer. It holds the strand the viewer shows, which the read filters of the
 * viewer ask for each read.
 */
public class ViewerController implements GenomeView {

	/**
	 * Read by filters while the user may switch the strand, so changes must be visible at once.
	 */
	private volatile boolean reverse = false;

	@Override
	public boolean isReverse() {
		return reverse;
	}

	/**
	 * @param reverse
	 *            true to show the reverse strand
	 */
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
}
