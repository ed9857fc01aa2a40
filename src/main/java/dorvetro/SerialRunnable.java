/*
 * Wraps one queued runnable; the finally block starts the next task even if this one throws.
 */
package dorvetro;

class SerialRunnable
implements Runnable
{
private final Runnable runnable;
final SerialExecutor executor;

SerialRunnable(SerialExecutor outer, Runnable runnable)
{
  this.executor = outer;
  this.runnable = runnable;
}

@Override
public void run() {
  try {
    this.runnable.run();
  } finally {
    this.executor.scheduleNext();
  }
}
}
