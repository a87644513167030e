package io.presage.model.campaign.files;

import java.util.Iterator;
import java.util.List;

/**
 * The files of one campaign, as the ad server lists them.
 */
public class FileList {
    private final List<RemoteFile> files;

    public FileList(List<RemoteFile> files) {
        // The list is kept as given, not copied, so count and iterator see later changes to it.
        this.files = files;
    }

    public int count() {
        return files.size();
    }

    public Iterator<RemoteFile> iterator() {
        return files.iterator();
    }
}
