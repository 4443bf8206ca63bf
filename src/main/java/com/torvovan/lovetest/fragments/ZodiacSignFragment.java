/*
 * Shows one birth-date picker and the sign of the picked date. The POSITION argument selects which
 * of the host's two calendars seeds the picker and which setter receives changes. Each change
 * writes the new date back to the host and refreshes the sign text, which is also shown once at
 * creation from the starting date. The host activity must be a ZodiacActivitySlider, or the cast
 * throws ClassCastException.
 */
package com.torvovan.lovetest.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.ZodiacActivitySlider;
import com.torvovan.lovetest.brain.AstrologicalSign;

import java.util.Calendar;

/**
 * Zodiac page where one birth date is picked: POSITION 1 is yours, 2 is his or hers. Every change
 * is passed to the host ZodiacActivitySlider, and the page shows the sign of the chosen date.
 */
public class ZodiacSignFragment extends Fragment {

    public static final String POSITION = "position";

    private TextView signView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.zodiac_sign_fragment, container, false);
        // Defaults to 1 when the argument is absent. Any other value is treated as the partner.
        // getArguments must not be null.
        final int position = getArguments().getInt(POSITION, 1);
        final ZodiacActivitySlider slider = (ZodiacActivitySlider) getActivity();
        Calendar birth = position == 1 ? slider.getYourBirthCalendar() : slider.getHerBirthCalendar();

        signView = (TextView) rootView.findViewById(R.id.zodiac_sign);
        DatePicker datePicker = (DatePicker) rootView.findViewById(R.id.birth_date);
        // init sets the starting date and installs the listener without firing it, which is why
        // showSign is called separately after it.
        datePicker.init(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar date = Calendar.getInstance();
                // getInstance keeps the current time of day; only the year, month and day are
                // replaced.
                date.set(year, monthOfYear, dayOfMonth);
                if (position == 1) {
                    slider.setYourBirthCalendar(date.getTime());
                } else {
                    slider.setHerBirthCalendar(date.getTime());
                }
                // monthOfYear is 0-based here, and showSign converts it.
                showSign(dayOfMonth, monthOfYear);
            }
        });
        showSign(birth.get(Calendar.DAY_OF_MONTH), birth.get(Calendar.MONTH));
        return rootView;
    }

    private void showSign(int day, int month) {
        // getSign takes a 1-based month, so for 21 March the picker's month 2 is passed as 3.
        signView.setText(((ZodiacActivitySlider) getActivity()).get_zodiac_sign(AstrologicalSign.getSign(day, month + 1)));
    }
}
