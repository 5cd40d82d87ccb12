// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): a download state
// that takes part in the task's moves (start, wait, error, ready, process).
package com.amap.api.col.offline;

public abstract class TaskState extends BaseState {
    public TaskState(int state, TaskController controller) {
        super(state, controller);
    }
}
