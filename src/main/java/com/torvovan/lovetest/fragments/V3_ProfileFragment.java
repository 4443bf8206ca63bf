/*
 * Shows either the signed-in user's profile or a sign-in prompt, and offers logout and account
 * deletion. On each resume it reloads the stored user and calls updateViews, which switches
 * between the two card sets. Profile pictures are loaded by posting a LoadImageEvent that this
 * fragment handles itself; it is registered on EventBus only between onStart and onStop. An auth
 * listener, added in onViewCreated and removed in onDestroyView, clears the cached user and
 * app-wide lists on sign-out and then refreshes the views. The logout and delete dialogs create a
 * loading dialog and run their work after a delay on the shared handler, and onPause and onStop
 * drop any work still pending.
 */
package com.torvovan.lovetest.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.SettingActivityV2;
import com.torvovan.lovetest.activities.FeedActivity;
import com.torvovan.lovetest.activities.V3_EditPartnerActivity;
import com.torvovan.lovetest.activities.V3_EditProfileActivity;
import com.torvovan.lovetest.activities.V3_SupportActivity;
import com.torvovan.lovetest.activities.account.LoginActivity;
import com.torvovan.lovetest.api.DeleteAccountTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.AccountDeletedEvent;
import com.torvovan.lovetest.api.events.ConnectedUserEvent;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.LoadImageEvent;
import com.torvovan.lovetest.api.events.ProfileUpdatedEvent;
import com.torvovan.lovetest.model.User;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class V3_ProfileFragment extends Fragment {

    /**
     * Null means signed out, and updateViews picks the layout from it. It is replaced on every
     * resume and by each successful ConnectedUserEvent.
     */
    public User currentUser;
    public View rootView;
    public View connectedCard, notConnectedCard;
    public CardView settingsCard, loginCard, logoutCard, deleteAccountCard;
    public AppCompatTextView loginText, nameText, emailText, profileInitialText;
    public AppCompatImageView editProfileIcon, profileImage, editProfileButton, verifiedIcon;
    /**
     * The logout and delete dialogs share this field, so at most one is tracked at a time; their
     * buttons cancel it and reset it to null.
     */
    public Dialog dialog;
    /**
     * Created when logout or deletion is confirmed. It is dismissed by the auth listener, by a
     * token failure, or by a failed deletion event; each of these checks for null and isShowing
     * first.
     */
    public LoadingDialog loadingDialog;
    public View menuItem0, menuItem1, menuItem2;

    /**
     * Bound to the looper of the thread that builds the fragment. It carries the delayed logout
     * and delete runnables so they can all be removed at once.
     */
    public Handler handler = new Handler();
    /**
     * Written on an RxJava io thread inside the deletion callable, not on the main thread.
     */
    public String authToken = "";
    public FirebaseUser firebaseUser;
    /**
     * Makes the not-verified error post at most once for each fragment instance, since nothing in
     * this class sets it back to false.
     */
    public boolean notVerifiedShown = false;

    // OnClick Quick Link Listener
    public View.OnClickListener quickLinkListener;

    private FirebaseAuth.AuthStateListener authStateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The view is not attached here (attachToRoot is false) because the fragment manager adds
        // the returned root itself.
        rootView = inflater.inflate(R.layout.v3_fragment_profile, container, false);

        connectedCard = rootView.findViewById(R.id.connected_card);
        notConnectedCard = rootView.findViewById(R.id.not_connected_card);
        editProfileButton = rootView.findViewById(R.id.edit_profile);
        menuItem0 = rootView.findViewById(R.id.menu_0);
        menuItem1 = rootView.findViewById(R.id.menu_1);
        menuItem2 = rootView.findViewById(R.id.menu_2);
        settingsCard = rootView.findViewById(R.id.menu_settings);
        loginCard = rootView.findViewById(R.id.menu_login);
        logoutCard = rootView.findViewById(R.id.menu_logout);
        deleteAccountCard = rootView.findViewById(R.id.menu_delete_account);

        loginText = rootView.findViewById(R.id.tv_login);
        nameText = rootView.findViewById(R.id.tv_name);
        emailText = rootView.findViewById(R.id.tv_email);
        profileInitialText = rootView.findViewById(R.id.profile_text);

        profileImage = rootView.findViewById(R.id.profile_photo);
        // Same view id as editProfileButton, so both fields point to one view. The listener that
        // updateViews sets replaces the method reference set in onViewCreated.
        editProfileIcon = rootView.findViewById(R.id.edit_profile);
        verifiedIcon = rootView.findViewById((R.id.iv_verified));

        return rootView;
    }

    @Override
    public void onPause() {
        // Passing null removes every pending callback. A logout or deletion still inside its delay
        // is therefore dropped if the fragment pauses first.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the stored user again on each resume shows edits made in other activities, such
        // as the edit-profile screen.
        currentUser = User.getInstance(getActivity());
        updateViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration must come before onResume, because updateViews posts a LoadImageEvent that
        // only this fragment consumes. It pairs with the unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The listener is created per view, so it is removed with the view. Otherwise it would
        // keep calling updateViews against views that no longer exist.
        if (authStateListener != null) {
            FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
            authStateListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Subscribed but empty; profile changes reach the screen through the reload in onResume
     * instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdatedEvent(ProfileUpdatedEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountDeletedEvent(AccountDeletedEvent event) {
        // The account is gone on the server: signing out closes the loading dialog and clears the
        // stored user through the auth listener.
        if (event.isSuccess()) {
            FirebaseAuth.getInstance().signOut();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The view argument is unused; it exists only so this and the next few methods fit
     * View.OnClickListener as method references.
     */
    private void openEditProfile(View v) {
        startActivity(new Intent(getActivity(), V3_EditProfileActivity.class));
    }

    private void openFeed(View v) {
        startActivity(new Intent(getActivity(), FeedActivity.class));
    }

    private void openEditPartner(View v) {
        startActivity(new Intent(getActivity(), V3_EditPartnerActivity.class));
    }

    private void openSupport(View v) {
        startActivity(new Intent(getActivity(), V3_SupportActivity.class));
    }

    private void openLogin(View v) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    // DELETE ACCOUNT DIALOG
    public void deleteAccountDialog() {

        dialog = new Dialog(getActivity(), R.style.PostDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete_account);

        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Whatever the variable names say, the view with id alert_button confirms the deletion and
        // the one with id alert_cancel only closes the dialog.
        TextView alertTextBody = dialog.findViewById(R.id.alert_button);
        TextView positiveButton = dialog.findViewById(R.id.alert_cancel);

        alertTextBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled first and the field then cleared, so a later dialog does
                // not see this one.
                if (dialog != null) {
                    dialog.cancel();
                }
                dialog = null;
                loadingDialog = new LoadingDialog(getActivity(), getString(R.string.loggin_out));

                // After one second the current Firebase user is read again. If there is no user,
                // nothing is sent.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        firebaseUser = LoveTestApp.getAuth().getCurrentUser();
                        if (firebaseUser != null) {
                            // Passing true forces a fresh token instead of a cached one. If the
                            // token fails no delete request is sent and the loading dialog closes.
                            firebaseUser.getIdToken(true)
                                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                        @Override
                                        public void onSuccess(final GetTokenResult result) {
                                            // The callable runs on an io thread but only builds
                                            // the parameters and starts DeleteAccountTask on the
                                            // AsyncTask thread pool. Its true result is ignored by
                                            // the empty subscribe.
                                            Observable.fromCallable(new Callable<Boolean>() {
                                                @Override
                                                public Boolean call() throws Exception {
                                                    authToken = result.getToken();
                                                    // The request map holds two keys: the fresh id token
                                                    // under "token" and the app's language code under
                                                    // "language".
                                                    HashMap params = new HashMap();
                                                    params.put("token", authToken);
                                                    params.put("language", getString(R.string.language_code));

                                                    // The task gets the default EventBus, and
                                                    // onAccountDeletedEvent handles its
                                                    // AccountDeletedEvent.
                                                    DeleteAccountTask deleteAccountTask = new DeleteAccountTask(EventBus.getDefault(), new APIWrapper());
                                                    deleteAccountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                                                    return true;
                                                }
                                            }).subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                        }
                    }
                }, 1000);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.cancel();
                }
                dialog = null;
            }
        });

        dialog.show();
    }

    // LOGOUT DIALOG
    public void logoutDialog() {

        // Built the same way as the delete dialog, with a transparent window, full width and
        // cancelable by touching outside, but using the logout layout.
        dialog = new Dialog(getActivity(), R.style.PostDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_logout);

        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView alertTextBody = dialog.findViewById(R.id.alert_button);
        TextView positiveButton = dialog.findViewById(R.id.alert_cancel);

        // The alert_button view confirms logout and alert_cancel only closes, as in the delete
        // dialog.
        alertTextBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
                dialog = null;
                loadingDialog = new LoadingDialog(getActivity(), getString(R.string.loggin_out));

                // After two seconds the sign-out fires the auth listener, which dismisses the
                // loading dialog, clears the stored user and resets the app-wide caches.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FirebaseAuth.getInstance().signOut();
                    }
                }, 2000);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.cancel();
                }
                dialog = null;
            }
        });

        dialog.show();
    }

    // EVENT HANDLING
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectedUserEvent(ConnectedUserEvent event) {
        // A failed event is ignored, and the screen keeps whatever user it already shows.
        if (event.isSuccess()) {
            currentUser = event.getUser();

            // The user is marked logged in and saved as JSON, so the User.getInstance call in the
            // next onResume returns this same user.
            currentUser.setLoggedIn(true);
            User.updateUser(getActivity(), new Gson().toJson(currentUser));
            updateViews();
            // An inactive account posts the not-verified error as an ErrorEvent once. Later events
            // still refresh the views but stay silent.
            if (!currentUser.isActive() && !notVerifiedShown) {
                EventBus.getDefault().post(new ErrorEvent(getString(R.string.account_not_verified)));
                notVerifiedShown = true;
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadImageEvent(LoadImageEvent event) {
        // A non-null id means a drawable resource, such as the placeholder posted by updateViews
        // when signed out. Otherwise the URL is loaded.
        if (event.getId() != null) {
            Glide.with(Objects.requireNonNull(getContext()))
                    .asBitmap()
                    .load(event.getId())
                    .centerCrop()
                    .into(new BitmapImageViewTarget(event.getImageView()) {
                        @Override
                        protected void setResource(Bitmap resource) {

                            // Glide may deliver after the fragment has detached, and getResources
                            // would then throw, so the drawable is only applied while the fragment
                            // is added.
                            if (isAdded()) {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                drawable.setCircular(true);
                                event.getImageView().setImageDrawable(drawable);
                            }
                        }
                    });
        } else {
            // The URL branch also clears the initial letter, because a real photo now covers the
            // space where the initial was shown.
            Glide.with(Objects.requireNonNull(getContext()))
                    .asBitmap()
                    .load(event.getUrl())
                    .centerCrop()
                    .into(new BitmapImageViewTarget(event.getImageView()) {
                        @Override
                        protected void setResource(Bitmap resource) {

                            if (isAdded()) {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                                drawable.setCircular(true);
                                event.getImageView().setImageDrawable(drawable);
                                profileInitialText.setText("");
                            }
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each change in auth state first closes any loading dialog, whether it came from logout
        // or deletion. It then refreshes the views.
        authStateListener = new FirebaseAuth.AuthStateListener() {
                    @Override
                    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // getContext is only non-null while the fragment is added, so clearing the
                        // stored user is skipped when it is detached.
                        if (isAdded()) {
                            // On sign-out the memory and card lists are emptied and both page
                            // counters return to 0, so the next session starts loading from the
                            // first page.
                            if (LoveTestApp.getAuth().getCurrentUser() == null) {
                                User.clearUser(Objects.requireNonNull(getContext()));
                                currentUser = null;
                                LoveTestApp.memoriesList.clear();
                                LoveTestApp.memories.clear();
                                LoveTestApp.cardsList.clear();
                                LoveTestApp.current_memories_page = 0;
                                LoveTestApp.current_page = 0;
                            }
                        }
                        // Runs whether or not the fragment is added. After a sign-out, currentUser
                        // is null, so the signed-out layout is shown.
                        updateViews();
                    }
                };
        FirebaseAuth.getInstance().addAuthStateListener(authStateListener);

        quickLinkListener = new QuickLinkListener();

        // The four menu cards share one listener, which dispatches on the view's tag rather than
        // its id.
        settingsCard.setOnClickListener(quickLinkListener);
        loginCard.setOnClickListener(quickLinkListener);
        logoutCard.setOnClickListener(quickLinkListener);
        deleteAccountCard.setOnClickListener(quickLinkListener);
        editProfileButton.setOnClickListener(this::openEditProfile);
        menuItem0.setOnClickListener(this::openFeed);
        menuItem1.setOnClickListener(this::openEditPartner);
        menuItem2.setOnClickListener(this::openSupport);
        loginText.setOnClickListener(this::openLogin);

    }

    private class QuickLinkListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            quickLinks(view);
        }
    }

    public void quickLinks(View view) {
        // Each tag must be set and must parse as an int. A missing tag throws NullPointerException
        // and a non-numeric one throws NumberFormatException. For example, tag "2" opens the
        // logout dialog, and a value outside 0 to 3 does nothing.
        int tagId = Integer.parseInt(view.getTag().toString());

        switch (tagId) {
            case 0:
                startActivity(new Intent(getActivity(), SettingActivityV2.class));
                break;
            case 1:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case 2:
                logoutDialog();
                break;
            case 3: {
                deleteAccountDialog();
                break;
            }
        }
    }

    /**
     * Shows one of two states. A signed-in user gets the name, email, picture or initial, verified
     * badge, logout and delete cards. With no user, only the sign-in card and a placeholder
     * picture are shown.
     */
    public final void updateViews() {
        if (currentUser != null) {

            if (currentUser.isActive()) {
                verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }
            nameText.setText(currentUser.getFullname());
            emailText.setText(currentUser.getEmail());

            // getImage must not be null here. A non-empty value is passed as the URL with a null
            // id, so onLoadImageEvent takes the URL branch.
            if (!currentUser.getImage().isEmpty()) {
                EventBus.getDefault().post(new LoadImageEvent(null, currentUser.getImage(), null, profileImage));
            } else {
                if (currentUser.getFullname() != null && !currentUser.getFullname().isEmpty()) {
                    // Only the first character is shown; a full name starting with "K" shows "K".
                    // An empty or null name leaves the previous text unchanged.
                    profileInitialText.setText("" + currentUser.getFullname().substring(0, 1));
                }
                // Clearing the image lets the initial letter show in place of a photo.
                profileImage.setImageDrawable(null);
                profileImage.setImageDrawable(null);
            }

            // Set on every refresh, and it replaces the reference set in onViewCreated because
            // editProfileIcon and editProfileButton are the same view.
            editProfileIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), V3_EditProfileActivity.class));
                }
            });

            editProfileButton.setVisibility(View.VISIBLE);
            connectedCard.setVisibility(View.VISIBLE);
            logoutCard.setVisibility(View.VISIBLE);
            deleteAccountCard.setVisibility(View.VISIBLE);
            notConnectedCard.setVisibility(View.GONE);
            loginCard.setVisibility(View.GONE);

        } else {

            // The placeholder is posted as a resource id, so it takes the id branch and is cropped
            // into a circle like a real photo.
            EventBus.getDefault().post(new LoadImageEvent(R.drawable.profile, null, null, profileImage));
            profileInitialText.setText("");

            editProfileButton.setVisibility(View.GONE);
            connectedCard.setVisibility(View.GONE);
            logoutCard.setVisibility(View.GONE);
            deleteAccountCard.setVisibility(View.GONE);
            notConnectedCard.setVisibility(View.VISIBLE);
            loginCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for storage read and write permission with request code 100. The result goes to the
     * host activity, because the request is made on the activity rather than on the fragment.
     */
    public void showPermissionDialog() {
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        dialogBuilder.setView(getLayoutInflater().inflate(R.layout.permission_dialog, null));
        dialogBuilder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 100);
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.show();
    }
}
