package tshybrid.internal.core.push;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.tsh.TSHUnreadMessageCountCallback;
import com.syvitia.tsh.compact.TSHCompactProxy;
import com.syvitia.tsh.compact.TSHCompactProxyManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import hybrid.core.common.EventBus.UploadFacade;
import hybrid.ticket.core.web.UrlBuilder;

/**
 * Between the help desk and the game: the unread count of help-desk replies (asked of the help
 * desk when the game sets its callback, when a help-desk push arrives and when a panel closes)
 * and the pictures attached in the panel (uploadFacade, emptied when a panel opens).
 */
public final class PushBridge {

    private static final String TAG = "PushBridge";
    private static final int TIMEOUT_MS = 15000;

    public static final PushBridge instance = new PushBridge();

    public static final AtomicReference<UploadFacade> uploadFacade = new AtomicReference<>(new UploadFacade());

    private volatile TSHUnreadMessageCountCallback unreadMessageCountCallback;

    private PushBridge() {
    }

    /**
     * A help-desk push arrived for this application: the unread count has changed.
     */
    public void setup(Application application) {
        refreshUnreadMessageCount();
    }

    /**
     * A panel is about to open: it starts with no pictures attached.
     */
    public void prepare() {
        uploadFacade.get().reset();
    }

    public void setUnreadMessageCountCallback(TSHUnreadMessageCountCallback callback) {
        unreadMessageCountCallback = callback;
        refreshUnreadMessageCount();
    }

    /**
     * Asks the help desk for the player's unread count and tells the callback (main thread).
     * Nothing is asked without a callback or a logged-in player; a failed request is only logged.
     */
    public void refreshUnreadMessageCount() {
        final TSHCompactProxy proxy = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy();
        if (unreadMessageCountCallback == null || proxy == null || TextUtils.isEmpty(proxy.getIGGID())) {
            return;
        }
        proxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException exception, String token) {
                if (exception.isOccurred()) {
                    Log.w(TAG, "no sso token for the unread count: " + exception.getCode());
                    return;
                }
                Map<String, String> query = new HashMap<>();
                query.put("game_id", proxy.getGameId());
                query.put("sso_token", token);
                requestUnreadCount(query);
            }
        });
    }

    private void requestUnreadCount(Map<String, String> query) {
        HTTPRequest request = new HTTPRequest.Builder()
                .method(HTTPRequest.GET)
                .url(UrlBuilder.apiUrl("unread_count"), query)
                .requestConfig(new HTTPRequestConfig().newBuilder().connectTimeout(TIMEOUT_MS).readTimeout(TIMEOUT_MS).build())
                .build();
        new HTTPClientImpl().enqueue(request, new HTTPClientImpl.Callback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                try {
                    JSONObject answer = new JSONObject(response.getBody().getString());
                    if (answer.optInt("code") != 1) {
                        Log.w(TAG, "unread count refused: " + answer.optString("msg"));
                        return;
                    }
                    TSHUnreadMessageCountCallback callback = unreadMessageCountCallback;
                    if (callback != null) {
                        callback.onUnreadMessageCount(answer.getJSONObject("data").getInt("count"));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "unread count answer", e);
                }
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException e) {
                Log.w(TAG, "unread count failed: " + e.getError());
            }
        });
    }
}
