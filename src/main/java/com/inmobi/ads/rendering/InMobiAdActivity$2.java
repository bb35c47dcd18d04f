/*
 * Handles touches on a view of the enclosing activity: a press tints the view, and a release
 * retints it, runs an activity helper and finishes the activity.
 */
package com.inmobi.ads.rendering;

import android.view.MotionEvent;
import android.view.View;

final class InMobiAdActivity$2
  implements View.OnTouchListener
{
  final InMobiAdActivity this$0;
  
  InMobiAdActivity$2(InMobiAdActivity this$0) {
    this.this$0 = this$0;
  }
  
  public final boolean onTouch(View v, MotionEvent event)
  {
    // Action 1 is MotionEvent.ACTION_UP and action 0 is ACTION_DOWN.
    if (event.getAction() == 1) {
      v.setBackgroundColor(-7829368);
      InMobiAdActivity.access$1200(this$0);
      this$0.finish();
    }
    else if (event.getAction() == 0) {
      v.setBackgroundColor(-16711681);
    }
    // Returning true consumes the DOWN, so the later UP is also delivered here.
    return true;
  }
}
