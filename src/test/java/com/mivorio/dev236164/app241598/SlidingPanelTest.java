/*
 * Checks two behaviours of SlidingPanel. A panel built from an attribute set must hide itself once
 * a fade animation ends through its own animationListener, and its SavedState must keep an int
 * across parceling.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

    @Test
    public void panelBuiltFromAttributesHidesWhenItsFadeEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingPanel panel = new SlidingPanel(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.animationDuration, "500").build());
        activity.setContentView(panel);
        assertEquals(View.VISIBLE, panel.getVisibility());

        Animation fade = AnimationUtils.loadAnimation(activity, R.anim.fade);
        // The panel's listener is what sets GONE at the end, so the test attaches it by hand to
        // the loaded fade.
        fade.setAnimationListener(panel.animationListener);
        panel.startAnimation(fade);
        // The test relies on the fade finishing within this one second of main-looper time, which
        // fires onAnimationEnd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void savedStateSurvivesAParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        // Builds by hand the layout the CREATOR reads: the superclass state first, then the saved
        // int.
        new View.BaseSavedState(View.BaseSavedState.EMPTY_STATE).writeToParcel(parcel, 0);
        parcel.writeInt(7);
        // Rewinds so createFromParcel reads from the start.
        parcel.setDataPosition(0);
        SlidingPanel$SavedState state =
                (SlidingPanel$SavedState) SlidingPanel$SavedState.CREATOR.createFromParcel(parcel);
        assertEquals(7, state.savedValue);

        Parcel out = Parcel.obtain();
        // Writing back and reading again checks that writeToParcel keeps the same order the
        // CREATOR expects.
        state.writeToParcel(out, 0);
        out.setDataPosition(0);
        state = (SlidingPanel$SavedState) SlidingPanel$SavedState.CREATOR.createFromParcel(out);
        assertEquals(7, state.savedValue);
        parcel.recycle();
        out.recycle();
    }
}
