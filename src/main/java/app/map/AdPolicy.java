/*
 * Base activity that signs a player in to Google Play Games and keeps saved-game snapshots,
 * leaving game-specific reactions to subclasses through the abstract hooks. onCreate builds the
 * sign-in client, and onResume signs in silently while no snapshots client exists. Every sign-in
 * outcome goes through onConnected or onDisconnected, which set or clear account and
 * snapshotsClient together. Saving opens the snapshot named by currentSaveName, resolves conflicts
 * recursively, and hands the opened snapshot to SaveSnapshotListener, which calls commitSnapshot.
 * onActivityResult handles the interactive sign-in result and the saved-games picker, which sets
 * currentSaveName before startSnapshotGame.
 */
package app.map;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.talsarel.jellynopuzzle.R;
import com.talsarel.jellynopuzzle.menu.MenuActivity;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.Random;

public abstract class AdPolicy extends FragmentActivity {
/**
 * Set by onAccountChanged and cleared by onDisconnected. isSignedIn reads only this field, while
 * the snapshot calls build their own clients instead of using it.
 */
private SnapshotsClient snapshotsClient = null;
/**
 * Created in onCreate; signIn, signInSilently and signOut dereference it, so they must run after
 * onCreate.
 */
private GoogleSignInClient signInClient;
protected abstract void onSignedIn();
/**
 * Gets the conflicting snapshot's bytes first and the current snapshot's bytes second, then their
 * last-modified times in the same order. Either array is null when its read failed, and the
 * returned bytes become the resolution contents.
 */
protected abstract byte[] resolveConflictBytes(byte[] conflictResolved,byte[] stateConflictResolved ,long customOne, long customTwo);
protected abstract void onSnapshotSaved(String saveName);
protected abstract void startSnapshotGame(boolean isNewGame);
protected abstract void onSignInError(String message);
/**
 * Unique snapshot name that openSnapshot opens or creates; a saved-games picker result in
 * onActivityResult replaces it.
 */
protected String currentSaveName = "default";
/**
 * Set by onConnected and cleared by onDisconnected; while null, the Games getters return null
 * and the show methods only log.
 */
GoogleSignInAccount account = null;
/**
 * Request code for the saved-games picker; onActivityResult reads snapshot extras from any result
 * without checking this code.
 */
static final int RC_OPEN_SNAPSHOT = 9009;

/**
 * Turns an open or resolve result into a task of one snapshot. With no conflict it returns an
 * already-completed task; otherwise it resolves and recurses on the next result. attempt counts
 * nested conflicts and starts at 0 from openSnapshot.
 */
Task resolveConflicts(SnapshotsClient.DataOrConflict<Snapshot> result, int attempt) {
if (!result.isConflict()) {
// There was no conflict. Return the snapshot.
TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
source.setResult(result.getData());
return source.getTask();
}

// There was a conflict.  Try to resolve it.
SnapshotsClient.SnapshotConflict conflict = result.getConflict();

Snapshot mSnapshot = conflict.getSnapshot();
Snapshot mConflictSnapshot = conflict.getConflictingSnapshot();

// The toast with both modification times appears only when MenuActivity.PRINT_CLOUD_INFO is set.
if(MenuActivity.PRINT_CLOUD_INFO)
Toast.makeText(getBaseContext(),
"Saved data conflict "+
new Date(mSnapshot.getMetadata().getLastModifiedTimestamp())+
" vs "+
new Date(mConflictSnapshot.getMetadata().getLastModifiedTimestamp()),
Toast.LENGTH_SHORT).show();

// At the tenth nested conflict the bytes are no longer merged; the later-modified snapshot is kept
// as a whole, and a tie keeps mSnapshot. A conflict still left after that fails.
if (attempt == 10) {
// Too many attempts: take the more recently modified snapshot
Snapshot useTheMoreRecent = mSnapshot.getMetadata().getLastModifiedTimestamp() <
mConflictSnapshot.getMetadata().getLastModifiedTimestamp() ? mConflictSnapshot : mSnapshot;
// This uses the last signed-in account rather than the account field, and passes the whole chosen
// snapshot, so its contents and metadata are kept unchanged.
Task<SnapshotsClient.DataOrConflict<Snapshot>> takeMostRecentSource = Games.getSnapshotsClient(this,  GoogleSignIn.getLastSignedInAccount(this)).resolveConflict(
conflict.getConflictId(), useTheMoreRecent);
return takeMostRecentSource.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>>() {
public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
if (attempt > 10) {
throw new Exception("Could not resolve snapshot conflicts");
}
return resolveConflicts(task.getResult(), attempt + 1);
}
});
}

// Read the contents of both snapshots
byte[] saveConflictCustomData = null;
// A read failure is swallowed and leaves the array null, which is then passed to
// resolveConflictBytes as is.
try{
saveConflictCustomData =  conflict.getConflictingSnapshot().getSnapshotContents().readFully();
}catch(IOException io){
}
byte[] saveCustomData = null;
try{
saveCustomData =  conflict.getSnapshot().getSnapshotContents().readFully();
}catch(IOException io){
}
// Resolve conflict
byte[] resolveCustomData = resolveConflictBytes(saveConflictCustomData,saveCustomData, conflict.getConflictingSnapshot().getMetadata().getLastModifiedTimestamp(), conflict.getSnapshot().getMetadata().getLastModifiedTimestamp());
// The merged bytes go into the resolution contents supplied by the conflict rather than into
// either snapshot.
SnapshotContents updatedContentsFromConflict = conflict.getResolutionSnapshotContents();
try{
// If writing fails, only an error is logged, and the resolution is still sent with these contents.
updatedContentsFromConflict.writeBytes(resolveCustomData);
}catch (Exception e){
Log.e("BaseGameFragment","Writing conflict bytes failed");
}
// Keep the snapshot's metadata
SnapshotMetadataChange changeInfo = new SnapshotMetadataChange.Builder()
.fromMetadata(conflict.getSnapshot().getMetadata())
.build();
// Resolve returns a Task containing a DataOrConflict object.  So we'll just recurse our resolution
// process if we have to resolve yet another conflict.
return Games.getSnapshotsClient(this, account).resolveConflict(
conflict.getConflictId(), conflict.getSnapshot().getMetadata().getSnapshotId(), changeInfo, updatedContentsFromConflict)
.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
Task<Snapshot>>(){
// The resolve result may itself be a conflict, so it goes back through resolveConflicts with
// attempt raised by one. The tenth nested conflict takes the timestamp branch above.
public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>>task) throws Exception {
if (attempt >= 10) {
throw new Exception("Could not resolve snapshot conflicts");
}
// Recurse
return resolveConflicts(task.getResult(),attempt+1);
}
});
}

/**
 * Called from onCreate, so a warning dialog appears once when the activity is created.
 */
private void showConfigWarnings() {
// Collects one line per setup problem found; the dialog is shown only if at least one line was
// added.
StringBuilder problems = new StringBuilder();

// check package name
String pkgname = getPackageName();
if (pkgname.startsWith("com.google.")) {
problems.append("- Package name start with com.google.*\n");
}

// check placeholders in ids.xml
if (getString(R.string.app_id).startsWith("YOUR_")) {
// warn about using placeholder for app id
problems.append("- Placeholders(YOUR_*) in ids.xml need updating\n");
}

if (problems.length() > 0) {
// The header is inserted in front only after the checks, so it appears only when there are
// problems.
problems.insert(0, "The following problems were found:\n\n");
problems.append("\nThese problems may prevent the app from working properly.");
problems.append("\n\nSee the TODO window in Android Studio for more information");

AlertDialog.Builder builder = new AlertDialog.Builder(this);
builder.setMessage(problems.toString())
.setNeutralButton(android.R.string.ok, null)
.create().show();
}
}


/**
 * Shows a dialog with the title, the status code and the exception, then logs a readable name for
 * three known Games status codes.
 */
private void showSnapshotError(Exception e, String title) {
// The status stays 0 when e is not an ApiException, so the message shows 0 and none of the cases
// below match.
int status = 0;

if (e instanceof ApiException) {
ApiException apiException = (ApiException) e;
status = apiException.getStatusCode();
}

String message = getString(R.string.status_exception_error, title, status, e);

new AlertDialog.Builder(this)
.setMessage(message)
.setNeutralButton(android.R.string.ok, null)
.show();

switch (status) {
case 26570:
Log.i("BaseGameFragment", "Error: Snapshot not found");
break;
case 26572:
Log.i("BaseGameFragment", "Error: Snapshot contents unavailable");
break;
case 26575:
Log.i("BaseGameFragment", "Error: Snapshot folder unavailable");
break;
}
}

/**
 * Opens the snapshot named currentSaveName, creating it if it is missing, and resolves conflicts
 * starting at attempt 0. It returns null when there is no account, so callers must check for null.
 */
protected Task openSnapshot() {
if(account != null) {
return Games.getSnapshotsClient(this, account)
.open(currentSaveName, true, -1)
.addOnFailureListener(new OnFailureListener() {
@Override
public void onFailure(Exception e) {
Log.e("BaseGameFragment", "Error while opening Snapshot.", e);
}
})
.continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
Task<Snapshot>>() {
@Override
public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
throws Exception {
return resolveConflicts(task.getResult(),0);
}
});
}
else{
Log.e("BaseGameFragment", "Error while opening Snapshot. not signed in");
return null;
}
}

/**
 * desc becomes both the snapshot description and the name that SaveCompleteListener reports
 * through onSnapshotSaved.
 */
protected void saveSnapshot(byte[] realDataCopy, String desc) {
// Not signed in: openSnapshot gives no task and nothing is saved.
Task opened = this.openSnapshot();
if (opened != null)
opened.addOnCompleteListener(new SaveSnapshotListener(this, realDataCopy, desc));
}

/**
 * Writes the bytes into the open snapshot's contents, then commits them with the cover image and
 * description and closes the snapshot. The client comes from the last signed-in account, not the
 * account field.
 */
final Task commitSnapshot(Snapshot snapshot,byte[] bytesRead, Bitmap bitmapImage, String desc) {
snapshot.getSnapshotContents().writeBytes(bytesRead);

SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
.setCoverImage(bitmapImage)
.setDescription(desc)
.build();

GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(this);
return Games.getSnapshotsClient(this, acc).commitAndClose(snapshot, metadataChange);
}

/**
 * Setting snapshotsClient here is what makes isSignedIn return true.
 */
private void onAccountChanged(GoogleSignInAccount account) {
this.snapshotsClient = Games.getSnapshotsClient(this, account);
log("Sign-in successful! onAccountChanged");
}

/**
 * Without an account this only logs an error. Otherwise it starts the achievements screen with
 * request code 9003, which onActivityResult does not match.
 */
public void showAchievements() {
if(account != null) {
Games.getAchievementsClient(this, account)
.getAchievementsIntent()
.addOnSuccessListener(new OnSuccessListener<Intent>() {
@Override
public void onSuccess(Intent intent) {

startActivityForResultLogged(AdPolicy.this, intent, 9003);
}
});
}
else{
Log.e("BaseGameFragment", "Error showAchievements, NULL");
}
}

/**
 * Returns null while signed out, so callers must check before using the client.
 */
protected LeaderboardsClient getLeaderboardsClient() {
if(account != null)
return Games.getLeaderboardsClient(this, account);
else
return null;
}

protected AchievementsClient getAchievementsClient() {
if(account != null)
return Games.getAchievementsClient(this, account);
else
return null;
}

/**
 * Opens the leaderboard whose id comes from the games_levels_scoreboard string resource, using
 * request code 9004.
 */
public void showLeaderboard() {
if(account != null)
Games.getLeaderboardsClient(this, account)
.getLeaderboardIntent(getString(R.string.games_levels_scoreboard))
.addOnSuccessListener(new OnSuccessListener<Intent>() {
@Override
public void onSuccess(Intent intent) {
startActivityForResultLogged(AdPolicy.this, intent, 9004);
}
});
else{
Log.e("BaseGameFragment","Error showLeaderboard, NULL");
}
}

public void showSavedGames() {
if(account != null){
SnapshotsClient client = Games.getSnapshotsClient(this, account);

Log.i("BaseGameFragment","Trying to open saved games");
// The picker is titled See My Saves, has no add button, allows deletion and lists at most one
// snapshot. The choice comes back through onActivityResult.
Task<Intent> intentTask = client.getSelectSnapshotIntent(
"See My Saves",
false,
true,
1);

intentTask
.addOnSuccessListener(new OnSuccessListener<Intent>() {
@Override
public void onSuccess(Intent intent) {
startActivityForResultLogged(AdPolicy.this, intent, RC_OPEN_SNAPSHOT);
}
})
.addOnFailureListener(new OnFailureListener() {
@Override
public void onFailure(Exception e) {
Log.i("BaseGameFragment","Failed: "+e);
}
});
}
else{
Log.e("BaseGameFragment","Error showSavedGamesUI, NULL");
}
}

/**
 * Signs in without showing any UI. Success goes through onConnected, and any failure through
 * onDisconnected with a null message.
 */
public void signInSilently() {
Log.d("BaseGameFragment", "signInSilently()");

// Passing the activity scopes the listener to it, so the listener is removed when the activity
// stops.
signInClient.silentSignIn().addOnCompleteListener(this,
new OnCompleteListener<GoogleSignInAccount>() {
@Override
public void onComplete(Task<GoogleSignInAccount> task) {
if (task.isSuccessful()) {
Log.d("BaseGameFragment", "signInSilently(): success");
onConnected(task.getResult());
} else {
Log.d("BaseGameFragment", "signInSilently(): failure", task.getException());
onDisconnected(null);
}
}
});
}

public void signOut() {
Log.d("BaseGameFragment", "signOut()");
// Exceptions from starting the sign-out are swallowed; onDisconnected runs on both success and
// failure.
try{
signInClient.signOut().addOnCompleteListener(this,
new OnCompleteListener<Void>() {
@Override
public void onComplete(Task<Void> task) {
if (task.isSuccessful()) {
Log.d("BaseGameFragment", "signOut(): success");
} else {
// A failed sign-out shows the error dialog, and the state is still cleared on the next line.
showSnapshotError(task.getException(), "signOut() failed!");
}
onDisconnected(null);
}
}
);
}catch(Exception e){
}
}

/**
 * Depends on snapshotsClient, not account; onDisconnected clears both.
 */
public boolean isSignedIn() {
return this.snapshotsClient != null;
}

/**
 * The accounts are compared by reference, so onAccountChanged rebuilds snapshotsClient only for a
 * different account object; onSignedIn runs on every call.
 */
private void onConnected(GoogleSignInAccount googleSignInAccount) {
Log.d("BaseGameFragment", "onConnected(): connected to Google APIs");
if (this.account != googleSignInAccount) {
account = googleSignInAccount;
onAccountChanged(googleSignInAccount);
}

onSignedIn();
}

/**
 * message is null after a silent sign-in failure or a sign-out, and holds the error text after a
 * failed interactive sign-in.
 */
private void onDisconnected(String message) {
Log.d("BaseGameFragment", "onDisconnected()");

// The account is cleared with the client, so the Games getters stop returning clients.
this.snapshotsClient = null;
this.account = null;


onSignInError(message);
}

/**
 * Starts the interactive sign-in; its result comes back to onActivityResult under request code
 * 9001.
 */
public void signIn() {
Intent signInIntent = signInClient.getSignInIntent();
startActivityForResultLogged(this, signInIntent, 9001);
}

@Override
protected void onCreate(Bundle savedInstanceState) {
log("onCreate.");
// super.onCreate runs before the sign-in client is built and before the warning dialog is shown.
super.onCreate(savedInstanceState);

// Create the client used to sign in to Google services.
signInClient = GoogleSignIn.getClient(this,
new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
.requestScopes(Drive.SCOPE_APPFOLDER) // save games on Drive
.build());
showConfigWarnings();
}

@Override
protected void onStart() {
super.onStart();
}

@Override
protected void onResume() {
super.onResume();

// The signed in user can change while the activity is not active,
// so try to sign in silently when the activity resumes.
if (!isSignedIn()) {
Log.d("BaseGameFragment", "onResume(), signing in silently");
signInSilently();
}
}

@Override
protected void onStop() {
super.onStop();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
// Only request code 9001 carries the sign-in result. getResult with ApiException.class rethrows a
// sign-in failure as that checked exception.
if (requestCode == 9001) {
Task<GoogleSignInAccount> task =
GoogleSignIn.getSignedInAccountFromIntent(intent);

GoogleSignInAccount account = null;
try {
account = task.getResult(ApiException.class);
onConnected(account);
} catch (ApiException apiException) {
String message = apiException.getMessage();
// Falls back to the app's generic sign-in error text when the exception carries no message.
if (message == null || message.isEmpty()) {
message = getString(R.string.signin_other_error);
}

onDisconnected(message);

Log.e("BaseGameFragment","Error signing in: "+message);
}
}

// Saved-game extras are checked for every request code whenever result data is present.
if (intent != null) {
if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA)) {
 SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA);
 // Picking an existing save switches currentSaveName to it, so the next openSnapshot loads that
 // snapshot.
 currentSaveName = snapshotMetadata.getUniqueName();
Log.i("BaseGameFragment","Loaded snapshot name:"+currentSaveName+" open game...");
 startSnapshotGame(false);

}else if (intent.hasExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW)) {
// A new game gets a random name: snapshotTemp- followed by a base-13 number drawn from 281 random
// bits. The next openSnapshot then creates it because it is not found.
currentSaveName = "snapshotTemp-" + new BigInteger(281, new Random()).toString(13);
startSnapshotGame(true);
}
}

// The superclass still receives every result, after the handling above.
super.onActivityResult(requestCode, resultCode, intent);
}

void log(String message) {
Log.d("BaseGameFragment", message);
}

// Logs the call and skips a null intent before starting the activity.
public static void startActivityForResultLogged(ComponentActivity activity, Intent intent, int requestCode) {
Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/activity/ComponentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
// A null intent is dropped without starting anything, so the success listeners above launch no
// screen in that case.
if (intent == null) {
return;
}
activity.startActivityForResult(intent, requestCode);
}
}
