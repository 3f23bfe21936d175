/*
 * Chooses which ad network serves a banner and moves on to another network when a fallback is
 * requested. pickNextAd splits 100 percentage points among the enabled networks and turns them
 * into cumulative cut-offs. It compares a random draw from 0 to 99 against them and returns a
 * lazily built helper. getNextFallbackNetwork walks numbered slots from the current fallback index
 * and loads the helper it finds into a layout swapped in for the old banner. All state is static,
 * so every instance shares the helpers, shares, cut-offs and index, and the static lifecycle
 * methods forward Activity events to whichever helpers exist.
 */
package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class FallbackAdManager implements FallbackListener {

    /**
     * Static, so all instances and the lifecycle methods share one helper per network; a null
     * field means that helper has not been built.
     */
    private static AdMobHelper adMobHelper;
    private static NoAdBanner facebookHelper;
    private static InterstitialController millennialMediaHelper;
    private static MobPartnerHelper mobPartnerHelper;
    private static NullNetworkA adZerkHelper;
    private static NoAdInterstitial javascriptAdHelper;
    private  static AdIQuityHelper adIQuityHelper;
    private static NullNetworkD amazonHelper;
    private static SamsungAdHubHelper samsungAdHubHelper;
    private static NullNetworkE appLovinHelper;
    private static StartAppHelper startAppHelper;
    private static NullNetworkC airpushHelper;
    private static NullNetworkB airpush360Helper;
    private static MillennialFallback staticAdHelper;
    private static LeadBoltFallback leadBoltHelper;
    /**
     * Position in the fallback slot order, shared by all instances; pickNextAd sets it to 0 and
     * getNextFallbackNetwork advances it.
     */
    private static int currentFallbackIndex = 0;

    private static boolean adMobDisabled;
    /**
     * With this false, the LeadBolt branches below are not taken, so AdMob is the only network
     * pickNextAd can return.
     */
    private static final boolean leadBoltEnabled = false;

    private static final boolean adsEnabled = true;

    /**
     * -1 marks a share not yet set; it keeps the total away from 100, so the first pickNextAd
     * computes real shares.
     */
    private static int adMobPercentage        = -1;
    private static int facebookPercentage  = -1;
    private static int millennialMediaPercentage  = -1;
    private static int mobPartnerPercentage  = -1;
    private static int adZerkPercentage  = -1;
    private static int javascriptAdPercentage  = -1;
    private static int leadBoltPercentage  = -1;
    private static int adIQuityPercentage  = -1;
    private static int amazonPercentage  = -1;
    private static int samsungAdHubPercentage  = -1;
    private static int appLovinPercentage  = -1;
    private static int startAppPercentage  = -1;
    private static int airpushPercentage  = -1;
    private static int airpush360Percentage  = -1;
    private static int staticAdPercentage = -1;

    /**
     * Cumulative upper bounds on the 0 to 99 draw; at -1 no draw can fall below them.
     */
    private static int adMobCutOff        = -1;
    private static int facebookCutOff     = -1;
    private static int millennialMediaCutOff    = -1;
    private static int mobPartnerCutOff  = -1;
    private static int adZerkCutOff  = -1;
    private static int javascriptAdCutOff  = -1;
    private static int leadBoltCutOff  = -1;
    private static int adIQuityCutOff  = -1;
    private static int amazonCutOff  = -1;
    private static int samsungAdHubCutOff  = -1;
    private static int appLovinCutOff  = -1;
    private static int startAppCutOff  = -1;
    private static int airpushCutOff  = -1;
    private static int airpush360CutOff  = -1;
    private static int staticAdCutOff  = -1;

    /**
     * While false, pickNextAd rebuilds the cut-offs from the current percentages on every call.
     */
    private static boolean percentagesInitialized = false;

    /**
     * Computed once at class load; with AdMob enabled and LeadBolt off the count is 1, so Math.max
     * gives 9 and slot 5 stays inside the scan.
     */
    private static final int maxFallbackIndex = Math.max(countEnabledNetworks(), 9);

    /**
     * Each helper that has been built gets the call; null helpers are skipped.
     */
    static void onCreate(final Activity activity) {
        if (adMobHelper != null) {
            adMobHelper.onCreate(activity);
        }
        if (facebookHelper != null) {
            facebookHelper.onCreate(activity);
        }
        if (millennialMediaHelper != null) {
            millennialMediaHelper.onCreate(activity);
        }
        if (mobPartnerHelper != null) {
            mobPartnerHelper.onCreate(activity);
        }
        if (adZerkHelper != null) {
            adZerkHelper.onCreate(activity);
        }
        if (javascriptAdHelper != null) {
            javascriptAdHelper.onCreate(activity);
        }
        if (leadBoltHelper != null) {
            leadBoltHelper.onCreate(activity);
        }
        if (adIQuityHelper != null) {
            adIQuityHelper.onCreate(activity);
        }
        if (amazonHelper != null) {
            amazonHelper.onCreate(activity);
        }
        if (samsungAdHubHelper != null) {
            samsungAdHubHelper.onCreate(activity);
        }
        if (appLovinHelper != null) {
            appLovinHelper.onCreate(activity);
        }
        if (startAppHelper != null) {
            startAppHelper.onCreate(activity);
        }
        if (airpushHelper != null) {
            airpushHelper.onCreate(activity);
        }
        if (airpush360Helper != null) {
            airpush360Helper.onCreate(activity);
        }
        if (staticAdHelper != null) {
            staticAdHelper.onCreate(activity);
        }
    }

    static void resetCutOffs() {
        // cut-offs are only cleared when AdMob had been disabled
        if (adMobDisabled) {
            // Clearing the flag makes the next pickNextAd rebuild the cut-offs from the
            // percentages.
            percentagesInitialized = false;

            adMobCutOff = -1;
            facebookCutOff = -1;
            millennialMediaCutOff = -1;
            mobPartnerCutOff = -1;
            adZerkCutOff = -1;
            javascriptAdCutOff = -1;
            leadBoltCutOff = -1;
            adIQuityCutOff = -1;
            amazonCutOff = -1;
            samsungAdHubCutOff = -1;
            appLovinCutOff = -1;
            startAppCutOff = -1;
            airpushCutOff = -1;
            airpush360CutOff = -1;
            staticAdCutOff = -1;
        }
        // AdMob is re-enabled in either case, so the next network count includes it.
        adMobDisabled = false;
    }

    /**
     * Same null-guarded forwarding as onCreate, for resume.
     */
    static void onResume(final Activity activity) {
        if (adMobHelper != null) {
            adMobHelper.onResume(activity);
        }
        if (facebookHelper != null) {
            facebookHelper.onResume(activity);
        }
        if (millennialMediaHelper != null) {
            millennialMediaHelper.onResume(activity);
        }
        if (mobPartnerHelper != null) {
            mobPartnerHelper.onResume(activity);
        }
        if (adZerkHelper != null) {
            adZerkHelper.onResume(activity);
        }
        if (javascriptAdHelper != null) {
            javascriptAdHelper.onResume(activity);
        }
        if (leadBoltHelper != null) {
            leadBoltHelper.onResume(activity);
        }
        if (adIQuityHelper != null) {
            adIQuityHelper.onResume(activity);
        }
        if (amazonHelper != null) {
            amazonHelper.onResume(activity);
        }
        if (samsungAdHubHelper != null) {
            samsungAdHubHelper.onResume(activity);
        }
        if (appLovinHelper != null) {
            appLovinHelper.onResume(activity);
        }
        if (startAppHelper != null) {
            startAppHelper.onResume(activity);
        }
        if (airpushHelper != null) {
            airpushHelper.onResume(activity);
        }
        if (airpush360Helper != null) {
            airpush360Helper.onResume(activity);
        }
        if (staticAdHelper != null) {
            staticAdHelper.onResume(activity);
        }
    }

    /**
     * Same null-guarded forwarding as onCreate, for pause.
     */
    static void onPause(final Activity activity) {
        if (adMobHelper != null) {
            adMobHelper.onPause(activity);
        }
        if (facebookHelper != null) {
            facebookHelper.onPause(activity);
        }
        if (millennialMediaHelper != null) {
            millennialMediaHelper.onPause(activity);
        }
        if (mobPartnerHelper != null) {
            mobPartnerHelper.onPause(activity);
        }
        if (adZerkHelper != null) {
            adZerkHelper.onPause(activity);
        }
        if (javascriptAdHelper != null) {
            javascriptAdHelper.onPause(activity);
        }
        if (leadBoltHelper != null) {
            leadBoltHelper.onPause(activity);
        }
        if (adIQuityHelper != null) {
            adIQuityHelper.onPause(activity);
        }
        if (amazonHelper != null) {
            amazonHelper.onPause(activity);
        }
        if (samsungAdHubHelper != null) {
            samsungAdHubHelper.onPause(activity);
        }
        if (appLovinHelper != null) {
            appLovinHelper.onPause(activity);
        }
        if (startAppHelper != null) {
            startAppHelper.onPause(activity);
        }
        if (airpushHelper != null) {
            airpushHelper.onPause(activity);
        }
        if (airpush360Helper != null) {
            airpush360Helper.onPause(activity);
        }
        if (staticAdHelper != null) {
            staticAdHelper.onPause(activity);
        }
    }

    static void releaseHelpers() {
        // helpers are kept; nothing is released here
    }

    static void checkHelpers() {
        // helpers are built on demand; nothing to check
    }

    static void onStub() {
        // nothing to do
    }

    /**
     * The result is the divisor that pickNextAd uses to split 100 percentage points.
     */
    private static int countEnabledNetworks() {
        int enabled = 0;
        if (!adMobDisabled) {
            enabled += 1;
        }
        if (leadBoltEnabled) {
            enabled += 1;
        }

        return enabled;
    }

    /**
     * Builds the AdMob helper on first use and returns that same instance afterwards.
     */
    private static AdHandlerBase getAdMobHelper() {
        if (adMobHelper == null) {
            adMobHelper = new AdMobHelper();
        }
        return adMobHelper;
    }

    private static AdHandlerBase getLeadBoltHelper() {
        if (leadBoltHelper == null) {
            leadBoltHelper = new LeadBoltFallback();
        }
        return leadBoltHelper;
    }

    @Override
    public final void resetFallbackIndex() {
        currentFallbackIndex = 0;
    }

    @Override
    public final void getNextFallbackNetwork(final Activity activity, final View bannerView) {
        AdHandlerBase helper = null;
        // A null banner leaves the index unchanged and loads nothing.
        if (bannerView != null) {
            // The index advances on every call, even when the scan below finds no network.
            currentFallbackIndex++;
            // Slot 1 is AdMob and slot 5 is LeadBolt. After pickNextAd resets the index to 0, the
            // first call scans from 1 and takes AdMob. The next call scans 2 to 9 and, with
            // LeadBolt off, finds nothing.
            for (int i=currentFallbackIndex; i<=maxFallbackIndex; i++) {
                if (!adMobDisabled && i == 1) {
                    currentFallbackIndex = i;
                    helper = getAdMobHelper();
                    break;
                }
                if (leadBoltEnabled && i == 5) {
                    currentFallbackIndex = i;
                    helper = getLeadBoltHelper();
                    break;
                }
            }

            if (helper != null) {
                // The helper gets this manager as its listener before it loads.
                helper.fallbackListener = this;
            }

            if (helper != null) {
                helper.loaded = false;
            }

            if (helper != null) {
                // The old banner is swapped in its parent for the helper's layout; if the banner
                // has no parent, replaceWithLayout returns null and no ad loads.
                View newBannerView = ViewUtils.replaceWithLayout(bannerView, helper.getLayoutResId());
                if (newBannerView != null) {
                    helper.loadAd(activity, newBannerView);
                }
            }
        }
    }

    public final AdHandlerBase pickNextAd() {

        if (!adsEnabled) {
            return null;
        }
        Random rand = new Random();
        // n falls in 0 to 99, the same range covered by shares that sum to 100.
        int n = rand.nextInt(100);

        AdHandlerBase helper = null;

        // the percentages are recomputed when they no longer add up to 100
        int enabledNetworks = countEnabledNetworks();

        // check totals and update if needed
        int pctTotal = 0;

        // Only enabled networks add their share to the total.
        if (!adMobDisabled) {
            pctTotal += adMobPercentage;
        }
        if (leadBoltEnabled) {
            pctTotal += leadBoltPercentage;
        }

        final boolean pctTotalIncorrect = pctTotal != 100;
        boolean hasChangedEnabledNetworks = enabledNetworks > 0 && pctTotalIncorrect;

        if (hasChangedEnabledNetworks) {
            // calculate new percentages with new count
            int remainder = 100 % enabledNetworks;
            // Each network gets 100 / count, and the 100 % count leftover goes to AdMob when it is
            // enabled; one network gets 100, and two get 50 each.
            int splitAmount = (enabledNetworks != 1) ? 100 / enabledNetworks : 100;

            if (!adMobDisabled) {
                adMobPercentage = splitAmount + remainder;
                // Zeroing the leftover stops it from being added to a second network.
                remainder = 0;
            }
            if (leadBoltEnabled)    leadBoltPercentage = splitAmount + remainder;
        }

        // calculate cutoffs
        if (!percentagesInitialized) {
            // Cut-offs are running sums in network order. With AdMob at 100 its cut-off is 100, so
            // every draw picks AdMob; two networks at 50 each would give cut-offs of 50 and 100.
            int cutoff = 0;
            if (!adMobDisabled) {
                adMobCutOff = cutoff + adMobPercentage;
                cutoff += adMobPercentage;
            }
            if (leadBoltEnabled)    {
                leadBoltCutOff = cutoff + leadBoltPercentage;
                cutoff += leadBoltPercentage;
            }
        }

        // AdMob is tested first, so when it is enabled LeadBolt only gets draws from AdMob's
        // cut-off up to its own.
        if (!adMobDisabled && n < adMobCutOff) {
            helper = getAdMobHelper();
        }
        else if (leadBoltEnabled && n < leadBoltCutOff) {
            helper = getLeadBoltHelper();
        }

        if (helper != null) {
            helper.fallbackListener = this;
            helper.loaded = false;
            // Resetting the index makes a later getNextFallbackNetwork start its scan at slot 1.
            currentFallbackIndex = 0;
        }

        // Null when no network's cut-off matched the draw.
        return helper;
    }
}
