/*
 * Each tap on the login form turns into one RequestHelper call, after checking that the fields
 * that action needs are filled in. The Google button starts the Google sign-in screen for a
 * result. onActivityResult picks that answer up under the same request code and sends the
 * account's id, e-mail, AppHelper.random(10) and photo link to RequestHelper.try_Task as
 * "trygoogle". onClick reads the fields that onCreate looked up, so it relies on onCreate having
 * run first.
 */
package com.valdeza.animeslayer.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.helpers.AppHelper;
import com.valdeza.animeslayer.helpers.RequestHelper;

/**
 * Login screen: e-mail and password login, registration with a user name, forgot password and
 * sign-in with a Google account (RequestHelper.try_Task). RequestHelper does the requests and, on success, stores the
 * user and opens MainActivity.
 */
public class Smart_Login extends AppCompatActivity implements View.OnClickListener {
    /**
     * Links the sign-in Intent started in onClick to its answer in onActivityResult; both must use
     * this same value.
     */
    private static final int GOOGLE_SIGN_IN = 9001;
    private EditText emailText, passwordText, usernameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_login);
        setTitle(getResources().getString(R.string.screen_login_title));

        emailText = (EditText) findViewById(R.id.screen_login_email);
        passwordText = (EditText) findViewById(R.id.screen_login_password);
        usernameText = (EditText) findViewById(R.id.screen_login_username);
        Button loginButton = (Button) findViewById(R.id.screen_login_button);
        Button registerButton = (Button) findViewById(R.id.screen_register_button);
        TextView forgotLink = (TextView) findViewById(R.id.screen_login_forgot);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotLink.setOnClickListener(this);
        findViewById(R.id.screen_login_google).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers to any other request are left to the superclass call above.
        if (requestCode != GOOGLE_SIGN_IN) return;
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, which ends in the
            // catch below with the general error toast.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            // An account may have no photo, so null is passed on instead of calling toString on a
            // null Uri.
            String photo = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
            RequestHelper.try_Task(this, "trygoogle", account.getId(), account.getEmail(), AppHelper.random(10), photo);
        } catch (ApiException e) {
            Toast.makeText(this, getResources().getString(R.string.erroron), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The e-mail is trimmed but the password is not, so spaces in a password are kept; both
        // are read on every tap, even where the branch does not use them.
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        switch (v.getId()) {
            case R.id.screen_login_button:
                // An e-mail of only spaces counts as empty after trimming, while a password of
                // only spaces does not.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.screen_login_fill), Toast.LENGTH_LONG).show();
                } else {
                    RequestHelper.LoginTask(Smart_Login.this, email, password);
                }
                break;
            case R.id.screen_register_button:
                // Only registration reads the user name, trimmed like the e-mail, and it must be
                // non-empty too.
                String username = usernameText.getText().toString().trim();
                if (email.isEmpty() || password.isEmpty() || username.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.screen_register_fill), Toast.LENGTH_LONG).show();
                } else {
                    RequestHelper.TaskRegister(Smart_Login.this, email, password, username);
                }
                break;
            case R.id.screen_login_forgot:
                // No field of this form is passed; RequestHelper takes over from here.
                RequestHelper.forgotpassword(Smart_Login.this);
                break;
            case R.id.screen_login_google:
                // DEFAULT_SIGN_IN with requestEmail makes the returned account carry the e-mail
                // that onActivityResult sends on.
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail().build();
                startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), GOOGLE_SIGN_IN);
                break;
        }
    }
}
