/*
 * Inflates the empty-horoscope layout. When LoveTestApp.getSign returns -1, it replaces the error
 * text with the horoscope_sign_not_set message; for any other value, the text defined in the
 * layout stays.
 */
package com.torvovan.lovetest.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;

public class HoroscopeEmptyFragment extends Fragment {

    public TextView errorText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.v2_empty_main_horoscope, container, false);
        errorText = root.findViewById(R.id.tv_error_text);
        if (LoveTestApp.getSign(getActivity()) == -1)
            errorText.setText(getString(R.string.horoscope_sign_not_set));
        return root;
    }
}
