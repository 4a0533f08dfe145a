/*
 * Reports failed API calls as SDK events, but only when remote-API profiling is configured and
 * open. A response is reported only for codes the profiling settings accept, with its headers and
 * body as the message. An exception is reported with the deepest of up to two wrapped causes and
 * that throwable's stack trace. Requests pass through untouched.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.utils.common.eventcollection.SDKEvent;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.sdk.utils.modules.ModulesManager;

public class EventCollectionLogInterceptor implements HTTPInterceptor {

    public static final String TAG = "EventCollectionLogInterceptor";
    @Override
    public void interceptRequest(HTTPRequest runRequest) {
    }

    @Override
    public void interceptResponse(HTTPRequest runRequest, HTTPResponse response) {
        // A null response stops here. So does any missing link in the profiling chain, or a remote
        // API switch that is not open.
        if ((response == null)
            || (ModulesManager.logModule().getProfiling() == null)
            || (ModulesManager.logModule().getProfiling().getRemoteApi() == null)
            || (ModulesManager.logModule().getProfiling().getRemoteApi().isOpen() == false)) {
            return;
        }

        // Which response codes get reported is decided by the profiling configuration, not by this
        // class.
        boolean isValidResponseCode = ModulesManager.logModule().getProfiling().getRemoteApi().isValidResponseCode(response.getCode());
        if (isValidResponseCode) {
            SDKEvent event = new SDKEvent();
            event.setHTTPCode(response.getCode());
            event.setURL(runRequest.getUrl());

            // The message is the headers' toString, then a newline and the body string. For
            // example, null headers with body "x" give "\nx", which is not empty, so the
            // placeholder below is not used.
            StringBuilder builder = new StringBuilder();
            if (response.getHeaders() != null) {
                builder.append(response.getHeaders().toString());
            }
            if (response.getBody() != null) {
                builder.append("\n");
                builder.append(response.getBody().getString());
            }

            event.setMsg(builder.toString());

            if (TextUtils.isEmpty(event.getMsg())) {
                event.setMsg("response body and header is null.");
            }

            SDKEventHelper.Companion.sdkAPIFailedEvent(event);
        }
    }

    @Override
    public void interceptException(HTTPRequest runRequest, HTTPException e) {
        if ((ModulesManager.logModule().getProfiling() == null)
            || (ModulesManager.logModule().getProfiling().getRemoteApi() == null)
            || (ModulesManager.logModule().getProfiling().getRemoteApi().isOpen() == false)) {
            return;
        }

        // Picks the innermost throwable, at most two levels deep: e itself, else its wrapped
        // throwable, else that throwable's cause. For example, an HTTPException wrapping an
        // exception caused by a timeout is reported as the timeout.
        Throwable throwable = e;
        if (e.getThrowable() != null) {
            throwable = e.getThrowable();
        }
        if (e.getThrowable() != null && e.getThrowable().getCause() != null) {
            throwable = e.getThrowable().getCause();
        }

        SDKEvent event = new SDKEvent();
        event.setException(throwable);

        if (runRequest.getUrl() != null) {
            event.setURL(runRequest.getUrl());
        }

        event.setMsg(Log.getStackTraceString(throwable));

        SDKEventHelper.Companion.sdkAPIFailedEvent(event);
    }

}
