/*
 * Ready state with code 7: executing it reports status, and success clears the completion code to
 * 0 before moving the controller to running and telling the state observer.
 */
package com.amap.api.col.offline;

public final class ReadyState extends TaskState {

    public ReadyState(TaskController taskController) {
        super(7, taskController);
    }

    @Override
    public void execute() {
        controller.notifyStatus();
    }

    @Override
    public void onSuccess() {
        moveTo(controller.runningState);
        controller.setCompleteCode(0);
        controller.setState(controller.runningState);
        controller.getStateObserver().onStateChanged();
    }
}
