/*
 * Drives the account screens end to end. Each test starts the app as the launcher does and opens
 * the login screen from the drawer header. It then types into the fields or feeds the screen a
 * sign-in result, and waits for the toast, dialog or next activity that the server's answer
 * produces. The expectations rest on the server knowing a working account, an unactivated one and
 * a banned one. They also rest on the preferences and ban marker the app keeps on the device,
 * which later steps of a test read back.
 */
package com.valdeza.animeslayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.valdeza.animeslayer.activites.MainActivity;
import com.valdeza.animeslayer.activites.Smart_Login;
import com.valdeza.animeslayer.activites.profile;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.RequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register, Google sign-in, forgot password, logout, the drawer header, profile and the ban check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Steps {

    /** A device's id, as every real device has (RequestHelper.CheckBan and RequestHelper.toProfile send it). */
    static void deviceId() {
        // Set before the app starts, so every request that reads the device id finds a value; the
        // value itself carries no meaning here.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Opens Smart_Login from the drawer header's login button of a freshly started app. */
    static Smart_Login openLogin() {
        deviceId();
        MainActivity main = startApp();
        // While logged out, this header button opens the login screen; openNext fails the test if
        // any other screen was started.
        main.findViewById(R.id.imageButton).performClick();
        return openNext(main, Smart_Login.class);
    }

    /**
     * Sets the text directly, with no key events or focus change.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void waitToast(String text) {
        // Only the latest toast is compared, so two waits in a row for the same text would pass at
        // once on the old toast; every wait below is for a text other than the last one shown.
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static MaterialDialog waitMaterialDialog() {
        // The instance check keeps a dialog of another kind, such as the logout prompt, from
        // satisfying the wait.
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static String header(MainActivity main) {
        // Holds the user name while logged in and "......" after logout, as the first test checks.
        return ((TextView) main.findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void loginShowsUserInHeaderOpensProfileAndLogsOut() {
        Smart_Login login = openLogin();
        type(login, R.id.screen_login_email, "sami@example.com");
        type(login, R.id.screen_login_password, "sami1234");
        login.findViewById(R.id.screen_login_button).performClick();
        // The newly started MainActivity already shows, in its header, the name the server
        // returned for this account.
        MainActivity main = openOnceStarted(login, MainActivity.class);
        assertEquals("sami", header(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageButton4).getVisibility());
        TextView count = main.findViewById(R.id.textView65);
        // The unread count arrives later than the login, so it is waited for rather than read at
        // once; the server reports one unread item for this account.
        waitUntil("the unread count", () -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());

        main.findViewById(R.id.imageButton4).performClick();
        Activity prof = openOnceStarted(main, profile.class);
        assertEquals("sami@example.com", ((TextView) prof.findViewById(R.id.screen_profile_email)).getText().toString());
        assertEquals("sami", ((TextView) prof.findViewById(R.id.screen_profile_uname)).getText().toString());
        assertEquals("2024-12-31", ((TextView) prof.findViewById(R.id.screen_profile_until)).getText().toString());
        assertEquals("2", ((TextView) prof.findViewById(R.id.screen_profile_data1)).getText().toString());

        // Once logged in, the same header button opens a prompt instead of the login screen;
        // cancelling the prompt must leave the session and the header untouched.
        main.findViewById(R.id.imageButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the prompt to close", () -> !ask.isShowing());
        assertEquals("sami", header(main));
        main.findViewById(R.id.imageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the prompt logs out: the header resets, and the profile, notification and
        // count views turn invisible rather than gone.
        waitUntil("the logout", () -> header(main).equals("......"));
        assertFalse(AppHelper.isLogin(main));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageButton4).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.noftectionBut).getVisibility());
        assertEquals(View.INVISIBLE, count.getVisibility());
    }

    @Test
    public void loginRefusesWrongPasswordUnactivatedAndBannedAccounts() {
        Smart_Login login = openLogin();
        type(login, R.id.screen_login_email, "sami@example.com");
        type(login, R.id.screen_login_password, "wrong");
        login.findViewById(R.id.screen_login_button).performClick();
        // A wrong password gives a toast and starts nothing, so the same screen is reused for the
        // next two accounts.
        waitToast(context().getString(R.string.iuserorpass));

        type(login, R.id.screen_login_email, "noor@example.com");
        type(login, R.id.screen_login_password, "noor1234");
        login.findViewById(R.id.screen_login_button).performClick();
        waitToast("الحساب غير مفعل");
        assertFalse(AppHelper.isLogin(login));
        // An unactivated account is refused without the device being marked as banned.
        assertFalse(RequestHelper.CheckCunrrentBan(login));

        type(login, R.id.screen_login_email, "troll@example.com");
        type(login, R.id.screen_login_password, "troll1234");
        login.findViewById(R.id.screen_login_button).performClick();
        waitToast(context().getString(R.string.blockedacc));
        // A banned account closes the login screen and sets the device-wide ban marker.
        assertTrue(login.isFinishing());
        assertFalse(AppHelper.isLogin(login));
        assertTrue("the device carries the ban marker", RequestHelper.CheckCunrrentBan(login));
    }

    @Test
    public void registerSendsActivationAndRefusesTakenNameOrEmail() {
        Smart_Login login = openLogin();
        type(login, R.id.screen_login_email, "sami@example.com");
        type(login, R.id.screen_login_password, "pass1234");
        type(login, R.id.screen_login_username, "sami");
        login.findViewById(R.id.screen_register_button).performClick();
        // Both the name and the address are taken here, yet the name error is the one shown, so
        // the name is checked first.
        waitToast(context().getString(R.string.usernameexist));

        type(login, R.id.screen_login_username, "layla");
        login.findViewById(R.id.screen_register_button).performClick();
        waitToast(context().getString(R.string.emailexist));

        type(login, R.id.screen_login_email, "layla@example.com");
        login.findViewById(R.id.screen_register_button).performClick();
        // Once both are free, the activation-mail dialog appears; confirming it starts
        // MainActivity.
        MaterialDialog done = waitMaterialDialog();
        assertTrue(done.getContentView().getText().toString().startsWith("تم ارسال رسالة التفعيل"));
        done.getActionButton(DialogAction.POSITIVE).performClick();
        waitStarted(login, MainActivity.class);

        // the new account waits for its activation mail
        login.findViewById(R.id.screen_login_button).performClick();
        // The fields still hold the new account, which is still unactivated, so login is refused.
        waitToast("الحساب غير مفعل");
        assertFalse(AppHelper.isLogin(login));
    }

    /**
     * Taps the Google button and hands Smart_Login the result Google's sign-in screen gives: the
     * account (id, e-mail) or, with a null e-mail, a cancelled sign-in.
     */
    static void signInWithGoogle(Smart_Login login, String id, String email) throws Exception {
        login.findViewById(R.id.screen_login_google).performClick();
        // Robolectric records the start-for-result, and its intent is needed to route the result
        // back to that request.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull("the sign-in screen was not asked for", asked);
        Intent result = new Intent();
        if (email == null) {
            // A cancelled status together with RESULT_CANCELED models the user backing out of the
            // sign-in screen.
            result.putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        } else {
            result.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(new JSONObject().put("id", id)
                    .put("email", email).put("expirationTime", "4102444800").put("obfuscatedIdentifier", id)
                    .put("grantedScopes", new JSONArray().put("email").put("profile")).toString()));
        }
        // receiveResult matches the recorded intent to its request code and calls the activity's
        // result handler with it.
        shadowOf(login).receiveResult(asked.intent, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    @Test
    public void googleSignInOfANewAccountPicksAFreeUserName() throws Exception {
        Smart_Login login = openLogin();
        // An address the server does not know leads to a dialog asking for a user name before the
        // account is made.
        signInWithGoogle(login, "104857600001", "layla@gmail.com");
        MaterialDialog ask = waitMaterialDialog();
        EditText name = (EditText) ask.findViewById(R.id.usernameaedit);
        name.setText("sami");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // A taken name keeps the dialog open and puts the error on the field, which is polled
        // until it appears.
        waitUntil("the taken-name error", () -> "الاسم مستخدم".equals(String.valueOf(name.getError())));
        name.setText("layla");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        MainActivity main = openOnceStarted(login, MainActivity.class);
        assertEquals("layla", header(main));
        // After a Google sign-in completes, the GO preference is true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("GO", false));
    }

    @Test
    public void googleSignInLogsKnownAccountsInAndRefusesCancelledOrBanned() throws Exception {
        Smart_Login login = openLogin();
        signInWithGoogle(login, null, null);
        // A cancelled result produces the generic error toast and leaves the login screen in place
        // for the next attempt.
        waitToast(context().getString(R.string.erroron));

        signInWithGoogle(login, "104857600002", "sami@example.com");
        waitStarted(login, MainActivity.class);
        // A known Google address logs in as the existing account, so the stored user name is the
        // one already registered.
        assertEquals("sami", PreferenceManager.getDefaultSharedPreferences(login).getString("username", null));

        signInWithGoogle(login, "104857600003", "troll@example.com");
        waitToast(context().getString(R.string.blockedacc));
        // A banned account is refused just as with a password: the screen finishes and the ban
        // marker is set.
        assertTrue(login.isFinishing());
        assertTrue("the device carries the ban marker", RequestHelper.CheckCunrrentBan(login));
    }

    @Test
    public void forgotPasswordMailsKnownAddressesOnly() {
        Smart_Login login = openLogin();
        login.findViewById(R.id.screen_login_forgot).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText("nobody@example.com");
        // An address the server does not know is refused with a toast.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        waitToast(context().getString(R.string.noemailind));

        login.findViewById(R.id.screen_login_forgot).performClick();
        ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getInputEditText().setText("sami@example.com");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog sent = waitMaterialDialog();
        // The wait alone could return the input dialog, which is also a MaterialDialog, so the
        // result must be a different instance.
        assertTrue(sent != ask);
        assertTrue(sent.getContentView().getText().toString().startsWith("ستصلك رسالة بكلمة المرور الجديدة"));

        // the old password no longer opens the account
        type(login, R.id.screen_login_email, "sami@example.com");
        type(login, R.id.screen_login_password, "sami1234");
        // The reset replaced the password on the server, so the old one is now refused.
        login.findViewById(R.id.screen_login_button).performClick();
        waitToast(context().getString(R.string.iuserorpass));
    }

    @Test
    public void startLogsOutAnAccountBannedSinceItsLogin() {
        deviceId();
        // Stores a logged-in session directly, with no login request, so the account counts as
        // logged in before the app starts.
        AppHelper.login(context(), "troll@example.com", "troll", "http://203.0.113.10/img/user/4.png", "");
        MainActivity main = startApp();
        // The header shows the stored name at once, before the ban check answers.
        assertEquals("troll", header(main));
        waitUntil("the ban check", () -> !AppHelper.isLogin(main));
        assertTrue(RequestHelper.CheckCunrrentBan(main));
        // Logging out because of a ban clears the stored address as well as marking the device.
        assertNull(PreferenceManager.getDefaultSharedPreferences(main).getString("email", null));
    }
}
