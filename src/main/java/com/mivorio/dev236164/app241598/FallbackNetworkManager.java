/*
 * Keeps one shared set of ad network handlers in static fields, forwards activity create, start
 * and destroy events to whichever of them exist, and, as a FallbackListener, picks the next
 * fallback network when asked. Selection walks a shared index upward from the last tried position
 * and stops past a fixed ceiling. When a handler is chosen, it gets this manager as its listener
 * and the given layout is swapped for that handler's banner layout before showing it.
 * resetFallbackIndex rewinds the walk. Because the state is static, every instance and every
 * activity sees the same index and handlers.
 */
package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.view.View;

/**
 * Manages fallback ad networks.
 */
public final class FallbackNetworkManager implements FallbackListener {
    /**
     * Handler instances shared by all managers and activities. Each starts null, and since the
     * fields are private and the shown code assigns only leadBoltFallback, that is the only one
     * that can become non-null; once created it is reused on later selections.
     */
    private static        AdMobHelper         sessionTracker;
    private static        NoAdBanner          bannerController;
    private static        InterstitialController      interstitialController;
    private static        MobPartnerHelper           videoController;
    private static        NullNetworkA nullNetworkA;
    private static        NoAdInterstitial         leadBoltController;
    private static        LeadBoltFallback        leadBoltFallback;
    private static        AdIQuityHelper            adMobFallback;
    private static        NullNetworkD nullNetworkD;
    private static        SamsungAdHubHelper         sponsorNetwork;
    private static        NullNetworkE nullNetworkE;
    private static        StartAppHelper           tapjoyFallback;
    private static        NullNetworkC nullNetworkC;
    private static        NullNetworkB nullNetworkB;
    private static        MillennialFallback   millennialFallback;
    /**
     * Index of the last fallback network tried.
     */
    private static int currentFallbackIndex;

    /**
     * Test mode flag.
     */
    private static final boolean isTestMode = false;
    /**
     * Logging flag.
     */
    private static final boolean isLogEnabled = false;

    // Network slot indexes.
    private static int fallbackSlot1 = -1;
    private static int fallbackSlot2 = -1;
    private static int fallbackSlot3 = -1;
    private static int fallbackSlot4 = -1;
    private static int fallbackSlot5 = -1;
    private static int fallbackSlot6 = -1;
    private static int fallbackSlot7 = 0;
    private static int fallbackSlot8 = -1;
    private static int fallbackSlot9 = -1;
    private static int fallbackSlot10 = -1;
    private static int fallbackSlot11 = -1;
    private static int fallbackSlot12 = -1;
    private static int fallbackSlot13 = -1;
    private static int fallbackSlot14 = -1;
    private static int fallbackSlot15 = -1;
    private static int fallbackSlot16 = -1;
    private static int fallbackSlot17 = -1;
    private static int fallbackSlot18 = -1;
    private static int fallbackSlot19 = -1;
    private static int fallbackSlot20 = -1;
    private static int fallbackSlot21 = -1;
    private static int fallbackSlot22 = -1;
    private static int fallbackSlot23 = -1;
    private static int fallbackSlot24 = -1;
    private static int fallbackSlot25 = -1;
    private static int fallbackSlot26 = -1;
    private static int fallbackSlot27 = -1;
    private static int fallbackSlot28 = -1;
    private static int fallbackSlot29 = -1;
    private static int fallbackSlot30 = -1;

    private static boolean isFallbackEnabled = false;
    /**
     * Maximum index for fallback networks.
     */
    private static final int maxFallbackIndex = Math.max(isTestMode ? 1 : 0, 9);

    /**
     * Forwards activity creation to every created network.
     *
     * @param activity Activity being created.
     */
    /*package*/ static void onActivityCreate(final Activity activity) {

        // Each handler is null-checked because the fields are filled lazily, so a handler not yet
        // created simply gets no call. Calls run in field order, the same order used by
        // onActivityStart and onActivityDestroy.
        if (FallbackNetworkManager.sessionTracker != null) {
        	FallbackNetworkManager.sessionTracker.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.bannerController != null) {
        	FallbackNetworkManager.bannerController.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.interstitialController != null) {
        	FallbackNetworkManager.interstitialController.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.videoController != null) {
        	FallbackNetworkManager.videoController.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.nullNetworkA != null) {
        	FallbackNetworkManager.nullNetworkA.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.leadBoltController != null) {
        	FallbackNetworkManager.leadBoltController.onActivityCreate(activity);
        }
        // A LeadBoltFallback created by getNextFallbackNetwork after this activity was created
        // never receives this create call for it; only later activities reach it here.
        if (FallbackNetworkManager.leadBoltFallback != null) {
        	FallbackNetworkManager.leadBoltFallback.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.adMobFallback != null) {
        	FallbackNetworkManager.adMobFallback.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.nullNetworkD != null) {
        	FallbackNetworkManager.nullNetworkD.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.sponsorNetwork != null) {
        	FallbackNetworkManager.sponsorNetwork.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.nullNetworkE != null) {
        	FallbackNetworkManager.nullNetworkE.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.tapjoyFallback != null) {
        	FallbackNetworkManager.tapjoyFallback.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.nullNetworkC != null) {
        	FallbackNetworkManager.nullNetworkC.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.nullNetworkB != null) {
        	FallbackNetworkManager.nullNetworkB.onActivityCreate(activity);
        }
        if (FallbackNetworkManager.millennialFallback != null) {
        	FallbackNetworkManager.millennialFallback.onActivityCreate(activity);
        }
    }

    static void verifyAdControllers() {
        if (sessionTracker != null) {
            AdMobHelper network = sessionTracker;
        }
        if (bannerController != null) {
            NoAdBanner network = bannerController;
        }
        if (interstitialController != null) {
            InterstitialController network = interstitialController;
        }
        if (videoController != null) {
            MobPartnerHelper network = videoController;
        }
        if (nullNetworkA != null) {
            NullNetworkA network = nullNetworkA;
        }
        if (leadBoltController != null) {
            NoAdInterstitial network = leadBoltController;
        }
        if (leadBoltFallback != null) {
            LeadBoltFallback network = leadBoltFallback;
        }
        if (adMobFallback != null) {
            AdIQuityHelper network = adMobFallback;
        }
        if (nullNetworkD != null) {
            NullNetworkD network = nullNetworkD;
        }
        if (sponsorNetwork != null) {
            SamsungAdHubHelper network = sponsorNetwork;
        }
        if (nullNetworkE != null) {
            NullNetworkE network = nullNetworkE;
        }
        if (tapjoyFallback != null) {
            StartAppHelper network = tapjoyFallback;
        }
        if (nullNetworkC != null) {
            NullNetworkC network = nullNetworkC;
        }
        if (nullNetworkB != null) {
            NullNetworkB network = nullNetworkB;
        }
        if (millennialFallback != null) {
            MillennialFallback network = millennialFallback;
        }
    }

    /**
     * Forwards activity start to every created network.
     *
     * @param activity Activity being started.
     */
    /*package*/ static void onActivityStart(final Activity activity) {

        // Same null-guarded fan-out as onActivityCreate, in the same order, passing the activity
        // through unchanged.
        if (FallbackNetworkManager.sessionTracker != null) {
        	FallbackNetworkManager.sessionTracker.onActivityStart(activity);
        }
        if (FallbackNetworkManager.bannerController != null) {
        	FallbackNetworkManager.bannerController.onActivityStart(activity);
        }
        if (FallbackNetworkManager.interstitialController != null) {
        	FallbackNetworkManager.interstitialController.onActivityStart(activity);
        }
        if (FallbackNetworkManager.videoController != null) {
        	FallbackNetworkManager.videoController.onActivityStart(activity);
        }
        if (FallbackNetworkManager.nullNetworkA != null) {
        	FallbackNetworkManager.nullNetworkA.onActivityStart(activity);
        }
        if (FallbackNetworkManager.leadBoltController != null) {
        	FallbackNetworkManager.leadBoltController.onActivityStart(activity);
        }
        // A handler created after this activity started gets its first start call only on the next
        // onActivityStart.
        if (FallbackNetworkManager.leadBoltFallback != null) {
        	FallbackNetworkManager.leadBoltFallback.onActivityStart(activity);
        }
        if (FallbackNetworkManager.adMobFallback != null) {
        	FallbackNetworkManager.adMobFallback.onActivityStart(activity);
        }
        if (FallbackNetworkManager.nullNetworkD != null) {
        	FallbackNetworkManager.nullNetworkD.onActivityStart(activity);
        }
        if (FallbackNetworkManager.sponsorNetwork != null) {
        	FallbackNetworkManager.sponsorNetwork.onActivityStart(activity);
        }
        if (FallbackNetworkManager.nullNetworkE != null) {
        	FallbackNetworkManager.nullNetworkE.onActivityStart(activity);
        }
        if (FallbackNetworkManager.tapjoyFallback != null) {
        	FallbackNetworkManager.tapjoyFallback.onActivityStart(activity);
        }
        if (FallbackNetworkManager.nullNetworkC != null) {
        	FallbackNetworkManager.nullNetworkC.onActivityStart(activity);
        }
        if (FallbackNetworkManager.nullNetworkB != null) {
        	FallbackNetworkManager.nullNetworkB.onActivityStart(activity);
        }
        if (FallbackNetworkManager.millennialFallback != null) {
        	FallbackNetworkManager.millennialFallback.onActivityStart(activity);
        }
    }

    static void verifyFallbackNetworks() {
        if (sessionTracker != null) {
            AdMobHelper network = sessionTracker;
        }
        if (bannerController != null) {
            NoAdBanner network = bannerController;
        }
        if (interstitialController != null) {
            InterstitialController network = interstitialController;
        }
        if (videoController != null) {
            MobPartnerHelper network = videoController;
        }
        if (nullNetworkA != null) {
            NullNetworkA network = nullNetworkA;
        }
        if (leadBoltController != null) {
            NoAdInterstitial network = leadBoltController;
        }
        if (leadBoltFallback != null) {
            LeadBoltFallback network = leadBoltFallback;
        }
        if (adMobFallback != null) {
            AdIQuityHelper network = adMobFallback;
        }
        if (nullNetworkD != null) {
            NullNetworkD network = nullNetworkD;
        }
        if (sponsorNetwork != null) {
            SamsungAdHubHelper network = sponsorNetwork;
        }
        if (nullNetworkE != null) {
            NullNetworkE network = nullNetworkE;
        }
        if (tapjoyFallback != null) {
            StartAppHelper network = tapjoyFallback;
        }
        if (nullNetworkC != null) {
            NullNetworkC network = nullNetworkC;
        }
        if (nullNetworkB != null) {
            NullNetworkB network = nullNetworkB;
        }
        if (millennialFallback != null) {
            MillennialFallback network = millennialFallback;
        }
    }

    /**
     * Forwards activity destruction to every created network.
     *
     * @param activity Activity being destroyed.
     */
    /*package*/ static void onActivityDestroy(final Activity activity) {

        // Destroy reaches every existing handler, but no field is cleared afterwards, so a handler
        // outlives the activity and is reused by the next one.
        if (FallbackNetworkManager.sessionTracker != null) {
        	FallbackNetworkManager.sessionTracker.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.bannerController != null) {
        	FallbackNetworkManager.bannerController.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.interstitialController != null) {
        	FallbackNetworkManager.interstitialController.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.videoController != null) {
        	FallbackNetworkManager.videoController.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.nullNetworkA != null) {
        	FallbackNetworkManager.nullNetworkA.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.leadBoltController != null) {
        	FallbackNetworkManager.leadBoltController.onActivityDestroy(activity);
        }
        // After this call leadBoltFallback still holds the same instance, and
        // getNextFallbackNetwork will not recreate it because it is non-null.
        if (FallbackNetworkManager.leadBoltFallback != null) {
        	FallbackNetworkManager.leadBoltFallback.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.adMobFallback != null) {
        	FallbackNetworkManager.adMobFallback.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.nullNetworkD != null) {
        	FallbackNetworkManager.nullNetworkD.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.sponsorNetwork != null) {
        	FallbackNetworkManager.sponsorNetwork.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.nullNetworkE != null) {
        	FallbackNetworkManager.nullNetworkE.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.tapjoyFallback != null) {
        	FallbackNetworkManager.tapjoyFallback.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.nullNetworkC != null) {
        	FallbackNetworkManager.nullNetworkC.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.nullNetworkB != null) {
        	FallbackNetworkManager.nullNetworkB.onActivityDestroy(activity);
        }
        if (FallbackNetworkManager.millennialFallback != null) {
        	FallbackNetworkManager.millennialFallback.onActivityDestroy(activity);
        }
    }

    static void noOp() {
    }

    /**
     * Rewinds the shared selection index to 0, so the next getNextFallbackNetwork call starts
     * checking at index 1. Every instance sees the change because the field is static.
     */
    @Override
    public void resetFallbackIndex() {
        String message = "resetting mCurrentFallbackIndex from "
                + currentFallbackIndex + " to 0";
        // No other state is touched: handlers already created and their listener links stay as
        // they are.
        currentFallbackIndex = 0;
    }

    /**
     * Chooses the next fallback handler after the last tried index and shows it in place of the
     * given layout. The activity is only passed on to the handler; the layout is the anchor that
     * gets replaced.
     */
    @Override
    public void getNextFallbackNetwork(final Activity activity,
                                              final View layout) {
        // A null layout returns at once and leaves the index where it was, so a later call retries
        // from the same point.
        if (layout != null) {
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: "
                    + FallbackNetworkManager.currentFallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: "
                    + (FallbackNetworkManager.currentFallbackIndex + 1);

            // Scanning starts one past the last tried index; from 0 it starts at 1.
            int i = FallbackNetworkManager.currentFallbackIndex + 1;
            // The index is advanced before any match is found, so a call that chooses nothing
            // still moves it by one: from 0 a failed call leaves it at 1, and the next call starts
            // at 2.
            FallbackNetworkManager.currentFallbackIndex = i;
            // Stays null unless the loop picks a handler; null means nothing is shown.
            AdHandlerBase controller;
            while (true) {
                // maxFallbackIndex is max(0 or 1, 9), which is 9 either way, so the scan gives up
                // once i reaches 10.
                if (i > FallbackNetworkManager.maxFallbackIndex) {
                    controller = null;
                    break;
                }
                // only slot -1 in test mode selects LeadBolt
                if (!FallbackNetworkManager.isTestMode || i != -1) {
                    // With isTestMode false the test above holds for every i, so each pass only
                    // steps i until it passes 9 and controller ends null; the LeadBolt branch is
                    // reached only in test mode with i equal to -1.
                    i++;
                    continue;
                }
                // Records the chosen index so the next call resumes after it rather than after the
                // starting point.
                FallbackNetworkManager.currentFallbackIndex = i;
                // Created once and kept in the static field, so later selections and the lifecycle
                // forwarding use the same instance.
                if (FallbackNetworkManager.leadBoltFallback == null) {
                    FallbackNetworkManager.leadBoltFallback
                            = new LeadBoltFallback();
                }
                controller = FallbackNetworkManager.leadBoltFallback;
                String chosenMessage = "chose LeadBolt, index: " + i;
                break;
            }
            // Wiring this manager in as fallbackListener gives the handler a FallbackListener to
            // call, and it is in place before showInView runs.
            if (controller != null) {
                controller.fallbackListener = this;
                // Banner mode is switched on before the layout swap below.
                controller.isBannerEnabled = true;
            }
            // The layout swap happens only for a chosen handler; with none, the original layout
            // stays in place.
            if (controller != null) {
                // ViewUtils.replaceWithLayout receives the old view and the handler's banner
                // layout id; the returned view is what the handler shows into.
                final View newLayout = ViewUtils.replaceWithLayout(layout,
                        controller.getBannerLayoutId());
                // A null result skips showInView, so the handler is configured but shows nothing,
                // and the index still points at it.
                if (newLayout != null) {
                    // The activity from the caller is passed through to the handler along with the
                    // new view.
                    controller.showInView(activity, newLayout);
                }
            }
        }
    }
}
