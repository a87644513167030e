package io.presage.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Placement {

    @SerializedName("name")
    private String name;

    @SerializedName("url")
    private String url;

    @SerializedName("size")
    private Size size;

    @SerializedName("position")
    private Position position;

    @SerializedName("margins")
    private Margins margins;

    @SerializedName("gravity")
    private List<String> gravity;

    @SerializedName("background")
    private String background;

    @SerializedName("tracking")
    private boolean tracking;

    @SerializedName("landing")
    private boolean landing;

    @SerializedName("type")
    private String type;

    @SerializedName("autoPlay")
    private boolean autoPlay;

    @SerializedName("muted")
    private boolean muted;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Size getSize() {
        return size;
    }

    public Position getPosition() {
        return position;
    }

    public Margins getMargins() {
        return margins;
    }

    public List<String> getGravity() {
        return gravity;
    }

    public String getBackground() {
        return background;
    }

    public boolean isTracking() {
        return tracking;
    }

    public boolean isLanding() {
        return landing;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isVideo() {
        return type != null && type.equals("video");
    }

    public static class Size {
        public int width, height;
    }

    public static class Position {
        public int x, y;
    }

    public static class Margins {
        public int top, right, bottom, left;
    }

}
