/*
 * Runs a home screen that combines a horizontal strip of love cards, a pager of daily horoscopes
 * with dot indicators, a sliding panel listing twelve zodiac signs, three test entry points and a
 * banner. onCreateView inflates the layout, and initViews then wires each view to a listener class
 * that receives this fragment. initViews also starts a cards fetch when the app-wide card list is
 * empty and a horoscope fetch when a sign is stored. Subscriber methods handle CardsEvent,
 * HoroscopeEvent and HoroscopeNotifEvent objects on the main thread, filling LoveTestApp.loveCards
 * and the horoscopes list and rebuilding the pager. Picking a sign saves it and repeats the
 * horoscope fetch, and the handler holds delayed ad work that is cleared in onPause and onStop.
 */
package com.torvovan.lovetest.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.adapter.LoveCardsMainAdapter;
import com.torvovan.lovetest.adapter.ZodiacListAdapter;
import com.torvovan.lovetest.api.CardsTask;
import com.torvovan.lovetest.api.HoroscopeTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.CardsEvent;
import com.torvovan.lovetest.api.events.HoroscopeEvent;
import com.torvovan.lovetest.api.events.HoroscopeNotifEvent;
import com.torvovan.lovetest.api.events.NavigationMenuEvent;
import com.torvovan.lovetest.api.events.SignSelectedEvent;
import com.torvovan.lovetest.brain.Settings;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.api.events.MainAdEvent;
import com.torvovan.lovetest.model.HoroscopeModel;
import com.torvovan.lovetest.model.LoveCardModel;
import com.torvovan.lovetest.model.ZodiacModel;
import com.torvovan.lovetest.rating.RatingDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ZodiacTestClickListener;
import unnamed.QuizzesTestClickListener;
import unnamed.CreateCardClickListener;
import unnamed.EditZodiacClickListener;
import unnamed.SlidingPanelListener;
import unnamed.AdDelayRunnable;
import unnamed.RateLongClickListener;
import unnamed.RateClickListener;
import unnamed.ShareLongClickListener;
import unnamed.ShareClickListener;
import unnamed.PageChangeListener;
import unnamed.CardsScrollListener;
import unnamed.CardsAdapterListener;
import unnamed.CardsAdapterCallback;
import unnamed.NameTestClickListener;

public class MainFragmentV2 extends Fragment {

    public View rootView;
    public View zodiacTestLayout;
    public View nameTestLayout;
    public View quizzesTestLayout;
    public TextView createCardText;
    public LoveCardsMainAdapter cardsAdapter;
    public RecyclerView cardsList;
    public ViewPager pager;
    public PagerAdapter pagerAdapter;
    public LinearLayout circlesLayout;
    public FrameLayout emptyContainer;
    public ViewGroup bannerContainer;
    public SlidingUpPanelLayout slidingPanel;
    public ListView zodiacList;
    public ImageButton editZodiacButton;
    /**
     * Six rows of two signs, rebuilt by initZodiacList.
     */
    public ArrayList<ZodiacListAdapter.Row> zodiacRows = new ArrayList<>();
    public ZodiacListAdapter zodiacAdapter;
    /**
     * Locale.US keeps the request date in ASCII digits whatever the device locale is; today would
     * be sent as, for example, "05/03/2024" in day/month/year order.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    public CardView emptyCard;
    /**
     * Used only for the delayed AdDelayRunnable; onPause and onStop drop every pending post.
     */
    public Handler handler = new Handler();
    public Settings settings;

    /**
     * Horoscope pages shown by the pager. onHoroscopeEvent swaps in a new list, so an adapter
     * built earlier still refers to the old one until it is rebuilt.
     */
    public ArrayList<HoroscopeModel> horoscopes = new ArrayList<>();

    public MainFragmentV2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.v2_fragment_main, container, false);

        // rootView must be set before initViews, because every lookup there goes through it.
        initViews();
        if (getActivity() != null) {
            settings = new Settings(getActivity());
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            // Shows a rate action until the app is recorded as rated, and a share action after
            // that; both use custom action views so that tap and long press reach their own
            // listeners.
            if (!CRUD.isAppRated(getActivity())) {
                inflater.inflate(R.menu.rate, menu);
                MenuItem item = menu.findItem(R.id.action_rate);
                item.setActionView(R.layout.default_menu_no_toast);
                item.getActionView().setOnLongClickListener(new RateLongClickListener(this));
                item.getActionView().setOnClickListener(new RateClickListener(this));
            } else {
                inflater.inflate(R.menu.share, menu);
                MenuItem item = menu.findItem(R.id.action_share);
                item.setActionView(R.layout.no_toast_share);
                item.getActionView().setOnLongClickListener(new ShareLongClickListener(this));
                item.getActionView().setOnClickListener(new ShareClickListener(this));

            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_rate) {
            RatingDialog ratingDialog = new RatingDialog(getActivity(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called with an empty list, this shows the empty container and puts a new
     * HoroscopeEmptyFragment into it through a fresh replace transaction on every call; otherwise
     * the container is only hidden.
     */
    public void updateEmptyState() {
        if (horoscopes.isEmpty()) {
            emptyContainer.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.empty, new HoroscopeEmptyFragment()).commit();
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignSelectedEvent(SignSelectedEvent event) {
        // The sign is saved before the fetch, because the request reads it back through
        // CRUD.getSign.
        CRUD.saveSign(getActivity(), event.getSign());
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        // The request sends today's date, the upper-cased language code and the stored sign plus
        // one, so a stored 0 goes out as "1".
        new HoroscopeTask(EventBus.a(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                dateFormat.format(new Date()), getString(R.string.language_code).toUpperCase(), String.valueOf(CRUD.getSign(getActivity()) + 1));
    }


    @Override
    public void onStop() {
        EventBus.a().d(this);
        // Removes any pending delayed ad runnable so it cannot run while the fragment is stopped.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.a().c(this);
    }

    @Override
    public void onResume() {
        if (!LoveTestApp.getBus().a(this)) {
            LoveTestApp.getBus().c(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LoveTestApp.getBannerHelper(getActivity()).destroyBanner(bannerContainer);
        super.onDestroy();
    }

    /**
     * Looks up every view, sets each one's starting state and attaches listeners, then starts
     * whichever fetches are needed. The pager adapter is built around the current, still empty
     * horoscopes list, so updateEmptyState shows the empty fragment until data arrives.
     */
    public final void initViews() {
        emptyCard = (CardView) rootView.findViewById(R.id.empty_card);
        emptyCard.setVisibility(View.GONE);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.empty);
        bannerContainer = (ViewGroup) rootView.findViewById(R.id.bannerView);
        slidingPanel = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // The zodiac panel starts hidden and is only opened through the listeners wired below.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        editZodiacButton = rootView.findViewById(R.id.ib_edit_zodiac);
        cardsList = rootView.findViewById(R.id.lovecards_list);
        quizzesTestLayout = rootView.findViewById(R.id.lyt_quizzestest);
        nameTestLayout = rootView.findViewById(R.id.lyt_nametest);
        zodiacTestLayout = rootView.findViewById(R.id.lyt_zodiactest);
        // The cards run horizontally, and the snap helper below stops a scroll with one card
        // aligned.
        cardsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        circlesLayout = (LinearLayout) rootView.findViewById(R.id.circles);
        createCardText = rootView.findViewById(R.id.tv_create_card);
        pagerAdapter = new HoroscopePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, horoscopes);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new PageChangeListener(this));
        updateEmptyState();
        zodiacList = (ListView) rootView.findViewById(R.id.lv_zodiac_signs);
        // Cards live in the app-wide LoveTestApp.loveCards list, so they are fetched only when
        // that list is still empty, for example on the first visit.
        if (LoveTestApp.loveCards.isEmpty()) {
            new CardsTask(EventBus.a(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{"0"});
        }

        // The adapter shares LoveTestApp.loveCards itself, so loadCards can add to that list and
        // then notify the adapter.
        cardsAdapter = new LoveCardsMainAdapter(getActivity(), LoveTestApp.loveCards);
        cardsList.setAdapter(cardsAdapter);
        SnapHelper linearSnapHelper = new LinearSnapHelper();
        linearSnapHelper.attachToRecyclerView(cardsList);
        cardsList.addOnScrollListener(new CardsScrollListener(this));
        cardsAdapter.setListener(new CardsAdapterListener(this));
        cardsAdapter.setCallback(new CardsAdapterCallback(this));
        nameTestLayout.setOnClickListener(new NameTestClickListener(this));
        zodiacTestLayout.setOnClickListener(new ZodiacTestClickListener(this));
        quizzesTestLayout.setOnClickListener(new QuizzesTestClickListener(this));
        createCardText.setOnClickListener(new CreateCardClickListener(this));
        editZodiacButton.setOnClickListener(new EditZodiacClickListener(this));
        slidingPanel.a(new SlidingPanelListener(this));
        // A horoscope is requested only when a sign has been stored; otherwise the empty state
        // stays until one is picked.
        if (CRUD.getSign(getActivity()) != null) {
            new HoroscopeTask(EventBus.a(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    dateFormat.format(new Date()), getString(R.string.language_code).toUpperCase(), String.valueOf(CRUD.getSign(getActivity()) + 1));
        }
        initZodiacList();


    }

    /**
     * Builds twelve ZodiacModel entries with ids 0 to 11, two per row, each paired with its
     * drawable. The zodiac_signs array needs at least twelve entries, or signs[11] throws.
     */
    public final void initZodiacList() {
        String[] signs = getResources().getStringArray(R.array.zodiac_signs);
        zodiacRows = new ArrayList<>();

        zodiacRows.add(new ZodiacListAdapter.Row(new ZodiacModel(0, signs[0], R.drawable.zodiac_9), new ZodiacModel(1, signs[1], R.drawable.zodiac_12)));
        zodiacRows.add(new ZodiacListAdapter.Row(new ZodiacModel(2, signs[2], R.drawable.zodiac_1), new ZodiacModel(3, signs[3], R.drawable.zodiac_4)));
        zodiacRows.add(new ZodiacListAdapter.Row(new ZodiacModel(4, signs[4], R.drawable.zodiac_2), new ZodiacModel(5, signs[5], R.drawable.zodiac_7)));
        zodiacRows.add(new ZodiacListAdapter.Row(new ZodiacModel(6, signs[6], R.drawable.zodiac_10), new ZodiacModel(7, signs[7], R.drawable.zodiac_5)));
        zodiacRows.add(new ZodiacListAdapter.Row(new ZodiacModel(8, signs[8], R.drawable.zodiac_3), new ZodiacModel(9, signs[9], R.drawable.zodiac_6)));
        zodiacRows.add(new ZodiacListAdapter.Row(new ZodiacModel(10, signs[10], R.drawable.zodiac_8), new ZodiacModel(11, signs[11], R.drawable.zodiac_11)));
        zodiacAdapter = new ZodiacListAdapter(getActivity(), zodiacRows);
        zodiacList.setAdapter(zodiacAdapter);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainAdEvent(MainAdEvent mainAdEvent) {
        if (mainAdEvent.getVisible()) {
            // A visible ad triggers AdDelayRunnable one second later; a hidden one posts nothing.
            handler.postDelayed(new AdDelayRunnable(this), 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationMenuEvent(NavigationMenuEvent navigationMenuEvent) {
        // When the navigation menu reports closed, the zodiac panel is hidden as well.
        if (!navigationMenuEvent.isOpen()) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardsEvent(CardsEvent cardsEvent) {
        // The adapter is told that loading ended whether or not the fetch succeeded, so it can
        // leave its loading state either way.
        cardsAdapter.onCardsLoaded();
        if (cardsEvent.isSuccess()) {
            loadCards(cardsEvent.getData());
        }
        // The empty card depends on the shared list after the load, so a failed fetch with cards
        // already cached still hides it.
        if (LoveTestApp.loveCards.isEmpty()) {
            emptyCard.setVisibility(View.VISIBLE);
        } else {
            emptyCard.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoroscopeEvent(HoroscopeEvent horoscopeEvent) {
        // A fresh list replaces the old one before each result, so pages from an earlier sign do
        // not mix with new ones.
        horoscopes = new ArrayList<>();
        if (horoscopeEvent.isSuccess()) {
            loadHoroscopes(horoscopeEvent.getData());
        } else {
            // On failure, the pager is rebuilt around the new empty list, the dots are cleared and
            // the empty fragment is shown.
            pagerAdapter = new HoroscopePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, horoscopes);
            pager.setAdapter(pagerAdapter);
            buildIndicators();
            updateEmptyState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoroscopeNotifEvent(HoroscopeNotifEvent event) {
        // The pager is rebuilt here around the horoscopes field, because the old adapter still
        // holds whatever list it was built with.
        if (event.isUpdated()) {
            pagerAdapter = new HoroscopePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, horoscopes);
            pager.setAdapter(pagerAdapter);
            updateEmptyState();
            buildIndicators();
            // Opens on the last page, e.g. index 6 when seven horoscopes were loaded.
            pager.setCurrentItem(pagerAdapter.getCount() - 1);
        }
    }

    /**
     * Adds one LoveCardModel per JSON object that has "id", "card" and "text_color" strings,
     * giving each a random entry from the mots array and 0 as the last argument. Items that fail
     * to parse are skipped one by one, and an empty mots array makes nextInt(0) throw for every
     * item.
     */
    public void loadCards(JSONArray cardsArray) {
        Random random = new Random();
        String[] motsArray = getResources().getStringArray(R.array.mots);
        for (int i = 0; i < cardsArray.length(); i++) {
            try {
                JSONObject object = cardsArray.getJSONObject(i);
                LoveTestApp.loveCards.add(new LoveCardModel(object.getString("id"), object.getString("card"), object.getString("text_color"), motsArray[random.nextInt(motsArray.length)], 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cardsAdapter.notifyDataSetChanged();
    }

    public final void buildIndicators() {
        ImageView iv;
        // The padding is worked out in pixels: at density 3.0, 2 * 3.0 + 0.2 = 6.2 truncates to 6
        // px, and at 1.5 it gives 3 px.
        float dp = getResources().getDisplayMetrics().density;
        int paddingInDp = (int) ((2 * dp) + 0.2f);
        // Old dots are removed first, so the dot count always equals the current number of
        // horoscopes.
        circlesLayout.removeAllViews();

        for (int x = 0; x < horoscopes.size(); x++) {
            iv = new ImageView(getActivity());
            iv.setImageResource(R.drawable.ic_swipe_indicator_white_18dp);
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setAdjustViewBounds(true);
            iv.setPadding(paddingInDp, 0, paddingInDp, 0);
            circlesLayout.addView(iv);
        }
        // The first dot is marked, matching the pager's starting page.
        updateIndicators(0);
    }

    public final void updateIndicators(int index) {
        // An index past the end leaves all dots unchanged. Otherwise the chosen dot gets a
        // transparent filter, which shows its white image, and every other dot is tinted with
        // myPrimaryDarkColor.
        if (index < horoscopes.size()) {
            for (int x = 0; x < horoscopes.size(); x++) {
                ImageView iv = (ImageView) circlesLayout.getChildAt(x);
                if (x == index) {
                    if (iv != null) {
                        iv.setColorFilter(getResources().getColor(android.R.color.transparent));
                    }
                } else {
                    if (iv != null) {
                        iv.setColorFilter(getResources().getColor(R.color.myPrimaryDarkColor));
                    }
                }

            }
        }
    }


    /**
     * Turns each JSON object into a HoroscopeModel. Each object needs "date" and "horoscope"
     * strings and a "dayresume" object with mood, love, money and work strings. A bad entry is
     * skipped and the rest are still loaded. When all entries are done, a
     * HoroscopeNotifEvent(true) is handed to EventBus.a().b, and onHoroscopeNotifEvent handles
     * that event type by rebuilding the pager.
     */
    public void loadHoroscopes(JSONArray horoscopesArray) {
        for (int i = 0; i < horoscopesArray.length(); i++) {
            try {
                JSONObject object = horoscopesArray.getJSONObject(i);
                JSONObject resume = object.getJSONObject("dayresume");
                String description = object.getString("horoscope");
                String interpretation;
                String advice;
                // The text may hold up to three sections separated by "---"
                if (description.contains("---")) {
                    // This local array hides the horoscopes field only inside this block. For "A
                    // --- B --- C" it gives description "A", interpretation "B" and advice "C",
                    // while "A---" splits to just ["A"] because trailing empty parts are dropped,
                    // so both extras become "".
                    String[] horoscopes = description.split("---");
                    description = horoscopes[0].trim();
                    if (horoscopes.length >= 2) {
                        interpretation = horoscopes[1].trim();
                    } else {
                        interpretation = "";
                    }
                    if (horoscopes.length >= 3) {
                        advice = horoscopes[2].trim();
                    } else {
                        advice = "";
                    }
                } else {
                    interpretation = "";
                    advice = "";
                }
                // Outside the block, horoscopes again means the field list that onHoroscopeEvent
                // has just replaced.
                horoscopes.add(new HoroscopeModel(object.getString("date"), description, interpretation, advice, resume.getString("mood"), resume.getString("love"), resume.getString("money"), resume.getString("work")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pagerAdapter.notifyDataSetChanged();
        EventBus.a().b(new HoroscopeNotifEvent(true));
    }

    /**
     * Keeps the list reference it was built with, so reassigning the fragment's field has no
     * effect until a new adapter is made.
     */
    private class HoroscopePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<HoroscopeModel> horoscopes;

        public HoroscopePagerAdapter(@NonNull FragmentManager fm, int behavior, ArrayList<HoroscopeModel> horoscopes) {
            super(fm, behavior);
            this.horoscopes = horoscopes;
        }

        @Override
        public int getCount() {
            return horoscopes.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new HoroscopeSlideFragment that gets its model as a serializable
            // argument, which requires HoroscopeModel to be Serializable.
            Fragment slide = new HoroscopeSlideFragment();
            Bundle args = new Bundle();
            args.putSerializable(HoroscopeSlideFragment.ARG_HOROSCOPE, horoscopes.get(position));
            slide.setArguments(args);
            return slide;
        }
    }

}
