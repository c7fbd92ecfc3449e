/*
 * Robolectric tests of the calls the game makes on MainActivity. Each test gets a freshly resumed
 * activity and a shadow ConnectivityManager through which it sets the active network. Messages to
 * the game are read back from the log, because UnityPlayer.UnitySendMessage writes each one there
 * under UnityPlayer.TAG. Role and order calls take loose JSON; a key that is absent becomes
 * "nullValue", and input that fails to parse leaves the fields as they were.
 */
package com.selnelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.mellavan.fk.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The calls that the Unity game makes on the game activity that the splash starts. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private MainActivity game;
    private ShadowConnectivityManager connectivity;

    @Before
    public void open() {
        // A new activity per test keeps dialogs, fields and net state from leaking between tests.
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        connectivity = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A device answers getBackgroundDataSetting() with true.
        connectivity.setBackgroundDataSetting(true);
        // Clearing drops anything logged during creation, so sent() holds only what the test
        // itself triggers.
        ShadowLog.clear();
    }

    /** What reached the game through UnityPlayer.UnitySendMessage. */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        // The log keeps send order, so the lists compare order as well as content.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) messages.add(item.msg);
        return messages;
    }

    private static String message(String method, String text) {
        // Mirrors the logged form; for example, message("OnClickRetry", "") gives
        // "SDKManager.OnClickRetry()".
        return U3DInterface.GAME_OBJECT + "." + method + "(" + text + ")";
    }

    private void network(int type, int subType) {
        // Builds a connected, available network; the subtype only tells mobile generations apart.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
    }

    private void connectivityChanged() {
        // CONNECTIVITY_ACTION reaches the receiver the activity registered; idle() delivers it on
        // the main looper before the asserts.
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openKeepsScreenOnInLandscape() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        long now = System.currentTimeMillis() / 1000;
        // CreateRoleTime starts as epoch seconds taken at creation; 5 s of slack covers the test's
        // run time.
        assertTrue(Math.abs(now - Long.parseLong(game.CreateRoleTime)) <= 5);
    }

    @Test
    public void initSendsStateAndInfoThenOnlyNetworkChanges() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2048 MiB in bytes; the info string reports it as 2048, so the value is sent in MiB.
        memory.availMem = 2048L * 1024 * 1024;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        network(ConnectivityManager.TYPE_WIFI, 0);

        game.Init();
        // Init sends the net state first, then the info string, whose fields are "~"-separated and
        // include empty ones.
        assertEquals(List.of(message(MessageType.ON_CHANGE_NET_STATE, "wifi"),
                message(MessageType.ON_GET_INFO, Build.MODEL + "~" + Build.VERSION.RELEASE + "~~2048~~")), sent());

        ShadowLog.clear();
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        connectivityChanged();
        // After Init, a broadcast with a new network sends only the new state, e.g. "4g" for LTE.
        assertEquals(List.of(message(MessageType.ON_CHANGE_NET_STATE, "4g")), sent());

        ShadowLog.clear();
        connectivityChanged();
        // A second broadcast with the same network sends nothing, so only changes reach the game.
        assertEquals(List.of(), sent());
    }

    @Test
    public void netStateNamesTheNetwork() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        // Wifi is named "wifi"; mobile is named by generation: LTE "4g", EDGE "2g", UMTS "3g".
        assertEquals("wifi", game.GetNetState());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("4g", game.GetNetState());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2g", game.GetNetState());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals("3g", game.GetNetState());
        connectivity.setActiveNetworkInfo(null);
        // No active network gives the string "null", not a null reference.
        assertEquals("null", game.GetNetState());
        // No broadcast was sent, yet the null state reached the game, so reading the state also
        // reported it.
        assertEquals(message(MessageType.ON_CHANGE_NET_STATE, "null"), sent().get(sent().size() - 1));
    }

    @Test
    public void playerRecordReadsRoleFields() {
        // The parser takes single-quoted values and unquoted keys.
        game.CreateRole("{roleId:'7',roleName:'Ann',roleLevel:'12',rolePower:'900',serverId:'3',"
                + "serverName:'S3',gold:'50',vip:'2',factionName:'Red',CreateRoleTime:'1700000000',center_server:'c1'}");
        assertEquals(List.of("7", "Ann", "12", "900", "3", "S3", "50", "2", "Red", "1700000000", "c1"),
                List.of(game.roleId, game.roleName, game.roleLevel, game.rolePower, game.serverId, game.serverName,
                        game.gold, game.vip, game.factionName, game.CreateRoleTime, game.center_server));

        game.UpdateLevel("{roleId:'7',roleLevel:'13'}");
        assertEquals("13", game.roleLevel);
        // Every field is re-read on each call, so one absent from this JSON is reset to
        // "nullValue" rather than kept.
        assertEquals("nullValue", game.roleName);

        game.UpdatePlayerInfo("not json");
        game.SetPlayerInfo(null);
        assertEquals("13", game.roleLevel);
        // Unparseable text and null are ignored without throwing.
        assertEquals("nullValue", game.roleName);
    }

    @Test
    public void payReadsOrderFields() {
        game.Pay("{money:'6',coinNum:'60',orderID:'o1',orderType:'1',productName:'Gems',productID:'p1'}");
        assertEquals(List.of("6", "60", "o1", "1", "Gems", "p1"),
                List.of(game.money, game.coinNum, game.orderID, game.orderType, game.productName, game.productID));

        game.Pay("{money:'30'}");
        assertEquals("30", game.money);
        // As with roles, a key absent from the order JSON becomes "nullValue".
        assertEquals("nullValue", game.productID);

        game.Pay("not json");
        assertEquals("30", game.money);
    }

    @Test
    public void exitAsksOnceUntilCancelled() {
        game.Exit();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());

        game.Exit();
        // While the confirmation is showing, another Exit opens no second dialog.
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());

        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling dismisses it, and idle() runs the dismissal.
        assertFalse(confirm.isShowing());

        game.Exit();
        // After the cancel, Exit builds a new dialog again.
        assertNotEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void popupDialogRetrySendsToGame() {
        // The text up to the first space is the button label; the rest is the message.
        game.PopupDialog("Retry NetworkLost");
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NetworkLost", shadowOf(popup).getMessage().toString());
        assertEquals("Retry", popup.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Without the overlay permission it is an ordinary dialog of the activity.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, popup.getWindow().getAttributes().type);

        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retry sends OnClickRetry with empty text.
        assertEquals(List.of(message(MessageType.ON_CLICK_RETRY, "")), sent());

        game.PopupDialog("OK The server is down");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The server is down", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        game.PopupDialog("OK");
        shadowOf(Looper.getMainLooper()).idle();
        // With no space, the whole text becomes the button label.
        assertEquals("OK", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void manifestMetaReadsApplicationMetaData() {
        // Reads the application's meta-data from the manifest by key.
        assertEquals("jxxj10510001", CommonBaseActivity.getManifestMeta(game, "channel"));
        // A key missing from the meta-data gives null.
        assertNull(CommonBaseActivity.getManifestMeta(game, "missing"));
    }

    @Test
    public void clipboardTakesText() {
        game.setClipboard("invite-42");
        // Idling first lets the copy finish if it was posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void assetsReadWholeOrEmpty() {
        assertFalse(game.getFromAssets("sdk_splash/splash1.png").isEmpty());
        // A present asset comes back as text; a missing one gives "" rather than an exception.
        assertEquals("", game.getFromAssets("sdk_splash/missing.txt"));
    }
}
