/*
 * State whose code is given by the caller: executing it reports an error, and a success event
 * moves the controller to running and notifies both status and the state observer.
 */
package com.amap.api.col.offline;

public final class ProcessState extends TaskState {

    public ProcessState(int state, TaskController taskController) {
        super(state, taskController);
    }

    @Override
    public void onSuccess() {
        moveTo(controller.runningState);
        controller.setState(controller.runningState);
        controller.notifyStatus();
        controller.getStateObserver().onStateChanged();
    }

    @Override
    public void execute() {
        controller.notifyError();
    }
}
