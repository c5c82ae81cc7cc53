package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priratra.globallibs.listener.IGetDataListener;

import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

/** Waits for answers that come on other threads, running the main looper meanwhile. */
public final class Wait {
    private Wait() {
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A listener that records the first answer: "ok" with onSuccess's value, or "failed" with onFailure's. */
    public static class Answer<T> implements IGetDataListener<T> {
        public final CompletableFuture<Object[]> result = new CompletableFuture<>();

        @Override
        public void onSuccess(T data) {
            result.complete(new Object[]{"ok", data});
        }

        @Override
        public void onFailure(Object reason) {
            result.complete(new Object[]{"failed", reason});
        }

        /** Waits for the answer; true when it was onSuccess. */
        public boolean ok() {
            until(result::isDone);
            return "ok".equals(result.join()[0]);
        }

        /** The value handed to onSuccess or onFailure. */
        @SuppressWarnings("unchecked")
        public <V> V value() {
            until(result::isDone);
            return (V) result.join()[1];
        }
    }
}
