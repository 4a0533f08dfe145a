package hybrid.core.common.EventBus;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestFileBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestMultipartBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestWriteListener;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.tsh.compact.TSHCompactProxy;
import com.syvitia.tsh.compact.TSHCompactProxyManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import hybrid.ticket.core.web.UrlBuilder;

/**
 * Sends the pictures a player attaches to a help-desk question, one POST each (multipart: game_id,
 * sso_token, item_id and the file) to the help desk's upload API, and keeps the attached ones
 * until the page deletes them or a new panel starts (reset).
 */
public class UploadFacade {

    private static final String TAG = "UploadFacade";
    private static final int TIMEOUT_MS = 60000;

    private final Map<String, UploadTask> tasks = Collections.synchronizedMap(new LinkedHashMap<String, UploadTask>());
    private final Map<String, HTTPCall> calls = Collections.synchronizedMap(new LinkedHashMap<String, HTTPCall>());

    /**
     * One task per path; listeners.get(i) hears the upload of paths.get(i).
     */
    public void upload(String itemId, Activity activity, List<String> paths, List<UploadTaskListener> listeners) {
        for (int i = 0; i < paths.size(); i++) {
            UploadTask task = new UploadTask(UUID.randomUUID().toString(), itemId, paths.get(i));
            tasks.put(task.getTaskId(), task);
            start(task, listeners.get(i));
        }
    }

    /**
     * Forgets the picture; an upload still running is cancelled.
     */
    public void deleteTask(String taskId) {
        tasks.remove(taskId);
        HTTPCall call = calls.remove(taskId);
        if (call != null) {
            call.cancel(true);
        }
    }

    /**
     * The file of the task, or null for a task not (or no longer) kept.
     */
    public String getTaskPath(String taskId) {
        UploadTask task = tasks.get(taskId);
        return task == null ? null : task.getPath();
    }

    /**
     * The files attached so far, in the order they were picked.
     */
    public ArrayList<String> selectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        synchronized (tasks) {
            for (UploadTask task : tasks.values()) {
                paths.add(task.getPath());
            }
        }
        return paths;
    }

    /**
     * Drops every task (a new panel starts with no pictures attached).
     */
    public void reset() {
        for (String taskId : new ArrayList<>(tasks.keySet())) {
            deleteTask(taskId);
        }
    }

    private void start(final UploadTask task, final UploadTaskListener listener) {
        listener.onStart(task, 0f);
        final TSHCompactProxy proxy = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy();
        if (proxy == null) {
            listener.onFailure(task, new IllegalStateException("no TSHCompactProxy set"));
            return;
        }
        proxy.getSSOTokenForWeb(new IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener() {
            @Override
            public void onComplete(IGGException exception, String token) {
                if (exception.isOccurred()) {
                    Log.w(TAG, "upload without sso token: " + exception.getCode());
                }
                send(task, listener, proxy.getGameId(), token);
            }
        });
    }

    private void send(final UploadTask task, final UploadTaskListener listener, String gameId, String token) {
        if (!tasks.containsKey(task.getTaskId())) {
            return;
        }
        File file = new File(task.getPath());
        String boundary = "----tsh" + UUID.randomUUID().toString().replace("-", "");
        HTTPRequestMultipartBody body = new HTTPRequestMultipartBody.Build()
                .boundary(boundary.getBytes())
                .appendBody(new HTTPRequestStringBody(gameId == null ? "" : gameId), field("game_id"))
                .appendBody(new HTTPRequestStringBody(token == null ? "" : token), field("sso_token"))
                .appendBody(new HTTPRequestStringBody(task.getCurrentItemId()), field("item_id"))
                .appendBody(new HTTPRequestFileBody(file), Arrays.asList(
                        "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"",
                        "Content-Type: application/octet-stream"))
                .build();
        body.setContentType("multipart/form-data; boundary=" + boundary);

        HTTPRequest request = new HTTPRequest.Builder()
                .method(HTTPRequest.POST)
                .url(UrlBuilder.apiUrl("upload"))
                .body(body)
                .writeListener(new HTTPRequestWriteListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long writtenBytes, long totalBytes) {
                        if (totalBytes > 0) {
                            task.progress = writtenBytes * 100f / totalBytes;
                            listener.onProgress(task, task.progress);
                        }
                    }
                })
                .requestConfig(new HTTPRequestConfig().newBuilder().connectTimeout(TIMEOUT_MS).readTimeout(TIMEOUT_MS).build())
                .build();
        HTTPCall call = new HTTPClientImpl().enqueue(request, new HTTPClientImpl.Callback() {
            @Override
            public void onResponse(HTTPRequest request, HTTPResponse response) {
                calls.remove(task.getTaskId());
                if (!response.isSuccess()) {
                    listener.onFailure(task, new IOException("upload answered HTTP " + response.getCode()));
                    return;
                }
                task.progress = 100f;
                task.result = response.getBody().getString();
                listener.onFinished(task, task.result);
            }

            @Override
            public void onConnectionError(HTTPRequest request, HTTPException exception) {
                calls.remove(task.getTaskId());
                listener.onFailure(task, new IOException("upload failed: " + exception.getError(), exception.getThrowable()));
            }
        });
        calls.put(task.getTaskId(), call);
        if (!tasks.containsKey(task.getTaskId()) && calls.remove(task.getTaskId()) != null) {
            call.cancel(true);
        }
    }

    private static List<String> field(String name) {
        return Collections.singletonList("Content-Disposition: form-data; name=\"" + name + "\"");
    }
}
