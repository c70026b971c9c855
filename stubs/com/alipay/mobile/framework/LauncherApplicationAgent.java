package com.alipay.mobile.framework;

/**
 * Stand-in for mPaaS's LauncherApplicationAgent: the entry to the mPaaS framework, whose micro
 * application context holds the framework's services.
 */
public class LauncherApplicationAgent {
    private static final LauncherApplicationAgent INSTANCE = new LauncherApplicationAgent();
    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    public static LauncherApplicationAgent getInstance() {
        return INSTANCE;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }
}
