package com.norvanex.modulenetrequest;

import org.junit.Test;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

/**
 * Where API requests go. ApiUrls reads "lineght.api.base" once, when it is loaded, so each case
 * loads it afresh in a class loader of its own.
 */
public class ApiUrlsTest {
    private static final String BASE = "lineght.api.base";

    private static Class<?> load() throws Exception {
        URL classes = ApiUrls.class.getProtectionDomain().getCodeSource().getLocation();
        return Class.forName(ApiUrls.class.getName(), true, new URLClassLoader(new URL[]{classes}, null));
    }

    private static String call(Class<?> urls, String name, String... args) throws Exception {
        Method method = args.length == 0 ? urls.getMethod(name) : urls.getMethod(name, String.class);
        return (String) method.invoke(null, (Object[]) args);
    }

    @Test
    public void failedServiceCheckMovesOnToTheNextHostOnce() throws Exception {
        assumeTrue(System.getProperty(BASE) == null);
        Class<?> urls = load();
        String[] hosts = (String[]) urls.getField("API_HOSTS").get(null);
        String first = call(urls, "serviceUrl");
        assertEquals("https://" + hosts[0] + "/index.php/api/Index/service", first);

        call(urls, "reportServiceFailure", first);
        String second = call(urls, "serviceUrl");
        assertEquals("https://" + hosts[1] + "/index.php/api/Index/service", second);
        // pages are on the site of the API host, which the given check takes as the product's own
        assertEquals("https://" + hosts[1].substring(hosts[1].indexOf('.') + 1) + "/index.php/m/solight",
                call(urls, "solightUrl"));
        // A late report about the host already left does not move on again.
        call(urls, "reportServiceFailure", first);
        assertEquals(second, call(urls, "serviceUrl"));
        call(urls, "reportServiceFailure", second);
        assertEquals(first, call(urls, "serviceUrl"));
    }

    @Test
    public void baseSettingPointsApiAndPageAddressesAtThatServer() throws Exception {
        System.setProperty(BASE, "http://127.0.0.1:8080/index.php/api/");
        try {
            Class<?> urls = load();
            assertEquals("http://127.0.0.1:8080/index.php/api/Index/service", call(urls, "serviceUrl"));
            assertEquals("http://127.0.0.1:8080", call(urls, "getBaseUrl"));
            assertEquals("http://127.0.0.1:8080/index.php/m/solight", call(urls, "solightUrl"));
        } finally {
            System.clearProperty(BASE);
        }
    }
}
