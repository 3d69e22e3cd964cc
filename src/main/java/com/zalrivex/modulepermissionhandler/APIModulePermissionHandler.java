/*
 * Exposes runtime-permission helpers to the JavaScript side of a UZModule: checking grant state,
 * asking whether a rationale should be shown, requesting permissions, and opening the app's system
 * settings page. Checks and rationale queries call the platform directly. Requests are handed to
 * PermissionActivity, and a result callback turns the list it returns into a JSON array. Below
 * Android 6.0 (API 23), the check, rationale and request methods answer with fixed values instead
 * of asking the system.
 */
package com.zalrivex.modulepermissionhandler;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIModulePermissionHandler extends UZModule {

    public APIModulePermissionHandler(UZWebView webView) {
        super(webView);
    }

    // js 传过来的参数类型：
    // {
    //      list : [...]
    // }
    public void jsmethod_hasPermission(final UZModuleContext moduleContext) {

        // Permission names come from the "list" key, and the reply holds one flag per name in the
        // same order.
        List<String> permission = moduleContext.optArray("list");
        List<String> result = new ArrayList<String>();

        // Runtime permissions exist only from API 23, so on older devices every requested name is
        // reported as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for (String p : permission) {

                // The check uses the application context, so it needs no foreground activity.
                if (context().checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED) {
                    result.add(String.valueOf(true));
                }
                else {
                    result.add(String.valueOf(false));
                }
            }
        }
        else {
            for (String p : permission) {
                result.add(String.valueOf(true));
            }
        }

        // ArrayList.toString renders the flags as a bracketed list: a granted first name and a
        // denied second give "[true, false]", and an empty list gives "[]".
        moduleContext.success(result.toString(), true, true);
    }

    // 用户拒绝过但没有勾选禁止，那么这个方法返回true
    // 用户勾选了【禁止后不再询问】并拒绝，那么这个方法永远也返回false
    public void jsmethod_shouldShowRequestPermissionRationale(final UZModuleContext moduleContext) {

        String permissionName = moduleContext.optString("permission");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean result = activity().shouldShowRequestPermissionRationale(permissionName);
            // The answer is the string "true" or "false", not a JSON boolean, so the script must
            // compare strings.
            moduleContext.success(String.valueOf(result), true, true);
        }
        else {
            // Before API 23 there is no rationale to show, so this path always answers "false".
            moduleContext.success(String.valueOf(false), true, true);
        }
    }

    public void jsmethod_requestPermission(final UZModuleContext moduleContext) {

        List<String> permission = moduleContext.optArray("list");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            Intent intent = new Intent(activity(), PermissionActivity.class);
            // The list is copied into a String array because PermissionActivity reads it back with
            // getStringArrayExtra.
            intent.putExtra(PermissionActivity.Extra_Key_Permission, permission.toArray(new String[permission.size()]));
            // Request code 101 travels with the callback, but the callback ignores both
            // requestCode and resultCode and relies only on the returned data.
            startActivityForResult(new ActivityResult() {

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The list is written by PermissionActivity under Extra_Key_Permission_Result;
                    // data is null if that activity ends without setting a result, which answers
                    // an empty list.
                    ArrayList<PermissionResult> requestPermissionResults = data == null ? new ArrayList<PermissionResult>()
                            : (ArrayList<PermissionResult>) data.getSerializableExtra(PermissionActivity.Extra_Key_Permission_Result);

                    // {
                    //      "name" : "permissionName",
                    //      "result" : true or false,
                    //      "isNotPrompted" : true or false
                    // }
                    JSONArray jsonArray = new JSONArray();
                    // Each PermissionResult becomes one JSON object, in the order
                    // PermissionActivity added them.
                    for (PermissionResult requestPermissionResult : requestPermissionResults) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("name", requestPermissionResult.getName());
                            jsonObject.put("result", requestPermissionResult.isResult());
                            jsonObject.put("isNotPrompted", requestPermissionResult.isNotPrompted());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        jsonArray.put(jsonObject);
                    }

                    moduleContext.success(jsonArray.toString(), true, true);
                }

            }, intent, 101);
        }
        else {
            // 安卓 6.0 以前直接返回全部允许
            JSONArray jsonArray = new JSONArray();
            // The objects have the same shape as on the API 23 path, so the script can handle both
            // alike: every name is granted, with isNotPrompted false.
            for (String permissionName : permission) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", permissionName);
                    jsonObject.put("result", true);
                    jsonObject.put("isNotPrompted", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(jsonObject);
            }
            moduleContext.success(jsonArray.toString(), true, true);
        }
    }

    public void jsmethod_enterAppSetting(final UZModuleContext moduleContext) {

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + activity().getPackageName()));
        // The settings screen is started without calling success, so the script gets no callback
        // from this method.
        activity().startActivity(intent);
    }
}
