/*
 * Abstract base that turns an incoming push Intent into an IGGPushMessage and passes it to
 * handleMessage, inherited from BasePushHandler, using the inherited context and iconResId.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvitia.sdk.push.base.BasePushHandler;
import com.syvitia.util.LogUtils;

/**
 * 消息处理回调基类
 */
public abstract class IGGPushMessageHandler extends BasePushHandler
{
    private static final String TAG = "IGGPushMessageHandler";

    public IGGPushMessageHandler(Context context)
    {
        super(context);
    }

    public IGGPushMessageHandler(Context context, int iconResId)
    {
        super(context, iconResId);
    }

    /**
     * 创建消息通知对象
     * @param bundle 推送传输的数据
     */
    protected IGGPushMessage createMessage(Bundle bundle,int iconResId)
    {
        return IGGPushMessage.create(bundle,iconResId);
    }

    /**
     * Same parse as createMessage, but handle calls createMessage, so only overriding that method
     * changes what handle parses.
     */
    protected IGGPushMessage create(Bundle bundle,int iconResId)
    {
        return IGGPushMessage.create(bundle,iconResId);
    }

    /**
     * 处理推送消息入口
     */
    public void handle(Intent intent)
    {
        LogUtils.e(TAG, "IGGPushMessageHandler:onMessage");
        // A null context is only logged, and processing continues.
        if(context == null){
            LogUtils.e(TAG, "context is null!");
        }else{
            LogUtils.d(TAG, "context is not null!");
        }
        // Missing extras give a null bundle, so handleMessage then receives null.
        handleMessage(createMessage(intent.getExtras(),iconResId));
    }

}
