/*
 * Turns MenuView menu events into actions on MenuActivity by using its package-visible fields:
 * billing, menuView, settings, analytics and dialogListener. Purchase events show a billing dialog
 * when billing is ready; otherwise they explain that Play services are missing and may offer a
 * rewarded-ad route. Other events open the about, social and rating screens, sign in or out of
 * Play Games, throttle cloud reloads, switch ads on the UI thread and report level-start failures.
 * Dialog answers return to MenuActivity.onConfirmed and onCancelled.
 */
package com.talsarel.jellynopuzzle.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsarel.jellynopuzzle.Billing;
import com.talsarel.jellynopuzzle.R;
import com.talsarel.jellynopuzzle.InfoDialogFragment;
import com.talsarel.jellynopuzzle.LevelStore;
import com.safedk.android.utils.Logger;

class MenuEventListener implements MenuView.MenuListener {
    final MenuActivity activity;
    /**
     * Passed to enableAds for the AdMob banner. MenuActivity builds this listener with null, so
     * that banner load is skipped.
     */
    final AdRequest request;

    /**
     * Constructs a MenuEventListener that uses the given MenuActivity
     * and AdRequest.
     *
     * @param activity The menu Activity.
     * @param request The AdRequest to use.
     */
    MenuEventListener(MenuActivity activity, AdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    /**
     * Handles the various events that can occur in the MenuView. Shows dialogs,
     * analytics, rating prompts, etc.
     *
     * @param menuEvent - The incoming Event.
     */
    @Override
    public void onMenuEvent(final MenuView.MenuEvent menuEvent) {
        // PURCHASE_PREMIUM maps to BUYPREMIUM and the no-ads event to BUYPREMIUM_ADS. "value"
        // carries the event's level, so a cancel can offer the rewarded route for it.
        if(menuEvent.type == MenuView.MenuEvent.PURCHASE_PREMIUM || menuEvent.type == MenuView.MenuEvent.PURCHASE_PREMIUM_NO_ADS) {
            if(activity.billing.isReady()) {
                BillingDialogFragment premiumDialog = new BillingDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key", menuEvent.type==MenuView.MenuEvent.PURCHASE_PREMIUM?BillingDialogFragment.BUYPREMIUM:BillingDialogFragment.BUYPREMIUM_ADS);
                bundle.putInt("value", menuEvent.value);
                premiumDialog.setArguments(bundle);
                premiumDialog.setListener(activity.dialogListener);
                try {
                    premiumDialog.show(activity.getSupportFragmentManager(), "premium");
                } catch (Exception e) {}
                // The cloud save is fetched again whenever a purchase dialog is opened. A failure
                // to show the dialog is swallowed and does not stop this fetch.
                activity.loadFromCloud();
            } else {
                // Without billing, the level purchase explains the missing Play services and, on
                // Continue, offers FREE_LEVELS for the same level if a rewarded ad is ready. The
                // no-ads purchase only shows its message.
                if (menuEvent.type == MenuView.MenuEvent.PURCHASE_PREMIUM) {
                    InfoDialogFragment txtDialog = new InfoDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("string", activity.getString(R.string.noPlayServiceLevels));
                    bundle.putFloat("size", 20);
                    txtDialog.setArguments(bundle);
                    txtDialog.setListener(new InfoDialogFragment.ContinueListener() {
                        @Override
                        public void onContinue(DialogFragment dialog) {
                            if ((activity.rewardedAd != null) && activity.rewardedAd.isReady()) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("key", BillingDialogFragment.FREE_LEVELS);
                                bundle.putInt("value", menuEvent.value);
                                BillingDialogFragment premiumDialog = new BillingDialogFragment();
                                premiumDialog.setArguments(bundle);
                                premiumDialog.setListener(activity.dialogListener);
                                premiumDialog.show(activity.getSupportFragmentManager(), "rewarded");
                            }
                        }
                    });
                    try {
                        txtDialog.show(activity.getSupportFragmentManager(), "noPlay");
                    } catch (Exception e) {}
                } else if (menuEvent.type == MenuView.MenuEvent.PURCHASE_PREMIUM_NO_ADS) {
                    InfoDialogFragment txtDialog = new InfoDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("string", activity.getString(R.string.noPlayService));
                    bundle.putFloat("size", 20);
                    txtDialog.setArguments(bundle);
                    try {
                        txtDialog.show(activity.getSupportFragmentManager(), "noPlay");
                    } catch (Exception e) {}
                }

            }
        } else if(menuEvent.type == MenuView.MenuEvent.ABOUT) { // ABOUT / INFORMATION menu
            InfoDialogFragment textDialog = new InfoDialogFragment();
            Bundle bundle = new Bundle();
            boolean premium = activity.menuView.hasPurchase();
            int credit = activity.billing.getCredit();
            // Joins up to three parts: the premium label, the no-Firebase note (preceded by a
            // space only after the premium label), and " Credits:n" when credit is above 0. For
            // example, premium with Firebase on and 2 credits gives the premium string plus "
            // Credits:2".
            String text = (premium?activity.getString(R.string.premium):"")+(LevelStore.getFirebase(activity.context)?"":(premium?" ":"")+activity.getString(R.string.noFirebase))+(credit>0?(" Credits:"+credit):"");
            // A non-empty suffix goes on its own line after the about text; an empty one adds
            // nothing.
            if(text.length()>0) text="\n"+text;
            bundle.putString("string", Billing.verificationFailed + activity.getString(R.string.about)+text);
            bundle.putFloat("size", 20);
            textDialog.setArguments(bundle);
            try {
                textDialog.show(activity.getSupportFragmentManager(), "about");
            } catch (Exception e){}


            // Every tenth About tap flips the stored Firebase setting and then creates or drops
            // the activity's analytics instance, so logging starts or stops at once. The count
            // then restarts at 0.
            activity.clickCount++;
            if (activity.clickCount == 10) {
                LevelStore.toggleFirebase(activity.context);
                if (LevelStore.getFirebase(activity.context)) {
                    try {
                        activity.analytics = FirebaseAnalytics.getInstance(activity.context);
                        activity.showToast(activity.getString(R.string.firebase));
                    } catch (Exception e) {
                    }
                } else {
                    activity.analytics = null;
                    activity.showToast(activity.getString(R.string.noFirebase));
                }
                activity.clickCount = 0;
            }
        } else if (menuEvent.type == MenuView.MenuEvent.TWITTER) {
            Intent twitter = new Intent(Intent.ACTION_VIEW);
            twitter.setData(Uri.parse(activity.getString(R.string.twitter)));
            try {
                startActivityFromContextLogged(activity.context, twitter);
            } catch (Exception e) {
            }
        } else if (menuEvent.type == MenuView.MenuEvent.FACEBOOK) { // Facebook
            Intent facebook = new Intent(Intent.ACTION_VIEW);
            facebook.setData(Uri.parse(activity.getString(R.string.facebook)));
            try {
                startActivityFromContextLogged(activity.context, facebook);
            } catch (Exception e) {
            }
        } else if (menuEvent.type == MenuView.MenuEvent.RATE_APPLICATION) { // rate application
            // -1 means the user already rated or chose Never, so no prompt is shown.
            if (activity.settings.getRateApplication() == -1) return;
            BillingDialogFragment dialog = new BillingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("key", BillingDialogFragment.RATEAPPLICATION);
            dialog.setArguments(bundle);
            dialog.setListener(activity.dialogListener);
            try {
                dialog.show(activity.getSupportFragmentManager(), "rateApplication");
            } catch (Exception e) {
            }
        } else if (menuEvent.type == MenuView.MenuEvent.GOOGLE) {
            // isLoaded marks an active, merged cloud session. Tapping while it is set signs out
            // and clears it, so saveToCloud stops writing; otherwise the tap starts sign-in.
            if (activity.menuView.getGameProgress().isLoaded) {
                activity.signOut();
                activity.settings.setConnectToGoogle(false);
                activity.menuView.getGameProgress().isLoaded = false;
                activity.menuView.setGoogleButtons(false);
            } else activity.signIn();
        } else if (menuEvent.type == MenuView.MenuEvent.GOOGLE_LEADERBOARD) {
            // When sign-in has been lost, the tap hides the Google buttons instead of opening the
            // screen; the same applies to achievements and saved games below.
            if (activity.isSignedIn()) activity.showLeaderboard();
            else activity.menuView.setGoogleButtons(false);
        } else if (menuEvent.type == MenuView.MenuEvent.GOOGLE_ACHIEVEMENTS) {
            if (activity.isSignedIn()) activity.showAchievements();
            else activity.menuView.setGoogleButtons(false);
        } else if (menuEvent.type == MenuView.MenuEvent.GOOGLE_SAVE_GAME) {
            if (activity.isSignedIn()) activity.showSavedGames();
            else activity.menuView.setGoogleButtons(false);
        } else if (menuEvent.type == MenuView.MenuEvent.CLICKED_LOCKED_LEVEL) {
            // Locked-level taps refetch the cloud save at most once per
            // LevelStore.TIME_BETWEEN_CLOUD_FETCHES ms, measured from the last fetch this branch
            // started.
            if (System.currentTimeMillis() - activity.lastCloudLoadTime > LevelStore.TIME_BETWEEN_CLOUD_FETCHES) {
                activity.lastCloudLoadTime = System.currentTimeMillis();
                activity.loadFromCloud();
            }
        } else if (menuEvent.type == MenuView.MenuEvent.DISABLE_ADS) {
            // Ad switching is posted to the UI thread because disableAds and enableAds change view
            // visibility and menu buttons.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.disableAds();
                }
            });
        } else if (menuEvent.type == MenuView.MenuEvent.ENABLE_ADS) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.enableAds(request);
                }
            });
        } else if (menuEvent.type == MenuView.MenuEvent.START_LEVEL_FAILED) {
            // The source is appended only when it is a String, giving text such as "Error starting
            // level 12: message"; otherwise only the level id is shown.
            activity.showToast("Error starting level " + activity.menuView.getLevelId(menuEvent.value) + (menuEvent.getSource() instanceof String ? (": " + menuEvent.getSource()) : ""));
            final Bundle params = new Bundle();
            Log.e(MenuActivity.TAG, "Start level error: " + (menuEvent.getSource() instanceof String ? (": " + menuEvent.getSource()) : ""));
            params.putString("issue", "startLevel");
            params.putString("error", (menuEvent.getSource() instanceof String ? (": " + menuEvent.getSource()) : ""));
            if (activity.analytics != null) activity.analytics.logEvent("issue", params);
        }
    }


    /**
     * Writes a debug line through Logger and ignores a null intent. Exceptions from startActivity
     * reach the try blocks above, which swallow them when no app can open the link.
     */
    public static void startActivityFromContextLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
