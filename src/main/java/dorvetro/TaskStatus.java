/*
 * Task lifecycle; executeOnExecutor and finish only ever move it forward.
 */
package dorvetro;

public enum TaskStatus
{
PENDING,
RUNNING,  
FINISHED;
  
}
