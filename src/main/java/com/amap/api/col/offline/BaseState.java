/*
 * Base of the task states: each holds an integer state code and the TaskController it acts on, and
 * answers the StateListener events. The default handlers only read the code and class name and
 * discard them, so an event a subclass does not override leaves the controller unchanged.
 * Subclasses make a transition by calling moveTo and then controller.setState, and only setState
 * changes the current state.
 */
package com.amap.api.col.offline;

public abstract class BaseState implements StateListener {
    protected int state;
    protected TaskController controller;

    public BaseState(int value, TaskController controller) {
        this.state = value;
        this.controller = controller;
    }

    public void onSuccess() {
        getState();
        getClass().toString();
    }

    public void onStart() {
        getState();
        getClass().toString();
    }

    public void onFinish(int completeCode) {
        getState();
        getClass().toString();
    }

    public void onFail() {
        getState();
        getClass().toString();
    }

    public void onPause() {
        getState();
        getClass().toString();
    }

    public void onResume() {
        getState();
        getClass().toString();
    }

    public void onStop() {
        getState();
        getClass().toString();
    }

    /**
     * Compares state codes only, so two different state objects built with the same code count as
     * the same state.
     */
    public final boolean isSameState(BaseState baseState) {
        return baseState.getState() == getState();
    }

    public final void moveTo(BaseState state) {
        getState();
        state.getState();
        getClass().toString();
        state.getClass().toString();
    }

    public final int getState() {
        return state;
    }
}
