/*
 * Drives the sign-in screens one after another. Each test starts a screen, taps its views, and
 * reads the next started Intent, the snackbar or a field error. Outcomes that reach the backend
 * are checked through call and control, for example the verification code it holds for a number or
 * the profile a session belongs to. Some steps depend on earlier ones: a code must be sent before
 * it can be entered, and signInScreen sends one through the API first because the verification
 * screen does not send one when it opens. completeSteps posts the sign-up steps straight to the
 * API, so the sign-in test can choose which step the account stops at.
 */
package com.apps.ondemand.app.ui.authentication;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.ondemand.AppTest;
import com.apps.ondemand.app.data.LanguagePrefs;
import com.apps.ondemand.app.data.UserPrefs;
import com.apps.ondemand.app.data.prefs.AppPreferences;
import com.apps.ondemand.app.ui.main.LandingActivity;
import com.apps.ondemand.app.ui.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import apps.tradesman.worker.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Language choice, phone entry with the sign-in / sign-up switch, country picker, code verification. */
public class SignInTest extends AppTest {

    @Test
    public void languageChoiceNeedsASelectionThenOpensLanding() {
        // A stored code that no entry matches leaves the list without a selection.
        LanguagePrefs.setPreferredLanguage("de");
        SelectLanguageActivity screen = start(SelectLanguageActivity.class, null);
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(screen.getString(R.string.err_select_language), snackbar(screen));
        assertNull(nextScreen(screen));
        // Row 1 is the entry whose code is "et", as the check on the stored language shows.
        row(screen.findViewById(R.id.recycler_view), 1).findViewById(R.id.ll_select_language_wrapper).performClick();
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals("et", LanguagePrefs.getPreferredLanguage());
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // The language screen finishes itself, so Back from the landing screen does not return to
        // it.
        assertTrue(screen.isFinishing());
        // The next screen speaks the chosen language.
        assertEquals("Logi sisse", ((TextView) start(LandingActivity.class, next).findViewById(R.id.btn_sign_in)).getText().toString());
    }

    @Test
    public void phoneEntryRejectsAnEmptyOrUnknownNumberSwitchesModeAndSendsTheCode() {
        AuthenticationActivity signIn = start(AuthenticationActivity.class, null);
        EditText phone = signIn.findViewById(R.id.et_phone);
        // An empty number is caught on the field itself before any request is sent.
        signIn.findViewById(R.id.btn_authenticate).performClick();
        assertEquals(signIn.getString(R.string.error_empty_phone), String.valueOf(phone.getError()));
        // The space is typed on purpose; the next screen must receive the number without it.
        phone.setText("555 0101");
        signIn.findViewById(R.id.btn_authenticate).performClick();
        awaitRequests();
        // The unknown-number text comes from the server's reply and is shown as it stands.
        assertEquals("No account uses this phone number. Please sign up.", snackbar(signIn));
        assertNull(nextScreen(signIn));

        // The link switches mode by finishing this screen and starting a new one in sign-up mode,
        // not by changing the screen in place.
        clickLink(signIn.findViewById(R.id.tv_already_register));
        assertTrue(signIn.isFinishing());
        AuthenticationActivity signUp = start(AuthenticationActivity.class, Shadows.shadowOf(signIn).getNextStartedActivity());
        ((EditText) signUp.findViewById(R.id.et_phone)).setText("555 0101");
        signUp.findViewById(R.id.btn_authenticate).performClick();
        Intent next = awaitNextIntent(signUp);
        assertEquals(CodeVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The sign-up flag carries through to the verification screen, which decides where a
        // correct code leads.
        assertTrue(next.getBooleanExtra("key_extra_is_sign_up", false));
        // The number shown next is the one the server echoes, without the typed space.
        assertEquals("5550101", next.getStringExtra("key_extra_phone_no"));
    }

    @Test
    public void countryPickerListsTheCodesRefreshesAndReturnsTheTappedOne() {
        AuthenticationActivity auth = start(AuthenticationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class).putExtra("key_extra_is_sign_up", true));
        auth.findViewById(R.id.fl_country).performClick();
        Intent pick = Shadows.shadowOf(auth).getNextStartedActivity();
        SelectCountryActivity picker = start(SelectCountryActivity.class, pick);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The country list arrives asynchronously; eight rows mark a complete load.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        picker.onRefresh();
        // A refresh removes the adapter right away, so the count awaited next comes from a fresh
        // load.
        assertNull(list.getAdapter());
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        // Row 2 is the country whose code is "+370", as checked below.
        row(list, 2).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity shadowPicker = Shadows.shadowOf(picker);
        // The picker's result has to be handed to the calling screen by hand, since no real
        // activity stack delivers it here.
        Shadows.shadowOf(auth).receiveResult(pick, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        assertEquals("+370", ((TextView) auth.findViewById(R.id.tv_country_code)).getText().toString());
        // The chosen code is the one the verification code is sent for.
        ((EditText) auth.findViewById(R.id.et_phone)).setText("5550104");
        auth.findViewById(R.id.btn_authenticate).performClick();
        assertEquals("+370", awaitNextIntent(auth).getStringExtra("key_extra_country_code"));
        // The backend holds a code for the number under "+370", so the picked code, not the
        // default one, went into the request.
        assertTrue(control("code", "countryCode", "+370", "phoneNumber", "5550104").has("verificationCode"));
    }

    @Test
    public void codeVerificationResendsRejectsAWrongCodeAndStoresTheSession() {
        CodeVerificationActivity screen = start(CodeVerificationActivity.class, verification(true, "5550102"));
        // The description joins the country code and the number with no space between them.
        assertTrue(((TextView) screen.findViewById(R.id.tv_phone_no_desc)).getText().toString().contains("+3725550102"));
        // No code was sent before: the resend is what makes the backend hold one.
        screen.findViewById(R.id.tv_resend_code).performClick();
        awaitRequests();
        // The code is read from the backend only after the resend has finished, since before that
        // the backend holds none.
        String code = control("code", "countryCode", "+372", "phoneNumber", "5550102").get("verificationCode").getAsString();
        // One backspace clears only the field it is pressed in, and a code missing that digit is not sent.
        fillCode(screen, code);
        EditText third = screen.findViewById(R.id.edt_code3);
        third.requestFocus();
        // Both key events are sent, down then up, as a real key press makes them.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("", third.getText().toString());
        // The field before it keeps its digit: for code "4827" the second field still holds "8".
        assertEquals(code.substring(1, 2), ((EditText) screen.findViewById(R.id.edt_code2)).getText().toString());
        screen.findViewById(R.id.btn_continue).performClick();
        assertEquals(screen.getString(R.string.error_verification_code), snackbar(screen));
        // Waiting here shows no request was left in flight that could still open a screen.
        awaitRequests();
        assertNull(nextScreen(screen));
        // Picks whichever of two codes differs from the real one, so the entry is always wrong.
        enterCode(screen, code.equals("1111") ? "2222" : "1111");
        assertEquals("The verification code is not correct.", snackbar(screen));
        assertNull(nextScreen(screen));
        enterCode(screen, code);
        // A sign-up account goes on to the first sign-up step, not to the main screen.
        assertEquals(SignUpDetailsActivity.class.getName(), awaitNextIntent(screen).getComponent().getClassName());
        String cookie = AppPreferences.getInstance().getString("cookie", "");
        // The stored cookie is a working session on the backend, for the number just verified.
        assertEquals("5550102", call("GET", "sp/fetch-profile", null, cookie).getAsJsonObject("data").get("phoneNumber").getAsString());
        // A session alone does not count as logged in while the sign-up is unfinished.
        assertFalse(UserPrefs.isLoggedIn());

        // A second verification screen checks the link to the other mode, which finishes the
        // screen.
        CodeVerificationActivity again = start(CodeVerificationActivity.class, verification(true, "5550102"));
        clickLink(again.findViewById(R.id.tv_already_register));
        assertTrue(again.isFinishing());
    }

    @Test
    public void signInResumesAtTheNextSignUpStepOrOpensMainOnceFinished() throws Exception {
        signIn("5550103");
        String cookie = AppPreferences.getInstance().getString("cookie", "");
        // Completes steps 0 and 1 only, so the account stops before the identity document step.
        completeSteps(cookie, 0, 2);
        assertEquals(AddIdentityDocumentActivity.class.getName(), signInScreen("5550103"));
        assertFalse(UserPrefs.isLoggedIn());
        completeSteps(cookie, 2, 5);
        assertEquals(MainActivity.class.getName(), signInScreen("5550103"));
        assertTrue(UserPrefs.isLoggedIn());
        // A finished sign-in stores a new session cookie rather than keeping the one from the
        // earlier sign-in.
        assertNotEquals(cookie, AppPreferences.getInstance().getString("cookie", ""));
    }

    private static Intent verification(boolean signUp, String phone) {
        return new Intent(RuntimeEnvironment.getApplication(), CodeVerificationActivity.class).putExtra("key_extra_is_sign_up", signUp)
                .putExtra("key_extra_country_code", "+372").putExtra("key_extra_phone_no", phone);
    }

    /** Types the code into the four fields and presses Continue. */
    private static void enterCode(CodeVerificationActivity screen, String code) {
        fillCode(screen, code);
        // Continue must be enabled once all four fields hold a digit.
        assertTrue(screen.findViewById(R.id.btn_continue).isEnabled());
        screen.findViewById(R.id.btn_continue).performClick();
        awaitRequests();
    }

    private static void fillCode(CodeVerificationActivity screen, String code) {
        int[] fields = {R.id.edt_code1, R.id.edt_code2, R.id.edt_code3, R.id.edt_code4};
        // One character per field, so the code must have at least four characters.
        for (int i = 0; i < 4; i++) ((EditText) screen.findViewById(fields[i])).setText(code.substring(i, i + 1));
    }

    /** Signs in through the app with a code the backend sends, and gives the screen that opens next. */
    private static String signInScreen(String phone) {
        // Sent through the API first, since the verification screen does not send a code when it
        // opens.
        call("POST", "sign-in/send-verification-code", "{\"countryCode\":\"+372\",\"phoneNumber\":\"" + phone + "\",\"userType\":\"sp\"}", null);
        CodeVerificationActivity screen = start(CodeVerificationActivity.class, verification(false, phone));
        enterCode(screen, control("code", "countryCode", "+372", "phoneNumber", phone).get("verificationCode").getAsString());
        return awaitNextIntent(screen).getComponent().getClassName();
    }

    /** Runs the sign-up steps from..to-1 through the backend's API, as the five sign-up screens send them. */
    private static void completeSteps(String cookie, int from, int to) {
        // Row i is sign-up step i, with its endpoint and body; the certificate step sends its list
        // as a JSON string inside the JSON body.
        String[][] steps = {
            {"sp/basic-info", "{\"firstName\":\"Mari\",\"lastName\":\"Tamm\",\"email\":\"mari@example.com\",\"registerAs\":1,\"about\":\"Pipes\"}"},
            {"sp/select-services", "{\"selectedServices\":[{\"serviceId\":\"svc1\",\"serviceHourlyRate\":25}]}"},
            {"sp/select-identity-doc", "{\"identityDocId\":\"doc1\",\"identityFrontUrl\":\"" + BACKEND + "uploads/id.jpg\"}"},
            {"sp/service-images", "{\"serviceImages\":\"[{\\\"professionalDocsTitle\\\":\\\"Licence\\\",\\\"professionalDocsFront\\\":\\\"" + BACKEND + "uploads/c.jpg\\\"}]\"}"},
            {"sp/add-bank-info", "{\"languagesList\":[{\"languageId\":\"lang1\",\"proficiencyId\":\"lvl3\"}],\"bankIbnNumber\":\"EE38\",\"accountHolderName\":\"Mari Tamm\"}"}};
        for (int i = from; i < to; i++) {
            JsonObject answer = call("POST", steps[i][0], steps[i][1], cookie);
            // The whole reply is the failure message, so a rejected step shows the server's
            // reason.
            assertEquals(answer.toString(), 1, answer.get("success").getAsInt());
        }
    }

    /** Taps the link part of a text, as CommonUtils.makeClickableLink sets it. */
    private static void clickLink(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        // Uses the first clickable span, so the text must hold at least one link.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
    }
}
