package dorvetro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.content.view.RecommendView;

/**
 * The offer wall, started by AdHelper.buildExchangeIntent ("<package>.Action.exchangeShortcut").
 */
public class ExchangeActivity
  extends Activity
{
  private RecommendView recommendView;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Both extras default to true when the starter leaves them out.
    this.recommendView = new RecommendView(this, intent.getBooleanExtra("show_remove", true), intent.getBooleanExtra("show_coin", true));
    // The title bar's close button ends the wall.
    this.recommendView.setItemClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ExchangeActivity.this.finish();
      }
    });
    setContentView(this.recommendView);
  }
  
  @Override
  protected void onDestroy()
  {
    // The view's install receiver has to be unregistered before the activity goes, or it outlives
    // the activity.
    this.recommendView.unregisterInstallReceiver();
    super.onDestroy();
  }
}
