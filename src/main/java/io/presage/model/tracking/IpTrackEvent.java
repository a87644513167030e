package io.presage.model.tracking;

/**
 * One IP tracker event: when it happened and its type (e.g. "No_Connection").
 */
public class IpTrackEvent {
    /**
     * Both values are fixed at construction; the timestamp's unit is whatever the caller passed.
     */
    private final long timestamp;
    private final String type;

    public IpTrackEvent(long timestamp, String type) {
        this.timestamp = timestamp;
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }
}
