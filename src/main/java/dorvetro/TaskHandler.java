/*
 * Code 1 finishes the task with params[0], and code 2 passes all params to onProgressUpdate. Other
 * codes are ignored. Work runs on this handler's looper thread.
 */
package dorvetro;

import android.os.Handler;
import android.os.Message;

class TaskHandler
  extends Handler
{
  @Override
  public void handleMessage(Message msg)
  {
	MessageHolder result = (MessageHolder)msg.obj;
    switch (msg.what)
    {
    case 1: 
      result.task.finish(result.params[0]);
      break;
    case 2: 
      result.task.onProgressUpdate(result.params);
    }
  }
}
