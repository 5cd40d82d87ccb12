// Part of the stand-in for the AMap map SDK's offline-map internals (com.amap.api.col.offline): drives one
// download through its states and tells a DownloadListener what happens.
package com.amap.api.col.offline;

/**
 * The states the task moves between (codes as the state classes set them): running = StartState
 * (2), started = WaitState (3, queued), loaded = SuccessState (1), finished = ReadyState (7),
 * failed = ErrorState (4), stopped = ProcessState (5). The download itself is a MapTask that
 * startTask and enqueue hand to the TaskScheduler.
 */
public class TaskController {
    /** Told after every move to a new state. */
    public interface StateObserver {
        void onStateChanged();
    }

    public final BaseState runningState = new StartState(this);
    public final BaseState startedState = new WaitState(this);
    public final BaseState loadedState = new SuccessState(this);
    public final BaseState finishedState = new ReadyState(this);
    public final BaseState failedState = new ErrorState(this);
    public final BaseState stoppedState = new ProcessState(5, this);

    private final MapTask download;
    private final DownloadListener listener;
    private final StateObserver stateObserver;
    private BaseState state = stoppedState;
    private int completeCode;

    public TaskController(MapTask download, DownloadListener listener, StateObserver stateObserver) {
        this.download = download;
        this.listener = listener;
        this.stateObserver = stateObserver;
    }

    public void setState(BaseState state) {
        this.state = state;
    }

    public StateObserver getStateObserver() {
        return stateObserver;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    /** The state whose code is the given one; failed for an unknown code. */
    public BaseState getStateForCode(int code) {
        for (BaseState s : new BaseState[]{runningState, startedState, loadedState, finishedState, failedState, stoppedState}) {
            if (s.getState() == code) return s;
        }
        return failedState;
    }

    /** Reports progress: the complete code out of 100. */
    public void notifyStatus() {
        listener.onProgress(completeCode, 100);
    }

    public void notifyError() {
        listener.onStatus(DownloadListener.StatusCode.network_exception);
    }

    public void startTask() {
        listener.onStart();
        TaskScheduler.getInstance().addTask(download);
    }

    public void enqueue() {
        TaskScheduler.getInstance().addTask(download);
    }
}
