/*
 * Builds the sign-in form in onCreateView, then wires its taps in onViewCreated, which relies on
 * the view fields already being found. A single flag, flipped by the switch link, decides both
 * which fields show and which host call the main button makes. Input is checked first, stopping at
 * the first failing field and marking it with an error. Only when every check passes are the
 * trimmed email and the untrimmed password handed to the host activity.
 */
package com.torvovan.lovetest.activities.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;

/**
 * Start screen of LoginActivity: email and password to sign in, or, after the "create" link, the
 * full name too to create an account. The host does the auth and server work.
 */
public class SignInFragment extends Fragment {

    View fullNameLayout;
    TextInputEditText fullNameInput, emailInput, passwordInput;
    Button signInButton;
    TextView switchText;

    /** false: sign in, true: create an account. */
    private boolean signUp = false;

    public SignInFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sign_in_layout, container, false);
        fullNameLayout = rootView.findViewById(R.id.lyt_fullname);
        fullNameInput = rootView.findViewById(R.id.edt_fullname);
        emailInput = rootView.findViewById(R.id.edt_email);
        passwordInput = rootView.findViewById(R.id.edt_password);
        signInButton = rootView.findViewById(R.id.bt_sign_in);
        switchText = rootView.findViewById(R.id.tv_switch);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switchText.setOnClickListener(v -> {
            // Each tap flips the mode, and the three lines below keep the name field, button label
            // and link text in step with it.
            signUp = !signUp;
            fullNameLayout.setVisibility(signUp ? View.VISIBLE : View.GONE);
            signInButton.setText(signUp ? R.string.account_create : R.string.account_sign_in);
            switchText.setText(signUp ? R.string.account_to_sign_in : R.string.account_to_create);
        });
        view.findViewById(R.id.tv_forgot).setOnClickListener(v ->
                NavHostFragment.findNavController(this).navigate(R.id.forgot_password_fragment));
        signInButton.setOnClickListener(v -> {
            if (isInputValid()) {
                // The cast assumes the fragment lives in LoginActivity; any other host throws a
                // ClassCastException here.
                LoginActivity host = (LoginActivity) requireActivity();
                String email = emailInput.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces stay part of it.
                String password = passwordInput.getText().toString();
                if (signUp) {
                    host.signUp(fullNameInput.getText().toString().trim(), email, password);
                } else {
                    host.signIn(email, password);
                }
            }
        });
    }

    /** The same rules as the other account screens: a name of 4 characters or more, a valid email. */
    private boolean isInputValid() {
        // The name is checked only in create mode and after trimming, so "  Al  " counts as length
        // 2 and fails.
        if (signUp && fullNameInput.getText().toString().trim().length() < 4) {
            fullNameInput.setError(getString(R.string.enter_fullname));
            return false;
        }
        if (!emailInput.getText().toString().trim().matches(Utils.emailPattern)) {
            emailInput.setError(getString(R.string.email_incorrect));
            return false;
        }
        // This counts the raw text with spaces included, so "abc def" has 7 characters and passes.
        if (passwordInput.getText().length() < 6) {
            passwordInput.setError(getString(R.string.account_password_short));
            return false;
        }
        return true;
    }
}
