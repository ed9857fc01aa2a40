/*
 * Runs doInBackground on an executor through a FutureTask that wraps WorkerCallable, then delivers
 * the result through TaskHandler to finish, which calls either onPostExecute or
 * onCancelledWithResult. Each instance runs once, moving from PENDING to RUNNING to FINISHED. The
 * static executors are shared by all tasks: a 5-to-128-thread pool, a serial executor and two
 * fixed pools of two threads.
 */
package dorvetro;

import android.os.Message;

import com.android.content.util.AppUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask
{
  private static final ThreadFactory threadFactory = new NamedThreadFactory();
  /**
   * Holds at most 10 waiting tasks; once the pool is full, DiscardOldestPolicy silently drops the
   * oldest queued task.
   */
  private static final BlockingQueue poolQueue = new LinkedBlockingQueue(10);
  public static final Executor threadPoolExecutor;
  public static final Executor serialExecutor;
  public static ExecutorService threadPool;
  public static final ExecutorService fixedThreadPool;
  /**
   * TaskHandler is built with no looper argument, so it uses the looper of whichever thread first
   * loads this class; callbacks run on that thread.
   */
  private static final TaskHandler handler;
  private static volatile Executor defaultExecutor;
  private volatile TaskStatus status = TaskStatus.PENDING;
  private final AtomicBoolean cancelled = new AtomicBoolean();
  /**
   * WorkerCallable sets this when call starts, so done() does not post a second result.
   */
  final AtomicBoolean taskInvoked = new AtomicBoolean();
  private final TaskCallable worker = new WorkerCallable(this);
  private final FutureTask future = new FutureTask(this.worker)
  {
    // Runs when the future completes, normally or by cancel. If the task was cancelled before it
    // started, null is posted so finish still runs. A failure in doInBackground is rethrown on the
    // executor thread.
    protected void done()
    {
      try
      {
        BackgroundTask.this.postResultIfNotInvoked(get());
      }
      catch (InterruptedException e)
      {
      }
      catch (ExecutionException e)
      {
        throw new RuntimeException(
          "An error occured while executing doInBackground()", e
          .getCause());
      }
      catch (CancellationException e)
      {
        BackgroundTask.this.postResultIfNotInvoked(null);
      }
    }
  };
  
  private void postResultIfNotInvoked(Object result)
  {
    if (!this.taskInvoked.get()) {
      postResult(result);
    }
  }
  
  final Object postResult(Object result)
  {
    // Code 1 is the result message that TaskHandler passes to finish.
    Message message = handler.obtainMessage(1, new MessageHolder(this, new Object[] { result }));
    message.sendToTarget();
    return result;
  }
  
  protected abstract Object doInBackground(Object[] params);
  
  protected void onPreExecute() {}
  
  protected void onPostExecute(Object result) {}
  
  /**
   * Throws unless the status is PENDING. onPreExecute runs on the caller's thread before anything
   * is queued. The parameters are stored before execute so the worker sees them.
   */
  public final BackgroundTask executeOnExecutor(Executor exec, Object... params)
  {
    if (this.status != TaskStatus.PENDING) {
      switch (this.status)
      {
      case RUNNING: 
        throw new IllegalStateException("Cannot execute task: the task is already running.");
      case FINISHED: 
        throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
      }
    }
    this.status = TaskStatus.RUNNING;
    
    onPreExecute();
    
    this.worker.params = params;
    exec.execute(this.future);
    
    return this;
  }
  
  public final boolean cancel(boolean mayInterruptIfRunning)
  {
    // The flag is set before the future is cancelled, so finish reports cancellation even when
    // doInBackground has already returned.
    this.cancelled.set(true);
    return this.future.cancel(mayInterruptIfRunning);
  }
  
  protected void onCancelled() {}
  
  protected void onCancelledWithResult(Object result)
  {
    onCancelled();
  }
  
  protected void onProgressUpdate(Object... values) {}
  
  public final boolean isCancelled()
  {
    return this.cancelled.get();
  }
  
  /**
   * Called on the handler's thread and sets FINISHED after the callback, whatever the outcome.
   */
  final void finish(Object result)
  {
    if (isCancelled()) {
      onCancelledWithResult(result);
    } else {
      onPostExecute(result);
    }
    this.status = TaskStatus.FINISHED;
  }
  
  static
  {
    // 5 core threads, up to 128, with idle extra threads ended after 1 second.
    threadPoolExecutor = new ThreadPoolExecutor(5, 
      128, 1L, TimeUnit.SECONDS, poolQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    
    // Uses SerialExecutor, which runs on the shared pool, when AppUtil.isHoneycomb is true;
    // otherwise it uses a single-thread executor.
    serialExecutor = AppUtil.isHoneycomb() ? new SerialExecutor() : Executors.newSingleThreadExecutor(threadFactory);
    
    threadPool = Executors.newFixedThreadPool(2, threadFactory);
    
    fixedThreadPool = Executors.newFixedThreadPool(2, threadFactory);
    
    handler = new TaskHandler();
    
    defaultExecutor = serialExecutor;
  }
}
