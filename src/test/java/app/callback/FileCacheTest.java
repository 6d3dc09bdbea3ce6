/*
 * Checks that FileCache reads back text it wrote, returns null for an entry once its type's stored
 * cache time is older than that type's invalidation value, keeps other types readable, and returns
 * null for everything after deleteAllCachedFiles.
 */
package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.request.AppHolder;
import app.request.Prefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    /**
     * Runs before each test so AppHolder holds the Robolectric application before any static
     * FileCache or Prefs call below.
     */
    @Before
    public void setUp() {
        AppHolder.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cachedTextIsReadBackUntilItsTypeExpires() throws Exception {
        FileCache.writeCachedFile("td_today", "{\"items\":[]}");
        FileCache.writeCachedFile("tw_team", "{\"team\":1}");
        Prefs.putString("cached_files", "td_today;tw_team;");
        Prefs.putLong("today_invalidation_time", 10L);
        assertEquals("{\"items\":[]}", FileCache.readCachedFile("td_today"));

        // Stamps today's cache time 11 minutes back while today_invalidation_time is 10, so
        // td_today now reads as null and tw_team, with no stamp of its own here, still reads back.
        Prefs.putLong("cache_time_today", System.currentTimeMillis() - 11 * 60 * 1000L);
        assertNull(FileCache.readCachedFile("td_today"));
        assertEquals("{\"team\":1}", FileCache.readCachedFile("tw_team"));

        FileCache.deleteAllCachedFiles();
        assertNull(FileCache.readCachedFile("tw_team"));
    }
}
