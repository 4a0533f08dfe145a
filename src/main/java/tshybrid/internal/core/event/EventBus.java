package tshybrid.internal.core.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands help-desk events (e.g. "ACTION_TSH_NOTIFICATION" with the notification as JSON) to the
 * screens that listen for them.
 */
public final class EventBus {

    public interface Subscriber {
        /**
         * @return true when the subscriber took care of the event
         */
        boolean onEvent(String action, String data);
    }

    private static final Map<String, CopyOnWriteArrayList<Subscriber>> subscribers = new ConcurrentHashMap<>();

    private EventBus() {
    }

    public static void register(String action, Subscriber subscriber) {
        subscribers.putIfAbsent(action, new CopyOnWriteArrayList<Subscriber>());
        subscribers.get(action).addIfAbsent(subscriber);
    }

    public static void unregister(String action, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(action);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    /**
     * Every subscriber of the action hears it; true when one of them took care of it.
     */
    public static boolean post(String action, String data) {
        List<Subscriber> list = subscribers.get(action);
        boolean taken = false;
        if (list != null) {
            for (Subscriber subscriber : list) {
                taken |= subscriber.onEvent(action, data);
            }
        }
        return taken;
    }
}
