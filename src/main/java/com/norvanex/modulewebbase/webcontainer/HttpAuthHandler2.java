package com.norvanex.modulewebbase.webcontainer;

/**
 * Engine-neutral answer to an HTTP authentication request.
 */
public interface HttpAuthHandler2 {

    /**
     * True when credentials stored for the host may be used without asking the user.
     */
    boolean useHttpAuthUsernamePassword();

    void cancel();

    void proceed(String userName, String password);
}
