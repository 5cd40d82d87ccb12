/*
 * Start state with code 2: executing it starts the controller's task and then reports status. A
 * start event moves to the started state, success moves to the loaded state, and a finish event
 * moves to whatever state the controller maps the completion code to; each transition then tells
 * the state observer.
 */
package com.amap.api.col.offline;

public final class StartState extends TaskState {

    public StartState(TaskController taskController) {
        super(2, taskController);
    }

    @Override
    public void onStart() {
        moveTo(controller.startedState);
        controller.setState(controller.startedState);
        controller.getStateObserver().onStateChanged();
    }

    @Override
    public void execute() {
        controller.startTask();
        controller.notifyStatus();
    }

    @Override
    public void onFinish(int completeCode) {
        moveTo(controller.getStateForCode(completeCode));
        controller.setState(controller.getStateForCode(completeCode));
        controller.getStateObserver().onStateChanged();
    }

    @Override
    public void onSuccess() {
        moveTo(controller.loadedState);
        controller.setState(controller.loadedState);
        controller.getStateObserver().onStateChanged();
    }
}
