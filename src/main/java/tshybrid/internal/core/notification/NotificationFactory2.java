package tshybrid.internal.core.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.tsh.bean.IGGTSHybridAppearance;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts a help-desk notification; what a tap opens is the subclass's choice. Notifications about
 * the same question replace each other.
 */
public abstract class NotificationFactory2 {

    static final String CHANNEL_ID = "tsh";
    private static final AtomicInteger nextId = new AtomicInteger(20000);

    public void show(Application application, NotificationPayload payload, IGGTSHybridAppearance appearance) {
        NotificationManager manager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
        CharSequence appName = application.getApplicationInfo().loadLabel(application.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(application, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(application);
        }
        builder.setSmallIcon(payload.getSmallIcon() != 0 ? payload.getSmallIcon() : application.getApplicationInfo().icon)
                .setContentTitle(TextUtils.isEmpty(payload.getTitle()) ? appName : payload.getTitle())
                .setContentText(payload.getContent())
                .setAutoCancel(true);
        if (payload.getLargeIcon() != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), payload.getLargeIcon()));
        }
        int id = TextUtils.isEmpty(payload.getQuestionId()) ? nextId.incrementAndGet() : payload.getQuestionId().hashCode();
        Intent intent = contentIntent(application, payload, appearance);
        if (intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(application, id, intent, flags));
        }
        manager.notify(id, builder.build());
    }

    /**
     * The activity a tap opens, or null for none.
     */
    protected abstract Intent contentIntent(Application application, NotificationPayload payload, IGGTSHybridAppearance appearance);

    /**
     * The payload's launch activity, else the launcher activity; null when the app has neither.
     */
    protected static Intent launchIntent(Application application, NotificationPayload payload) {
        Intent intent;
        if (!TextUtils.isEmpty(payload.getLaunchActivityName())) {
            intent = new Intent().setClassName(application, payload.getLaunchActivityName());
        } else {
            intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            if (intent == null) {
                return null;
            }
        }
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
