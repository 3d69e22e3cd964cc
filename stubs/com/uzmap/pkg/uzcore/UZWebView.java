// Stand-in for the engine's module API (no registry serves it): the web view that a module is
// created on, reduced to the host Activity that it sits on.
package com.uzmap.pkg.uzcore;

import android.app.Activity;

public class UZWebView {

    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
