/*
 * Walks through the five sign-up screens and the completed screen, each test starting from a
 * worker who holds a session but whose sign-up is unfinished. Each screen is first made to show
 * its validation errors in the order it checks them, and then filled in until it opens the next
 * step. The result is read back from the backend through profile or the services list: the step
 * counter, saved names, upload URLs, rates and certificates. Photos come either from pickImage or
 * from takePhoto, which writes a file where the camera was asked to put it. Languages are added
 * through AddLanguageActivity and a ProficiencyDialog, with each result handed back to the calling
 * screen by hand.
 */
package com.apps.ondemand.app.ui.authentication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.ui.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.OutputStream;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The five sign-up steps, each checked against what the backend recorded, and the completed screen. */
public class SignUpTest extends AppTest {

    @Test
    public void basicInfoUploadsThePhotoChecksTheFieldsAndSavesTheProfile() throws Exception {
        newWorker("5550201");
        SignUpDetailsActivity screen = start(SignUpDetailsActivity.class, null);
        // Register-as starts on the personal option, so no company name is asked for here.
        assertEquals(screen.getString(R.string.str_personal), ((EditText) screen.findViewById(R.id.et_register_as)).getText().toString());
        screen.findViewById(R.id.btn_sign_up).performClick();
        // The photo is checked before any text field, so this error comes first even with every
        // field empty.
        assertEquals(screen.getString(R.string.error_empty_image), snackbar(screen));
        pickImage(screen, screen.findViewById(R.id.iv_profile));
        type(screen, R.id.et_first_name, "Mari");
        type(screen, R.id.et_email, "mari@example.com");
        type(screen, R.id.et_bio, "Pipes and drains");
        screen.findViewById(R.id.btn_sign_up).performClick();
        // Only the last name is left empty, so its field error is the one the screen reports.
        assertEquals(screen.getString(R.string.error_empty_last_name), error(screen, R.id.et_last_name));
        type(screen, R.id.et_last_name, "Tamm");
        screen.findViewById(R.id.btn_sign_up).performClick();
        // The terms box is checked last, after all fields are valid.
        assertEquals(screen.getString(R.string.error_not_agreed), snackbar(screen));
        screen.findViewById(R.id.cb_term_conditions).performClick();
        screen.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(SelectServiceActivity.class.getName(), awaitNextIntent(screen).getComponent().getClassName());
        JsonObject profile = profile();
        // Each saved step raises stepCompleted by one; the basic info is step 1.
        assertEquals(1, profile.get("stepCompleted").getAsInt());
        assertEquals("Mari Tamm", profile.get("name").getAsString());
        // The profile holds a backend upload URL, so the picked photo was uploaded before the
        // profile was saved.
        assertTrue(profile.get("profileImage").getAsString().startsWith(BACKEND + "uploads/"));
    }

    @Test
    public void companyAccountWithACameraPhotoNeedsItsNameAndAValidEmail() throws Exception {
        newWorker("5550202");
        SignUpDetailsActivity screen = start(SignUpDetailsActivity.class, null);
        takePhoto(screen, screen.findViewById(R.id.iv_camera));
        screen.findViewById(R.id.cv_register_as).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called straight from the shadow, as if the company item had been tapped.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_company));
        // Choosing the company option shows the company name field, which then becomes required.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cv_company_name).getVisibility());
        type(screen, R.id.et_first_name, "Mari");
        type(screen, R.id.et_last_name, "Tamm");
        // An address without a dot in the domain is typed so the email check fails later.
        type(screen, R.id.et_email, "mari@example");
        type(screen, R.id.et_bio, "Pipes");
        screen.findViewById(R.id.cb_term_conditions).performClick();
        screen.findViewById(R.id.btn_sign_up).performClick();
        // The company name is checked before the email, so this error comes first even though the
        // email is also invalid.
        assertEquals(screen.getString(R.string.error_empty_company_name), error(screen, R.id.et_company_name));
        type(screen, R.id.et_company_name, "Tamm Pipes");
        screen.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(screen.getString(R.string.error_invalid_email), error(screen, R.id.et_email));
        type(screen, R.id.et_email, "mari@example.com");
        screen.findViewById(R.id.btn_sign_up).performClick();
        awaitNextIntent(screen);
        JsonObject profile = profile();
        assertEquals("Tamm Pipes", profile.get("companyName").getAsString());
        assertTrue(profile.get("profileImage").getAsString().startsWith(BACKEND + "uploads/"));
    }

    @Test
    public void servicesNeedARateEachAndAreSavedWithTheirRates() throws Exception {
        String cookie = newWorker("5550203");
        // Continue before the list has come finds no service chosen.
        SelectServiceActivity early = Robolectric.buildActivity(SelectServiceActivity.class).create().get();
        early.findViewById(R.id.btn_continue).performClick();
        assertEquals(early.getString(R.string.error_no_service_selection), snackbar(early));
        SelectServiceActivity screen = start(SelectServiceActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Five rows mark the service list as fully loaded.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(screen.getString(R.string.error_no_service_selection), snackbar(screen));
        row(list, 0).findViewById(R.id.iv_selected).performClick();
        // Rows 0 and 2 are selected; only selected rows are saved, and each needs a rate.
        row(list, 2).findViewById(R.id.iv_selected).performClick();
        row(list, 0).findViewById(R.id.btn_save).performClick();
        assertEquals(screen.getString(R.string.error_empty_hourly_rate), snackbar(screen));
        // A lone dot counts as an empty rate and is refused like a blank field.
        saveRate(list, 0, ".");
        assertEquals(screen.getString(R.string.error_empty_hourly_rate), snackbar(screen));
        screen.findViewById(R.id.btn_continue).performClick();
        // Continue names the first selected service still without a rate, here the one in row 0.
        assertEquals(screen.getString(R.string.error_service_selection, "Plumbing"), snackbar(screen));
        saveRate(list, 0, "25");
        saveRate(list, 2, "22.5");
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(AddIdentityDocumentActivity.class.getName(), awaitNextIntent(screen).getComponent().getClassName());
        JsonArray services = call("GET", "sp/services", null, cookie).getAsJsonObject("data").getAsJsonArray("services");
        String saved = "";
        for (int i = 0; i < services.size(); i++) {
            JsonObject service = services.get(i).getAsJsonObject();
            // Builds "id=rate " for each selected service; rates are read as doubles, so 25 shows
            // as "25.0".
            if (service.get("isSelected").getAsBoolean()) saved += service.get("_id").getAsString() + "=" + service.get("serviceHourlyRate").getAsDouble() + " ";
        }
        // Only rows 0 and 2 are marked selected, each with its own rate, in list order.
        assertEquals("svc1=25.0 svc3=22.5 ", saved);
        assertEquals(2, profile().get("stepCompleted").getAsInt());
    }

    @Test
    public void identityDocumentNeedsATypeAndAPhoto() throws Exception {
        newWorker("5550204");
        AddIdentityDocumentActivity screen = start(AddIdentityDocumentActivity.class, null);
        // Lets the screen's start-up requests finish before its buttons are tapped.
        awaitRequests();
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(screen.getString(R.string.error_select_identity_type), snackbar(screen));
        screen.findViewById(R.id.cv_identity_type).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(4, menu.getMenu().size());
        // Item 1 of the four types is the one shown as "ID card".
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("ID card", ((TextView) screen.findViewById(R.id.tv_identity_type)).getText().toString());
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(screen.getString(R.string.error_empty_image), snackbar(screen));
        pickImage(screen, screen.findViewById(R.id.iv_upload_image));
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(AddServiceCertificateActivity.class.getName(), awaitNextIntent(screen).getComponent().getClassName());
        // The identity document is step 3.
        assertEquals(3, profile().get("stepCompleted").getAsInt());
    }

    @Test
    public void certificatesNeedATitleAndAPhotoEachAndAreAllSaved() throws Exception {
        newWorker("5550205");
        AddServiceCertificateActivity screen = start(AddServiceCertificateActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The single starting row cannot be deleted, so at least one certificate row always
        // remains.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_delete_image).getVisibility());
        screen.findViewById(R.id.ll_add_certificate).performClick();
        screen.findViewById(R.id.ll_add_certificate).performClick();
        pickImage(screen, row(list, 0).findViewById(R.id.iv_upload_image));
        pickImage(screen, row(list, 1).findViewById(R.id.iv_upload_image));
        ((EditText) row(list, 0).findViewById(R.id.et_document_title)).setText("Plumbing licence");
        screen.findViewById(R.id.btn_continue).performClick();
        // Rows are numbered from 1 in messages: the second row has a photo but no title.
        assertEquals(screen.getString(R.string.error_service_certificate_title, "2"), snackbar(screen));
        ((EditText) row(list, 1).findViewById(R.id.et_document_title)).setText("Gas safety");
        ((EditText) row(list, 2).findViewById(R.id.et_document_title)).setText("No photo");
        screen.findViewById(R.id.btn_continue).performClick();
        // The third row has a title but no photo, and this message puts the row number after the
        // text.
        assertEquals(screen.getString(R.string.error_service_certificate) + " 3", snackbar(screen));
        // Deleting the photoless row and then the first row leaves only the second row's
        // certificate.
        row(list, 2).findViewById(R.id.iv_delete_image).performClick();
        // The first row deleted, the row that takes its place shows the title that will be saved.
        row(list, 0).findViewById(R.id.iv_delete_image).performClick();
        assertEquals("Gas safety", ((EditText) row(list, 0).findViewById(R.id.et_document_title)).getText().toString());
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(AddPersonalDetailsActivity.class.getName(), awaitNextIntent(screen).getComponent().getClassName());
        JsonObject profile = profile();
        JsonArray saved = profile.getAsJsonArray("professionalLicenseDocuments");
        // Only the remaining row is saved, so deleted rows do not reach the backend.
        assertEquals(1, saved.size());
        assertEquals("Gas safety", saved.get(0).getAsJsonObject().get("professionalDocsTitle").getAsString());
        assertEquals(4, profile.get("stepCompleted").getAsInt());
    }

    @Test
    public void skippingCertificatesOpensTheNextStepWithoutSaving() throws Exception {
        newWorker("5550206");
        AddServiceCertificateActivity screen = start(AddServiceCertificateActivity.class, null);
        screen.findViewById(R.id.tv_skip).performClick();
        assertEquals(AddPersonalDetailsActivity.class.getName(), nextScreen(screen));
        // The worker had completed no steps, so a count still at 0 shows that skipping saved
        // nothing.
        assertEquals(0, profile().get("stepCompleted").getAsInt());
    }

    @Test
    public void bankDetailsAndSeveralLanguagesCompleteTheSignUp() throws Exception {
        newWorker("5550207");
        AddPersonalDetailsActivity screen = start(AddPersonalDetailsActivity.class, null);
        awaitRequests();
        screen.findViewById(R.id.btn_submit).performClick();
        // The account name is checked first, as a field error.
        assertEquals(screen.getString(R.string.error_empty_account_name), error(screen, R.id.et_account_name));
        type(screen, R.id.et_account_name, "Mari Tamm");
        type(screen, R.id.et_iban, "EE382200221020145685");
        screen.findViewById(R.id.btn_submit).performClick();
        // With the bank fields filled, the missing languages are reported in a snackbar.
        assertEquals(screen.getString(R.string.error_add_languages), snackbar(screen));
        // An empty search taps the first of all languages, at level 2.
        addLanguage(screen, "", 2);
        // A search narrows the list: the tapped row is the language found, not the first of all.
        addLanguage(screen, "Rus", 3);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals("English Fluent", language(list, 0));
        assertEquals("Russian Native", language(list, 1));
        // Editing a row reopens the level dialog for it; level 1 replaces the level in place.
        row(list, 0).findViewById(R.id.iv_edit_language).performClick();
        chooseLevel(1);
        assertEquals("English Conversational", language(list, 0));
        // Tapping an added language un-marks it; leaving with Back hands the list back without it.
        screen.findViewById(R.id.ll_add_language).performClick();
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        AddLanguageActivity languages = start(AddLanguageActivity.class, intent);
        type(languages, R.id.et_search, "Rus");
        // The search filters asynchronously; one row means the filter has been applied.
        await(() -> ((RecyclerView) languages.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        row(languages.findViewById(R.id.recycler_view), 0).findViewById(R.id.iv_language_action).performClick();
        languages.onBackPressed();
        Shadows.shadowOf(screen).receiveResult(intent, Shadows.shadowOf(languages).getResultCode(), Shadows.shadowOf(languages).getResultIntent());
        // Only the language left marked comes back, so one row remains.
        assertEquals(1, list.getAdapter().getItemCount());
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(SignUpCompletedActivity.class.getName(), awaitNextIntent(screen).getComponent().getClassName());
        // The last step marks the worker logged in, unlike the earlier steps.
        assertTrue(UserPrefs.isLoggedIn());
        JsonObject profile = profile();
        assertTrue(profile.get("isSignUpCompleted").getAsBoolean());
        assertEquals(5, profile.get("stepCompleted").getAsInt());
    }

    @Test
    public void completedScreenLeadsToMain() throws Exception {
        signIn("5550208");
        SignUpCompletedActivity screen = start(SignUpCompletedActivity.class, null);
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(screen));
        // The completed screen finishes itself when it opens the main screen.
        assertTrue(screen.isFinishing());
    }

    /** A worker who has just verified the number of a new account: a session but no finished sign-up. */
    private static String newWorker(String phone) throws Exception {
        signIn(phone);
        // Clears only the logged-in flag; the stored cookie stays and is returned for direct
        // backend calls.
        UserPrefs.setLoggedIn(false);
        return AppPreferences.getInstance().getString("cookie", "");
    }

    private static JsonObject profile() {
        // Reads the backend's record for the session the app has stored.
        return call("GET", "sp/fetch-profile", null, AppPreferences.getInstance().getString("cookie", "")).getAsJsonObject("data");
    }

    private static String error(Activity screen, int id) {
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the picture, chooses the camera and writes the photo where the screen asked the camera to put it. */
    private static void takePhoto(Activity screen, View picture) throws Exception {
        Intent camera = choose(picture, 0, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera Intent carries in EXTRA_OUTPUT the Uri the screen will read the photo from.
        try (OutputStream out = screen.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A few bytes are written as the photo, so the screen finds a file to upload.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // No result data is passed, since the photo is at the output Uri and not in the result.
        Shadows.shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits for the upload the result starts.
        awaitRequests();
    }

    private static void saveRate(RecyclerView list, int position, String rate) {
        ((EditText) row(list, position).findViewById(R.id.et_hourly_rate)).setText(rate);
        // The row is looked up again, since the row view may have been rebound after the text was
        // set.
        row(list, position).findViewById(R.id.btn_save).performClick();
    }

    /** Opens AddLanguageActivity, searches, taps the first language found, picks the level and brings the result back. */
    private static void addLanguage(AddPersonalDetailsActivity screen, String search, int level) {
        screen.findViewById(R.id.ll_add_language).performClick();
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        AddLanguageActivity languages = start(AddLanguageActivity.class, intent);
        RecyclerView list = languages.findViewById(R.id.recycler_view);
        // Five languages before any search means the full list is shown.
        assertEquals(5, list.getAdapter().getItemCount());
        if (!search.isEmpty()) {
            type(languages, R.id.et_search, search);
            await(() -> list.getAdapter().getItemCount() == 1);
        }
        row(list, 0).findViewById(R.id.iv_language_action).performClick();
        // Confirming a level finishes AddLanguageActivity with its result set.
        chooseLevel(level);
        assertTrue(languages.isFinishing());
        ShadowActivity result = Shadows.shadowOf(languages);
        // Delivers the result to the details screen by hand, as with the country picker.
        Shadows.shadowOf(screen).receiveResult(intent, result.getResultCode(), result.getResultIntent());
    }

    /** Picks a level in the ProficiencyDialog on screen and confirms it. */
    private static void chooseLevel(int level) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.lv_proficiency)).performItemClick(null, level, level);
        dialog.findViewById(R.id.btn_add_language).performClick();
        // The dialog closes once the level is confirmed.
        assertFalse(dialog.isShowing());
    }

    private static String language(RecyclerView list, int position) {
        View row = row(list, position);
        // Joins name and level with a space, for example "English Fluent".
        return ((TextView) row.findViewById(R.id.tv_language_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_language_proficiency)).getText();
    }
}
