/*
 * Runs when openSnapshot's task finishes. It takes the resolved snapshot, decodes the app icon as
 * the cover image, and commits the saved bytes with saveName as the description. A failed open is
 * logged and stops there. SaveCompleteListener and SaveFailureListener share this listener's
 * policy and saveName and recycle the cover image.
 */
package app.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.talsarel.jellynopuzzle.R;

class SaveSnapshotListener implements OnCompleteListener {
   final AdPolicy policy;
   final byte[] bytes;
   final String saveName;
   SaveSnapshotListener(AdPolicy adPolicy, byte[] bytesRead, String saveNameInput){
      policy = adPolicy;
      bytes = bytesRead;
      saveName = saveNameInput;
   }
   public void onComplete(Task task) {
      Snapshot snapshot = null;

      try {
          // getResult rethrows the failure of the open or conflict chain, which is caught below.
          snapshot = (Snapshot) task.getResult();
      }catch (Exception e){
         Log.e("BaseGameFragment","Error while opening Snapshot in save snapshot, ", e);
         return;
      }
      Bitmap coverImage = BitmapFactory.decodeResource(policy.getResources(), R.drawable.jelly_icon);
      if(snapshot != null) {
         policy.commitSnapshot(snapshot, bytes, coverImage, saveName)
                  .addOnCompleteListener(new SaveCompleteListener(this, coverImage))
                  .addOnFailureListener(new SaveFailureListener(this, coverImage));
      }
   }
}
