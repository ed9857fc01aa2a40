/*
 * Holds the parameters that executeOnExecutor sets before the future is queued, so call can read
 * them.
 */
package dorvetro;

import java.util.concurrent.Callable;

abstract class TaskCallable
  implements Callable
{
  Object[] params;
}
