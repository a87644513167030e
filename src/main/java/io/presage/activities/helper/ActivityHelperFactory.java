/*
 * Lazily created singleton that maps ad options to a helper type and builds the matching
 * ActivityHelper. getHelperType ignores the options and returns the web view type, so createHelper
 * always builds a WebViewHelper. The factory passes the activity, the marker and the options
 * through to that helper.
 */
package io.presage.activities.helper;

import io.presage.ads.AdOptions;
import io.presage.activities.PresageActivity;

public class ActivityHelperFactory {

    public enum HelperType {
        ACTIVITY_HELPER_TYPE_WEB_VIEW,
        ACTIVITY_HELPER_TYPE_VIDEO;
    }

    private static ActivityHelperFactory instance = null;

    private ActivityHelperFactory() {
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static ActivityHelperFactory getInstance() {
        if (instance == null) {
            instance = new ActivityHelperFactory();
        }
        return instance;
    }

    /**
     * Returns null for any type without a case, such as ACTIVITY_HELPER_TYPE_VIDEO. Callers must
     * handle a null helper if getHelperType ever returns another type.
     */
    public ActivityHelper createHelper(PresageActivity context, ActivityMarker marker, AdOptions options) {
        ActivityHelper helper = null;

        switch (getHelperType(options)) {
            case ACTIVITY_HELPER_TYPE_WEB_VIEW:
                helper = new WebViewHelper(HelperType.ACTIVITY_HELPER_TYPE_WEB_VIEW, context, marker, options);
                break;
            default:
                break;
        }
        return helper;
    }

    // Every ad is currently shown through the web view helper.
    public HelperType getHelperType(AdOptions options) {
        return HelperType.ACTIVITY_HELPER_TYPE_WEB_VIEW;
    }
}
