package app.tasks;

/**
 * Represents a callback waiting on the completion of a {@link SingleClick}.
 *
 * @param <TResult> the result type.
 */

public interface UserRepository<TResult> {

    /**
     * Called when a {@link SingleClick}
     * has been completed.
     *
     * @param task result of the task.
     */
    void onComplete(SingleClick<TResult> task);
}
