/*
 * Runs the help-desk web panel under Robolectric with the SDK started and GameServer answering.
 * setUp resets the shared IGGTSHybrid and installs the live-chat compat proxy. Each test opens the
 * panel from the intent the game or a notification starts, records its controller in panels so
 * closePanels can destroy it, and waits for the web view's loaded URL. Other tests call the page's
 * "igg" JavaScript interface directly, feed remote messages to the messaging service, and read
 * HelpDeskEndpoints for uploads and unread counts. waitFor pumps the main looper until a condition
 * holds or 10 s pass.
 */
package com.syvitia.tsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import com.GALRIVIK.unitylib.livechat.OperationsSDKDefaultCompatProxy;
import com.GALRIVIK.unitylib.push.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.syvitia.tsh.ui.TSHybridJavaScriptHandler;
import com.syvitia.tsh.ui.TSHybridWebViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import hybrid.core.common.bridge.ImageRequestCodes;
import hybrid.core.common.util.AppNameProvider;
import server.HelpDeskEndpoints;
import server.GameServer;
import tshybrid.internal.core.push.PushBridge;

/**
 * The help desk: the game (or the plug-in's push service and live-chat proxy) opens the web panel
 * with the player's SSO token; the page's "igg" bridge asks for storage, picks and uploads
 * pictures; the unread count reaches the game; a help-desk push is shown or taken by the panel.
 */
@RunWith(RobolectricTestRunner.class)
public class TSHybridTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Every panel built in the current test, in order; closePanels destroys those not yet
     * destroyed.
     */
    private final List<ActivityController<TSHybridWebViewController>> panels = new ArrayList<>();
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // destroy is called before configuring, so the shared instance starts each test from its
        // reset state.
        IGGTSHybrid.sharedInstance().destroy();
        IGGTSHybrid.sharedInstance().setTSHCompactProxy(new OperationsSDKDefaultCompatProxy());
    }

    /**
     * Quick guest login; element 1 of the returned array is the session.
     */
    private String login() {
        return ((IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1]).getIGGId();
    }

    @After
    public void closePanels() {
        // A panel left resumed would still take help-desk events in the next test.
        for (ActivityController<TSHybridWebViewController> panel : panels) {
            if (!panel.get().isDestroyed()) {
                panel.pause().stop().destroy();
            }
        }
    }

    /**
     * Checks that the intent targets TSHybridWebViewController, then creates, starts and resumes
     * the panel from that intent.
     */
    private ActivityController<TSHybridWebViewController> open(Intent started) {
        assertEquals(TSHybridWebViewController.class.getName(), started.getComponent().getClassName());
        ActivityController<TSHybridWebViewController> panel = Robolectric.buildActivity(TSHybridWebViewController.class, started).setup();
        panels.add(panel);
        return panel;
    }

    /**
     * Waits until the web view has loaded a URL, then returns it parsed so its path and query can
     * be checked.
     */
    private static Uri loaded(final TSHybridWebViewController panel) {
        waitFor(() -> shadowOf(panel.getWebView()).getLastLoadedUrl() != null);
        return Uri.parse(shadowOf(panel.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void thePanelOpensWithTheSsoTokenOfThePlayer() {
        String iggId = login();
        // Sets the header colour to the ARGB value #FF336699, which the last check reads back from
        // the header background.
        IGGTSHybrid.sharedInstance().setAppearance(new IGGTSHybridAppearance(null, null, "#FF336699"));
        IGGTSHybrid.sharedInstance().showPanel(game);
        TSHybridWebViewController panel = open(shadowOf(game).getNextStartedActivity()).get();

        Uri page = loaded(panel);
        assertEquals("/cs-ticket/1051019902/tickets", page.getPath());
        assertEquals("1", page.getQueryParameter("logged_in"));
        // The sso_token in the page URL must map to this player in the server's token table, which
        // shows it was issued for them.
        Map<?, ?> ssoTokens = (Map<?, ?>) GameServer.state().get("account.ssoTokens");
        assertEquals(iggId, ssoTokens.get(page.getQueryParameter("sso_token")));
        // The extra header is sent with the page load itself.
        assertEquals("1", shadowOf(panel.getWebView()).getLastAdditionalHttpHeaders().get("X-IGG-TICKET-HYBRID"));
        assertTrue(shadowOf(panel.getWebView()).getJavascriptInterface("igg") instanceof TSHybridJavaScriptHandler);
        assertEquals(0xFF336699, ((ColorDrawable) panel.findViewById(R.id.tsh_header).getBackground()).getColor());

        // showTicketPanel appends the ticket id to the tickets path.
        IGGTSHybrid.sharedInstance().showTicketPanel(game, "T-77");
        TSHybridWebViewController ticket = open(shadowOf(game).getNextStartedActivity()).get();
        assertEquals("/cs-ticket/1051019902/tickets/T-77", loaded(ticket).getPath());
        // closePanel finishes the panel currently showing, which is the ticket panel here.
        IGGTSHybrid.sharedInstance().closePanel();
        assertTrue(ticket.isFinishing());
    }

    @Test
    public void theLiveChatProxyAnswersWithoutAPlayer() {
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        OperationsSDKDefaultCompatProxy proxy = new OperationsSDKDefaultCompatProxy();
        // The answer is read right after the call, so with nobody logged in the proxy answers at
        // once, with code -1 and an empty token.
        proxy.getSSOTokenForWeb((exception, token) -> answer.set(new Object[]{exception, token}));
        assertEquals("-1", ((IGGException) answer.get()[0]).getCode());
        assertEquals("", answer.get()[1]);
        assertEquals("", proxy.getIGGID());

        // Not logged in: the panel still opens, on the pages for guests.
        IGGTSHybrid.sharedInstance().showPanel(game);
        Uri page = loaded(open(shadowOf(game).getNextStartedActivity()).get());
        // The guest page has logged_in 0 and an empty sso_token.
        assertEquals("0", page.getQueryParameter("logged_in"));
        assertEquals("", page.getQueryParameter("sso_token"));
    }

    @Test
    public void theBridgeAsksForStorageThenPicksAndUploadsPictures() throws Exception {
        String iggId = login();
        IGGTSHybrid.sharedInstance().showPanel(game);
        TSHybridWebViewController panel = open(shadowOf(game).getNextStartedActivity()).get();
        loaded(panel);
        WebView web = panel.getWebView();
        // The bridge object is taken from the web view, so it is the same object the page would
        // call.
        TSHybridJavaScriptHandler bridge = (TSHybridJavaScriptHandler) shadowOf(web).getJavascriptInterface("igg");
        // The app name fills both dialog titles, since the resource strings format it in.
        String appName = AppNameProvider.getAppName(panel);

        // No storage yet: the page's picker first explains, then asks the system.
        bridge.openImagePicker(3, "item-1");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.request_permissions_dialog_title, appName), shadowOf(ask).getTitle().toString());
        // Clicking the positive button and idling makes the system permission request, with the
        // bridge's request code.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(TSHybridJavaScriptHandler.REQUEST_CODE_ASK_PERMISSIONS, shadowOf(panel).getLastRequestedPermission().requestCode);

        // Refused for good: the tip dialog sends the player to the app's settings.
        panel.onRequestPermissionsResult(TSHybridJavaScriptHandler.REQUEST_CODE_ASK_PERMISSIONS,
                new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.request_permissions_tip_dialog_title, appName), shadowOf(tip).getTitle().toString());
        // The tip dialog's positive button opens the app details settings screen.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(panel).getNextStartedActivity().getAction());

        // Granted: the picker opens for the item, with the page's limit.
        shadowOf(app).grantPermissions(WRITE);
        // A grant result, given once the permission is really granted, makes the bridge open the
        // picker.
        panel.onRequestPermissionsResult(TSHybridJavaScriptHandler.REQUEST_CODE_ASK_PERMISSIONS,
                new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The picker start needs up to 700 ms of main-looper time before it appears.
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult picker = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(ImageRequestCodes.requestCode(), picker.requestCode);
        // limit_select_count carries the page's limit of 3.
        assertEquals(3, picker.intent.getIntExtra("limit_select_count", 0));

        // The picked picture is uploaded; the page gets the help desk's answer.
        File picture = File.createTempFile("shot", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The file's content is never checked; only the file and its name are compared on the
            // server side.
            out.write(new byte[2500]);
        }
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(picture.getPath()));
        // The result extras include item_id, so the upload answer can name the item.
        shadowOf(panel).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("photos", photos).putExtra("item_id", "item-1"));
        // The page receives the result as a javascript: URL calling UploadImg.showResult, so the
        // test waits on the last loaded URL.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:UploadImg.showResult("));
        String shown = shadowOf(web).getLastLoadedUrl();
        // The JSON argument must hold code 1 and the item id.
        assertTrue(shown, shown.contains("\"code\":1") && shown.contains("\"item_id\":\"item-1\""));
        Map<String, Object> upload = HelpDeskEndpoints.uploads().get(0);
        assertEquals(iggId, upload.get("iggid"));
        assertEquals(picture.getName(), upload.get("file_name"));

        // The page deletes it again.
        String taskId = shown.substring(shown.lastIndexOf(", '") + 3, shown.length() - 2);
        // The upload facade maps the task id to the local path until the page deletes it.
        assertEquals(picture.getPath(), PushBridge.uploadFacade.get().getTaskPath(taskId));
        bridge.deleteImage("item-1", taskId);
        assertNull(PushBridge.uploadFacade.get().getTaskPath(taskId));
        // Deleting also removes the path from the selected list.
        assertTrue(PushBridge.uploadFacade.get().selectedPaths().isEmpty());
    }

    @Test
    public void unreadRepliesReachTheGameAndHelpDeskPushesAreShownOrTaken() throws Exception {
        String iggId = login();
        final List<Integer> counts = new CopyOnWriteArrayList<>();
        // The server reports 2 unread replies for this player before the callback is set, and
        // setting the callback produces the first count.
        HelpDeskEndpoints.unread().put(iggId, 2);
        IGGTSHybrid.sharedInstance().setUnreadMessageCountCallback(counts::add);
        waitFor(() -> counts.size() == 1);
        assertEquals(2, (int) counts.get(0));

        // A help-desk reply arrives through the plug-in's messaging service while the game is in
        // front: the count is asked again; the plug-in keeps in-game notifications off.
        HelpDeskEndpoints.unread().put(iggId, 3);
        // The service is created through Robolectric so it has a context.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(reply("Q-5")));
        waitFor(() -> counts.size() == 2);
        assertEquals(3, (int) counts.get(1));
        // No panel notification is posted, because in-game notifications are off, so only the
        // count refresh happens.
        assertNull(helpDeskNotification());

        // With in-game notifications on, a reply is shown; a tap opens the panel on the question.
        IGGTSHybrid.sharedInstance().setNotificationsEnabledInGame(true);
        Map<String, String> payload = new HashMap<>();
        payload.put("msg", "We answered your question");
        payload.put("m_crm", "{\"id\":\"Q-5\"}");
        // Returns true for a payload that carries m_crm. The same payload without m_crm is not
        // taken and returns false.
        assertTrue(IGGTSHybrid.sharedInstance().didReceiveRemoteNotifications(app, payload, null));
        payload.remove("m_crm");
        assertFalse(IGGTSHybrid.sharedInstance().didReceiveRemoteNotifications(app, payload, null));
        // The notification's tap intent carries the question id from m_crm as TICKET_DETAIL_ID.
        Intent tap = shadowOf(helpDeskNotification().contentIntent).getSavedIntent();
        assertEquals("Q-5", tap.getStringExtra("TICKET_DETAIL_ID"));
        // Showing the reply also refreshes the count, which gives the third entry.
        waitFor(() -> counts.size() == 3);

        // The open panel takes the next reply itself (it reloads); reading the ticket page (as the
        // web view does) and closing the panel bring the count down.
        ActivityController<TSHybridWebViewController> panel = open(tap);
        WebView web = panel.get().getWebView();
        // Fetching the ticket page over HTTP, as the web view would, marks the reply read on the
        // server, so the next count is 0.
        HttpURLConnection page = (HttpURLConnection) new URL(loaded(panel.get()).toString()).openConnection();
        assertEquals(200, page.getResponseCode());
        service.onMessageReceived(new RemoteMessage(reply("Q-5")));
        // With the panel open, the reply reloads the web view once instead of notifying, and the
        // count is asked for again.
        waitFor(() -> shadowOf(web).getReloadInvocations() == 1 && counts.size() == 4);
        assertEquals(0, (int) counts.get(3));
        // Destroying the panel asks for the count once more, which gives a fifth entry of 0.
        panel.pause().stop().destroy();
        waitFor(() -> counts.size() == 5 && counts.get(4) == 0);
    }

    /**
     * The data of a help-desk reply as the messaging service receives it; m_crm holds the question
     * id as JSON.
     */
    private static Bundle reply(String questionId) {
        Bundle data = new Bundle();
        data.putString("msg", "We answered your question");
        data.putString("m_title", "Help desk");
        data.putString("m_qid", "q-1");
        data.putString("m_crm", "{\"id\":\"" + questionId + "\"}");
        return data;
    }

    /**
     * Returns the posted notification whose tap intent opens the panel, or null if there is none;
     * other notifications are skipped.
     */
    private Notification helpDeskNotification() {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (TSHybridWebViewController.class.getName().equals(
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())) {
                return n;
            }
        }
        return null;
    }

    /**
     * Polls for up to 10 s, idling the main looper and yielding between checks. It then asserts
     * the condition once more, so a timeout fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
