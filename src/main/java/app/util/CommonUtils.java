/*
 * Gathers stateless helpers used across the screens: checks on edit fields, keyboard and dialog
 * handling, URL encoding, Java serialization to bytes, an input filter, and navigation to one of
 * two meeting screens chosen by a stored preference. It also removes GPS tags and does date
 * arithmetic in epoch seconds. The date helpers build Calendar and SimpleDateFormat on the default
 * time zone, which setDefaultTimeZone replaces for the whole process, so their results depend on
 * whether it has run first. Failures come back as null, 0 or the input value rather than as
 * exceptions, some of them after logging.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.TouchDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.request.AppHolder;
import app.request.Prefs;

import com.brilalor.android.app.custommeeting.CustomMeetingActivity;
import com.brilalor.android.app.meeting.MeetingListActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the screens and the request chain.
 */
public class CommonUtils {

    /**
     * Reads the system service through the application kept by AppHolder; no manager or no active
     * network gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppHolder.getInstance().getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isEmpty(EditText editText) {
        // Trims first, so a field of only spaces counts as empty.
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public static boolean isValidEmail(String email) {
        // The emptiness check sees the untrimmed text while the pattern sees the trimmed one: "  "
        // passes the first, trims to "" and fails the second.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidEmail(EditText editText) {
        return isValidEmail(editText.getText().toString());
    }

    /** A password of at least six characters. */
    public static boolean isPasswordValid(EditText editText) {
        // Counts characters as typed, with no trim, so six spaces pass.
        return editText.getText().toString().length() >= 6;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token to pass, and nothing is hidden.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String urlEncode(String value, String charset) {
        try {
            // An unknown charset name returns the value unencoded; with UTF-8, "a b&c" becomes
            // "a+b%26c".
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Drops <script> elements, with their content, from a response text.
     */
    public static String stripScriptTags(String text) {
        if (text == null) {
            return null;
        }
        // (?is) makes the match case-insensitive and lets the dot cross line breaks, and the lazy
        // .*? stops at the first closing tag, so "a<SCRIPT x>b</script>c" gives "ac". An opening
        // tag with no closing tag stays.
        return text.replaceAll("(?is)<script[^>]*>.*?</script>", "");
    }

    public static byte[] serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream before toByteArray flushes its buffered bytes; an object that is not
        // Serializable throws NotSerializableException, an IOException, and yields null.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            Logger.error(e.toString());
            return null;
        }
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        // Null input, malformed bytes and an unknown class all give null, the last two after
        // logging.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.error(e.toString());
            return null;
        }
    }

    /**
     * The filters of the profile fields: emoji (characters outside the basic plane) are dropped.
     */
    public static InputFilter[] createInputFilters() {
        InputFilter noEmoji = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Both halves of a surrogate pair are dropped, so "a😀b" keeps "ab".
                if (!Character.isSurrogate(c)) {
                    kept.append(c);
                }
            }
            // Returning null accepts the input unchanged; otherwise the kept text replaces it, for
            // example 4 chars in and 2 kept returns "ab".
            return kept.length() == end - start ? null : kept.toString();
        };
        return new InputFilter[]{noEmoji};
    }

    public static void showMessageDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Opens the meeting list to add the item (from_ai, from_objective or from_key_results) to a
     * meeting: the newer meetings where the server turned them on.
     */
    public static void openMeetingActivity(Activity activity, String id, String from) {
        // The stored flag picks the screen, and both screens get the same extras.
        Intent intent = new Intent(activity, isNewMeetingEnabled() ? CustomMeetingActivity.class : MeetingListActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("from", from);
        intent.putExtra("hide_navigation_drawer", true);
        activity.startActivity(intent);
    }

    /**
     * Whether the server turned the newer meetings on (stored by the today request).
     */
    public static boolean isNewMeetingEnabled() {
        return Prefs.getBoolean("pref_new_meeting_enabled", false);
    }

    /**
     * Removes the location tags from a picture file (a picked picture, given without a file, is
     * left as it is).
     */
    public static void stripExifTags(Context context, Uri uri, File file) {
        if (file == null) {
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            for (String tag : new String[]{ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                    ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
                    ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
                    ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP}) {
                // A null value removes the tag; the list covers position, altitude and GPS time
                // and date.
                exif.setAttribute(tag, null);
            }
            // Writes the changed tags back into the file; a failure is only logged.
            exif.saveAttributes();
        } catch (IOException e) {
            Logger.error(e.toString());
        }
    }

    /**
     * How long ago the time was, as "5 minutes ago" (abbreviated: "5 min. ago").
     */
    public static String timeAgo(Date date, boolean abbreviated) {
        // Measured against now at minute resolution; abbreviated adds FORMAT_ABBREV_RELATIVE, and
        // a future date reads as "in 5 minutes".
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, abbreviated ? DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Makes a small view easier to tap: its touch area grows by 24dp on every side.
     */
    public static void postExpandTouchArea(final View view) {
        final View parent = (View) view.getParent();
        // Posted so that it runs after layout, when getHitRect holds real bounds; the parent must
        // be a View, and its single TouchDelegate is replaced on each call.
        parent.post(() -> {
            Rect area = new Rect();
            view.getHitRect(area);
            // Converts 24dp to pixels: at density 2 this is 48, and the negative insets grow the
            // rect by 48 on each side.
            int extra = (int) (24 * view.getResources().getDisplayMetrics().density);
            area.inset(-extra, -extra);
            parent.setTouchDelegate(new TouchDelegate(area, view));
        });
    }

    public static String formatMillis(long millis, String pattern) {
        // Uses the default locale and the default time zone, the latter set by setDefaultTimeZone
        // when it has run.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Formats in US English, for patterns with am/pm.
     */
    public static String formatMillisUs(long millis, String pattern) {
        // The US locale makes the a pattern letter give AM or PM in any device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String formatMillisInTimeZone(long millis, String pattern, String timeZone) {
        return formatDateInTimeZone(pattern, new Date(millis), timeZone);
    }

    public static String formatDateInTimeZone(String pattern, Date date, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        if (!TextUtils.isEmpty(timeZone)) {
            // An empty zone keeps the default; an unknown id falls back to GMT, as
            // TimeZone.getTimeZone does.
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(date);
    }

    /**
     * Reads a date in the given pattern, or null when the text does not match it.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // Parsing reads from the start and may ignore trailing text; a mismatch gives null
            // rather than an exception.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateAddDays(Date date, String pattern, int days) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(addDays(date, days));
    }

    /**
     * Makes the user's time zone (when given) the default one, and returns now.
     */
    public static Date setDefaultTimeZone(String timeZone) {
        if (!TextUtils.isEmpty(timeZone)) {
            // This is process-wide: every later Calendar.getInstance and SimpleDateFormat without
            // an explicit zone, in this class and elsewhere, now uses this zone.
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
        }
        return new Date();
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // add carries into the month and year, so Jan 31 plus 1 gives Feb 1, and negative days go
        // back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static long addDaysEpochSeconds(Date date, int days) {
        return addDays(date, days).getTime() / 1000;
    }

    public static long startOfDayEpochSeconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Midnight in the default time zone, so the result moves when setDefaultTimeZone changes
        // that zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    public static long endOfDayEpochSeconds(Date date) {
        return startOfDayEpochSeconds(date) + 24 * 60 * 60 - 1;
    }

    /**
     * The time on the given day at hour (1 to 12), minute and amPm (0 am, 1 pm), in seconds.
     */
    public static long toEpochSeconds(Date date, int hour, int minute, int amPm) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.HOUR runs from 0 to 11, so 12 becomes 0: 12 with amPm 0 is midnight and 12 with
        // amPm 1 is noon. Any amPm other than AM counts as PM.
        calendar.set(Calendar.HOUR, hour % 12);
        calendar.set(Calendar.AM_PM, amPm == Calendar.AM ? Calendar.AM : Calendar.PM);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * The "h:mma" time text (US am/pm) on the day of daySeconds, in seconds; 0 when the text is no
     * such time.
     */
    public static long toEpochSeconds(long daySeconds, String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The parsed date falls on Jan 1 1970 and only its hour, minute and am/pm are kept, so
            // "9:30PM" gives 21:30 on the given day.
            calendar.setTime(new SimpleDateFormat("h:mma", Locale.US).parse(time));
        } catch (ParseException e) {
            return 0;
        }
        return toEpochSeconds(new Date(daySeconds * 1000), calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
    }

    public static long nowEpochSeconds(String timeZone) {
        return System.currentTimeMillis() / 1000;
    }

    public static boolean isSameDay(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(timeMillis);
        // Both calendars use the default zone, and comparing the year as well as the day of year
        // avoids matching the same date in another year.
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whole days between two times in milliseconds, in either order.
     */
    public static long daysBetween(long fromMillis, long toMillis) {
        // toDays truncates, so 47 hours gives 1; abs makes the order of the two times irrelevant.
        return TimeUnit.MILLISECONDS.toDays(Math.abs(toMillis - fromMillis));
    }
}
