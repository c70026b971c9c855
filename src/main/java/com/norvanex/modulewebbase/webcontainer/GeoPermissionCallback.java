package com.norvanex.modulewebbase.webcontainer;

/**
 * Geolocation permission prompts: the user's answer goes back through a Callback.
 */
public interface GeoPermissionCallback {

    interface Callback {
        /**
         * With retain true the engine remembers the answer for the origin.
         */
        void invoke(String origin, boolean allow, boolean retain);
    }
}
