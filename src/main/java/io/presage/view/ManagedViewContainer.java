/*
 * Hosts named views in a frame layout and records which of them are web views. It forwards
 * back-key releases to a listener and can show a centred spinner. Names are unique: adding a view
 * under a name already in use removes the old view first, and removal keeps the name map and the
 * web-view name set in step.
 */
package io.presage.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ManagedViewContainer extends FrameLayout {
    private BackListener backListener;
    private ProgressBar progressBar;
    private HashMap<String, ManagedView> views = new HashMap<>();
    private HashSet<String> webViewNames = new HashSet<>();

    public interface BackListener {
        void onBack();
    }

    public ManagedViewContainer(Context context) {
        super(context);
    }

    public ManagedView getView(String name) {
        return this.views.get(name);
    }

    /**
     * The set itself is returned, not a copy, so callers that change it change the container's
     * record.
     */
    public HashSet<String> getManagedWebViewNames() {
        return this.webViewNames;
    }

    /**
     * This is the map's live key view, so it changes as views are added or removed.
     */
    public Set<String> getManagedViewNames() {
        return this.views.keySet();
    }

    public void addManagedView(ManagedView view) {
        // A second view with the same name replaces the earlier one, which is removed.
        if (this.views.containsKey(view.getName())) {
            removeManagedView(view.getName());
        }
        // Every managed view must be a View subclass, or this cast throws.
        addView((View) view);
        this.views.put(view.getName(), view);
        if (view instanceof ManagedWebView) {
            this.webViewNames.add(view.getName());
        }
    }

    public void removeManagedView(String name) {
        removeView((View) this.views.remove(name));
        this.webViewNames.remove(name);
    }

    public void setOnBackListener(BackListener listener) {
        this.backListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key released
        if (!(this.backListener == null || KeyEvent.KEYCODE_BACK != event.getKeyCode() || KeyEvent.ACTION_UP != event.getAction())) {
            // Only the release triggers this, so a single press calls onBack once.
            this.backListener.onBack();
        }
        // The event is passed on whether or not the listener ran.
        return super.dispatchKeyEvent(event);
    }

    public void showProgress() {
        if (this.progressBar == null) {
            this.progressBar = new ProgressBar(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            // Index 0 puts the spinner first in drawing order, so managed views added later draw
            // over it.
            addView(this.progressBar, 0, params);
        }
    }

    public void hideProgress() {
        if (this.progressBar != null) {
            removeView(this.progressBar);
            this.progressBar = null;
        }
    }
}
