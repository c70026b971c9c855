package com.norvanex.modulewebbase.handler;

/**
 * Engine-neutral answer to a certificate error: proceed loads the page anyway, cancel stops it.
 */
public interface SslHandler {

    void proceed();

    void cancel();
}
