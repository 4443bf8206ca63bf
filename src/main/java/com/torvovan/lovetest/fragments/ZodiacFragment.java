package com.torvovan.lovetest.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvovan.lovetest.R;
import com.torvovan.lovetest.api.events.InitZodiacEvent;
import com.torvovan.lovetest.api.events.ZodiacResponseEvent;
import com.torvovan.lovetest.brain.AstrologicalSign;
import com.torvovan.lovetest.brain.Brain;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One partner's birth date for the zodiac love test. activities/LoveTestActivity names the partner
 * with InitZodiacEvent(index, name); every date picked goes back as ZodiacResponseEvent(index,
 * date, text) and the sign of that date is shown under the picker.
 */
public class ZodiacFragment extends Fragment {

    public TextView titleView;
    public DatePicker datePicker;
    public ImageView signImage;
    public TextView signName;
    public TextView signRange;

    public int index;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lovetest_zodiac_fragment, container, false);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        signImage = (ImageView) view.findViewById(R.id.iv_zodiac_sign);
        signName = (TextView) view.findViewById(R.id.tv_zodiac_sign);
        signRange = (TextView) view.findViewById(R.id.tv_zodiac_sign_daterange);

        return view;
    }

    /**
     * Each partner starts on 1 January, 25 years back, with no sign shown: the screen only moves
     * on once a date has been picked. init() sets the date without calling the listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInitZodiacEvent(InitZodiacEvent event) {
        index = event.getIndex();
        titleView.setText(getString(R.string.lovetest_birth_date_of, event.getName()));
        signImage.setVisibility(View.INVISIBLE);
        signName.setText("");
        signRange.setText("");
        datePicker.init(Calendar.getInstance().get(Calendar.YEAR) - 25, Calendar.JANUARY, 1, this::onDatePicked);
    }

    /**
     * month is 0-based, as from the picker.
     */
    public void onDatePicked(DatePicker picker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        Date date = calendar.getTime();

        int sign = AstrologicalSign.getSign(day, month + 1);
        signImage.setImageResource(Brain.getZodiacImage(sign));
        signImage.setVisibility(View.VISIBLE);
        signName.setText(Brain.getZodiacText(requireContext(), sign));
        signRange.setText(AstrologicalSign.getRange(day, month + 1));

        EventBus.getDefault().post(new ZodiacResponseEvent(index, date, dateFormat.format(date)));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
