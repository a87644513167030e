/*
 * Shows an ad as a window of its own, added through the system WindowManager rather than inside an
 * activity. show builds the managed container, attaches a MultiViewLayoutControl, and picks
 * overlay params or params derived from the "frame" placement. It then adds the container to the
 * window manager and fills it with one managed web view per "zones" placement before reporting
 * "shown". dismiss removes the window first, then detaches the controller.
 */
package io.presage.formats.host;

import android.content.Context;
import android.view.WindowManager;

import io.presage.ads.AdFormat;
import io.presage.model.Placement;
import io.presage.util.ViewUtil;
import io.presage.view.ManagedViewContainer;
import io.presage.view.ManagedWebView;

import java.util.List;

public class WindowFormat extends AdFormat {

	private ManagedViewContainer view;
	private MultiViewLayoutControl controller;
	
	@Override
	public void show() {
		this.view = new ManagedViewContainer(context);
        this.controller = new MultiViewLayoutControl(ad, this.view, presageParams);
        this.controller.attach();

        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = null;

        Placement placement = ad.get("frame", Placement.class);

        if (placement == null) {
          params = ViewUtil.createOverlayParams();
        } else {
          params = ViewUtil.createWindowParams(context, placement);
          ViewUtil.applyBackground(this.view, placement);
        }

        manager.addView(this.view, params);

        // Create the webviews for all the defined placements.
        List<Placement> zones = ad.get("zones", List.class);

        if (zones != null) {
          for (Placement zone : zones) {
            this.view.addManagedView(ManagedWebView.create(context, presageParams, zone));
          }
        }

        ad.sendEvent("shown");

        onShown();
	}

	@Override
	public void dismiss() {
		// Clearing view after removal makes a second dismiss skip removeView, while onDismissed
		// still runs each time.
		if (this.view != null) {
            WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            manager.removeView(this.view);
            this.view = null;
          }

          if (controller != null) {
            controller.detach();
            controller = null;
          }

          onDismissed();

	}

}
