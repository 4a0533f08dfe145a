/*
 * Receives push SDK callbacks. A transmitted payload is decoded as JSON and passed to the handler
 * that a subclass supplies. A new client id is saved to local storage and registered as a push
 * token, together with the iggId and game id already stored there. The other callbacks only log.
 */
package com.syvitia.sdk.push.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.syvitia.sdk.push.IGGPushType;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.util.LogUtils;

import org.json.JSONObject;

public abstract class IGGGeTuiIntentService extends GTIntentService {
	private final static String TAG = "GeTuiIntentService";
	
	/**
	 * 接收服务器发送的数据情形，
	 * 客户端接收到该数据就是一次成功的推送
	 */
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		LogUtils.d(TAG, "onReceiveMessageData");
		byte[] payload = msg.getPayload();
		
		// A null payload is skipped without a log line. Otherwise the bytes are decoded with the
		// platform default charset, and any failure, such as text that is not a JSON object or a
		// null handler, is caught and only logged as a warning.
		if (payload != null) {
			try{
				String data = new String(payload);
				LogUtils.d(TAG, "Get payload data:" + data);
				JSONObject jsonObject = new JSONObject(data);
				getHandler().handle(jsonObject);
			}catch(Exception ex){
				LogUtils.w(TAG, "", ex);
			}
		}
	}
	
	/**
	 * 接收 cid
	 */
	public void onReceiveClientId(Context context, String clientid) {
		LogUtils.d(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
		// The client id is written to storage before the token is registered, so the stored id is
		// already updated if registration fails. The iggId and gameId read next are the values
		// that the notification class's initialization stored.
		IGGGeTuiPushStorageService service = new IGGGeTuiPushStorageService(context);
		service.setRegId(clientid);
		LogUtils.d(TAG, "current registrationId: " + clientid);
		String iggId = service.currentIGGId();
		String gameId = service.currentGameId();
		LogUtils.d(TAG, "current iggId: " + iggId);
		LogUtils.d(TAG, "current gameId: " + gameId);
		// The token is registered under the GETUI_NEW type, not the GETUI type that the
		// notification class reports, with an empty string as the third argument.
		MiscFactory.getMobileDeviceService(context).registerPushToken(IGGPushType.GETUI_NEW.toString(),
				clientid, "", iggId, gameId);
	}

	/**
	 * This is called once for each non-null payload, so a subclass decides which handler turns the
	 * JSON into a dispatched message.
	 */
	public abstract IGGGeTuiPushMessageHandler getHandler();

	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		LogUtils.d(TAG, "onReceiveCommandResult -> " + cmdMessage);

		cmdMessage.getAction();
	}

	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		String pkgname = msg.getPkgName();
		String cid = msg.getClientId();
		String title = msg.getTitle();
		String content = msg.getContent();
		
		LogUtils.d(TAG, "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = "
				+ messageid + "\npkg = " + pkgname + "\ncid = " + cid + "\ntitle = " + title + "\ncontent = " + content);
	}
	
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
		String appid = msg.getAppid();
		 String taskid = msg.getTaskId();
		 String messageid = msg.getMessageId();
		 String pkgname = msg.getPkgName();
		 String cid = msg.getClientId();
		 String title = msg.getTitle();
		 String content = msg.getContent();
		    
		    LogUtils.d(TAG, "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = "
					+ messageid + "\npkg = " + pkgname + "\ncid = " + cid + "\ntitle = " + title + "\ncontent = " + content);
	}
	
	public void onReceiveOnlineState(Context context, boolean online) {
		LogUtils.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}
	
	public void onReceiveServicePid(Context context, int pid) {
		LogUtils.d(TAG, "onReceiveServicePid -> " + pid);
	}
}
