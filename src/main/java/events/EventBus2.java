/*
 * Wraps a private EventBus instance behind a singleton.
 */
package events;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * The widget library's own event bus, apart from EventBus.getDefault(), so an activity can be on
 * both. Every BaseFragmentActivity registers, also one without onEvent methods.
 */
public class EventBus2 {
    private static final EventBus2 INSTANCE = new EventBus2();
    private final EventBus bus = new EventBus();

    public static EventBus2 getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        try {
            bus.register(subscriber);
        } catch (EventBusException e) {
            // 没有onEvent方法的订阅者不接收事件
        }
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }
}
