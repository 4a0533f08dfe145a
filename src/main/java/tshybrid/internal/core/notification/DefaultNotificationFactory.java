package tshybrid.internal.core.notification;

import android.app.Application;
import android.content.Intent;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;

/**
 * Used while the help desk cannot be opened (no logged-in player): a tap opens the game.
 */
public class DefaultNotificationFactory extends NotificationFactory2 {

    @Override
    protected Intent contentIntent(Application application, NotificationPayload payload, IGGTSHybridAppearance appearance) {
        return launchIntent(application, payload);
    }
}
