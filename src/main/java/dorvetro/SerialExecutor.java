/*
 * Runs the runnables it is given one at a time, in order, on BackgroundTask.threadPoolExecutor.
 * Each one is wrapped in a SerialRunnable that calls scheduleNext when it ends, and active stays
 * non-null while one is in flight.
 */
package dorvetro;

import android.annotation.TargetApi;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

@TargetApi(11)
class SerialExecutor
  implements Executor
{
  final ArrayDeque tasks = new ArrayDeque();
  Runnable active;
  
  protected synchronized void scheduleNext()
  {
    // Clears active when the queue is empty, so the next execute starts work at once.
    if ((this.active = (Runnable)this.tasks.poll()) != null) {
      BackgroundTask.threadPoolExecutor.execute(this.active);
    }
  }
  
  @Override
  public synchronized void execute(Runnable r)
  {
    this.tasks.offer(new SerialRunnable(this, r));
    if (this.active == null) {
      scheduleNext();
    }
  }
}
