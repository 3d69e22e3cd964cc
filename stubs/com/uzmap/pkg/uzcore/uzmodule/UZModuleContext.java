// Stand-in for the engine's module API (no registry serves it): one JS call, holding its JSON
// parameters and handing each text that the module sends back to the caller's callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class UZModuleContext {

    private final JSONObject params;
    private final Consumer<String> callback;

    public UZModuleContext(String params, Consumer<String> callback) throws JSONException {
        this.params = new JSONObject(params);
        this.callback = callback;
    }

    public List<String> optArray(String name) {
        JSONArray array = params.optJSONArray(name);
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public void success(String text, boolean status, boolean last) {
        callback.accept(text);
    }
}
