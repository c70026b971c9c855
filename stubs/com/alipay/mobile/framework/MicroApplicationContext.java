package com.alipay.mobile.framework;

import com.alipay.mobile.h5container.service.H5Service;

/**
 * Stand-in for mPaaS's MicroApplicationContext: finds a framework service by the name of its
 * interface. The one service served here is the H5 container.
 */
public class MicroApplicationContext {
    private final H5Service h5Service = new H5Service();

    /** The service registered under that interface name, or null. */
    public Object findServiceByInterface(String interfaceName) {
        return H5Service.class.getName().equals(interfaceName) ? h5Service : null;
    }
}
