/*
 * Shows an ad by filling a host activity with a managed view container and removes it by finishing
 * that activity. show builds the container and attaches a MultiViewLayoutControl to it. It then
 * sizes the container from the ad's "frame" placement, or full screen if there is none, and sets
 * it as the activity's content view. Last it adds one managed web view per "zones" placement and
 * reports "shown". setActivity must come before show, or the container never reaches the screen.
 */
package io.presage.formats.host;

import android.app.Activity;
import android.widget.FrameLayout;

import io.presage.activities.helper.ActivityMarker;
import io.presage.ads.AdFormat;
import io.presage.model.Placement;
import io.presage.util.ViewUtil;
import io.presage.view.ManagedViewContainer;
import io.presage.view.ManagedWebView;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityFormat extends AdFormat implements ActivityMarker {

	private ManagedViewContainer view;
	/**
	 * Held weakly so this format does not keep a destroyed activity alive; show and dismiss both
	 * skip the activity once it has been collected.
	 */
	private WeakReference<Activity> activityRef;
	private MultiViewLayoutControl controller;

	public void setActivity(Activity activity) {
	  activityRef = new WeakReference<Activity>(activity);
	}
	
	@Override
	public void show() {
	  this.view = new ManagedViewContainer(context);
      this.controller = new MultiViewLayoutControl(ad, this.view, presageParams);
      this.controller.attach();

      Placement placement = ad.get("frame", Placement.class);
      FrameLayout.LayoutParams params = null;

      if (placement == null) {
        params = ViewUtil.createFullScreenParams();
      } else {
        params = ViewUtil.createFrameParams(context, placement);
        ViewUtil.applyBackground(this.view, placement);
      }

      if (activityRef != null) {
        Activity activity = activityRef.get();
        if (activity != null) {
          activity.setContentView(this.view, params);
        }
      }

      List<Placement> zones = (List<Placement>) ad.getParameter("zones").getValue();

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
	  if (controller != null) {
        controller.detach();
        controller = null;
      }

      if (activityRef != null) {
        Activity activity = activityRef.get();
        // An activity that is already finishing is not finished again, and onDismissed runs either
        // way.
        if (activity != null && !activity.isFinishing()) {
          activity.finish();
        }
      }
      onDismissed();
	}
}
