/*
 * Runs a Callable on an executor chosen by the caller and returns at once with the task that a
 * UserStore completes.
 */
package app.taskimpl;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import app.tasks.SingleClick;
import app.tasks.UserStore;

/**
 * Runs a Callable on an executor; the task it hands back gets the callable's result, or the
 * exception it threw.
 */
public final class HttpHelper {

    public <TResult> SingleClick<TResult> call(Executor executor, final Callable<TResult> callable) {
        final UserStore<TResult> source = new UserStore<>();
        executor.execute(() -> {
            try {
                // Any Exception from call, checked or unchecked, goes to setException rather than
                // reaching the executor; an Error still propagates.
                source.setResult(callable.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
