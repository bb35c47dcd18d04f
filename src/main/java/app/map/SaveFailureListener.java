/*
 * Logs a failed snapshot commit and recycles the cover image made for it; the complete listener
 * registered beside it on the same commit also runs.
 */
package app.map;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

class SaveFailureListener implements OnFailureListener {
   final SaveSnapshotListener listener;
   final Bitmap bitmap;
   SaveFailureListener(SaveSnapshotListener l,Bitmap bm){
      listener = l;
      bitmap = bm;
   }
   @Override
   public void onFailure(Exception e) {
      String message = "Error while saving Snapshot.";
      Log.e("BaseGameFragment",message, e);
      bitmap.recycle();
   }
}
