/*
 * Signs a user in or up in two stages: an email and password operation on the auth account, then a
 * server call carrying that account's freshly refreshed ID token. signIn and signUp each open a
 * loading dialog and chain auth tasks whose failures all end in onAuthFailure. The server's answer
 * comes back through the three EventBus subscribers, and each of them closes the dialog first. The
 * loadingDialog field is shared between the method that starts an attempt and whichever handler
 * ends it.
 */
package com.torvovan.lovetest.activities.account;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.gson.Gson;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.LoginTask;
import com.torvovan.lovetest.api.SignupTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.FinishRegistrationEvent;
import com.torvovan.lovetest.api.events.SignedInEvent;
import com.torvovan.lovetest.model.User;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sign in / sign up with email and password. The auth account's ID token goes to the server
 * (LoginTask or SignupTask); a signed-in user is stored and the screen closes. An account the
 * server holds without a gender goes on to FinishRegisterFragment. Results arrive as EventBus
 * events while the activity is started.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set at the start of signIn or signUp and closed by whichever handler ends that attempt. A
     * second attempt replaces it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void signIn(String email, String password) {
        loadingDialog = new LoadingDialog(this, getString(R.string.processing));
        // Sign-in, the forced token refresh and LoginTask run in that order. A failure at either
        // auth step goes to onAuthFailure, and the server's answer arrives as an event.
        LoveTestApp.getAuth().signInWithEmailAndPassword(email, password)
                .addOnSuccessListener(this, result -> result.getUser().getIdToken(true)
                        .addOnSuccessListener(this, token -> new LoginTask(EventBus.getDefault(), new APIWrapper())
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token.getToken()))
                        .addOnFailureListener(this, this::onAuthFailure))
                .addOnFailureListener(this, this::onAuthFailure);
    }

    /** The full name goes to the auth account (so its token carries it) and to register.php. */
    public void signUp(String fullname, String email, String password) {
        loadingDialog = new LoadingDialog(this, getString(R.string.processing));
        LoveTestApp.getAuth().createUserWithEmailAndPassword(email, password)
                .addOnSuccessListener(this, result -> {
                    FirebaseUser user = result.getUser();
                    // continueWithTask runs after updateProfile whatever its outcome, so a failed
                    // name update does not stop sign-up. Only a failed account creation or token
                    // fetch reaches onAuthFailure.
                    user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(fullname).build())
                            .continueWithTask(task -> user.getIdToken(true))
                            .addOnSuccessListener(this, token -> {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("token", token.getToken());
                                params.put("provider", EmailAuthProvider.PROVIDER_ID);
                                params.put("fullname", fullname);
                                params.put("email", email);
                                params.put("image", "");
                                params.put("language", getString(R.string.language_code));
                                // No gender is asked here; -1 leaves it unset (the profile editor sets it).
                                params.put("gender", "-1");
                                // The server's reply reaches this activity only through the
                                // EventBus subscribers below.
                                new SignupTask(EventBus.getDefault(), new APIWrapper())
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                            })
                            .addOnFailureListener(this, this::onAuthFailure);
                })
                .addOnFailureListener(this, this::onAuthFailure);
    }

    private void onAuthFailure(Exception e) {
        dismissLoading();
        // The auth exception's own message is shown as it is.
        Utils.makeToast(this, e.getMessage());
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignedInEvent(SignedInEvent event) {
        dismissLoading();
        if (event.isSuccess()) {
            User user = event.getUser();
            // The flag is set before the user is saved as JSON, so the stored copy is marked as
            // logged in.
            user.setLoggedIn(true);
            User.updateUser(this, new Gson().toJson(user));
            finish();
        } else {
            // The server refused this account: leave the auth session too, so both agree.
            LoveTestApp.getAuth().signOut();
            Utils.makeToast(this, event.getMessage().isEmpty() ? getString(R.string.login_failed) : event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishRegistrationEvent(FinishRegistrationEvent event) {
        dismissLoading();
        Bundle args = new Bundle();
        // The event's data goes to the fragment as JSON under the key "data". The cast needs a
        // NavHostFragment with the id login_nav_host in this layout.
        args.putString("data", new Gson().toJson(event.getData()));
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.login_nav_host);
        host.getNavController().navigate(R.id.finish_register_fragment, args);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(ErrorEvent event) {
        // Errors reported by either server task close the dialog and show the server's message,
        // leaving the auth session as it is.
        dismissLoading();
        Utils.makeToast(this, event.getMessage());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the subscribers above run only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
