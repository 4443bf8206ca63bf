/*
 * Collects the player's name and the partner's name from two text fields and broadcasts both on
 * the event bus whenever either field changes. Pressing Enter inserts a newline. The code strips
 * that newline, then moves focus from the first field to the second, or hides the keyboard when
 * Enter is pressed in the second field. Once the view exists, the first field is prefilled from
 * the stored user's full name, and that text change posts the events too.
 */
package com.torvovan.lovetest.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.events.SetHisNameEvent;
import com.torvovan.lovetest.api.events.SetYourNameEvent;
import com.torvovan.lovetest.model.User;

import org.greenrobot.eventbus.EventBus;

public class PlayersFragment extends Fragment {

    public TextInputEditText yourNameView;
    public TextInputEditText partnerNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_game1, container, false);

        yourNameView = (TextInputEditText) view.findViewById(R.id.your_name);
        partnerNameView = (TextInputEditText) view.findViewById(R.id.partner_name);
        // Removing the newline calls setText, which fires this watcher again. That second pass
        // sees no newline and posts the events, then the outer pass posts them again, so one Enter
        // press sends each event twice.
        yourNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs before afterTextChanged strips the newline, so the field loses focus
                // first and the partner field can then take it.
                if (s.toString().contains("\n")) {
                    yourNameView.clearFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable txt) {
                String val = txt.toString();
                // Enter in the first field moves on to the partner field
                if (val.contains("\n")) {
                    val = val.replace("\n", "");
                    yourNameView.setText(val);
                    partnerNameView.requestFocus();
                }
                EventBus.getDefault().post(new SetYourNameEvent(val));
                // Both names go out on every change, so subscribers always receive the current
                // pair and not just the edited half.
                EventBus.getDefault().post(new SetHisNameEvent(partnerNameView.getText().toString()));
            }
        });

        partnerNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged sees the old text. It holds a newline only during the setText
                // below, which replaces that text, so focus is cleared at that moment.
                if (s.toString().contains("\n")) {
                    partnerNameView.clearFocus();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable txt) {
                String val = txt.toString();
                // Enter in the partner field closes the keyboard
                if (val.contains("\n")) {
                    val = val.replace("\n", "");
                    partnerNameView.setText(val);
                    // The window token ties the hide request to the window that currently holds
                    // the keyboard.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(partnerNameView.getWindowToken(), 0);
                }
                EventBus.getDefault().post(new SetYourNameEvent(yourNameView.getText().toString()));
                EventBus.getDefault().post(new SetHisNameEvent(val));
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        User user = User.getInstance(getContext());
        if (user != null) {
            // This guard skips both a null and an empty full name, so split never runs on either.
            if (user.getFullname() != null && !user.getFullname().isEmpty()) {
                String[] names = user.getFullname().split(" ");

                // Only the part before the first single space is used; for example, "Anna Maria
                // Lopez" fills in "Anna".
                yourNameView.setText(names[0]);
            }
        }
    }
}
