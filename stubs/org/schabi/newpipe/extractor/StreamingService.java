/*
 * Stand-in for StreamingService of the NewPipe extractor library (org.schabi.newpipe.extractor),
 * which no registry here serves: a service id and its ServiceInfo, whose name ThemeHelper appends
 * to a theme's style name.
 */
package org.schabi.newpipe.extractor;

public class StreamingService {
    private final int serviceId;
    private final ServiceInfo serviceInfo;

    public StreamingService(final int serviceId, final String name) {
        this.serviceId = serviceId;
        this.serviceInfo = new ServiceInfo(name);
    }

    public final int getServiceId() {
        return serviceId;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public static class ServiceInfo {
        private final String name;

        public ServiceInfo(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
