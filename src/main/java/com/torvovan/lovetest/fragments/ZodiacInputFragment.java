/*
 * Collects the two names for the zodiac test and forwards every edit straight to the hosting
 * ZodiacActivitySlider through its name setters, so the activity always holds the current text of
 * both fields.
 */
package com.torvovan.lovetest.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.ZodiacActivitySlider;

public class ZodiacInputFragment extends Fragment {

    private EditText yourNameInput;
    private EditText hisNameInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.zodiac_input_fragment, container, false);

        yourNameInput = (EditText) rootView.findViewById(R.id.your_name);
        hisNameInput = (EditText) rootView.findViewById(R.id.his_name);

        // The cast requires this fragment to be hosted by ZodiacActivitySlider; each change sends
        // the full text, including an empty string after clearing the field.
        yourNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((ZodiacActivitySlider) getActivity()).setYourName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same as above for the other person's name, forwarded to setHisName.
        hisNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((ZodiacActivitySlider) getActivity()).setHisName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }


}
