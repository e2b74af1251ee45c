package com.sz.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sz.ndspadf.bean.MsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every MsgEvent posted on the app's EventBus, from any thread.
 */
public class Events {
    private final List<MsgEvent> events = new ArrayList<>();

    public Events() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MsgEvent event) {
        synchronized (events) {
            if (System.getProperty("events.debug") != null) System.out.println("EVENT " + event.getType() + " " + event.getData());
            events.add(event);
            events.notifyAll();
        }
    }

    public List<MsgEvent> all(int type) {
        List<MsgEvent> out = new ArrayList<>();
        synchronized (events) {
            for (MsgEvent e : events) if (e.getType() == type) out.add(e);
        }
        return out;
    }

    /**
     * Waits up to 5 s for an event of this type, running the main looper meanwhile, and returns
     * the first one not yet taken.
     */
    public MsgEvent await(int type) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (events) {
                for (int i = 0; i < events.size(); i++) {
                    if (events.get(i).getType() == type) return events.remove(i);
                }
            }
            idleFor(10);
        }
        fail("no event " + type);
        return null;
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s).
     */
    public static void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("condition never held");
            idleFor(20);
        }
    }

    public void clear() {
        synchronized (events) {
            events.clear();
        }
    }

    /**
     * Lets real time pass while the main looper runs what falls due, so work posted from other
     * threads and delayed posts both happen.
     */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(ms, 10)));
            try {
                Thread.sleep(Math.min(ms, 10));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }
}
