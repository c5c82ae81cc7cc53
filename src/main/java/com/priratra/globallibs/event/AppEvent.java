package com.priratra.globallibs.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In-process event bus. send may be called from any thread; listeners always run on the main
 * thread, in the order they were added.
 */
public class AppEvent {
    private static AppEvent _instance = null;

    public static synchronized AppEvent getInstance() {
        if (_instance == null) {
            _instance = new AppEvent();
        }
        return _instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, List<AppEventCallback>> listeners = new HashMap<>();

    public synchronized void addListener(int id, AppEventCallback listener) {
        List<AppEventCallback> list = listeners.get(id);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(id, list);
        }
        list.add(listener);
    }

    public synchronized void removeListener(int id, AppEventCallback listener) {
        List<AppEventCallback> list = listeners.get(id);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void send(int id) {
        handler.post(() -> dispatch(new EventMessage(id)));
    }

    private void dispatch(EventMessage message) {
        // A copy is walked, so a listener may remove itself (or add others) while it is called.
        List<AppEventCallback> copy;
        synchronized (this) {
            List<AppEventCallback> list = listeners.get(message.id);
            if (list == null) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (AppEventCallback listener : copy) {
            listener.handleMessage(message);
        }
    }
}
