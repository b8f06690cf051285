package genetics.lib.resources.services;

import java.io.IOException;

/**
 * Exception thrown when all returned mirrors are responding with errors (down or maintenance)
 */
public class MirrorDownException extends IOException {

    private static final long serialVersionUID = -5850435327314702361L;

    /**
     * Extends IOException, so existing IOException handlers still catch it.
     */
    public MirrorDownException(String message) {
        super(message);
    }

}
