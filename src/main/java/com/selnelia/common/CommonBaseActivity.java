/*
 * Bridges the Unity game to the Android side: the game calls the ISDK methods with plain or JSON
 * strings, and results go back to Unity through U3DInterface.SendMessage with a MessageType code.
 * Role, server and order details are parsed from JSON into public string fields that stay on the
 * activity for later calls to read. Init must run to send the first network state and device
 * summary and to register the connectivity receiver, which then reports each change of network
 * type; onDestroy unregisters it. Exit, PopupDialog and setClipboard post their UI work to the UI
 * thread through UnityPlayer.currentActivity.
 */
package com.selnelia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonBaseActivity extends UnityPlayerActivity implements ISDK {
    public String httpUrl = "http://api.example/api";

    /**
     * Seconds since the epoch taken in onCreate, so 1234567 ms gives "1234"; SetPlayerInfo later
     * replaces it.
     */
    public String CreateRoleTime;
    public String money;
    public String coinNum;
    public String orderID;
    public String orderType;
    public String productName;
    public String productID;
    /**
     * These defaults hold only until SetPlayerInfo parses a payload; after that, any key absent
     * from the JSON becomes the text "nullValue" instead of keeping its old value.
     */
    public String roleId = "0";
    public String roleName = "";
    public String roleLevel = "1";
    public String rolePower;
    public String serverId = "1";
    public String serverName = "测试服";
    public String gold = "0";
    public String vip = "0";
    public String factionName = "无";
    public String center_server;

    /**
     * Last network type the receiver reported, or -1 for no usable network; it lets the receiver
     * report changes only.
     */
    protected int lastType = -1;
    /**
     * Set while the exit dialog is up so repeated Exit calls do nothing; Cancel clears it and
     * Confirm ends the process.
     */
    protected boolean isOpenExit = false;
    protected String dialogData = "";
    /**
     * Kept as the text the game sent, not a boolean; GetPushOpen returns it unchanged.
     */
    protected String isPush = "false";

    public interface OnSureExitListener {
        void onSureExit();
    }

    /**
     * Called on Confirm just before System.exit, so it is the last code that runs; null means no
     * callback.
     */
    public OnSureExitListener exitListener;

    public static void Print(String str) {
        // isDebug is a constant true, so every message is logged under the tag lylx.
        boolean isDebug = true;
        if (isDebug) Log.d("lylx", str);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Print("CommanBaseActivity.onCreate");

        super.onCreate(bundle);

        CreateRoleTime = String.valueOf(System.currentTimeMillis() / 1000);

        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Requests landscape only when another orientation is in place, so an existing landscape
        // request is not set again.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void Init() {
        Print("CommanBaseActivity.Init");

        // Reports the current network state and the device summary to Unity, then registers for
        // connectivity broadcasts; because lastType starts at -1, the first broadcast that sees an
        // active network sends the state again.
        GetNetState();
        GetMobileInfo();

        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(unityBroadcastReceiver, filter);
    }

    @Override
    public void Login() {
        Print("CommanBaseActivity.Login");
    }

    public void Login(String code) {
        Print("CommanBaseActivity.LoginBylatform");
    }

    public void LoginOut() {
        Print("CommanBaseActivity.LoginOut");
    }

    /**
     * Null input is ignored, and invalid JSON fails in the constructor, leaving every field as it
     * was. Example: {"roleId":"42","vip":"3"} sets roleId to "42" and vip to "3", and every other
     * field, including CreateRoleTime, to "nullValue".
     */
    public void SetPlayerInfo(String playerInfo) {
        if (playerInfo == null)
            return;
        try {
            JSONObject j = new JSONObject(playerInfo);

            roleId = j.has("roleId") ? j.getString("roleId") : "nullValue";
            roleName = j.has("roleName") ? j.getString("roleName") : "nullValue";
            roleLevel = j.has("roleLevel") ? j.getString("roleLevel") : "nullValue";
            rolePower = j.has("rolePower") ? j.getString("rolePower") : "nullValue";
            serverId = j.has("serverId") ? j.getString("serverId") : "nullValue";
            serverName = j.has("serverName") ? j.getString("serverName") : "nullValue";
            gold = j.has("gold") ? j.getString("gold") : "nullValue";
            vip = j.has("vip") ? j.getString("vip") : "nullValue";
            factionName = j.has("factionName") ? j.getString("factionName") : "nullValue";
            CreateRoleTime = j.has("CreateRoleTime") ? j.getString("CreateRoleTime") : "nullValue";
            center_server = j.has("center_server") ? j.getString("center_server") : "nullValue";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * CreateRole, UpdatePlayerInfo and UpdateLevel differ only in their log line; all three parse
     * the same payload with SetPlayerInfo, so each call must carry the full set of keys.
     */
    public void CreateRole(String createRole) {
        Print("CommanBaseActivity.CreateRole--" + createRole);
        SetPlayerInfo(createRole);
    }

    public void UpdatePlayerInfo(String upgradeRole) {
        Print("CommanBaseActivity.UpdatePlayerInfo--" + upgradeRole);
        SetPlayerInfo(upgradeRole);
    }

    public void UpdateLevel(String upgradeRoleLevel) {
        Print("CommanBaseActivity.UpdateLevel--" + upgradeRoleLevel);
        SetPlayerInfo(upgradeRoleLevel);
    }

    public void ShowCenter() {
        Print("CommanBaseActivity.ShowCenter");
    }

    @Override
    public void Exit() {
        // The check comes before logging, so a second call while the dialog is up returns
        // silently.
        if (isOpenExit) return;
        Print("CommanBaseActivity.Exit");
        isOpenExit = true;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog ad = new AlertDialog.Builder(CommonBaseActivity.this).setTitle("退出").setMessage("确定要退出游戏吗?").setCancelable(false)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The listener runs before the dialog closes and the
                                        // process exits; isOpenExit is not reset here because
                                        // System.exit ends the process.
                                        if (exitListener != null) exitListener.onSureExit();
                                        dialog.dismiss();
                                        System.exit(0);
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        isOpenExit = false;
                                    }
                                }).create();
                ad.show();
            }
        });
    }

    @Override
    public void Pay(String data) {
        Print("CommanBaseActivity.Pay: " + data);

        if (data == null)
            return;
        try {
            JSONObject j = new JSONObject(data);

            this.money = j.has("money") ? j.getString("money") : "nullValue";
            this.coinNum = j.has("coinNum") ? j.getString("coinNum") : "nullValue";
            this.orderID = j.has("orderID") ? j.getString("orderID") : "nullValue";
            this.orderType = j.has("orderType") ? j.getString("orderType") : "nullValue";
            this.productName = j.has("productName") ? j.getString("productName") : "nullValue";
            this.productID = j.has("productID") ? j.getString("productID") : "nullValue";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void PopupDialog(String data) {
        dialogData = data;

        final Activity currentActivity = UnityPlayer.currentActivity;

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The field is read when the runnable runs, so a later call made before then
                // replaces it. The expected form is "button message": the first word labels the
                // button and the rest is the message; text without a space gives an empty message.
                String[] dataArray = dialogData.split(" ", 2);
                String labelText = dataArray[0];
                String messageText = dataArray.length > 1 ? dataArray[1] : "";
                Print("CommanBaseActivity.PopupDialog: " + labelText + "-" + messageText);

                AlertDialog ad = new AlertDialog.Builder(currentActivity).setTitle("提示")
                        .setCancelable(false).setMessage(messageText)
                        .setPositiveButton(labelText, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Print("CommanBaseActivity.PopupDialog: onClick");
                                dialog.dismiss();
                                // Pressing the button is reported to Unity as ON_CLICK_RETRY with
                                // an empty payload.
                                U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY, "");

                                dialogData = null;
                            }
                        }).create();
                // Over other apps only with the overlay permission; else an ordinary activity dialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(currentActivity))
                    ad.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                ad.show();
            }
        });
    }

    /**
     * Sends Unity one string of fields joined by ~: model, OS release, MAC, free memory in MB, an
     * empty field, and device ID. With the MAC and device ID methods returning "", a model X on
     * release 13 with 1536 MB free gives "X~13~~1536~~".
     */
    private void GetMobileInfo() {
        String mobileInfo = Build.MODEL + "~" + Build.VERSION.RELEASE + "~" + getWifiMacAddress()
                + "~" + GetAvailMemory() + "~~" + GetDeviceID();
        System.out.print("info的值" + mobileInfo);
        U3DInterface.SendMessage(MessageType.ON_GET_INFO, mobileInfo);
    }

    private long GetAvailMemory() {// 当前可用内存（单位MB）
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes; integer division gives whole megabytes, so 1610612736 becomes
        // 1536.
        return mi.availMem / (1024 * 1024);
    }

    /**
     * Reads the first line of /proc/meminfo, such as "MemTotal: 3903456 kB", splits it on
     * whitespace and divides the kB figure by 1024, giving 3811. Any failure, including a short
     * line or a non-numeric value, returns 0.
     */
    private long GetTotalMemory() {// 系统总内存（单位MB）
        long mTotal = 0;

        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader("/proc/meminfo"), 8192);
            String firstLine = reader.readLine();
            String[] fields = firstLine.split("\\s+");
            for (int i = 0; i < fields.length; i++) {
                Log.i(firstLine, fields[i] + "\t");
            }

            mTotal = Integer.parseInt(fields[1]) / 1024;// 获得系统总内存
            reader.close();

        } catch (Exception e) {
        }
        return mTotal;
    }

    private String getWifiMacAddress() {
        return "";
    }

    public String GetDeviceID() {
        return "";
    }

    /**
     * Returns a manifest meta-data value as text, so an integer entry 10 comes back as "10"; an
     * absent key or an unknown package gives null.
     */
    public static String getManifestMeta(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object obj = appInfo.metaData.get(key);
            if (obj == null) {
                Print("not found meta key = " + key);
                return null;
            }
            return obj.toString();
        } catch (NameNotFoundException e) {
            Print("NameNotFoundException : not found meta key = " + key);
        }
        return null;
    }

    /**
     * Copies the text under the label "data"; the clipboard is set from the UI thread.
     */
    protected void setClipboard(final String text) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("data", text);
                cmb.setPrimaryClip(clipData);
            }
        });
    }

    /**
     * Sizes the buffer with available() and fills it with one read, then decodes it as UTF-8. If
     * opening or reading throws before the decode, the empty string is returned.
     */
    public String getFromAssets(String fileName) {

        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            //获取文件的字节数
            int length = in.available();
            //创建byte数组
            byte[] buffer = new byte[length];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            in.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports only transitions: with wifi (type 1) active and lastType already 1, nothing is sent;
     * a switch to mobile (type 0) sets lastType to 0 and calls GetNetState; losing the network, or
     * background data being off, sets -1 and reports once.
     */
    private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Print("CommanBaseActivity.onReceive" + intent.getAction());
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && cm.getBackgroundDataSetting()) {
                if (lastType != info.getType()) {
                    lastType = info.getType();
                    GetNetState();
                }
            } else {
                if (lastType != -1) {
                    lastType = -1;
                    GetNetState();
                }
            }
        }
    };

    /**
     * Classifies the active connection as 2g, 3g or 4g by mobile subtype, or as wifi, and
     * otherwise leaves the text "null", which covers no connection, other transport types and
     * mobile subtypes not listed here, such as HSPA. The result is sent to Unity on every call,
     * not only on change, and is also returned.
     */
    public String GetNetState() {
        String nettype = "null";
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    int nType = info.getType();
                    if (nType == ConnectivityManager.TYPE_MOBILE) {
                        int subType = info.getSubtype();
                        if (subType == TelephonyManager.NETWORK_TYPE_GPRS
                                || subType == TelephonyManager.NETWORK_TYPE_CDMA
                                || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                            nettype = "2g";
                        } else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                                || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                                || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                                || subType == TelephonyManager.NETWORK_TYPE_UMTS
                                || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                            nettype = "3g";
                        } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                            nettype = "4g";
                        }
                    } else if (nType == ConnectivityManager.TYPE_WIFI) {
                        nettype = "wifi";
                    }
                }
            }
        }

        Print("CommanBaseActivity.GetNetState: " + nettype);
        U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, nettype);
        return nettype;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(unityBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Init was never called, so nothing was registered.
        }
        super.onDestroy();
    }

    @Override
    public void ShieldPush(String isPush) {
        this.isPush = isPush;
        Print("CommanBaseActivity.ShieldPush " + isPush);
    }

    public String GetPushOpen() {
        return this.isPush;
    }
}
