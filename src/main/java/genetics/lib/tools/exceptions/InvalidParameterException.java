package genetics.lib.tools.exceptions;

/**
 * Thrown when a method is given a parameter it can not work with, for example a missing input
 * file or an archive folder that is a regular file.
 */
public class InvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParameterException(String message) {
		super(message);
	}
}
