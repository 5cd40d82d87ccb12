/*
 * Task subclass that holds a result and an exception, each set under the instance lock so that any
 * thread may call the setters.
 */
package app.taskimpl;

import app.tasks.SingleClick;

/**
 * The task a UserStore hands out; it keeps the result or the exception set on it.
 */
public final class DateParser<TResult> extends SingleClick<TResult> {
    private TResult result;
    private Exception exception;

    public synchronized void setResult(TResult result) {
        this.result = result;
    }

    public synchronized void setException(Exception exception) {
        this.exception = exception;
    }
}
