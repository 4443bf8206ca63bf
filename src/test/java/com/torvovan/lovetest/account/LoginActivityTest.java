/*
 * Tests LoginActivity by setting field text and clicking views by id, then waiting with
 * TestSupport for server replies and callbacks. Results are read from the stored User, the nav
 * host's current destination, the latest toast and field errors. The @Before step makes sure the
 * server is running and no user is stored, so each test starts signed out.
 */
package com.torvovan.lovetest.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.account.LoginActivity;
import com.torvovan.lovetest.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity against the local API server: sign up, sign in, finish registration, reset password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void signedOut() {
        // startOnce reuses the server that an earlier test already started.
        TestSupport.server();
        User.clearUser(ctx);
    }

    /**
     * Sets the text directly with no key events; the activity reads the field when the button is
     * clicked.
     */
    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static int destination(LoginActivity a) {
        // The current destination of the login nav graph tells which step is on screen.
        NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.login_nav_host);
        return host.getNavController().getCurrentDestination().getId();
    }

    private static void signIn(LoginActivity a, String email, String password) {
        type(a, R.id.edt_email, email);
        type(a, R.id.edt_password, password);
        // bt_sign_in serves for both sign in and sign up, depending on the mode tv_switch selects.
        a.findViewById(R.id.bt_sign_in).performClick();
    }

    @Test
    public void signUpCreatesAndStoresTheAccount() {
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            // Switching to sign-up mode brings in the full-name check: "Ann" is expected to be
            // rejected with enter_fullname, and "Ann Signup" to pass.
            a.findViewById(R.id.tv_switch).performClick();
            type(a, R.id.edt_fullname, "Ann");
            signIn(a, "ann.new@example.com", "secret1");
            assertEquals(ctx.getString(R.string.enter_fullname), ((TextView) a.findViewById(R.id.edt_fullname)).getError());

            type(a, R.id.edt_fullname, "Ann Signup");
            a.findViewById(R.id.bt_sign_in).performClick();
            // The activity finishing itself is the sign that the sign-up succeeded.
            TestSupport.idleUntil("signed up", a::isFinishing);
        }
        User user = User.getInstance(ctx);
        assertEquals("Ann Signup", user.getFullname());
        assertEquals("ann.new@example.com", user.getEmail());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), user.getUid());
    }

    @Test
    public void signInWithAWrongThenTheRightPassword() {
        // TestSupport.signIn registers with the password "secret-" + email and gender "1", which
        // is why the second attempt below succeeds and getGender returns 1. Signing out and
        // clearing the stored user leaves an existing account with the app signed out.
        TestSupport.signIn("bob@example.com", "Bob Known");
        FirebaseAuth.getInstance().signOut();
        User.clearUser(ctx);
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            signIn(a, "bob@example.com", "wrong-password");
            // A fixed 100 ms wait is used because nothing is expected to finish; it only lets the
            // failure toast arrive.
            TestSupport.idleFor(100);
            assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            assertNull(User.getInstance(ctx));

            signIn(a, "bob@example.com", "secret-bob@example.com");
            TestSupport.idleUntil("signed in", a::isFinishing);
        }
        User user = User.getInstance(ctx);
        assertEquals("Bob Known", user.getFullname());
        assertEquals(1, user.getGender());
        assertTrue(user.isLoggedIn());
    }

    @Test
    public void newAccountFinishesItsRegistration() {
        // This account is created only through FirebaseAuth, without the register call that
        // TestSupport.signIn makes, so signing in is expected to lead to the finish-registration
        // step.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cleo@example.com", "secret1");
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Cleo").build());
        FirebaseAuth.getInstance().signOut();
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            signIn(a, "cleo@example.com", "secret1");
            TestSupport.idleUntil("the finish step", () -> destination(a) == R.id.finish_register_fragment);
            // The name field is filled in from the display name set above.
            assertEquals("Cleo", ((TextView) a.findViewById(R.id.edt_name)).getText().toString());

            type(a, R.id.edt_name, "Cleo Finish");
            a.findViewById(R.id.bt_finish).performClick();
            // Finishing without a gender only shows a toast. Choosing rb_female then gives gender
            // 0.
            assertEquals(ctx.getString(R.string._select_gender), ShadowToast.getTextOfLatestToast());
            a.findViewById(R.id.rb_female).performClick();
            a.findViewById(R.id.bt_finish).performClick();
            TestSupport.idleUntil("registered", a::isFinishing);
        }
        User user = User.getInstance(ctx);
        assertEquals("Cleo Finish", user.getFullname());
        assertEquals(0, user.getGender());
    }

    @Test
    public void resetPasswordChecksTheEmailThenGoesBack() {
        TestSupport.signIn("dan@example.com", "Dan Forgot");
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            LoginActivity a = c.get();
            a.findViewById(R.id.tv_forgot).performClick();
            // idleFor(0) runs the work already posted, so the navigation to the forgot-password
            // screen completes.
            TestSupport.idleFor(0);
            assertEquals(R.id.forgot_password_fragment, destination(a));
            TextView email = a.findViewById(R.id.edt_email);
            // An address without a dot in its domain is expected to fail the local check, with an
            // error shown right after the click.
            email.setText("dan@example");
            a.findViewById(R.id.bt_send).performClick();
            assertEquals(ctx.getString(R.string.email_incorrect), email.getError());

            // An unknown address is expected to get the something_wrong toast and to stay on the
            // same screen.
            email.setText("nobody@example.com");
            a.findViewById(R.id.bt_send).performClick();
            TestSupport.idleUntil("the refusal", () -> ctx.getString(R.string.something_wrong).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(R.id.forgot_password_fragment, destination(a));

            // The address registered at the start of this test is expected to go back to sign in
            // and show the confirmation_email toast.
            email.setText("dan@example.com");
            a.findViewById(R.id.bt_send).performClick();
            TestSupport.idleUntil("back to sign in", () -> destination(a) == R.id.sign_in_fragment);
            assertEquals(ctx.getString(R.string.confirmation_email), ShadowToast.getTextOfLatestToast());
        }
    }
}
