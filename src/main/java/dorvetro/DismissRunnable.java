package dorvetro;

import android.app.Dialog;

/**
 * Dismisses the install prompt's dialog.
 */
class DismissRunnable
implements Runnable
{
private final Dialog dialog;
final ShowRecommendRunnable outer;

DismissRunnable(ShowRecommendRunnable outer, Dialog dialog)
{
  this.outer = outer;
  this.dialog = dialog;
}

@Override
public void run()
{
  // Dismissing a dialog that is no longer showing does nothing.
  this.dialog.dismiss();
}
}
