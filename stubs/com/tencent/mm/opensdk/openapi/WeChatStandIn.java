/*
 * Stand-in only, not part of the WeChat OpenSDK: the WeChat app as the app's IWXAPI sees it. WeChat
 * counts as installed when the package com.tencent.mm is on the device. A payment (PayReq) ends
 * unpaid: the player cancels in WeChat (errCode -2). Only test code may set `paid`; then the
 * payment is done (errCode 0). Like WeChat, the answer comes back by starting the app's entry
 * activity <app package>.wxapi.WXPayEntryActivity with the answer in the intent's extras, which
 * handleIntent reads. A sign-in (SendAuth.Req) is answered the same way through
 * <app package>.wxapi.WXEntryActivity: with the WeChat account signed in on the device, the system
 * property "wechat.account", a new code "wxc.<base64url(account)>.<serial>" that the server
 * stand-in reads the account back from; with none, the player cancels (errCode -2). `requests`
 * keeps every request sent, in order, for tests to read.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WeChatStandIn implements IWXAPI {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The API level this WeChat offers (payment needs 570425345 or more). */
    public static final int SUPPORTED_API = 0x27000D00;
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    /** Whether a payment ends paid. False: the player cancels. Set only from test code. */
    public static volatile boolean paid = false;

    /** Every request sent to WeChat, in order. */
    public static final List<BaseReq> requests = new CopyOnWriteArrayList<>();

    /** Sign-in codes made so far. */
    private static int codes;

    private final Context context;
    private String appId;

    WeChatStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public int getWXAppSupportAPI() {
        return isWXAppInstalled() ? SUPPORTED_API : 0;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return isWXAppInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled() || appId == null || !req.checkArgs()) {
            return false;
        }
        requests.add(req);
        if (req.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String account = System.getProperty("wechat.account");
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = TextUtils.isEmpty(account) ? ERR_USER_CANCEL : ERR_OK;
            resp.code = TextUtils.isEmpty(account) ? null : code(account);
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            context.startActivity(new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity")
                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return true;
        }
        if (req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return true;
        }
        PayResp resp = new PayResp();
        resp.prepayId = ((PayReq) req).prepayId;
        resp.transaction = req.transaction;
        resp.errCode = paid ? ERR_OK : ERR_USER_CANCEL;
        resp.errStr = paid ? "" : "user cancelled";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent callback = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(callback);
        return true;
    }

    private static synchronized String code(String account) {
        return "wxc." + Base64.encodeToString(account.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + "." + (++codes);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        int type = extras == null ? 0 : extras.getInt("_wxapi_command_type", 0);
        if (type != ConstantsAPI.COMMAND_PAY_BY_WX && type != ConstantsAPI.COMMAND_SENDAUTH) {
            return false;
        }
        BaseResp resp = type == ConstantsAPI.COMMAND_SENDAUTH ? new SendAuth.Resp() : new PayResp();
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
