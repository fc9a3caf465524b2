/*
 * Robolectric tests that drive the sign-in screen against the local tracking server started in
 * setUp through TestSupport.reset, which also gives each test a new GTHelper. login builds
 * LoginActivity from the package's launch intent. signIn types both fields, taps the button and
 * runs the main looper until a reply has been handled. reloaded reads saved settings back, so
 * assertions check what was persisted. The tests follow a first sign-in through the welcome list
 * to the main screen, then cover refused and empty sign-ins, automatic sign-in with saved
 * credentials, and sign-out from the settings tab.
 */
package com.quavano.gtptrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;

import com.quavano.gtptrack.Model.GTHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static LoginActivity login() {
        // The launch intent is the one a launcher would send, so LoginActivity is created as it
        // would be at app start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.quavano.gtptrack");
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static Intent signIn(LoginActivity login, String userName, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.user_name)).setText(userName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        // The reply arrives asynchronously, so this waits until the button is enabled or the
        // activity is finishing, which covers both a refused and an accepted sign-in; waitFor
        // fails the test if neither happens in time.
        TestSupport.waitFor(() -> login.findViewById(R.id.sign_in_button).isEnabled() || login.isFinishing());
        // Null when no activity was started, which the refusal test relies on.
        return shadowOf(login).getNextStartedActivity();
    }

    private static GTHelper reloaded() {
        GTHelper helper = GTHelper.getInstance();
        // Reading settings back from the application's storage overwrites the in-memory values, so
        // the checks see only what was saved.
        helper.loadSettings(RuntimeEnvironment.getApplication());
        return helper;
    }

    @Test
    public void firstSignInShowsWelcomeThenMainScreen() throws Exception {
        LoginActivity login = login();
        Intent welcome = signIn(login, "fleet", "track123");

        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("fleet", reloaded().settings.userName);
        assertEquals("track123", reloaded().settings.password);
        // Waits for the 3 vehicles from the server data before the welcome screen is built, since
        // its list is expected to show 3 rows.
        TestSupport.waitFor(() -> GTHelper.getInstance().vehicleList.size() == 3);

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        RecyclerView rows = activity.findViewById(R.id.welcome_list);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Tapping the second row ends the first login: it opens MainActivity and saves firstLogin
        // as false.
        TestSupport.tapRow(rows, 1);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(reloaded().settings.firstLogin);
    }

    @Test
    public void refusedSignInShowsMessageAndStays() throws Exception {
        LoginActivity login = login();

        // A known user with a wrong password and an unknown user name get different messages, and
        // neither starts an activity.
        assertNull(signIn(login, "fleet", "wrong"));
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());

        assertNull(signIn(login, "nobody", "track123"));
        assertEquals("Unknown user name", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A refused sign-in leaves no password saved.
        assertNull(reloaded().settings.password);
    }

    @Test
    public void emptyFieldGetsErrorAndNoRequest() {
        LoginActivity login = login();
        EditText userName = login.findViewById(R.id.user_name);
        EditText password = login.findViewById(R.id.password);
        Button signIn = login.findViewById(R.id.sign_in_button);

        password.setText("track123");
        signIn.performClick();
        // No wait is needed here, because the field errors are already set when the click returns.
        assertEquals("Enter your user name", userName.getError().toString());

        userName.setText("fleet");
        password.setText("");
        signIn.performClick();
        assertEquals("Enter your password", password.getError().toString());
        // The button still being enabled is taken as the sign that no request was sent.
        assertTrue(signIn.isEnabled());
    }

    @Test
    public void savedCredentialsSignInAtStart() throws Exception {
        // With saved credentials and firstLogin false, LoginActivity signs in on its own and goes
        // straight to MainActivity, skipping the welcome screen.
        GTHelper helper = GTHelper.getInstance();
        helper.settings.userName = "fleet";
        helper.settings.password = "track123";
        helper.settings.firstLogin = false;
        helper.saveSettings(RuntimeEnvironment.getApplication());

        LoginActivity login = login();
        TestSupport.waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signOutFromSettingsForgetsPasswordAndOpensLogin() throws Exception {
        GTHelper.getInstance().settings.userName = "fleet";
        GTHelper.getInstance().settings.password = "track123";
        // signedInMainScreen signs user 7 in and waits for the vehicles, so the list is not empty
        // before sign-out.
        MainActivity main = TestSupport.signedInMainScreen();
        TestSupport.tab(main, R.id.navigation_settings);

        main.findViewById(R.id.sign_out_button).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Sign-out empties the in-memory vehicle list and drops the saved password but keeps the
        // user name, which the new login screen shows.
        assertTrue(GTHelper.getInstance().vehicleList.isEmpty());
        assertNull(reloaded().settings.password);

        LoginActivity login = login();
        assertEquals("fleet", ((EditText) login.findViewById(R.id.user_name)).getText().toString());
        // Advancing 11 s, past the 10 s refresh, checks that no refresh refills the vehicle list
        // after sign-out.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertTrue(GTHelper.getInstance().vehicleList.isEmpty());
    }
}
