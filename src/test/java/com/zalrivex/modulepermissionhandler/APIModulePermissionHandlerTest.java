/*
 * Checks the permission module's four JS calls against a Robolectric host Activity, through the
 * engine stubs. Each test builds a UZModuleContext whose callback appends every returned text to
 * answers, then compares that list with the expected texts in call order. setUp makes a fresh host
 * and module per test, so grants, rationale flags and started activities never carry over. The
 * request round trip is played by hand: the test takes the intent the module started, builds
 * PermissionActivity from it, feeds it the system's answer, and hands the parceled result to
 * module.onActivityResult.
 */
package com.zalrivex.modulepermissionhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class APIModulePermissionHandlerTest {

    private static final String CAMERA = "android.permission.CAMERA";
    private static final String AUDIO = "android.permission.RECORD_AUDIO";
    /**
     * CAMERA comes first in this list, so every expected answer for BOTH lists the camera entry
     * first.
     */
    private static final String BOTH = "{\"list\":[\"" + CAMERA + "\",\"" + AUDIO + "\"]}";

    /**
     * Gathers the texts from all calls in one test, so a single assertion checks both content and
     * order.
     */
    private final List<String> answers = new ArrayList<String>();
    private Activity host;
    private APIModulePermissionHandler module;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new APIModulePermissionHandler(new UZWebView(host));
    }

    /**
     * params must be valid JSON, because the UZModuleContext constructor parses it with JSONObject
     * and throws JSONException otherwise.
     */
    private UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(params, answers::add);
    }

    private PermissionActivity startPermissionActivity(Intent intent) {
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    @Test
    public void hasPermissionAnswersEachNameInOrder() throws Exception {
        // Only CAMERA is granted, so BOTH gives [true, false], and an empty list still gets an
        // answer, "[]".
        shadowOf(host.getApplication()).grantPermissions(CAMERA);
        module.jsmethod_hasPermission(call(BOTH));
        module.jsmethod_hasPermission(call("{\"list\":[]}"));
        assertEquals(List.of("[true, false]", "[]"), answers);
    }

    @Test
    public void rationaleIsTrueOnlyAfterAPlainRefusal() throws Exception {
        // Only AUDIO gets the flag; CAMERA keeps the default false.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        module.jsmethod_shouldShowRequestPermissionRationale(call("{\"permission\":\"" + AUDIO + "\"}"));
        module.jsmethod_shouldShowRequestPermissionRationale(call("{\"permission\":\"" + CAMERA + "\"}"));
        assertEquals(List.of("true", "false"), answers);
    }

    @Test
    public void requestPermissionRoundTripReachesTheCallback() throws Exception {
        // With activity checking on, starting an activity that the manifest does not declare
        // fails, so this call also proves PermissionActivity is declared.
        shadowOf(host.getApplication()).checkActivities(true);
        module.jsmethod_requestPermission(call(BOTH));
        // The system's own permission dialog is no activity of this manifest.
        shadowOf(host.getApplication()).checkActivities(false);

        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // 101 is the code the module starts PermissionActivity with; 102 is the code that activity
        // uses for its own permission request.
        assertEquals(101, request.requestCode);
        assertEquals(PermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        assertArrayEquals(new String[] {CAMERA, AUDIO},
                request.intent.getStringArrayExtra(PermissionActivity.Extra_Key_Permission));

        PermissionActivity activity = startPermissionActivity(request.intent);
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Expected isNotPrompted is false for AUDIO, which has this flag, and true for CAMERA,
        // which has none.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(AUDIO, true);
        activity.onRequestPermissionsResult(102, new String[] {CAMERA, AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The result crosses the system as a parcel, as it does between activities.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start rather than from the end of
        // what was written.
        parcel.setDataPosition(0);
        module.onActivityResult(101, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));
        // Closed with the back key before any answer: no result intent, an empty list.
        module.jsmethod_requestPermission(call(BOTH));
        // The first callback was removed from UZModule's pending map, so this second request with
        // 101 registers anew, and null data must still answer "[]".
        module.onActivityResult(101, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("[{\"name\":\"" + CAMERA + "\",\"result\":true,\"isNotPrompted\":true},"
                + "{\"name\":\"" + AUDIO + "\",\"result\":false,\"isNotPrompted\":false}]", "[]"), answers);
    }

    @Test
    public void permissionActivityIgnoresAnotherRequestCode() {
        Intent intent = new Intent(host, PermissionActivity.class)
                .putExtra(PermissionActivity.Extra_Key_Permission, new String[] {CAMERA});
        PermissionActivity activity = startPermissionActivity(intent);
        // 7 is not 102, so the activity must neither finish nor set a result.
        activity.onRequestPermissionsResult(7, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void below23EveryPermissionCountsAsGranted() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 22 makes the module treat every permission as granted; the finally block restores
        // the real level even if a call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            module.jsmethod_hasPermission(call(BOTH));
            module.jsmethod_shouldShowRequestPermissionRationale(call("{\"permission\":\"" + AUDIO + "\"}"));
            module.jsmethod_requestPermission(call("{\"list\":[\"" + AUDIO + "\"]}"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(List.of("[true, true]", "false",
                "[{\"name\":\"" + AUDIO + "\",\"result\":true,\"isNotPrompted\":false}]"), answers);
        // Below 23, the request is answered directly, with no activity started.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void enterAppSettingOpensThisAppsDetails() throws Exception {
        module.jsmethod_enterAppSetting(call("{}"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI is "package:" followed by the app's package name.
        assertEquals("package:com.zalrivex.modulepermissionhandler", intent.getDataString());
        // Opening settings sends no text back to JS.
        assertTrue(answers.isEmpty());
    }
}
