package dorvetro;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the activity once the install prompt's dialog is gone.
 */
class RecommendDismissListener
implements DialogInterface.OnDismissListener
{
private final Activity activity;
final ShowRecommendRunnable outer;

RecommendDismissListener(ShowRecommendRunnable outer, Activity activity)
{
  this.outer = outer;
  this.activity = activity;
}

@Override
public void onDismiss(DialogInterface dialog)
{
  // Runs on every way the dialog closes, including DismissRunnable and the back key, so the
  // activity never outlives its prompt.
  this.activity.finish();
}
}
