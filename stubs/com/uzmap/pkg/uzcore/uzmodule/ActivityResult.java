// Stand-in for the engine's module API (no registry serves it): the callback that a module hands
// to startActivityForResult.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

public interface ActivityResult {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
