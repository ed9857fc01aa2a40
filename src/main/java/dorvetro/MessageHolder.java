/*
 * Pairs a task with a message's values: the result at index 0, or progress values.
 */
package dorvetro;

class MessageHolder
{
  final BackgroundTask task;
  final Object[] params;
  
  MessageHolder(BackgroundTask task, Object... params)
  {
    this.task = task;
    this.params = params;
  }
}
