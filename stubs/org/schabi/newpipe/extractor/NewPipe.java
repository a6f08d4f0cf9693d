/*
 * Stand-in for NewPipe.getService(int) of the NewPipe extractor library (org.schabi.newpipe.extractor),
 * which no registry here serves. It looks a service up by id in its own list; this app ships no
 * streaming services, so the list is empty and every id is refused with ExtractionException, the
 * path ThemeHelper takes back to its base theme.
 */
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;

import java.util.ArrayList;
import java.util.List;

public final class NewPipe {
    private static final List<StreamingService> SERVICES = new ArrayList<>();

    private NewPipe() {
    }

    public static StreamingService getService(final int serviceId) throws ExtractionException {
        for (final StreamingService service : SERVICES) {
            if (service.getServiceId() == serviceId) {
                return service;
            }
        }
        throw new ExtractionException("No service with id " + serviceId);
    }
}
