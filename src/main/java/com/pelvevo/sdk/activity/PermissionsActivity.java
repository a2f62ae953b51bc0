/*
 * Scans a list of app-op checks at start and, for the first permission whose op is not allowed and
 * not yet skipped, shows a dialog with its explanation. Ops, Instructions and Jump are parallel
 * lists read with the same index. Cancelling a dialog marks that entry as skipped and rescans;
 * returning from a permission request or another activity also rescans. When nothing is pending,
 * finish() prepares the SDK folder and reads device identifiers. It then returns result 4000 with
 * a START_CODE extra of 1 if any entry was skipped, otherwise 2.
 */
package com.pelvevo.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelvevo.sdk.Sdk;
import com.pelvevo.sdk.user.PhoneInfo;
import com.pelvevo.sdk.utils.JFConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PermissionsActivity extends Activity {
    /**
     * Mutable flag wrapper so an anonymous dialog listener can set it; true means the user
     * cancelled that entry's dialog.
     */
    private class IsJump {
        boolean value;
    }

    private static final String TAG = "PermissionsActivity";
    private static final int REQ_PERMISS = 1;
    public static final int EXTERNAL_STORAGE_REQ_CODE = 10;
    List<String> Instructions = new ArrayList<String>();
    List<IsJump> Jump = new ArrayList<IsJump>();
    List<String> Ops = new ArrayList<String>();
    private AppOpsManager appOpsManager;
    private int contentlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reqPermission();
    }

    private void reqPermission() {
        // count starts at the number of ops and drops by one for each op that is allowed or
        // already skipped, so 0 means nothing is pending. The scan returns at the first op that
        // still needs a dialog, so at most one dialog is shown at a time. An empty Ops list gives
        // count 0 and finishes at once.
        int count = Ops.size();
        for (int i = 0; i < Ops.size(); i++) {
            if (checkOps(getBaseContext(), Ops.get(i)) != 0) {
                if (!Jump.get(i).value) {
                    alertOpenChoose(Instructions.get(i), i);
                    return;
                } else {
                    --count;
                }
            } else {
                --count;
            }
        }
        if (count == 0) {
            finish();
        }
    }

    private void alertOpenChoose(String Action, final int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // cancel() fires the cancel listener below, which rescans; the skip flag set here makes
        // that rescan pass over this entry.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Jump.get(i).value = true;
            }
        }).setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setMessage(Action).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reqPermission();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        reqPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reqPermission();
    }

    /**
     * 检测权限是否开启
     *
     * @param context 上下文
     * @param op      权限名
     * @return 0 表示已允许
     */
    private int checkOps(Context context, String op) {
        // Below API 23 every op counts as allowed, as does a permission with no matching app op.
        // Otherwise the AppOpsManager mode is returned, where 0 is MODE_ALLOWED.
        if (Build.VERSION.SDK_INT < 19) return 0;
        if (Build.VERSION.SDK_INT < 23) return 0;
        if (Build.VERSION.SDK_INT < 10000) {
            String sOp = AppOpsManager.permissionToOp(op);
            if (TextUtils.isEmpty(sOp)) {
                return 0;
            } else {
                return appOpsManager.checkOpNoThrow(sOp, Binder.getCallingUid(), context.getPackageName());
            }
        } else {
            return 0;
        }
    }

    private void readPhoneInfor() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        try {
            // These telephony getters throw SecurityException without the phone-state permission;
            // each field then holds the marker string "SecurityException" instead.
            PhoneInfo.DeviceId = tm.getDeviceId();
            PhoneInfo.getSubscriberId = tm.getSubscriberId();
            PhoneInfo.Line1Number = tm.getLine1Number();
        } catch (SecurityException se) {
            PhoneInfo.DeviceId = "SecurityException";
            PhoneInfo.getSubscriberId = "SecurityException";
            PhoneInfo.Line1Number = "SecurityException";
        }
    }

    private void checkSD() {
        boolean sdOK;
        File sd = Sdk.myApplication.getExternalFilesDir(null);

        // Makes sure a "jvfeng" folder exists under the app's external files dir, deleting a plain
        // file of that name first. If the folder already exists, its "text" subfolder is deleted
        // and recreated instead, and that mkdirs result becomes sdOK.
        File jvfengDir = new File(sd, "jvfeng");
        if (!jvfengDir.exists()) {
            sdOK = jvfengDir.mkdirs();
        } else {
            if (jvfengDir.isFile()) {
                jvfengDir.delete();
                sdOK = jvfengDir.mkdirs();
            } else {
                File textDir = new File(jvfengDir, "text");
                textDir.delete();
                sdOK = textDir.mkdirs();
            }
        }

        // Sdk.sdk_root_path is set to the subfolder named after the host package.
        File needDir = new File(jvfengDir, getPackageName());
        File sdkDir = new File(jvfengDir, "sdk");
        needDir.mkdirs();
        sdkDir.mkdirs();
        Sdk.getSdk();
        Sdk.sdk_root_path = needDir.getAbsolutePath();
        if (!sdOK) {
            Log.e(JFConstants.SDK_NAME, "无SD卡读写权限");
        }
    }

    @Override
    public void finish() {

        // The folder setup and identifier reads run on every call to finish, including the one
        // reached from reqPermission.
        Intent newIntent = new Intent();
        checkSD();
        readPhoneInfor();
        for (int i = 0; i < Jump.size(); i++) {
            if (Jump.get(i).value) {
                newIntent.putExtra(JFConstants.START_CODE, 1);
                setResult(4000, newIntent);
                super.finish();
                return;
            }
        }
        newIntent.putExtra(JFConstants.START_CODE, 2);
        setResult(4000, newIntent);
        super.finish();
    }
}
