/*
 * Shows the platform permission dialog for the names passed in the starting intent and hands one
 * outcome per answered permission back to the caller. onCreate issues the request with code 102.
 * onRequestPermissionsResult records, for each grantResults entry, the name, whether it was
 * granted, and the inverted rationale flag. It then puts the list in the result intent under
 * Extra_Key_Permission_Result, sets RESULT_OK and finishes.
 */
package com.zalrivex.modulepermissionhandler;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionActivity extends Activity {

    /**
     * These intent keys are shared with APIModulePermissionHandler, which writes the first and
     * reads the second.
     */
    public static final String Extra_Key_Permission = "permission";
    public static final String Extra_Key_Permission_Result = "permission_result";

    /**
     * The list is filled only by onRequestPermissionsResult and is sent back whole before the
     * activity finishes.
     */
    private ArrayList<PermissionResult> requestPermissionResults = new ArrayList<PermissionResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String[] permission = intent.getStringArrayExtra(Extra_Key_Permission);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 no request is made and the result callback never fires, so the activity
            // sets no result by itself.
            requestPermissions(permission, 102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 102, matching the request in onCreate, builds a result; any other code leaves
        // the activity open.
        if (requestCode == 102) {

            // grantResults is empty if the request was interrupted, and the caller then receives
            // an empty list.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    // result为false，isNotPrompted为true，表示勾选了禁止
                    // result为false，isNotPrompted为false，表示拒绝授权，但是没有勾选禁止
                    PermissionResult requestPermissionResult = new PermissionResult();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissionResult.setName(permissions[i]);
                        requestPermissionResult.setResult(false);
                        // The rationale flag is inverted: a denial where a rationale should still
                        // be shown gives result false and isNotPrompted false.
                        requestPermissionResult.setNotPrompted(!shouldShowRequestPermissionRationale(permissions[i]));
                    }
                    else {
                        requestPermissionResult.setName(permissions[i]);
                        requestPermissionResult.setResult(false);
                        requestPermissionResult.setNotPrompted(false);
                    }

                    requestPermissionResults.add(requestPermissionResult);
                }
                else {
                    // result为true，表示同意授权
                    PermissionResult requestPermissionResult = new PermissionResult();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissionResult.setName(permissions[i]);
                        requestPermissionResult.setResult(true);
                        requestPermissionResult.setNotPrompted(!shouldShowRequestPermissionRationale(permissions[i]));
                    }
                    else {
                        requestPermissionResult.setName(permissions[i]);
                        requestPermissionResult.setResult(true);
                        requestPermissionResult.setNotPrompted(false);
                    }

                    requestPermissionResults.add(requestPermissionResult);
                }
            }

            Intent intent = new Intent();
            // ArrayList is Serializable, so this selects the Serializable putExtra, which the
            // caller reads back with getSerializableExtra.
            intent.putExtra(Extra_Key_Permission_Result, requestPermissionResults);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

}
