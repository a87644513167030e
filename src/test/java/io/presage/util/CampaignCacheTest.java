package io.presage.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampaignCacheTest {

    @Test
    public void findCampaignLooksInTheGroupsCampaigns() {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "presage/cached");
        // Layout is root/group/campaign/file; c2 sits under a different group.
        new File(root, "unit-1/c1/creative").mkdirs();
        new File(root, "unit-2/c2/other").mkdirs();

        CampaignCache cache = new CampaignCache(app, "unit-1");
        assertEquals("c1", cache.findCampaign("creative"));
        // "other" exists only under unit-2, so a lookup scoped to unit-1 finds nothing.
        assertEquals(null, cache.findCampaign("other"));
        // The lookup must not create a campaign directory at the cache root.
        assertFalse(new File(root, "c1").exists());
    }
}
