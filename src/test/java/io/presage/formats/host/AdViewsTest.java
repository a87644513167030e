package io.presage.formats.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import io.presage.ads.Ad;
import io.presage.config.PresageParams;
import io.presage.util.TouchClickListener;
import io.presage.view.ManagedViewContainer;
import io.presage.view.ManagedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An ad's managed views: events, touches and downloads. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PresageParams params = new PresageParams(app);

    @Test
    public void aRemovedWebViewHearsNoMoreEvents() {
        ManagedViewContainer layout = new ManagedViewContainer(app);
        MultiViewLayoutControl control = new MultiViewLayoutControl(new Ad(), layout, params);
        control.attach();
        ManagedWebView main = new ManagedWebView(app, params, "main");
        ManagedWebView side = new ManagedWebView(app, params, "side");
        layout.addManagedView(main);
        layout.addManagedView(side);
        // Removed after being added, so the layout must stop forwarding events to it; the click
        // below may reach main only.
        layout.removeManagedView("side");

        control.onViewClick(main);
        // Runs whatever the click queued on the main looper, so any posted delivery has happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).getLastLoadedUrl().contains("click"));
        assertNull(shadowOf(side).getLastLoadedUrl());
    }

    /**
     * Every event sits at (10, 10), so the pointer never changes place; only the sequence of
     * actions differs between cases.
     */
    private static void touch(TouchClickListener listener, View view, int... actions) {
        for (int action : actions) {
            listener.onTouch(view, MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
    }

    @Test
    public void onlyAnUnmovedSingleTouchTaps() {
        final int[] taps = {0};
        TouchClickListener listener = new TouchClickListener(new TouchClickListener.TouchCallback() {
            @Override
            public void onTapped(View v) {
                taps[0]++;
            }
        }, 0);
        View view = new View(app);

        // A cancel, then a down, move and up: no tap, even though the move keeps the same
        // coordinates.
        touch(listener, view, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
        assertEquals(0, taps[0]);
        // A second pointer (index 1 packed above ACTION_POINTER_INDEX_SHIFT) makes it a
        // multi-touch, which must not tap.
        touch(listener, view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP);
        assertEquals(0, taps[0]);
        touch(listener, view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(1, taps[0]);
    }

    @Test
    public void aDownloadOfTheRootPathStarts() {
        // Granted first, so a missing permission cannot be why no request is queued.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ManagedWebView web = new ManagedWebView(app, params, "main");

        // The path is just "/" and the content disposition is empty; the download must still be
        // queued.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/", "agent", "", "text/html", 10);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
