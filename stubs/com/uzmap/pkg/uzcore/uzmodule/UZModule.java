// Stand-in for the engine's module API (no registry serves it): the base class of a module, which
// the host creates on a UZWebView. The host hands the results that its Activity receives to
// onActivityResult, which calls the ActivityResult registered for that request code.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;

import java.util.HashMap;
import java.util.Map;

public class UZModule {

    private final UZWebView webView;
    private final Map<Integer, ActivityResult> pending = new HashMap<Integer, ActivityResult>();

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getActivity();
    }

    public Activity activity() {
        return webView.getActivity();
    }

    public void startActivityForResult(ActivityResult callback, Intent intent, int requestCode) {
        pending.put(requestCode, callback);
        activity().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResult callback = pending.remove(requestCode);
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
