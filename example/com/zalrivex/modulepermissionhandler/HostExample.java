package com.zalrivex.modulepermissionhandler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Example host: plays the engine's part for one JS call given on the command line, and Android's
 * part (the device's grants and the system's permission dialog) under Robolectric; see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * An unset or empty property gives a list of one empty string, not an empty list, because
     * "".split(",") returns [""]; names are not trimmed.
     */
    private static List<String> names(String property) {
        return Arrays.asList(System.getProperty(property, "").split(","));
    }

    @Test
    public void run() throws Exception {
        List<String> granted = names("granted");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The same list later answers the dialog, so a name not granted here is always denied
        // there.
        shadowOf(host.getApplication()).grantPermissions(granted.toArray(new String[0]));
        for (String name : names("rationale")) {
            shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(name, true);
        }

        APIModulePermissionHandler module = new APIModulePermissionHandler(new UZWebView(host));
        UZModuleContext moduleContext = new UZModuleContext(System.getProperty("params", "{}"), System.out::println);
        // "call" names the method without its jsmethod_ prefix; an unknown or unset name throws
        // NoSuchMethodException.
        module.getClass().getMethod("jsmethod_" + System.getProperty("call"), UZModuleContext.class)
                .invoke(module, moduleContext);

        // Activity.startActivity passes request code -1 on to startActivityForResult, so a plain
        // start also turns up here.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started != null && started.requestCode < 0) {
            // A plain startActivity: show what the host was asked to open.
            System.out.println(started.intent.getAction() + " " + started.intent.getData());
        }
        else if (started != null) {
            // The system starts the activity that the module asked for and answers its request.
            PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started.intent).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            int[] grantResults = new int[asked.requestedPermissions.length];
            for (int i = 0; i < grantResults.length; i++) {
                grantResults[i] = granted.contains(asked.requestedPermissions[i])
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, grantResults);
            // The host Activity's part: the result goes straight to the module under the module's
            // request code.
            module.onActivityResult(started.requestCode, shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
        }
    }
}
