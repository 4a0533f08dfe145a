/*
 * Turns a JSON push payload into a message and dispatches it through the base handler, using the
 * handler's stored handler type. Subclasses can override createMessage to build a different
 * message. The context check only logs, so a null context does not stop creation or dispatch.
 */
package com.syvitia.sdk.push.getui;

import android.content.Context;

import com.syvitia.sdk.push.IGGPushMessage;
import com.syvitia.sdk.push.base.BasePushHandler;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

abstract public class IGGGeTuiPushMessageHandler extends BasePushHandler {
	private static final String TAG = "IGGGeTuiPushMessageHandler";

	public IGGGeTuiPushMessageHandler(Context context) {
		super(context);
	}

	public IGGGeTuiPushMessageHandler(Context context, int handlerType) {
		super(context, handlerType);
	}

	public void handle(JSONObject jsonObject) {
		LogUtils.e(TAG,"IGGPushMessageHandler:onMessage");
		if (context == null) {
			LogUtils.e(TAG, "context is null!");
		} else {
			LogUtils.d(TAG, "context is not null!");
		}
		IGGPushMessage msg = createMessage(jsonObject, handlerType);
		dispatch(msg);
	}

	protected IGGPushMessage createMessage(JSONObject jsonObject, int handlerType) {
		return IGGPushMessage.create(jsonObject, handlerType);
	}

	protected IGGPushMessage create(JSONObject jsonObject, int handlerType) {
		return IGGPushMessage.create(jsonObject, handlerType);
	}
}
