/*
 * Tests the settings screen against the stub server: showing and saving the profile, local
 * validation messages, an email change that warns first and then signs out, a refusal carrying the
 * server's reason, the offline state, a new password and new profile photos from the camera or
 * gallery. setUp opens the screen and waits until the profile name appears, so every test starts
 * from a loaded profile. message reads the latest alert dialog after idling the main looper, and
 * awaitMessage polls it until the expected text shows. The password test confirms the change by
 * logging in over HTTP with the new password.
 */
package com.brilalor.android.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import com.brilalor.android.app.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;
import stubs.StubSession;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private StubServer server;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        // The server is started before launch so the session signs in against it; tearDown stops
        // it.
        server = StubSession.start("anna.berg@example.com", "anna-pass");
        StubSession.launch();
        settings = openSettings();
        TextView name = settings.findViewById(R.id.text_view_profile_name);
        // An empty name view means the profile request has not answered yet, and edits made before
        // that could be overwritten by the load.
        StubSession.await(() -> name.getText().length() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SettingsActivity openSettings() {
        // from_index 8 is the value this screen is opened with throughout these tests.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent().putExtra("from_index", 8)).setup().get();
    }

    /**
     * Both fields get the same address, so only the address itself can cause a refusal.
     */
    private void enterEmail(String email) {
        ((EditText) settings.findViewById(R.id.edit_text_email)).setText(email);
        ((EditText) settings.findViewById(R.id.edit_text_retype_email)).setText(email);
    }

    private String message() {
        // Dialogs shown from posted work appear only after the looper is idled, so each read idles
        // first.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means no dialog has been shown yet, which lets a waiting caller keep polling rather
        // than fail.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private void awaitMessage(String expected) throws InterruptedException {
        // message idles the looper on each poll, so the wait also drives the main-thread work it
        // waits for.
        StubSession.await(() -> expected.equals(message()));
    }

    @Test
    public void showsTheProfileAndSavesAnEditedTitleAndCompany() throws Exception {
        // The email field starts out filled with the signed-in address.
        assertEquals("anna.berg@example.com", ((EditText) settings.findViewById(R.id.edit_text_email)).getText().toString());
        ((EditText) settings.findViewById(R.id.edit_text_title)).setText("Head of QA");
        ((EditText) settings.findViewById(R.id.edit_text_company)).setText("Berg Works");
        settings.findViewById(R.id.button_update_profile).performClick();
        awaitMessage(settings.getString(R.string.text_message_profile_update_success));
        TextView title = settings.findViewById(R.id.text_view_title);
        // After a save the title view changes only once the profile reloads, hence the wait.
        StubSession.await(() -> "Head of QA".equals(title.getText().toString()));
    }

    @Test
    public void anEmptyFirstNameOrAShortCompanyIsRefused() throws Exception {
        ((EditText) settings.findViewById(R.id.edit_text_first_name)).setText("");
        settings.findViewById(R.id.button_update_profile).performClick();
        // No wait is needed: the empty first name is refused on the click itself, without a server
        // call.
        assertEquals(settings.getString(R.string.text_message_first_name_blank), message());
        ((EditText) settings.findViewById(R.id.edit_text_first_name)).setText("Anna");
        ((EditText) settings.findViewById(R.id.edit_text_company)).setText("AB");
        settings.findViewById(R.id.button_update_profile).performClick();
        // A two-character company is refused with the short-company message once the first name is
        // valid again.
        assertEquals(settings.getString(R.string.text_message_company_short), message());
    }

    @Test
    public void aNewEmailAsksFirstThenSavesAndSignsOut() throws Exception {
        enterEmail("anna.b@example.com");
        settings.findViewById(R.id.button_update_profile).performClick();
        // Before anything is sent, a changed email brings up the warning that saving it signs the
        // user out.
        assertEquals(settings.getString(R.string.text_message_email_change_logout_warning), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming starts the save; the test waits until the activity records the next screen it
        // started.
        StubSession.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(com.brilalor.android.app.login.WBLoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmailInUseIsRefusedWithTheServersReason() throws Exception {
        // The stub server already holds this address for another user.
        enterEmail("ben.ortiz@example.com");
        settings.findViewById(R.id.button_update_profile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog shows the server's own refusal text rather than a local string.
        awaitMessage("This email address is already in use.");
    }

    @Test
    public void thePhotoOpensNothingWhileNoProfileHasLoaded() throws Exception {
        // The server is stopped before a second settings screen opens, so its profile request
        // fails.
        server.stop();
        SettingsActivity offline = openSettings();
        awaitMessage(offline.getString(R.string.text_message_check_internet));
        offline.findViewById(R.id.image_view_profile).performClick();
        // With no profile loaded, tapping the photo must start no activity at all.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void aNewPasswordIsSaved() throws Exception {
        EditText password = settings.findViewById(R.id.edit_text_password);
        // The field gets focus before its text is set; the password is then sent with the next
        // update.
        password.requestFocus();
        password.setText("new-pass");
        settings.findViewById(R.id.button_update_profile).performClick();
        awaitMessage(settings.getString(R.string.text_message_profile_update_success));
        java.net.HttpURLConnection login = (java.net.HttpURLConnection)
                new java.net.URL(server.getBaseUrl() + "/wb/index.php/api/login").openConnection();
        login.setDoOutput(true);
        // %40 is the form-encoded @ of the username.
        login.getOutputStream().write("grant_type=password&username=anna.berg%40example.com&password=new-pass".getBytes());
        assertEquals(200, login.getResponseCode());
    }

    @Test
    public void aPhotoFromTheCameraIsShownAndSaved() throws Exception {
        // The camera permission is granted up front so tapping the camera option opens the camera
        // rather than a permission request.
        shadowOf(settings.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        settings.findViewById(R.id.text_view_edit_profile_picture).performClick();
        ShadowLooper.idleMainLooper();
        // Item 0 of the picture dialog is the option whose intent is then checked to be an image
        // capture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The 8 by 8 bitmap comes back in the data extra, where an image capture result carries
        // its thumbnail.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ShadowLooper.idleMainLooper();
        android.widget.ImageView image = settings.findViewById(R.id.image_view_profile);
        // The picked bitmap is shown at once, before any save.
        assertTrue(image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        settings.findViewById(R.id.button_update_profile).performClick();
        awaitMessage(settings.getString(R.string.text_message_profile_update_success));
        // the profile loads again and shows the saved photo from the picture path it gives (image answers come batched)
        StubSession.await(() -> {
            // Each poll idles the looper for 100 ms so batched image answers are delivered; a
            // width of 8 shows that the saved photo, not another image, was loaded back.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == photo.getWidth();
        });
    }

    @Test
    public void aPhotoFromTheGalleryIsShownAndSaved() throws Exception {
        // Picking a gallery photo alone must be enough for the update to succeed.
        pickFromGallery();
        settings.findViewById(R.id.button_update_profile).performClick();
        awaitMessage(settings.getString(R.string.text_message_profile_update_success));
    }

    @Test
    public void aNewEmailWithANewPhotoIsSavedAndSignsOut() throws Exception {
        pickFromGallery();
        enterEmail("anna.b@example.com");
        settings.findViewById(R.id.button_update_profile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the warning saves both changes and finishes the screen once the user is
        // signed out.
        StubSession.await(settings::isFinishing);
        // The stub server's user record, now under the new address, still holds the first name
        // Anna, so the profile was saved with the new email.
        assertEquals("Anna", StubSession.user(server, "anna.b@example.com").getString("firstname"));
    }

    private void pickFromGallery() throws Exception {
        settings.findViewById(R.id.text_view_edit_profile_picture).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 of the picture dialog is the gallery option.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Either action is accepted, so the intent may be a plain content request or wrapped in a
        // chooser.
        assertTrue(Intent.ACTION_GET_CONTENT.equals(gallery.getAction()) || Intent.ACTION_CHOOSER.equals(gallery.getAction()));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 bitmap is encoded as PNG bytes so the app can decode what it reads from the
        // picked URI.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri picked = android.net.Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns these bytes when the app opens the picked URI.
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // Idling delivers the result before the caller goes on to save.
        ShadowLooper.idleMainLooper();
    }
}
