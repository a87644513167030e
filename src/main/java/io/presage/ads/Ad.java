package io.presage.ads;

import android.webkit.WebView;

import com.google.gson.annotations.SerializedName;

import io.presage.actions.ActionExecutor;
import io.presage.model.ActionSpec;
import io.presage.model.NamedRef;
import io.presage.model.Param;
import io.presage.util.Logger;

import java.util.List;

/**
 * One ad of the server's "ad" list, built by Gson: its params (zones, frame, ...) and the
 * actions it runs by event name.
 */
public class Ad {

    public interface EventListener {
        String getVideoPosition();
    }

    @SerializedName("id")
    private String id;

    @SerializedName("campaign_id")
    private String campaignId;

    @SerializedName("format")
    private NamedRef format;

    @SerializedName("params")
    private List<Param> params;

    @SerializedName("actions")
    private List<ActionSpec> actions;

    /**
     * transient, so Gson skips it. It stays null after parsing until setEventListener is called.
     */
    private transient EventListener eventListener;

    /** The format showing this ad; it runs the ad's actions and hears its events. */
    private transient AdFormat host;

    void setHost(AdFormat host) {
        this.host = host;
    }

    public String getFormatName() {
        return format == null ? null : format.getName();
    }

    public Param getParameter(String name) {
        if (params != null) {
            for (Param param : params) {
                // The first param with that name wins. name must not be null.
                if (name.equals(param.getName())) {
                    return param;
                }
            }
        }
        return null;
    }

    public <T> T get(String name, Class<T> cls) {
        Param param = getParameter(name);
        // Null when the ad has no param of that name.
        return param == null ? null : param.valueAs(cls);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    /** Runs the ad's actions named after the event, then tells the format showing the ad. */
    public void sendEvent(String event) {
        // Before AdFormat.init, no actions run and the event is dropped.
        if (host == null) {
            return;
        }
        if (actions != null) {
            // All actions with the event's name are queued and run in list order. One failing does
            // not stop the rest.
            ActionExecutor executor = new ActionExecutor();
            for (ActionSpec spec : actions) {
                if (event.equals(spec.getName())) {
                    executor.execute(spec.createAction(host.context, host.presageParams, null));
                }
            }
            executor.flush();
        }
        // Called after the actions, so "close" dismisses only once they have run.
        host.onEvent(event);
    }

    /** An event from the system (e.g. "close_system_dialog"), handled as the ad's own. */
    public void notifyEvent(String event) {
        sendEvent(event);
    }

    public String getInterceptUrlPattern() {
        return get("intercept_url", String.class);
    }

    public void reportPageLoad(WebView view, String url, int pageIndex, String pattern, String interceptedUrl) {
        // A null interceptedUrl is printed as empty.
        Logger.info("Ad", String.format("ad %s page %d loaded: %s (%s)", id, pageIndex, url,
                interceptedUrl == null ? "" : interceptedUrl));
    }

    /** The kind of ad: the name of its format. */
    public String show() {
        // Null when the ad has no format.
        return getFormatName();
    }
}
