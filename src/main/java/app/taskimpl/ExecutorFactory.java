/*
 * Static holder of the shared background pool and of a main-thread Executor; the private
 * constructor stops instances.
 */
package app.taskimpl;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one background thread pool, and the main thread as an Executor.
 */
public final class ExecutorFactory {
    /**
     * A cached pool starts new threads on demand and reuses idle ones, so tasks never wait in a
     * queue.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    private ExecutorFactory() {
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    public static Executor mainExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Each call builds a new Handler on the main looper; execute posts the runnable to run
        // later on the main thread, even when called from it.
        return handler::post;
    }
}
