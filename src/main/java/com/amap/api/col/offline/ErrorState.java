/*
 * Error state with code 4: executing it reports the error to the controller, and a stop event
 * moves the controller to its stopped state and notifies status.
 */
package com.amap.api.col.offline;

public final class ErrorState extends TaskState {

    public ErrorState(TaskController taskController) {
        super(4, taskController);
    }

    @Override
    public void onStop() {
        moveTo(controller.stoppedState);
        controller.setState(controller.stoppedState);
        controller.notifyStatus();
    }

    @Override
    public void execute() {
        controller.notifyError();
    }
}
