package com.norvanex.modulefunc.activity;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulebase.sniffer.resource.WebResourceAdapter;

import java.util.Map;

/**
 * What the helper classes need from the main browser screen, which implements it.
 */
public interface BrowserActivity {

    /** Adds a user script to the ones injected into pages. */
    void addJsScript(JSFromNetBean script);

    /**
     * Opens a media resource found while loading a page. The callers pass background false, the
     * request headers (or null) and no adapter.
     */
    void openResource(String url, boolean background, Map<String, String> headers, ResourceKind kind,
                      WebResourceAdapter adapter);

    /** Implemented by Activity. */
    void runOnUiThread(Runnable action);
}
