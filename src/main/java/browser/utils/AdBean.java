/*
 * Holds a host string and a key string with getters and setters.
 */
package browser.utils;

public class AdBean {

    String host;

    String key;

    /**
     * The first argument is stored as key and the second as host.
     */
    public AdBean(String real, String hosts) {
        this.host = hosts;
        this.key = real;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
