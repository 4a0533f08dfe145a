package tshybrid.internal.core.notification;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;
import com.syvitia.tsh.ui.TSHybridWebViewController;
import com.syvitia.tsh.utils.IGGTSHIntentHelper;

/**
 * For a help desk shown as its own screen: a tap opens the panel on the question (or on the
 * player's tickets when the question is unknown), looking as the game set it.
 */
public class ActivityNotificationFactory extends NotificationFactory2 {

    @Override
    protected Intent contentIntent(Application application, NotificationPayload payload, IGGTSHybridAppearance appearance) {
        Intent intent = TextUtils.isEmpty(payload.getQuestionId())
                ? TSHybridWebViewController.intent(application, appearance)
                : IGGTSHIntentHelper.getTicketPanel(application, payload.getQuestionId(), appearance);
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
