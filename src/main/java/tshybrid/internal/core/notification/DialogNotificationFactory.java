package tshybrid.internal.core.notification;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;

/**
 * For a help desk shown as a dialog over the game: a tap opens the game's activity with the
 * question in the extras the panel reads (SHOW_TICKET_DETAIL, TICKET_DETAIL_ID), so the game
 * opens its panel there.
 */
public class DialogNotificationFactory extends NotificationFactory2 {

    @Override
    protected Intent contentIntent(Application application, NotificationPayload payload, IGGTSHybridAppearance appearance) {
        Intent intent = launchIntent(application, payload);
        if (intent != null && !TextUtils.isEmpty(payload.getQuestionId())) {
            intent.putExtra("SHOW_TICKET_DETAIL", "1");
            intent.putExtra("TICKET_DETAIL_ID", payload.getQuestionId());
        }
        return intent;
    }
}
