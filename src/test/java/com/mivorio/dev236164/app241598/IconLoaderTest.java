/*
 * Tests IconLoader by running its background work on the test thread. Each test puts IconRequests
 * on the loader's queue, calls loaderTask.run() directly, then idles the main looper so any posted
 * result reaches the ImageViews before the assertions. The first test checks that a load fills
 * both the view and the cache slot for its position, and that a second request for the same
 * position still yields a drawable. The second test checks that no drawable is set when the
 * position lies outside the icon array or the view's tag no longer matches.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconLoaderTest {

    /**
     * Builds a request whose position matches the view's tag, as an adapter row would. The
     * SoftImageTarget gets the same position, so a later tag comparison can tell whether the view
     * was recycled.
     */
    private static IconRequest request(IconLoader loader, ImageView view, int position) {
        IconRequest request = new IconRequest(loader);
        request.position = position;
        view.setTag(position);
        request.callback = new SoftImageTarget(view, position);
        return request;
    }

    @Test
    public void loadsIconIntoTargetThenServesItFromTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        IconLoader loader = new IconLoader(new LruDrawableCache(context), context);
        ImageView first = new ImageView(context);
        loader.queue.add(request(loader, first, 0));
        loader.loaderTask.run();
        // The drawable is only checked after the main looper is idled, because the result is
        // applied there rather than inside run().
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(first.getDrawable());
        assertTrue(loader.cache.hasDrawable(0));

        ImageView second = new ImageView(context);
        loader.queue.add(request(loader, second, 0));
        loader.loaderTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(second.getDrawable());
    }

    @Test
    public void dropsRequestsOutsideTheIconArrayAndReusedViews() {
        Context context = RuntimeEnvironment.getApplication();
        IconLoader loader = new IconLoader(new LruDrawableCache(context), context);
        ImageView outside = new ImageView(context);
        loader.queue.add(request(loader, outside, 99));
        ImageView reused = new ImageView(context);
        loader.queue.add(request(loader, reused, 0));
        // Retagging after queuing makes the view look reused for row 5, so the queued request for
        // row 0 no longer matches it.
        reused.setTag(5);
        loader.loaderTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(outside.getDrawable());
        assertNull(reused.getDrawable());
    }
}
