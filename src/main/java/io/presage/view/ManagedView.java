/*
 * Views managed by name implement this, and click listeners get the tapped view back.
 */
package io.presage.view;

public interface ManagedView {

    public interface ViewClickListener {
        void onViewClick(ManagedView managedView);
    }

    String getName();
}
