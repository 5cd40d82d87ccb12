package app.tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import app.taskimpl.ExecutorFactory;

/**
 * Common executors for working with {@link SingleClick}.
 */

public final class TaskExecutors {

    /**
     * Created eagerly when the class loads, so both executors exist before the first call.
     */
    private static final TaskExecutors instance = new TaskExecutors();
    private final ExecutorService backgroundExecutor = ExecutorFactory.backgroundExecutor();
    private final Executor mainExecutor;
    private TaskExecutors() {
        new DirectExecutor();
        mainExecutor = ExecutorFactory.mainExecutor();
    }

    /** Uses a background thread. */
    static ExecutorService getBackgroundExecutor() {
        return instance.backgroundExecutor;
    }

    /** Executes on the same thread that requested the task. */
    static final class DirectExecutor implements Executor {
        @Override
        public final void execute(Runnable command) {
            // Runs inline on the calling thread, so any exception thrown by the command reaches
            // the caller.
            command.run();
        }
    }

}
