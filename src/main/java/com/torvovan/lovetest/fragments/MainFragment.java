/*
 * Home screen where a rotating WheelMenu picks one of four features and the floating OK button
 * opens it. The button and wheel stay hidden or disabled until startTask runs 500 ms after
 * onCreateView, and the ad banner is shown 500 ms after onActivityCreated. onPause and onStop
 * cancel both handlers, and onResume re-posts whatever has not yet run. The action bar offers an
 * invitation action when the network check fails and a rate action otherwise, until a stored
 * preference marks the app as rated. One wheel position is gated: it stays locked until the
 * package from MainActivity's menu link is installed.
 */
package com.torvovan.lovetest.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.hsalf.smilerating.SmileRating;
import com.torvovan.lovetest.FingerPrintActivity;
import com.torvovan.lovetest.LoveTestActivitySlider;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.MainActivity;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.ZodiacActivitySlider;
import com.torvovan.lovetest.brain.Settings;
import com.torvovan.lovetest.brain.WheelMenu;
import com.torvovan.lovetest.activities.V3_LoveCardsActivity;

public class MainFragment extends Fragment {

    private FloatingActionButton okButton;
    private ProgressBar loadingBar;
    private ViewGroup bannerContainer;
    private TextView titleView;
    private Handler handler = new Handler();
    private Handler bannerHandler = new Handler();
    private Runnable bannerTask;
    private WheelMenu wheel;
    private String[] menuItems;
    private Settings settings;
    /**
     * Stays null when getPackageInfo throws, for example when that package is not installed; the
     * OK button treats null as not installed.
     */
    private Boolean isInstalled;
    private String selectedItem = "";
    private PackageManager packageManager;
    private PackageInfo packageInfo;
    /**
     * Set in onCreate; wheel positions 1 and 2 are only started once this is true.
     */
    private Boolean created = false;
    /**
     * Makes the fragment usable: shows the OK button, hides the loading bar and enables the wheel.
     * onResume uses the button's visibility to tell whether this has already run.
     */
    private final Runnable startTask = new Runnable() {
        @Override
        public void run() {
            okButton.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
            wheel.setEnabled(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    /**
     * Asks for a smiley rating; confirming with a choice saves "ok" under the rate key, so
     * onCreateOptionsMenu stops offering the rate action.
     */
    public void rateDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_dialog);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView btn = (TextView)dialog.findViewById(R.id.ed_appreciation);
        Button rate = (Button) dialog.findViewById(R.id.rate);
        final SmileRating rating= (SmileRating) dialog.findViewById(R.id.ratingView);
        String[] rates_label = getResources().getStringArray(R.array.rates_label);
        // The rates_label array must have at least five entries, one for each smiley index from 0
        // to 4.
        rating.setNameForSmile(0, rates_label[0]);
        rating.setNameForSmile(1, rates_label[1]);
        rating.setNameForSmile(2, rates_label[2]);
        rating.setNameForSmile(3, rates_label[3]);
        rating.setNameForSmile(4, rates_label[4]);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int smiley = rating.getSelectedSmile();
                // -1 means no smiley is selected, so the hint text is shown and the dialog stays
                // open.
                if (smiley == -1) {
                    btn.setVisibility(View.VISIBLE);
                }else {
                    dialog.dismiss();
                    if (getActivity() != null) {
                        ((MainActivity)getActivity()).prefs.edit().putString("com.torvovan.lovetest.rate", "ok").commit();
                    }
                    // Only smiley indices 2 to 4 open the store page; 0 and 1 just close the
                    // dialog after saving the preference.
                    if (smiley != 1 && smiley != 0) {
                        try {
                            // The market: scheme needs a store app; without one
                            // ActivityNotFoundException is thrown and the web link built from
                            // Utils.APP_LINK is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torvovan.lovetest")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Utils.APP_LINK + "com.torvovan.lovetest")));
                        }
                    }
                }
            }
        });

        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getActivity() == null || !Utils.checkNetworkState(getActivity())) {
            // Offline, or with no activity, the share action is inflated instead of the rate
            // action.
            inflater.inflate(R.menu.share, menu);
            final MenuItem actionData = menu.findItem(R.id.action_share);
            actionData.setActionView(R.layout.no_toast_share);
            actionData.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            actionData.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = getString(R.string.invitation_message);
                    // Messages over 100 characters are cut; for example, a 120-character message
                    // becomes its first 94 characters plus " ...", 98 characters in all.
                    if (message.length() > 100) {
                        message = message.substring(0, 94) + " ...";
                    }
                    Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.app_name))
                            .setMessage(message)
                            .build();
                    // The request code comes from MainActivity so the invitation result can be
                    // recognised when it returns.
                    startActivityForResult(intent, MainActivity.REQUEST_INVITE);
                }
            });
        } else {
            SharedPreferences prefs = getActivity().getSharedPreferences("com.torvovan.lovetest", Context.MODE_PRIVATE);
            String rated = prefs.getString("com.torvovan.lovetest.rate", "non");
            // Any stored value other than "ok", including the "non" default, keeps the rate action
            // in the menu.
            if (!rated.equals("ok")) {
                // Inflate the menu; this adds items to the action bar if it is present.
                inflater.inflate(R.menu.rate, menu);
                final MenuItem actionData = menu.findItem(R.id.action_rate);
                actionData.setActionView(R.layout.default_menu_no_toast);
                actionData.getActionView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                actionData.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateDialog();
                    }
                });
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The rate item can also arrive here, and it opens the same dialog as the action view's
        // click listener.
        switch (item.getItemId()) {

            case R.id.action_rate:
                rateDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        // Both handlers are cleared so neither startTask nor the banner runs while the fragment is
        // stopped.
        handler.removeCallbacksAndMessages(null);
        bannerHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        bannerHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden button means startTask has not run yet; it is removed before posting so only
        // one copy is queued.
        if (okButton != null && okButton.getVisibility() != View.VISIBLE) {
            handler.removeCallbacks(startTask);
            handler.postDelayed(startTask, 500);
        }
        // bannerTask is set back to null once it runs, so the banner is re-posted only if it never
        // ran.
        if (bannerTask != null) {
            bannerHandler.removeCallbacks(bannerTask);
            bannerHandler.postDelayed(bannerTask, 500);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.main_fragment, container, false);
        settings = new Settings(getActivity());

        bannerContainer = (ViewGroup) rootView.findViewById(R.id.bannerView);

        ( (AppCompatActivity) getActivity() ).getSupportActionBar().setTitle(R.string.app_name);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        okButton = (FloatingActionButton) rootView.findViewById(R.id.ok);

        // The button starts hidden and the loading bar visible until startTask swaps them.
        okButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the wheel position equal to MainActivity's menu position is gated; all
                // other positions go straight to the launch below.
                if (wheel.getSelectedPosition() == ((MainActivity) getActivity()).getMenu_pos()) {
                    // If not yet activated and the package lookup failed, the user is offered the
                    // store page and no feature is launched.
                    if (!settings.isActivated() && (isInstalled == null)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle(getString(R.string.app_name));
                        alertDialog.setMessage(getString(R.string.download_text));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ((MainActivity) getActivity()).getMenu_link())));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(Utils.APP_LINK + ((MainActivity) getActivity()).getMenu_link())));
                                }
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setIcon(R.drawable.ic_launcher);
                        alertDialog.show();
                        return;
                    } else if (!settings.isActivated()) {
                        // With the package installed, the first tap records activation so later
                        // taps skip the check.
                        settings.activated(true);
                    }
                }
                // Positions 0 to 3 each open one feature; positions 1 and 2 also require created
                // to be true.
                if (wheel.getSelectedPosition() == 0) {
                    Intent intent = new Intent(getActivity(), LoveTestActivitySlider.class);
                    intent.putExtra("simpleTest", ((MainActivity)getActivity()).getSimpleLoveTest());
                    startActivity(intent);
                } else if (created && wheel.getSelectedPosition() == 1) {
                    Intent intent = new Intent(getActivity(), V3_LoveCardsActivity.class);
                    startActivity(intent);
                } else if (created && wheel.getSelectedPosition() == 2) {
                    Intent intent = new Intent(getActivity(), FingerPrintActivity.class);
                    startActivity(intent);
                } else if (wheel.getSelectedPosition() == 3) {
                    Intent intent = new Intent(getActivity(), ZodiacActivitySlider.class);
                    startActivity(intent);
                }
            }
        });
        // Entries are indexed by wheel position in updateTitle, so the array needs at least as
        // many entries as the wheel has divisions.
        menuItems = getResources().getStringArray(R.array.love_menu);
        try {
            packageManager = getActivity().getPackageManager();
            // getPackageInfo on the menu link decides isInstalled for the gated position.
            packageInfo = packageManager.getPackageInfo(((MainActivity) getActivity()).getMenu_link(), 0);
            isInstalled = packageInfo != null;
        } catch (Exception e) {
        }

        wheel = (WheelMenu) rootView.findViewById(R.id.wheel);
        wheel.setWheelImage(R.drawable.stub);
        // Four divisions give positions 0 to 3, matching the dispatch in the OK button's listener.
        wheel.setDivCount(4);
        wheel.setWheelChangeListener(new WheelMenu.WheelChangeListener() {

            @Override
            public void onSelectionChange(int position) {
                // Keeps the title in step with the wheel's current position.
                updateTitle();
            }
        });
        // keep the wheel disabled until the delayed start enables it
        wheel.setEnabled(false);

        titleView = (TextView) rootView.findViewById(R.id.textViewTitle);
        // The font is loaded from the app's assets each time the view is created.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/vivaldi.ttf");
        titleView.setTypeface(tf);
        updateTitle();

        // Reveals the button and enables the wheel. If the fragment pauses first, this callback is
        // removed and posted again on resume.
        handler.postDelayed(startTask, 500);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner waits 500 ms; onPause/onStop cancel it and onResume posts it again.
        bannerHandler.postDelayed(bannerTask = new Runnable() {
            @Override
            public void run() {
                // Cleared before showing so onResume does not post the banner a second time.
                bannerTask = null;
                LoveTestApp.getAdsInstance(getActivity()).showBanner(getActivity(), 10, bannerContainer);
            }
        }, 500);
    }

    private void updateTitle() {
        // Capitalises the first letter of the entry, so "love test" becomes "Love test"; the entry
        // must not be empty, or substring(0, 1) throws.
        selectedItem = menuItems[wheel.getSelectedPosition()];
        String headText = selectedItem.substring(0, 1).toUpperCase() + selectedItem.substring(1);
        titleView.setText(headText);
    }

}
