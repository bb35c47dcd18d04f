/*
 * Same press and release tinting as the close listener, but a release first tries to step l back
 * and closes the activity only when that isn't possible.
 */
package com.inmobi.ads.rendering;

import android.view.MotionEvent;
import android.view.View;

final class InMobiAdActivity$4
  implements View.OnTouchListener
{
  final InMobiAdActivity this$0;
  
  InMobiAdActivity$4(InMobiAdActivity this$0) {
    this.this$0 = this$0;
  }
  
  public final boolean onTouch(View v, MotionEvent event)
  {
    if (event.getAction() == 1) {
      v.setBackgroundColor(-7829368);
      // If l has no back history, the release falls through to the same helper and finish as the
      // close listener.
      if (this$0.l.canGoBack()) {
        this$0.l.goBack();
      } else {
        InMobiAdActivity.access$1200(this$0);
        this$0.finish();
      }
    } else if (event.getAction() == 0) {
      v.setBackgroundColor(-16711681);
    }
    return true;
  }
}
