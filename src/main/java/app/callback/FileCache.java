/*
 * Reads and writes text files in the app's files directory and deletes them by exact name, by name
 * prefix or all at once. Deletion only touches names listed in the semicolon-separated
 * "cached_files" preference, and that list is not rewritten afterwards. Before each read,
 * expireByType picks a data group from the name's prefix. expireIfStale then deletes that group's
 * files once its stored timestamp is older than a preference-set number of minutes, so a stale
 * file is removed and the read returns null.
 */
package app.callback;

import android.text.TextUtils;
import android.util.Log;

import app.request.AppHolder;
import app.request.Prefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class FileCache {
    private static final String TAG = "b";

    /**
     * The branches are exclusive and checked in order, and a name matching none of the prefixes
     * never expires. Each group's limit defaults to 600 minutes.
     */
    private static void expireByType(String requestTAG) {

        // Meetings cached data
        if (requestTAG.startsWith("mee")) {
            expireIfStale("mee", "cache_time_meeting", Prefs.getLong("meetings_invalidation_time", 600L));
        }
        // Badges
        else if (requestTAG.startsWith("badges")) {
            expireIfStale("badges", "cache_time_badges", Prefs.getLong("badge_invalidation_time", 600L));
        }
        // Objectives
        else if(requestTAG.startsWith("obj")) {
            expireIfStale("obj", "cache_time_objectives", Prefs.getLong("objectives_invalidation_time", 600L));
        }
        // Team Work
        else if(requestTAG.startsWith("tw")) {
            expireIfStale("tw", "cache_time_team_work", Prefs.getLong("team_work_invalidation_time", 600L));
        }
        // Today
        else if(requestTAG.startsWith("td")) {
            expireIfStale("td", "cache_time_today", Prefs.getLong("today_invalidation_time", 600L));
        }
    }

    // invalidationTime is compared in minutes
    private static void expireIfStale(String fileName, String cacheKey, long invalidationTime) {
        long currentTime = System.currentTimeMillis();
        long cacheTime = Prefs.getLong(cacheKey, 0L);
        // The first check for a group only records the current time, so nothing is deleted until a
        // full period has passed since then.
        if (cacheTime == 0L) {
            Prefs.putLong(cacheKey, currentTime);
            cacheTime = currentTime;
        }
        long diff = (currentTime - cacheTime);
        // Integer division truncates. A diff of 35,999,999 ms gives 599 minutes and keeps the
        // files at the default 600, while 36,000,000 ms gives 600 and deletes them.
        long diffMinutes = (diff / (60 * 1000));
        if (diffMinutes >= invalidationTime) {
            FileCache.deleteFilesWithPrefix(fileName);
            // Resetting the timestamp starts a new period, so the next deletion is another full
            // interval away.
            Prefs.putLong(cacheKey, currentTime);
        }
    }

    public static void deleteAllCachedFiles() {
        String cachedFiles = Prefs.getString("cached_files", "");
        StringTokenizer stringTokenizer = new StringTokenizer(cachedFiles, ";");
        while (stringTokenizer.hasMoreTokens()) {
            String cachedFile = stringTokenizer.nextToken();
            File dir = AppHolder.getInstance().getApplication().getFilesDir();
            File file = new File(dir, cachedFile);
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteCachedFile(String requestTag) {
        String cachedFiles = Prefs.getString("cached_files", "");
        StringTokenizer stringTokenizer = new StringTokenizer(cachedFiles, ";");
        while (stringTokenizer.hasMoreTokens()) {
            String cachedFile = stringTokenizer.nextToken();
            // A null or empty tag matches nothing, and only an exact name match is deleted.
            if (!TextUtils.isEmpty(requestTag)) {
                if (TextUtils.equals(requestTag, cachedFile)) {
                    File dir = AppHolder.getInstance().getApplication().getFilesDir();
                    File file = new File(dir, cachedFile);
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void deleteFilesWithPrefix(String filePrefix) {
        String cachedFiles = Prefs.getString("cached_files", "");
        StringTokenizer stringTokenizer = new StringTokenizer(cachedFiles, ";");
        while (stringTokenizer.hasMoreTokens()) {
            String cachedFile = stringTokenizer.nextToken();
            // Matching is by prefix only, so the "obj" group also removes any listed file whose
            // name merely starts with those letters.
            if (cachedFile.startsWith(filePrefix)) {
                File dir = AppHolder.getInstance().getApplication().getFilesDir();
                File file = new File(dir, cachedFile);
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String readCachedFile(String fileName) throws IOException {
        String content = null;
        if (!TextUtils.isEmpty(fileName)) {

            // Runs first, so a file that has just expired is deleted and the open below fails;
            // that exception is caught and null is returned.
            expireByType(fileName);
            FileInputStream fis = null;
            ByteArrayOutputStream buffer = null;
            try {
                File dir = AppHolder.getInstance().getApplication().getFilesDir();
                File file = new File(dir, fileName);
                fis = new FileInputStream(file);
                buffer = new ByteArrayOutputStream();
                int nRead;
                byte[] data = new byte[8192];
                while ((nRead = fis.read(data)) != -1) {
                    buffer.write(data, 0, nRead);
                }
                fis.close();
                content = buffer.toString("UTF-8");
                buffer.close();
                Log.d(TAG, "Cache Content Reading For File = " + file + " / content size = " + content.length());
            } catch (Exception e) {
                // Any read failure, including a missing file, leaves content null rather than
                // throwing. Only the closes in finally can throw IOException.
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    fis.close();
                }
                if (buffer != null) {
                    buffer.close();
                }
            }
        }
        return content;
    }

    public static boolean writeCachedFile(String fileName, String text) {
        if (!TextUtils.isEmpty(fileName)) {
            // Empty text is not written, so an existing file keeps its old content and false is
            // returned.
            if (!TextUtils.isEmpty(text)) {
                FileOutputStream fileWriter = null;
                try {
                    File dir = AppHolder.getInstance().getApplication().getFilesDir();
                    File file = new File(dir, fileName);
                    Log.d(TAG, "Cache Content Written to File = " + file + " content = " + text);
                    fileWriter = new FileOutputStream(file);
                    // Uses the platform default charset, which on Android is UTF-8, matching the
                    // UTF-8 decode in readCachedFile. An existing file is overwritten.
                    fileWriter.write(text.getBytes());
                    fileWriter.close();

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return false;
    }
}
