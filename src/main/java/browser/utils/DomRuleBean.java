package browser.utils;

/**
 * The page element the user picked for blocking, as the page script target_to_rules describes it
 * (Gson bean; the same fields go back to the page in removeAdByUserMarkRule).
 */
public class DomRuleBean {
    private int rule_type;
    private String tag_name;
    private String id;
    private String class_name;
    private String href;
    private String src;
    private int height;
    private String position;
    private int top;
    private int left;
    private String origin_host;

    public String getId() {
        return id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getHref() {
        return href;
    }

    public String getSrc() {
        return src;
    }

    public void setOrigin_host(String origin_host) {
        this.origin_host = origin_host;
    }
}
