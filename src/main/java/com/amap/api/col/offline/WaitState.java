package com.amap.api.col.offline;

public final class WaitState extends TaskState {

    public WaitState(TaskController taskController) {
        // State code 3.
        super(3, taskController);
    }

    @Override
    public void execute() {
        // Status is reported before the task is enqueued.
        controller.notifyStatus();
        controller.enqueue();
    }

    @Override
    public void onResume() {
        // A resume goes straight to the running state.
        moveTo(controller.runningState);
        controller.setState(controller.runningState);
        controller.getStateObserver().onStateChanged();
    }
}
