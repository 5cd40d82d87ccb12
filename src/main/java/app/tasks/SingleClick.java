package app.tasks;

/**
 * Result of an asynchronous operation.
 *
 * @param <TResult> the result type.
 */

public abstract class SingleClick<TResult> {

}
