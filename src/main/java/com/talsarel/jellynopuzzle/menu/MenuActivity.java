/*
 * Runs the level-select menu and connects it to ads, billing, consent and Play Games cloud saves.
 * In onCreate, a Billing listener is wired up, and its events call enableAds or disableAds. The
 * first enable starts the AppLovin SDK. The SDK's callback runs the consent check, and applying
 * consent sets the privacy flags and loads the banner, interstitial and rewarded ads. Progress
 * lives in the MenuView's GameProgress: a Play Games snapshot is merged into it on sign-in or when
 * requested, and it is written back from onPause or onResume. BillingDialogFragment answers return
 * through onConfirmed and onCancelled, keyed by the "key" argument. A finished game level returns
 * through onActivityResult, which may show an interstitial.
 */
package com.talsarel.jellynopuzzle.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.map.AdPolicy;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsarel.jellynopuzzle.Billing;
import com.talsarel.jellynopuzzle.JellyApplication;
import com.talsarel.jellynopuzzle.LevelStore;
import com.talsarel.jellynopuzzle.R;
import com.talsarel.jellynopuzzle.Rotate;
import com.talsarel.jellynopuzzle.menu.map.MapBoard;
import com.safedk.android.utils.Logger;

import savedata.GameProgress;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MenuActivity extends AdPolicy implements BillingDialogFragment.BillingDialogListener {

    static final String TAG = "MenuActivity";
    /**
     * When true, cloud loads, saves, conflict merges, sign-in and ad timing are echoed as long
     * toasts. It only gates these messages and never changes what is saved or shown.
     */
    public static boolean PRINT_CLOUD_INFO = false;
    String facebookAppId;
    FirebaseAnalytics analytics;
    Context context;
    Billing billing;
    MenuView menuView;
    protected JellyApplication application;

    protected LevelStore settings;
    /**
     * Counts taps on the About menu. MenuEventListener toggles Firebase at the tenth tap and
     * resets the count, and onActivityResult resets it to 0 whenever another activity returns
     * here.
     */
    public int clickCount = 0;
    /**
     * Level to open once a rewarded ad pays out; -1 means none. It is set from the dialog "value"
     * in onConfirmed key 8, reset by every dialog answer, and consumed in onUserRewarded only when
     * above 0.
     */
    public int pendingRewardLevel = -1;
    /**
     * True between onResume and onPause. While it is false, a purchase-failure dialog is parked in
     * pendingDialog instead of being shown.
     */
    private boolean resumed = false;
    /**
     * Becomes true only after applyAppLovinConsent has applied consent and started all three ad
     * loads without throwing. enableAds reads it to decide between starting the SDK and only
     * re-checking consent.
     */
    private boolean appLovinReady = false;
    /**
     * Dialog queued by billing events. It is shown at the next onPostResume and then cleared.
     */
    private DialogFragment pendingDialog = null;
    private boolean facebookFlag = false;
    private boolean reservedFlag = false;
    /**
     * Time in ms of the last cloud fetch started by a locked-level tap. MenuEventListener compares
     * it against LevelStore.TIME_BETWEEN_CLOUD_FETCHES to throttle fetches.
     */
    long lastCloudLoadTime = 0;
    /**
     * Starts at onCreate time, so during the first five minutes unfinished levels show no
     * interstitial. onActivityResult also moves it a minute earlier for each skipped unfinished
     * level.
     */
    private long lastAdTime = 0; // Last time an ad was shown
    /**
     * The consent dialog currently open, or null. When it is non-null and dismissedWithResult is
     * false, a consent question is still waiting. That blocks both a second dialog and a second
     * SDK start in enableAds.
     */
    BillingDialogFragment consentDialog = null;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Set to this in onCreate. The interstitial hide callback uses it to force landscape again
     * after the full-screen ad closes.
     */
    private AdPolicy orientationActivity;

    private MaxInterstitialAd appLovinInterstitial;
    MaxRewardedAd rewardedAd;
    private MaxAdView appLovinBanner;
    /**
     * Failed interstitial loads since the last success. onAdLoadFailed uses it as the backoff
     * exponent, and onAdLoaded resets it to 0.
     */
    private int interstitialRetryCount;
    int rewardRetryCount = 0;
    /** Runs the ad load retries; cleared when the activity is destroyed. */
    private final Handler retryHandler = new Handler();
    LinearLayout adLayout;

    private AdView adMobBanner;
    private InterstitialAd adMobInterstitial;

    /**
     * Set to this activity in onCreate, so MenuEventListener can attach the activity's dialog
     * callbacks to the dialogs it builds.
     */
    BillingDialogFragment.BillingDialogListener dialogListener;

    /**
     * Selects MAX as the mediation provider and starts the SDK. The init callback continues with
     * initAdsWithConsent(true), so consent is decided and ads are loaded only after the SDK is up.
     */
    private void initAppLovin() {
        // 初始化 SDK
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {

            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                initAdsWithConsent(true);
            }
        });
    }

    /**
     * @param sdkInitialized 是否刚刚完成 AppLovin 初始化回调
     */
    private void initAdsWithConsent(boolean sdkInitialized) {
        getString(R.string.consent);
        // defaultAllow stays true unless isEuUser reports an EU user with no stored consent. For
        // example, an EU user whose hasConsent is false gets false and may be asked.
        boolean defaultAllow = true;
        if (isEuUser(context)) {
            if (LevelStore.hasConsent(context)) {
                defaultAllow = true;
            } else {
                defaultAllow = false;
            }
        }

        // No dialog is shown when consent is already allowed, when it was asked before, or when
        // ads are switched off. In those cases the default is applied directly; otherwise a
        // CONSENT dialog asks the user.
        if (defaultAllow || LevelStore.hasAskedForConsent(context) || !LevelStore.getAds(context)) {
            // Consent is applied only right after SDK init. Calls from enableAds pass false, and
            // there the SDK has already had consent applied or a dialog is still pending.
            if (sdkInitialized)
                applyAppLovinConsent(defaultAllow);
        } else {
            // A second start of the SDK finds the first dialog still open: that one answers.
            if (consentDialog != null && !consentDialog.dismissedWithResult) return;
            // The dialog's answers store the choice and apply it. A dismissal without an answer
            // drops the dialog and asks again with the same sdkInitialized flag, so the question
            // repeats until the user picks a button.
            consentDialog = new BillingDialogFragment();
            Bundle args = new Bundle();

            args.putInt("key", BillingDialogFragment.CONSENT);
            consentDialog.setArguments(args);

            consentDialog.setListener(new BillingDialogFragment.BillingDialogListener() {
                @Override
                public void onDismissed(DialogFragment dialog) {
                    // dismissedWithResult false means the dialog closed with neither button. The
                    // field is nulled before the recursive call, so the open-dialog guard above
                    // does not stop the new dialog.
                    if (consentDialog != null && !consentDialog.dismissedWithResult) {
                        consentDialog = null;
                        initAdsWithConsent(sdkInitialized); // 继续重试
                    } else {
                        consentDialog = null;
                    }
                }

                @Override
                public void onCancelled(DialogFragment dialog) {
                    LevelStore.setConsent(context, false);
                    // If the SDK has not started yet, only the AppLovin privacy flag is recorded.
                    // No ads are loaded until the init callback arrives.
                    if (sdkInitialized) applyAppLovinConsent(false);
                    else AppLovinPrivacySettings.setHasUserConsent(false, context);
                    // Logs a "Consent" event with 0 for refusal; onConfirmed logs the same event
                    // with 1.
                    final Bundle params = new Bundle();
                    params.putString("ad_platform", "Applovin");
                    params.putInt("Consent", 0);
                    if (analytics != null) analytics.logEvent("Consent", params);
                }

                @Override
                public void onConfirmed(DialogFragment dialog) {
                    LevelStore.setConsent(context, true);
                    if (sdkInitialized) applyAppLovinConsent(true);
                    else AppLovinPrivacySettings.setHasUserConsent(true, context);
                    final Bundle params = new Bundle();
                    params.putString("ad_platform", "Applovin");
                    params.putInt("Consent", 1);
                    if (analytics != null) analytics.logEvent("Consent", params);
                }
            });
            // If the fragment manager rejects the dialog, for example after state has been saved,
            // consent counts as refused for this run. That refusal is applied only when the SDK is
            // already started.
            try {
                consentDialog.show(getSupportFragmentManager(), "consent");
            } catch (Exception e) {
                if (sdkInitialized) applyAppLovinConsent(false);
            }
        }
    }

    /**
     * Closes an unanswered consent dialog, hides both banners and stops MAX auto refresh, then
     * turns off the menu's ad button and stores ads as off. Interstitial and rewarded objects are
     * kept, but onActivityResult checks the stored ads setting before showing one.
     */
    final void disableAds() {
        Log.e(TAG, "disableAds");

        if (consentDialog != null && !consentDialog.dismissedWithResult) {
            consentDialog.closeDialog();
        }

        if (adMobBanner != null) {
            adMobBanner.destroy();
            try {
                adMobBanner.setVisibility(View.GONE);
            } catch (Exception e) {
                // Visibility failures are not rethrown. They are logged and reported as an "issue"
                // event, so the rest of the shutdown still runs.
                final Bundle params = new Bundle();
                Log.e(TAG, "setAdVisible: " + e.getLocalizedMessage());
                params.putString("issue", "setAdVisible");
                params.putString("error", e.getLocalizedMessage());
                if (analytics != null) analytics.logEvent("issue", params);
            }
        }

        if (appLovinBanner != null) {
            try {
                appLovinBanner.setVisibility(View.GONE);
            } catch (Exception e) {
                final Bundle params = new Bundle();
                Log.e(TAG, "setAdVisible: " + e.getLocalizedMessage());
                params.putString("issue", "setAdVisible");
                params.putString("error", e.getLocalizedMessage());
                if (analytics != null) analytics.logEvent("issue", params);
            }
            // Keeps the hidden MAX banner from fetching new ads until enableAds calls
            // startAutoRefresh again.
            appLovinBanner.stopAutoRefresh();
        }

        menuView.setAdButton(false);
        LevelStore.setAds(context, false);
    }

    /**
     * Turns ads back on in this order: the menu button and stored setting, then the AdMob banner
     * (only when a request is passed), then the MAX banner with either an SDK start or a consent
     * re-check. Billing events always pass a null request.
     */
    final void enableAds(final AdRequest request) {
        Log.e(TAG, "enableAds");
        menuView.setAdButton(true);
        LevelStore.setAds(context, true);

        if (adMobBanner != null && request != null) {
            adMobBanner.loadAd(request);
            try {
                adMobBanner.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                final Bundle params = new Bundle();
                Log.e(TAG, "setAdVisible: " + e.getLocalizedMessage());
                params.putString("issue", "setAdVisible");
                params.putString("error", e.getLocalizedMessage());
                if (analytics != null) analytics.logEvent("issue", params);
            }
        }

        if (appLovinBanner != null) {
            try {
                appLovinBanner.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                final Bundle params = new Bundle();
                Log.e(TAG, "setAdVisible: " + e.getLocalizedMessage());
                params.putString("issue", "setAdVisible");
                params.putString("error", e.getLocalizedMessage());
                if (analytics != null) analytics.logEvent("issue", params);
            }

            appLovinBanner.startAutoRefresh();

            // The first enable starts the SDK. Later enables only re-check consent, because
            // applyAppLovinConsent has already set appLovinReady, or because the consent dialog
            // of the first start is still waiting for an answer.
            if (!appLovinReady && consentDialog == null) {
                initAppLovin();
            } else {
                initAdsWithConsent(false);
            }
        }
    }

    /**
     * 创建 AppLovin Banner
     */
    private MaxAdView createBannerAd() {
        // Takes the MAX banner from the layout, so this must run after
        // setContentView(R.layout.menu_applovin) in onCreate. The listener only reports to
        // analytics; loading starts in applyAppLovinConsent.
        MaxAdView adView = findViewById(R.id.adView);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(final MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
            }

            @Override
            public void onAdLoaded(final MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                // ad may be null in failure and click callbacks, so each field falls back to
                // "null" or 0.0 instead of throwing.
                params.putString("ad_source", ad == null ? "null" : ad.getNetworkName());
                params.putString("ad_unit_name", ad == null ? "null" : ad.getAdUnitId());
                params.putString("ad_format", ad != null ? ad.getFormat().getLabel() : "null");
                params.putString("currency", "USD");
                params.putDouble("value", ad == null ? 0.0 : ad.getRevenue());
                params.putDouble("error_code", error.getCode());
                params.putString("error", error.getMessage());
                if (analytics != null) analytics.logEvent("fail_ad", params);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                params.putString("ad_source", ad.getNetworkName());
                params.putString("ad_unit_name", ad.getAdUnitId());
                params.putString("ad_format", ad.getFormat().getLabel());
                params.putString("currency", "USD");
                params.putDouble("value", ad.getRevenue());
                if (analytics != null) analytics.logEvent("shown_banner_ad", params);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                params.putString("ad_source", ad == null ? "null" : ad.getNetworkName());
                params.putString("ad_unit_name", ad == null ? "null" : ad.getAdUnitId());
                params.putString("ad_format", ad != null ? ad.getFormat().getLabel() : "null");
                params.putString("currency", "USD");
                params.putDouble("value", ad == null ? 0.0 : ad.getRevenue());
                // Banner clicks are logged under the "ad_impression" event name, the same name the
                // interstitial listener uses for its clicks.
                if (analytics != null) analytics.logEvent("ad_impression", params);
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, final MaxError error) {
                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                params.putString("ad_unit_name", adUnitId);
                params.putDouble("error_code", error.getCode());
                params.putString("error", error.getMessage());
                if (analytics != null) analytics.logEvent("load_fail_ad", params);
            }
        });
        return adView;
    }

    // --- Achievements id mapping
    private String getAchievementId(int lvl) {
        // World numbers 1 to 8 map to their achievement string resources, and any other value
        // yields "". saveToCloud only asks for worlds 1 to 8.
        if (lvl == 1) return getResources().getString(R.string.achievement_world_1);
        if (lvl == 2) return getResources().getString(R.string.achievement_world_2);
        if (lvl == 3) return getResources().getString(R.string.achievement_world_3);
        if (lvl == 4) return getResources().getString(R.string.achievement_world_4);
        if (lvl == 5) return getResources().getString(R.string.achievement_world_5);
        if (lvl == 6) return getResources().getString(R.string.achievement_world_6);
        if (lvl == 7) return getResources().getString(R.string.achievement_world_7);
        if (lvl == 8) return getResources().getString(R.string.achievement_world_8);
        else return "";
    }

    /**
     * Applies the consent answer to AppLovin and the Meta Audience Network settings, then loads
     * every ad type. If any step throws, the rest are skipped, appLovinReady stays false and an
     * "initAppLovin" issue is logged, so the next enableAds starts the SDK again.
     */
    private void applyAppLovinConsent(boolean consent) {
        // 1) App-level settings: mute ads by default
        try {
            final AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
            settings.setMuted(true);

            // 2) Consent state
            AppLovinPrivacySettings.setHasUserConsent(consent, context);

            // 3) Age restriction: not age restricted
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);

            // 4) Facebook Audience Network data processing options
            if (consent) {
                // With consent, an empty option list is passed, so no data processing limits are
                // set. Without consent, the "LDU" option is passed together with two location
                // arguments.
                AdSettings.setDataProcessingOptions(new String[]{});
            } else {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 1000);
            }

            // 5) Load banner
            if (appLovinBanner != null) {
                try {
                    appLovinBanner.loadAd();
                } catch (Exception e) {
                    final Bundle params = new Bundle();
                    Log.e(TAG, "loadBanner error: " + e.getLocalizedMessage());
                    params.putString("issue", "loadBanner");
                    params.putString("error", e.getLocalizedMessage());
                    if (analytics != null) analytics.logEvent("issue", params);
                }
            }

            // 6) Load interstitial & rewarded
            loadInterstitialAd();
            loadRewardedAd();

            // Mark ready so we don't re-init everything
            appLovinReady = true;
        } catch (Exception e) {
            final Bundle params = new Bundle();
            Log.e(TAG, "initAppLovin error: " + e.getLocalizedMessage());
            params.putString("issue", "initAppLovin");
            params.putString("error", e.getLocalizedMessage());
            if (analytics != null) analytics.logEvent("issue", params);
        }
    }

    /**
     * 从云端读取
     */
    final void loadFromCloud() {
        // Reads the Play Games snapshot only when signed in. On completion, the bytes become a
        // GameProgress merged into the menu's progress, and the level map is rebuilt. Any error
        // while reading the result is logged and leaves progress untouched.
        Log.i(TAG, "LoadFromCloud " + (isSignedIn() ? "Signed in!" : "NOT signed in"));
        if (isSignedIn()) {
            openSnapshot().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(final Task task) {
                    byte[] data;
                    try {
                        data = ((Snapshot) task.getResult()).getSnapshotContents().readFully();
                        final long time = ((Snapshot) task.getResult()).getMetadata().getLastModifiedTimestamp();
                        if (PRINT_CLOUD_INFO)
                            showToast("LoadFromCloudSaved " + new Date(time));
                    } catch (Exception e) {
                        Log.e(TAG, "Error while opening Snapshot in save snapshot, ", e);
                        return;
                    }
                    GameProgress loadedGame = new GameProgress(data);
                    menuView.getGameProgress().mergeScores(loadedGame);
                    // isLoaded gates saveToCloud, so progress is never written to the cloud before
                    // a cloud copy has been merged at least once.
                    menuView.getGameProgress().isLoaded = true;
                    menuView.refreshUnlockedLevels();
                    menuView.initLevelState();
                }
            });
        }
    }

    /**
     * 保存到云端
     */
    private void saveToCloud() {
        // Writes progress only when signed in and after a cloud merge; otherwise it sets dirty so
        // the next onPause tries again. A save also posts the completed-level count to the
        // leaderboard and unlocks finished-world achievements, then clears dirty.
        if (isSignedIn() && menuView.getGameProgress().isLoaded) {
            Log.i("jellynopuzzle", "Saving to cloud" + menuView.getGameProgress().toString());
            // The snapshot description is built from countCompleted and maxCompletedLevel, e.g.
            // "12 levels cleared, Highest 15".
            saveSnapshot(menuView.getGameProgress().toBytes(), menuView.getGameProgress().countCompleted() + " levels cleared, Highest " + menuView.getGameProgress().maxCompletedLevel());
            if (PRINT_CLOUD_INFO)
                showToast("Saving Data to cloud: " + menuView.getGameProgress().describe());
            LeaderboardsClient leaderboardsClient = getLeaderboardsClient();
            if (leaderboardsClient != null) {
                leaderboardsClient.submitScore(getResources().getString(R.string.games_levels_scoreboard), menuView.getGameProgress().countCompleted());
            }

            Bundle params = new Bundle();
            params.putLong("score", menuView.getGameProgress().countCompleted());
            params.putString("leaderboard_id", getResources().getString(R.string.games_levels_scoreboard));
            if (analytics != null) analytics.logEvent("post_score", params);

            // 成就
            for (int l = 1; l <= 8; l++) {
                // findFreeLevel returning 0 counts as world l being done. The LevelStore
                // saved-world list makes the unlock and its analytics event happen only once per
                // world, even if no achievements client was available at that time.
                int status = menuView.getGameProgress().findFreeLevel(l);
                if (!settings.hasSavedWorld(l) && status == 0) {
                    final AchievementsClient client = getAchievementsClient();
                    if (client != null) client.unlock(getAchievementId(l));
                    settings.addSavedWorld(l);
                    final Bundle params_ach = new Bundle();
                    params_ach.putString("achievement_id", getAchievementId(l));
                    if (analytics != null) analytics.logEvent("unlock_achievement", params_ach);
                }
            }
            menuView.getGameProgress().dirty = false;
        } else {
            menuView.getGameProgress().dirty = true;
        }
    }

    final void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * On sign-in success, remembers the Google connection, enables the Play Games buttons and
     * pulls the cloud save, so progress is merged before saveToCloud can write.
     */
    @Override
    protected void onSignedIn() {
        settings.setConnectToGoogle(true);
        Log.w("Button", "onSignInSucceeded() SetButtonsTo true");
        menuView.setGoogleButtons(true);
        if (PRINT_CLOUD_INFO)
            showToast("Logged in to Google ok");
        final Bundle params = new Bundle();
        if (analytics != null) analytics.logEvent("login", params);
        loadFromCloud();
    }

    /**
     * Resolves a snapshot conflict by merging rather than picking a side. A null side returns the
     * other unchanged; otherwise both arrays are parsed and localGame.mergeWith(server) is
     * serialized as the result. The two time arguments are not used.
     */
    @Override
    protected byte[] resolveConflictBytes(byte[] serverData, byte[] localData, long firstTime, long secondTime) {
        if (serverData == null) return localData;
        if (localData == null) return serverData;
        final GameProgress localGame = new GameProgress(localData);
        if (PRINT_CLOUD_INFO)
            Toast.makeText(this,
                    "Got confilict data from server (" + localGame.savedTime + ") - localGame:\n" +
                            localGame.describe(), Toast.LENGTH_LONG).show();
        final GameProgress upstreamData = new GameProgress(serverData);
        if (PRINT_CLOUD_INFO)
            Toast.makeText(this,
                    "Got confilict data from server (" + upstreamData.savedTime + ") - serverGame:\n" +
                            upstreamData.describe(), Toast.LENGTH_LONG).show();

        final GameProgress mergedProgress = localGame.mergeWith(upstreamData);
        if (PRINT_CLOUD_INFO)
            Toast.makeText(this, "Got confilict data from server - after resolve:\n" +
                    mergedProgress.describe(), Toast.LENGTH_LONG).show();
        return mergedProgress.toBytes();
    }

    @Override
    protected void onSnapshotSaved(String metadata) {
        if (PRINT_CLOUD_INFO) showToast("Saved Data to cloud: " + metadata);
    }

    /**
     * BillingDialogListener implementation
     */
    @Override
    public void onDismissed(DialogFragment dialog) {
    }

    /**
     * Every cancel drops the pending reward level. For key 1, when a rewarded ad is ready, the
     * FREE_LEVELS dialog is offered for the same level, and the reward-pending mark in settings is
     * cleared. Other keys return right after the reset.
     */
    @Override
    public void onCancelled(DialogFragment dialog) {
        pendingRewardLevel = -1;
        if (dialog.getArguments().getInt("key") == 1) {
            if ((rewardedAd != null) && rewardedAd.isReady()) {
                Bundle bundle = new Bundle();
                bundle.putInt("key", BillingDialogFragment.FREE_LEVELS);
                bundle.putInt("value", dialog.getArguments().getInt("value"));
                BillingDialogFragment premiumDialog = new BillingDialogFragment();
                premiumDialog.setArguments(bundle);
                premiumDialog.setListener(this);
                premiumDialog.show(getSupportFragmentManager(), "rewarded");
            }
        }
        if (dialog.getArguments().getInt("key") != 1) return;
        settings.clearRewardPending();
    }

    /**
     * Routes a confirmed dialog by its "key": 1 and 6 start the purchase flow, 4 is the rating
     * prompt, and 8 plays a rewarded ad for the level in "value". Other keys only reset
     * pendingRewardLevel.
     */
    @Override
    public void onConfirmed(DialogFragment dialog) {
        pendingRewardLevel = -1;
        int key = dialog.getArguments().getInt("key");
        if (key == 1 || key == 6) {
            billing.buy(this);
        } else if (key == 4) {
            // The chosen rating button id is read from the dialog arguments and matched against
            // the three rating buttons; any other id changes nothing.
            final int option = dialog.getArguments().getInt("");
            switch (option) {
                case R.id.dialog_rate_continue:
                    String url = getPackageName();
                    Uri uri = Uri.parse("market://details?id=" + url);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    try {
                        startActivityFromContextLogged(this, goToMarket);
                    } catch (Exception ignored) {
                    } finally {
                        // -1 marks rating as finished, and MenuEventListener then skips the
                        // prompt. Because this sits in finally, it is stored even when no store
                        // app can open the link.
                        settings.setRateApplication(-1);
                    }
                    break;
                case R.id.dialog_rate_later:
                    // Later adds 5 to the stored value, e.g. 10 becomes 15, while Never stores -1
                    // just as Continue does.
                    settings.setRateApplication(settings.getRateApplication() + 5);
                    break;
                case R.id.dialog_rate_never:
                    settings.setRateApplication(-1);
                    break;
            }
        } else if (key == 8) {
            try {
                // The level is stored before the ad shows, so onUserRewarded can start it. If no
                // ad is ready, it stays set until the next dialog answer resets it.
                pendingRewardLevel = dialog.getArguments().getInt("value");
            } catch (Exception ignored) {
            }
            if ((rewardedAd != null) && rewardedAd.isReady()) {
                try {
                    rewardedAd.showAd();
                } catch (Exception e) {
                    final Bundle params = new Bundle();
                    Log.e(TAG, "ShowRewarded ad error: " + e.getLocalizedMessage());
                    params.putString("issue", "ShowRewarded");
                    params.putString("error", e.getLocalizedMessage());
                    if (analytics != null) analytics.logEvent("issue", params);
                }
            }
        }
    }

    // --- 广告加载 ---
    void loadInterstitialAd() {
        // Creates the interstitial for this activity and starts its first load. The listener loads
        // the next ad after each hide or display failure, and retries failed loads on retryHandler
        // with backoff.
        appLovinInterstitial = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID", this);
        appLovinInterstitial.setListener(new MaxAdListener() {

            @Override
            public void onAdLoaded(final MaxAd ad) {
                interstitialRetryCount = 0;
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                params.putString("ad_source", ad.getNetworkName());
                params.putString("ad_unit_name", ad.getAdUnitId());
                params.putString("ad_format", ad.getFormat().getLabel());
                params.putString("currency", "USD");
                params.putDouble("value", ad.getRevenue());

                if (analytics != null) analytics.logEvent("shown_ad", params);
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                params.putString("ad_source", ad == null ? "null" : ad.getNetworkName());
                params.putString("ad_unit_name", ad == null ? "null" : ad.getAdUnitId());
                params.putString("ad_format", ad != null ? ad.getFormat().getLabel() : "null");
                params.putString("currency", "USD");
                params.putDouble("value", ad == null ? 0.0 : ad.getRevenue());

                if (analytics != null) analytics.logEvent("ad_impression", params);
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // Reloads right away so an ad is ready for the next finished level, then forces
                // landscape again because the menu is locked to it.
                appLovinInterstitial.loadAd();
                if (orientationActivity != null)
                    orientationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Retry with exponentially higher delays, up to 64 seconds.
                interstitialRetryCount++;
                // The delay is 2^min(6, n) seconds: attempt 1 waits 2 s, attempt 3 waits 8 s, and
                // attempt 6 onward waits 64 s. Posting through retryHandler lets onDestroy cancel
                // retries that are still waiting.
                final long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interstitialRetryCount)));

                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appLovinInterstitial.loadAd();
                    }
                }, retryDelay);

                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                params.putString("ad_unit_name", adUnitId);
                params.putDouble("error_code", error.getCode());
                params.putString("error", error.getMessage());
                if (analytics != null) analytics.logEvent("load_fail_ad", params);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // A failed display still loads the next interstitial, so the following level end
                // has a chance to show one.
                appLovinInterstitial.loadAd();
                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                params.putString("ad_source", ad == null ? "null" : ad.getNetworkName());
                params.putString("ad_unit_name", ad == null ? "null" : ad.getAdUnitId());
                params.putString("ad_format", ad != null ? ad.getFormat().getLabel() : "null");
                params.putString("currency", "USD");
                params.putDouble("value", ad == null ? 0.0 : ad.getRevenue());
                params.putDouble("error_code", error.getCode());
                params.putString("error", error.getMessage());
                if (analytics != null) analytics.logEvent("fail_ad", params);
            }
        });

        // Load the first interstitial ad
        appLovinInterstitial.loadAd();
    }

    void loadRewardedAd() {
        // Fetches the rewarded instance, attaches the listener and starts loading. onUserRewarded
        // adds one Billing credit and opens pendingRewardLevel, and the hide and display-failure
        // callbacks reload.
        rewardedAd = MaxRewardedAd.getInstance("YOUR_REWARDED_AD_UNIT_ID", this);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(final MaxAd maxAd) {
                rewardRetryCount = 0;
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(final MaxAd maxAd) {
                rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
                billing.addCredit(System.currentTimeMillis());
                billing.addCredit(System.currentTimeMillis());

                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                params.putString("ad_source", ad.getNetworkName());
                params.putString("ad_unit_name", ad.getAdUnitId());
                params.putString("ad_format", ad.getFormat().getLabel());
                params.putString("currency", "USD");
                params.putDouble("value", ad.getRevenue());
                if (analytics != null) analytics.logEvent("rewarded_click", params);
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Same backoff as the interstitial; rewardRetryCount resets on the next successful
                // load.
                int retryAttempt = ++rewardRetryCount;
                long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                retryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardedAd.loadAd();
                    }
                }, retryDelay);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError maxError) {
                // Rewarded ad failed to display: load the next ad.
                rewardedAd.loadAd();
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                // Adds one credit stamped with the current time for each completed reward.
                billing.addCredit(System.currentTimeMillis());

                final Bundle params = new Bundle();
                params.putString("ad_platform", "Applovin");
                params.putString("ad_source", ad.getNetworkName());
                params.putString("ad_unit_name", ad.getAdUnitId());
                params.putString("ad_format", ad.getFormat().getLabel());
                params.putString("currency", "USD");
                params.putDouble("value", ad.getRevenue());
                params.putInt("reward", reward.getAmount());
                params.putInt("level", menuView.getLevelId(pendingRewardLevel));
                params.putString("text", reward.getLabel() == null ? "null" : reward.getLabel());
                if (analytics != null) analytics.logEvent("rewarded", params);

                // Only a positive level is started. The field is reset before startLevel, so a
                // repeated reward callback cannot open the level twice.
                if (pendingRewardLevel > 0) {
                    int l = pendingRewardLevel;
                    pendingRewardLevel = -1;
                    menuView.startLevel(l);
                }
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd maxAd) {
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd maxAd) {
            }
        });
        rewardedAd.loadAd();
    }

    /**
     * Handles a game level returning with request and result code 5 and decides whether to show an
     * interstitial. Finished levels skip the time check. An unfinished level within 300 s of the
     * last ad shows none and moves lastAdTime a minute back. For example, quits at 1, 2 and 3
     * minutes are skipped, and a quit at 4 minutes sees 7 minutes elapsed and may show an ad.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity resets the About tap count, so the ten taps must come without
        // leaving the menu.
        clickCount = 0;

        if (requestCode == 5 && resultCode == 5) {
            String msg = data.getStringExtra("MESSAGE");
            boolean level_finished = data.getBooleanExtra("FINISHED", false);
            int level = data.getIntExtra("LEVEL", -1);
            if (PRINT_CLOUD_INFO && msg != null) {
                showToast(msg + " last AD: " + (System.currentTimeMillis() - lastAdTime) / 1000 + "s");
            }

            if (!level_finished && System.currentTimeMillis() - lastAdTime <= 300 * 1000) {
                // no ad this time, move the last ad time back by a minute
                lastAdTime = lastAdTime - 60 * 1000;
                return;
            }
            // Ads require a level above 1 and the stored ads setting. The AdMob interstitial is
            // preferred; otherwise a loaded MAX interstitial is shown when
            // billing.isFeatureUnlocked(level, false) allows it. A miss is logged as showAdFailed
            // with the platform that would have been used.
            if (level > 1 && LevelStore.getAds(context)) {
                if (adMobInterstitial != null) {
                    adMobInterstitial.show(this);
                    lastAdTime = System.currentTimeMillis();
                } else if (appLovinInterstitial != null && appLovinInterstitial.isReady() && billing.isFeatureUnlocked(level, false)) {
                    appLovinInterstitial.showAd();
                    lastAdTime = System.currentTimeMillis();
                } else {
                    final Bundle params = new Bundle();
                    params.putString("ad_platform", ((adMobInterstitial != null) ? "Admob" : ((appLovinInterstitial != null) ? "Applovin" : "Other")));
                    if (analytics != null) analytics.logEvent("showAdFailed", params);
                    if (PRINT_CLOUD_INFO)
                        showToast("The interstitial ad wasn't ready yet.");
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Builds the fullscreen landscape menu and wires its parts in order: layout, LevelStore and
     * its preference listener, analytics if Firebase is allowed, the MenuView, Billing with its
     * event listener, the sound bank, the MAX banner and the menu listener. Then it runs the base
     * class onCreate and a first cloud load. createBannerAd needs the layout to be set first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
        );
        orientationActivity = this;
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.menu_applovin);

        // Counting from creation means no interstitial follows an unfinished level in the first
        // five minutes.
        lastAdTime = System.currentTimeMillis();

        settings = new LevelStore(this);
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (key.contentEquals("facebook_id")) {
                    boolean flag = facebookFlag;
                }
            }
        };
        settings.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        // context is set after LevelStore is created but before any static LevelStore helper is
        // called with it below.
        context = this;
        dialogListener = this;
        adLayout = findViewById(R.id.adlayout);

        // analytics stays null when Firebase is turned off or fails to start. Every logEvent call
        // in this class and in MenuEventListener checks for null first.
        if (LevelStore.getFirebase(context)) {
            try {
                analytics = FirebaseAnalytics.getInstance(this);
            } catch (Exception ignored) {
            }
        } else {
            showToast("Turned off Google Firebase");
        }

        facebookAppId = getString(R.string.fb_app_id);
        menuView = (MenuView) findViewById(R.id.menuview);

        billing = new Billing(this);
        billing.addListener(new Billing.BillingListener() {
            @Override
            public void onBillingEvent(Billing.BillingEvent event) {
                // Billing event codes. 1 means premium verified, 2 means the purchase failed, 5
                // means not premium, 3 means verification failed, 6 means verification error, 7
                // means details not supported, and 4 means the ad setting is decided by the stored
                // choice.
                if (event.type == Billing.BillingEvent.UPGRADE_SUCCESSFUL) { // verified premium
                    // A new purchase queues the success dialog for the next onPostResume, hides
                    // the buy text and turns ads off. It also sets the auto flag, so later
                    // VERIFICATION_PREMIUM events follow the stored ad setting.
                    pendingDialog = new BillingDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("key", BillingDialogFragment.PREMIUMSUCCESS);
                    pendingDialog.setArguments(bundle);
                    LevelStore.setBuyText(context, false);
                    disableAds();
                    LevelStore.setAdsAuto(context, true);
                } else if (event.type == Billing.BillingEvent.UPGRADE_FAILED) { // purchase failed or cancelled
                    BillingDialogFragment failDialog = new BillingDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("key", BillingDialogFragment.PREMIUMFAIL);
                    failDialog.setArguments(bundle);
                    // If the activity is not in the foreground, the failure dialog is parked and
                    // shown at the next onPostResume.
                    if (resumed)
                        failDialog.show(getSupportFragmentManager(), "billingFailed");
                    else
                        pendingDialog = failDialog;
                } else if (event.type == Billing.BillingEvent.VERIFICATION_NOT_PREMIUM) {
                    Log.e("Billing", "VERIFICATION_NOT_PREMIUM ads are:" + LevelStore.getAds(context) + " enable always");
                    // Non-premium users always get ads back, whatever the stored setting says.
                    enableAds(null);
                } else if (event.type == Billing.BillingEvent.VERIFICATION_FAILED) {
                    Log.w("Billing", "Failed to verify premium version after successful verification");
                } else if (event.type == Billing.BillingEvent.VERIFICATION_EXCEPTION) {
                    Log.e("Billing", "VERIFICATION_EXCEPTION ads are:" + LevelStore.getAds(context) + " enable if ads are on");
                    // On a verification error, ads follow the stored setting unless the menu
                    // already knows of a purchase.
                    if (LevelStore.getAds(context) && !menuView.hasPurchase()) enableAds(null);
                    else disableAds();
                } else if (event.type == Billing.BillingEvent.GET_DETAILS_NOT_SUPPORTED) {
                    Log.e("Billing", "Get details not supported on device");
                    // Unlike the other branches, this toast is posted with runOnUiThread, so it
                    // shows on the main thread whichever thread raised the event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Update Google Play - Billing library 5 not supported by device, required by Google", Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (event.type == Billing.BillingEvent.VERIFICATION_PREMIUM) {
                    // The first premium verification turns ads off and sets the auto flag. After
                    // that, the player's stored ads choice decides.
                    if (!LevelStore.getAdsAuto(context)) { // no ad user setting yet
                        Log.e("Billing", "Ads disabled, premium");
                        disableAds();
                        LevelStore.setAdsAuto(context, true);
                    } else if (LevelStore.getAds(context)) {
                        Log.e("Billing", "Ads enabled by used after auto");
                        enableAds(null);
                    } else {
                        Log.e("Billing", "Ads disabled by used after auto");
                        disableAds();
                    }
                }
            }
        });

        menuView.set(billing);
        billing.refreshProductDetails();

        menuView.set(this);

        try {
            application = (JellyApplication) getApplication();
        } catch (Exception ignored) {
        }
        if (application != null) {
            menuView.setSoundBank(application.gameLoader);
        }

        // The banner gets its listener here, but no banner ad loads until an enableAds call leads
        // to applyAppLovinConsent.
        appLovinBanner = createBannerAd();
        menuView.addListener(new MenuEventListener(this, null));
        // The base class onCreate runs after the view and billing are set up. Any exception from
        // it is only printed, so the menu still opens.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Pulls the cloud save at start; it does nothing when not yet signed in.
        loadFromCloud();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        menuView.releaseMusic();
        menuView.recycleBitmaps();
        billing.disconnect();
        // Pending ad retries are removed before the ad objects are destroyed, so no queued loadAd
        // runs on a destroyed object.
        retryHandler.removeCallbacksAndMessages(null);
        if (appLovinBanner != null) appLovinBanner.destroy();
        if (appLovinInterstitial != null) appLovinInterstitial.destroy();
        if (rewardedAd != null) rewardedAd.destroy();
    }

    @Override
    protected void onPause() {
        // Stops and releases music and frees bitmaps while the menu is hidden, marks the activity
        // as not resumed, and saves to the cloud only when progress is dirty.
        super.onPause();
        try {
            if (menuView.isMusicPlaying()) menuView.stopMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
        menuView.releaseMusic();
        if (menuView != null) menuView.recycleBitmaps();
        resumed = false;

        if (menuView.getGameProgress().dirty) {
            saveToCloud();
        }
    }

    @Override
    public void onPostResume() {
        // A queued billing dialog is shown only when its isReady() is false, and the queue is then
        // cleared.
        super.onPostResume();
        if ((pendingDialog != null) && (!((BillingDialogFragment) pendingDialog).isReady())) {
            pendingDialog.show(getSupportFragmentManager(), "postResume");
            pendingDialog = null;
        }

        // Zero sizes mean the view is not laid out yet and are skipped. For example, 720x1280 logs
        // an orientation issue and starts Rotate, while 1280x720 does not.
        if ((menuView.getWidth() != 0 && menuView.getHeight() != 0) && menuView.getWidth() < menuView.getHeight()) { // need rotation
            final Bundle params = new Bundle();
            Log.e(TAG, "Orientation: " + ((getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? "LAND" : "" + getRequestedOrientation()) + " " + menuView.getWidth() + "x" + menuView.getHeight());
            params.putString("issue", "orientation");
            params.putInt("width", menuView.getWidth());
            params.putInt("height", menuView.getHeight());
            params.putInt("error_code", getRequestedOrientation());
            params.putString("error", "not SCREEN_ORIENTATION_LANDSCAPE");
            if (analytics != null) analytics.logEvent("issue", params);

            Intent intent = new Intent(context, Rotate.class);
            startActivityLogged((Activity) context, intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("jellynopuzzle", "onRestart");
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    @Override
    protected void onResume() {
        // Restores low-profile UI and landscape, reloads bitmaps once the view has a size, and
        // refreshes buttons and level state. It then marks the activity resumed and queries
        // purchases, which can raise billing events.
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
        );
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        if ((menuView != null) && menuView.getHeight() > 0 && menuView.getWidth() > 0) {
            menuView.loadBitmaps();
        }
        menuView.postInvalidate();

        if (menuView != null && menuView.board != null) {
            MapBoard board = menuView.board;
            // Music is started only when the board button at index 4 is not active.
            if (!board.buttons[4].isActive()) {
                menuView.initMusic();
                menuView.startMusic();
            }
        }

        if ((menuView != null) && (menuView.board != null)) {
            menuView.updateMusicButton();
            menuView.updateSoundButton();
            menuView.setGoogleButtons(isSignedIn());
            // A positive onLevelDone result means a level was completed and triggers a cloud save.
            // A result of 3 also logs level_up with the highest stored level.
            int result = menuView.onLevelDone();
            if (result > 0) {
                int levelUp = settings.getHighestLevel();
                if (result == 3) {
                    final Bundle params = new Bundle();
                    params.putLong("level", levelUp);
                    if (analytics != null) {
                        analytics.logEvent("level_up", params);
                        if (MenuActivity.PRINT_CLOUD_INFO)
                            showToast("Level up " + levelUp);
                    }
                }
                saveToCloud();
            }

            if (menuView != null) {
                menuView.refreshCurrentLevel();
                menuView.checkRatingAfterLevel();
            }
        }
        // Level state is rebuilt even when the board is missing. Any failure is only logged, so
        // resuming continues.
        try {
            menuView.refreshUnlockedLevels();
            menuView.initLevelState();
        } catch (Exception e) {
            Log.e("jellynopuzzle", e.getMessage() + " ");
        }

        // resumed is set before queryPurchases, so a failure event raised from it can show its
        // dialog at once.
        resumed = true;
        billing.queryPurchases();
        if (PRINT_CLOUD_INFO)
            showToast("Time since last ad" + (System.currentTimeMillis() - lastAdTime) / 1000 + "s");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (menuView != null) {
            menuView.refreshCurrentLevel();
        }
    }

    @Override
    protected void startSnapshotGame(final boolean conflict) {
        if (conflict) return;
        openSnapshot().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(final Task task) {
                if (PRINT_CLOUD_INFO)
                    showToast("opening snapshot");
                byte[] data;
                try {
                    data = ((Snapshot) task.getResult()).getSnapshotContents().readFully();
                    long time = ((Snapshot) task.getResult()).getMetadata().getLastModifiedTimestamp();
                    if (PRINT_CLOUD_INFO)
                        showToast("opening snapshot from " + new Date(time));
                } catch (Exception e) {
                    Log.e(TAG, "Error while opening Snapshot in save snapshot, ", e);
                    return;
                }
                GameProgress loadedGame = new GameProgress(data);
                menuView.getGameProgress().mergeScores(loadedGame);
                menuView.getGameProgress().isLoaded = true;
                menuView.refreshUnlockedLevels();
                menuView.initLevelState();
            }
        });
    }

    @Override
    protected void onSignInError(String reason) {
        menuView.setGoogleButtons(false);
        if (reason != null) showToast("Error signing in: " + reason);
    }

    /**
     * Returns true for any context, so initAdsWithConsent bases its default on the stored consent
     * for every user.
     */
    public static boolean isEuUser(Context context) { // GDPR Standard user check
        return true;
    }

    /**
     * Writes a debug line through Logger, then starts the intent from the given activity. A null
     * intent is ignored, and exceptions from startActivity reach the caller.
     */
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Same as startActivityLogged, but starts the intent from a Context, as used for the store
     * link in onConfirmed.
     */
    public static void startActivityFromContextLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
