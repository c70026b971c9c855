package com.norvanex.modulebase.globalvariable;

/**
 * App-wide settings. SETUA is the token appended to the default user agent.
 */
public class AppConfig {

    public static final String SETUA = AppConstants.USER_AGENT_SUFFIX;
}
