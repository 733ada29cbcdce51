/*
 * Event bus shared through a lazily created singleton. subscribe and unsubscribe edit a set of
 * listeners, and sendEvent calls onEvent on each listener in that set, on the caller's thread,
 * with the same id and payload. Adding a listener twice keeps one copy, and listeners are called
 * in the HashSet's iteration order.
 */
package ru.tordarix.vdgb_notification;

import java.util.HashSet;
import java.util.Set;

public class DataObserver {

    private static volatile DataObserver mInstance = null;

    private final Set<Listener> mListeners = new HashSet<>();

    public static DataObserver getInstance() {
        // Double-checked locking: the volatile field makes the first check, taken without the
        // lock, see a fully built instance, and the second check keeps two threads that both saw
        // null from creating two observers.
        if (mInstance == null) {
            synchronized (DataObserver.class) {
                if (mInstance == null) {
                    mInstance = new DataObserver();
                }
            }
        }
        return mInstance;
    }

    public final void subscribe(Listener listener) {
        mListeners.add(listener);
    }

    public final void unsubscribe(Listener listener) {
        mListeners.remove(listener);
    }

    public final void sendEvent(int id, Object data) {
        for (Listener listener : mListeners) {
            listener.onEvent(id, data);
        }
    }

    public interface Data {}

    public interface DataListener<T extends Data> {
        void onEvent(int id, T data);
    }

    public interface DataSender<T extends Data> {
        void sendEvent(int id, T data);
    }

    public interface Sender {
        void sendEvent(int id, Object data);
    }

    public interface Listener {
        void onEvent(int id, Object data);
    }
}
