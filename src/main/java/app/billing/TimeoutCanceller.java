package app.billing;

import android.util.Log;

import java.util.concurrent.Future;

/**
 * Cancels the task if it is still running and then runs the timeout action, if any.
 */
public final class TimeoutCanceller implements Runnable {

  public final Runnable timeoutAction;
  public final Future<?> task;

  public TimeoutCanceller(Future<?> task, Runnable timeoutAction) {
    this.task = task;
    this.timeoutAction = timeoutAction;
  }

  @Override
  public void run() {
    // A task that already finished or was cancelled is left alone, and the timeout action does not
    // run.
    if (task.isDone() || task.isCancelled()) {
      return;
    }
    // cancel(true) may interrupt the running thread. The action below runs after this call
    // whatever it returned.
    task.cancel(true);
    Log.w("BillingClient", "Async task is taking too long, cancel it!");
    if (timeoutAction != null) {
        timeoutAction.run();

    }
  }
}
