/*
 * Reads the saved settings into the GTHelper singleton, fills the form from them, and either waits
 * for a tap or signs in straight away. signIn checks that both fields are non-empty and then hands
 * them to UserManager, whose callbacks arrive on the main thread through GTHelper's handler. The
 * button stays disabled from the start of a request until a failure comes back, so a second tap
 * cannot start a parallel sign-in. On success the activity finishes, so Back does not return to
 * the form.
 */
package com.quavano.gtptrack;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavano.gtptrack.Model.GTHelper;
import com.quavano.gtptrack.Model.UserManager;

/**
 * Sign-in screen, the app's start. With a saved user name and password it signs in by itself.
 * After sign-in the welcome screen opens on the first sign-in, the main screen otherwise.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText userNameText;
    private EditText passwordText;
    private Button signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userNameText = findViewById(R.id.user_name);
        passwordText = findViewById(R.id.password);
        signInButton = findViewById(R.id.sign_in_button);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        GTHelper helper = GTHelper.getInstance();
        // Must run before the fields are filled, since a fresh GTHelper holds a default Settings
        // object rather than the stored one.
        helper.loadSettings(this);
        // On first run the name is null, which leaves the field empty.
        userNameText.setText(helper.settings.userName);

        // Both values are needed; after sign-out the password is null, so only the user name is
        // prefilled and the user signs in by hand.
        if (helper.settings.userName != null && helper.settings.password != null) {
            passwordText.setText(helper.settings.password);
            signIn();
        }
    }

    private void signIn() {
        String userName = userNameText.getText().toString();
        String password = passwordText.getText().toString();

        if (userName.isEmpty()) {
            userNameText.setError("Enter your user name");
            return;
        }
        if (password.isEmpty()) {
            passwordText.setError("Enter your password");
            return;
        }

        // Re-enabled only in onSignInFailed; on success the activity is finished instead.
        signInButton.setEnabled(false);

        new UserManager().signIn(this, userName, password, new UserManager.SignInListener() {
            @Override
            public void onSignedIn() {
                // firstLogin stays true until WelcomeActivity clears and saves it, so the welcome
                // screen repeats until one of its rows is tapped.
                Class<?> next = GTHelper.getInstance().settings.firstLogin ? WelcomeActivity.class : MainActivity.class;
                startActivity(new Intent(LoginActivity.this, next));
                finish();
            }

            @Override
            public void onSignInFailed(String message) {
                signInButton.setEnabled(true);
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
