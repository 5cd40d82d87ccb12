/*
 * State with code 1, built directly on BaseState: executing it clears the completion code to 0 and
 * reports status. A finish event moves to the finished state and a fail event to the failed state,
 * each telling the state observer, while a repeated success only reports status again without a
 * transition.
 */
package com.amap.api.col.offline;

public final class SuccessState extends BaseState {

    public SuccessState(TaskController taskController) {
        super(1, taskController);
    }

    @Override
    public void execute() {
        controller.setCompleteCode(0);
        controller.notifyStatus();
    }

    @Override
    public void onFinish(int completeCode) {
        moveTo(controller.finishedState);
        controller.setState(controller.finishedState);
        controller.getStateObserver().onStateChanged();
    }

    @Override
    public void onSuccess() {
        controller.notifyStatus();
    }

    @Override
    public void onFail() {
        moveTo(controller.failedState);
        controller.setState(controller.failedState);
        controller.getStateObserver().onStateChanged();
    }
}
