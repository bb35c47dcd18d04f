package app.map;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class SaveCompleteListener implements OnCompleteListener {
   final SaveSnapshotListener listener;
   final Bitmap bitmap;
   SaveCompleteListener(SaveSnapshotListener l,Bitmap bm){
      listener = l;
      bitmap = bm;
   }
   @Override
   public void onComplete(Task task) {
      // Complete listeners fire on failure as well, so the save is reported only when the commit
      // succeeded. saveName holds the description given to saveSnapshot.
      if (task.isSuccessful())
         listener.policy.onSnapshotSaved(listener.saveName);
      bitmap.recycle();
   }
}
