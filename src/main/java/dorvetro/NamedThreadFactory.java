/*
 * Names threads "AsyncTask #n", with one counter starting at 1 shared by every pool that uses this
 * instance.
 */
package dorvetro;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class NamedThreadFactory
  implements ThreadFactory
{
  private final AtomicInteger threadCount = new AtomicInteger(1);
  
  @Override
  public Thread newThread(Runnable r)
  {
    return new Thread(r, "AsyncTask #" + this.threadCount.getAndIncrement());
  }
}
