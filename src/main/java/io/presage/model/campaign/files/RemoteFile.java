package io.presage.model.campaign.files;

/**
 * One file of a campaign: its URL on the ad server.
 */
public class RemoteFile {
    /**
     * Set only by the constructor; no setter changes it.
     */
    private String url;

    public RemoteFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
