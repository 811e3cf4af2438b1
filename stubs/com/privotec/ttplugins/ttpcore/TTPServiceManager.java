// Stand-in for the plug-in framework's core (ttpcore), the host that loads this plug-in: no registry serves it.
package com.privotec.ttplugins.ttpcore;

import java.util.HashMap;
import java.util.Map;

public class TTPServiceManager {
    /** The services the host hands to a plug-in, by the class they are asked for under. */
    public static class ServiceMap {
        private final Map<Class<?>, Object> services = new HashMap<>();

        public <T> void put(Class<T> serviceClass, T service) {
            services.put(serviceClass, service);
        }

        /** Null when the host has no such service. */
        public <T> T getService(Class<T> serviceClass) {
            return serviceClass.cast(services.get(serviceClass));
        }
    }
}
