/*
 * Stand-in for ExtractionException of the NewPipe extractor library
 * (org.schabi.newpipe.extractor.exceptions), which no registry here serves: the checked exception
 * NewPipe.getService throws for an unknown service id.
 */
package org.schabi.newpipe.extractor.exceptions;

public class ExtractionException extends Exception {
    public ExtractionException(final String message) {
        super(message);
    }
}
