package com.GALRIVIK.unitylib.wechatlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat's answer to a sign-in reaches the listener given to WXLogin: the code on success, the
 * answer itself otherwise.
 */
public class WeChatLoginTest {

    @Test
    public void theAnswerReachesTheListenerOfWXLogin() {
        final List<Object> heard = new ArrayList<>();
        WeChatLogin.getInstance().WXLogin(new WeChatLogin.WeChatLoginListener() {
            @Override
            public void onSuccess(String code) {
                heard.add(code);
            }

            @Override
            public void onError(BaseResp error) {
                heard.add(error);
            }

            @Override
            public void onUninstall() {
            }
        });

        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ok.code = "wx-code-1";
        WeChatLogin.getInstance().onResumeLogin(ok);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = -2;
        WeChatLogin.getInstance().onResumeLogin(cancelled);

        assertEquals(2, heard.size());
        assertEquals("wx-code-1", heard.get(0));
        assertSame(cancelled, heard.get(1));
    }
}
