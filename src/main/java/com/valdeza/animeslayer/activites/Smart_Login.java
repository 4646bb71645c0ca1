package com.valdeza.animeslayer.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdeza.animeslayer.R;
import com.valdeza.animeslayer.helpers.MR;

/**
 * Login screen: e-mail and password login, registration with a user name and forgot password.
 * MR does the requests and, on success, stores the user and opens MainActivity.
 */
public class Smart_Login extends AppCompatActivity implements View.OnClickListener {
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
    }

    @Override
    public void onClick(View v) {
        String email = emailText.getText().toString().trim();
        String password = passwordText.getText().toString();
        switch (v.getId()) {
            case R.id.screen_login_button:
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.screen_login_fill), Toast.LENGTH_LONG).show();
                } else {
                    MR.LoginTask(Smart_Login.this, email, password);
                }
                break;
            case R.id.screen_register_button:
                String username = usernameText.getText().toString().trim();
                if (email.isEmpty() || password.isEmpty() || username.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.screen_register_fill), Toast.LENGTH_LONG).show();
                } else {
                    MR.TaskRegister(Smart_Login.this, email, password, username);
                }
                break;
            case R.id.screen_login_forgot:
                MR.forgotpassword(Smart_Login.this);
                break;
        }
    }
}
