/*
 * Collects an email address, checks it against Utils.emailPattern and asks the server to send a
 * password reset for it. The send button builds email and language params, runs ResetPasswordTask
 * off the main thread and then creates a loading dialog. The result comes back as a
 * PasswordResetedEvent on the default EventBus, which this fragment receives only while it is
 * started. On success the field is cleared, the fragment is popped from the navigation back stack
 * and a toast confirms; otherwise a generic error toast appears.
 */
package com.torvovan.lovetest.activities.account;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.ResetPasswordTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.PasswordResetedEvent;
import com.torvovan.lovetest.ui.dialog.LoadingDialog;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgotPasswordFragment extends Fragment {

    TextInputEditText emailInput;
    Button sendButton;

    private View rootView;

    /**
     * Looked up in onViewCreated and used by the event handler to leave this screen after a
     * successful reset.
     */
    private NavController navController;

    public ForgotPasswordFragment() {
    }

    private LoadingDialog loadingDialog;

    /**
     * String.matches requires the whole text to fit the pattern, not just part of it; on failure
     * the field shows an error and nothing is sent.
     */
    private boolean validateEmail(){

        String email = emailInput.getText().toString();

        if (!email.matches(Utils.emailPattern)) {
            emailInput.setError(getString(R.string.email_incorrect));
            return false;
        }

        return true;
    }

    /**
     * Runs on the main thread so it can touch views; it reads the loadingDialog that the click
     * handler created when the request was sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasswordResetedEvent(PasswordResetedEvent event) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (event.isSuccess()) {
            emailInput.setText("");
            navController.popBackStack();
            Utils.makeToast(getActivity(), getString(R.string.confirmation_email));
        } else {
            Utils.makeToast(getActivity(), getString(R.string.something_wrong));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop so that the bus delivers reset results only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.forgot_password_layout, container, false);

        emailInput = rootView.findViewById(R.id.edt_email);
        sendButton = rootView.findViewById(R.id.bt_send);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateEmail()) {

                    // populate http params
                    HashMap<String, String> params = new HashMap<>();
                    params.put("email", emailInput.getText().toString());
                    params.put("language", getString(R.string.language_code));

                    // reset password
                    new ResetPasswordTask(EventBus.getDefault(), new APIWrapper())
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

                    // show loading dialog
                    loadingDialog = new LoadingDialog(getActivity(), getString(R.string.processing));
                }
            }
        });
    }
}
