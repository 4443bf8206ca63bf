/*
 * Displays one horoscope passed in through the fragment arguments under the EXTRA key: a formatted
 * date, the horoscope text, a love rating and, when a sign is set, that sign's image and name from
 * Brain. Tapping the ripple view starts HoroscopeDetailActivity with the same HoroscopeModel under
 * the same EXTRA key.
 */
package com.torvovan.lovetest.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvovan.lovetest.HoroscopeDetailActivity;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.brain.Brain;
import com.torvovan.lovetest.model.HoroscopeModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class HoroscopeSlideFragment extends Fragment {

    /**
     * Static accessor that the anonymous click listener uses to reach the enclosing fragment's
     * current horoscope.
     */
    public static HoroscopeModel getHoroscope(HoroscopeSlideFragment fragment) {
        return fragment.horoscope;
    }

    public TextView dateRange;
    public TextView signName;
    public ImageView signImage;
    public TextView horoscopeText;
    public View rippleView;
    public HoroscopeModel horoscope;
    public static String EXTRA = "extra_horoscope";
    public RatingBar ratingBar;
    /**
     * A day/month/year string read with this pattern is shown through displayDateFormat as day,
     * abbreviated month name and year, using the default locale.
     */
    public SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            horoscope = (HoroscopeModel) getArguments().getSerializable(EXTRA);
        }

        View root = inflater.inflate(R.layout.v2_item_main_horoscope, container, false);
        ratingBar = root.findViewById(R.id.rb_love_resume);
        dateRange = root.findViewById(R.id.tv_zodiac_sign_daterange);
        signName = root.findViewById(R.id.tv_zodiac_sign);
        signImage = root.findViewById(R.id.iv_zodiac_sign);
        horoscopeText = root.findViewById(R.id.tv_horoscope);
        rippleView = root.findViewById(R.id.ripple);
        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    Intent detailIntent = new Intent(getActivity(), HoroscopeDetailActivity.class);
                    detailIntent.putExtra(EXTRA, getHoroscope(HoroscopeSlideFragment.this));
                    startActivity(detailIntent);
                }
            }
        });

        // A date that does not match dd/MM/yyyy throws here; the exception is swallowed and
        // dateRange keeps its layout text.
        try {
            Date date = inputDateFormat.parse(horoscope.getDate());
            dateRange.setText(displayDateFormat.format(date));
        } catch (Exception e) {
        }
        horoscopeText.setText(horoscope.getHoroscope());
        // The rating arrives as text and is parsed as a float, so "3.5" sets three and a half
        // stars.
        ratingBar.setRating(Float.parseFloat(horoscope.getLoveRating()));

        int sign = LoveTestApp.getSign(getActivity());
        // A value of -1 from getSign leaves the sign image and name from the layout in place.
        if (sign != -1) {
            signImage.setImageResource(Brain.getZodiacImage(sign));
            signName.setText(Brain.getZodiacText(Objects.requireNonNull(getActivity()), sign));
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
