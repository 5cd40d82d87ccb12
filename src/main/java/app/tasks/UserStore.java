/*
 * Producer side of a task: getTask exposes the DateParser as a SingleClick, and setResult or
 * setException pass outcomes to it.
 */
package app.tasks;

import app.taskimpl.DateParser;

public class UserStore<TResult> {

    private final DateParser<TResult> task = new DateParser<>();
    public SingleClick<TResult> getTask() {
        return task;
    }
    public void setException(Exception exception) {
        task.setException(exception);

    }
    public void setResult(TResult result) {
        task.setResult(result);

    }
}
