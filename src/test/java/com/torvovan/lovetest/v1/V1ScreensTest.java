/*
 * Drives the first-version screens through their views and checks which screen each one starts
 * next and the result it carries. start builds each activity through setup, next checks the class
 * of the next started activity, and type fills an EditText. The names, quiz, fingerprint and
 * zodiac tests work out their expected scores from Brain with the same names, so they follow
 * whatever Brain returns; the fingerprint and zodiac scores are checked as ranges. The wheel test
 * turns the menu with made-up touch events, and the names test continues into MainActivity's
 * history and clears it.
 */
package com.torvovan.lovetest.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.torvovan.lovetest.FingerPrintActivity;
import com.torvovan.lovetest.FingerPrintActivity2;
import com.torvovan.lovetest.LoveTestActivity;
import com.torvovan.lovetest.LoveTestActivitySlider;
import com.torvovan.lovetest.MainActivity;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.ZodiacActivity;
import com.torvovan.lovetest.ZodiacActivitySlider;
import com.torvovan.lovetest.activities.V3_LoveCardsActivity;
import com.torvovan.lovetest.brain.Brain;
import com.torvovan.lovetest.brain.WheelMenu;
import com.torvovan.lovetest.fragments.LoveTestFragment;
import com.torvovan.lovetest.fragments.ZodiacSignFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The version-1 screens: wheel home, names test with its history, fingerprint test, zodiac test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class V1ScreensTest {

    /**
     * setup runs the activity through create, start and resume, so its views exist before the test
     * reads them.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Each call takes one started intent off the queue, so calls have to follow the order of
        // the launches; with nothing started, the intent is null and the check fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Drags a finger a quarter turn counter-clockwise (stopping 10 degrees short, so the wheel
     * has to snap) around the wheel's centre.
     */
    private static void turnOneDivision(View wheel) {
        // The drag circle is centred on the wheel with a radius of a quarter of its width, so
        // every point stays inside the view.
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = cx / 2;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at the top of the circle, angle 0.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy - r, 0));
        for (int deg = 10; deg <= 80; deg += 10) {
            // With x = cx + r·sin(a) and y = cy − r·cos(a), a negative angle moves left from the
            // top, that is counter-clockwise on screen; for example, 80 degrees gives x ≈ cx −
            // 0.98r and y ≈ cy − 0.17r.
            double a = Math.toRadians(-deg);
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)), 0));
        }
        // The finger lifts at the centre, so the lift itself adds no further angle.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    @Test
    public void wheelPicksEachOfItsFourScreens() {
        MainActivity main = start(MainActivity.class, null);
        // Waiting for the ok button keeps the turns and clicks below from arriving before the
        // wheel is ready.
        TestSupport.idleUntil("the wheel enabled", () -> main.findViewById(R.id.ok).getVisibility() == View.VISIBLE);
        WheelMenu wheel = main.findViewById(R.id.wheel);
        TextView title = main.findViewById(R.id.textViewTitle);
        Class<?>[] screens = {LoveTestActivitySlider.class, V3_LoveCardsActivity.class,
                FingerPrintActivity.class, ZodiacActivitySlider.class};
        String[] titles = {"Love test", "Love card", "Fingerprint", "Zodiac"};
        // Slot 0 is checked before any turn; each later slot comes from one more turn, and ok must
        // start the matching screen.
        for (int slot = 0; slot < 4; slot++) {
            if (slot > 0) turnOneDivision(wheel);
            assertEquals(slot, wheel.getSelectedPosition());
            assertEquals(titles[slot], title.getText().toString());
            main.findViewById(R.id.ok).performClick();
            next(main, screens[slot]);
        }
        // A fifth turn wraps from slot 3 back to 0, which shows the wheel has exactly four slots.
        turnOneDivision(wheel);
        assertEquals(0, wheel.getSelectedPosition());
    }

    @Test
    public void namesTestIsSavedInHistoryAndCleared() {
        LoveTestActivitySlider slider = start(LoveTestActivitySlider.class, null);
        // Tapping next with both names empty shows the validation toast and starts nothing.
        slider.findViewById(R.id.next).performClick();
        assertEquals(slider.getString(R.string.toast_valid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(slider).getNextStartedActivity());

        View page = slider.findViewById(R.id.pager);
        type(page, R.id.your_name, "Anna");
        type(page, R.id.his_name, "Tom");
        slider.findViewById(R.id.next).performClick();
        Intent result = next(slider, LoveTestActivity.class);
        // The expected score is taken from Brain with the same names rather than written in as a
        // fixed number.
        int love = new Brain("Anna", "Tom").getLove();
        assertEquals(love, result.getIntExtra(LoveTestActivitySlider.RESULT, -1));

        LoveTestActivity resultScreen = start(LoveTestActivity.class, result);
        View button = resultScreen.findViewById(R.id.buttonLove);
        // The score counts up before buttonLove appears; after that, the text is the score
        // followed by %.
        TestSupport.idleUntil("the score counted up", () -> button.getVisibility() == View.VISIBLE);
        assertEquals(love + "%", ((TextView) resultScreen.findViewById(R.id.textViewResult)).getText().toString());

        MainActivity main = start(MainActivity.class, null);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.item_history, 0);
        // The history list is swapped in after the menu action and may not exist yet, so the wait
        // checks for null first.
        TestSupport.idleUntil("the history row", () -> main.findViewById(R.id.list) != null
                && ((RecyclerView) main.findViewById(R.id.list)).getChildCount() == 1);
        RecyclerView list = main.findViewById(R.id.list);
        View row = list.getChildAt(0);
        assertEquals("Anna & Tom", ((TextView) row.findViewById(R.id.history_names)).getText().toString());
        assertEquals(love + "%", ((TextView) row.findViewById(R.id.history_pourcentage)).getText().toString());

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_clear_history).getActionView().performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing leaves no rows and shows the empty TextView instead.
        TestSupport.idleUntil("the history cleared", () -> list.getChildCount() == 0
                && main.findViewById(android.R.id.empty) instanceof TextView);
    }

    @Test
    public void quizAveragesTheAnswersWithTheNames() {
        // simpleTest set to false turns the slider into the 19-question quiz that follows the
        // names page.
        Intent intent = new Intent().putExtra("simpleTest", false);
        LoveTestActivitySlider slider = start(LoveTestActivitySlider.class, intent);
        ViewPager pager = slider.findViewById(R.id.pager);
        type(pager, R.id.your_name, "Anna");
        type(pager, R.id.his_name, "Tom");
        slider.findViewById(R.id.next).performClick();
        // Pages 1 to 19 are the questions; several fragments can be attached at once, so each
        // page's fragment is found by its POSITION argument.
        for (int page = 1; page <= 19; page++) {
            for (Fragment f : slider.getSupportFragmentManager().getFragments()) {
                if (f instanceof LoveTestFragment && f.getArguments().getInt(LoveTestFragment.POSITION) == page) {
                    f.getView().findViewById(R.id.score_layout_0).performClick();   // first answer
                }
            }
            // next moves through questions 1 to 18, and done ends question 19.
            slider.findViewById(page < 19 ? R.id.next : R.id.done).performClick();
        }
        // the first answers score 1490 over 19 questions, the names add a tenth of their score
        int expected = (int) (1490 / 19.0 + new Brain("Anna", "Tom").getLove() / 10);
        assertEquals(expected, next(slider, LoveTestActivity.class).getIntExtra(LoveTestActivitySlider.RESULT, -1));
    }

    @Test
    public void fingerprintTestShowsAScore() {
        FingerPrintActivity names = start(FingerPrintActivity.class, null);
        View root = names.getWindow().getDecorView();
        type(root, R.id.editTextGirl, "Julia");
        type(root, R.id.editTextBoy, "Romeo");
        names.findViewById(R.id.buttonLove).performClick();
        Intent intent = next(names, FingerPrintActivity2.class);

        FingerPrintActivity2 scan = start(FingerPrintActivity2.class, intent);
        // A touch-down on each scan area starts that scan, and both scans must finish before the
        // score appears.
        for (int id : new int[]{R.id.scan_bg1, R.id.scan_bg2}) {
            long t = SystemClock.uptimeMillis();
            scan.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        }
        View back = scan.findViewById(R.id.buttonLove);
        TestSupport.idleUntil("both scans and the score", () -> back.getVisibility() == View.VISIBLE);
        String shown = ((TextView) scan.findViewById(R.id.textViewResult)).getText().toString();
        int score = Integer.parseInt(shown.replace("%", ""));
        // The base is Brain's score for the lowercased names, capped at 100.
        int base = Math.min(new Brain("julia", "romeo").getLove(), 100);
        // The shown score may range from base − 5 to base + 4 but never above 100; for example, a
        // base of 100 allows 95 to 100.
        assertTrue(shown, score >= base - 5 && score <= Math.min(base + 4, 100));
    }

    /**
     * Each birth-date picker sits on the ZodiacSignFragment whose POSITION argument matches the
     * page; if no such page is attached, the test fails.
     */
    private static DatePicker datePicker(FragmentActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZodiacSignFragment && f.getArguments().getInt(ZodiacSignFragment.POSITION) == position) {
                return f.getView().findViewById(R.id.birth_date);
            }
        }
        throw new AssertionError("no birth date page " + position);
    }

    @Test
    public void zodiacTestFromTwoBirthDates() {
        ZodiacActivitySlider slider = start(ZodiacActivitySlider.class, null);
        View pages = slider.findViewById(R.id.pager);
        type(pages, R.id.your_name, "Anna");
        type(pages, R.id.his_name, "Tom");
        // Page 1 holds the first birth date and page 2 the second.
        slider.findViewById(R.id.next).performClick();
                datePicker(slider, 1).updateDate(1990, Calendar.MARCH, 25);      // Aries
        slider.findViewById(R.id.next).performClick();
                datePicker(slider, 2).updateDate(1992, Calendar.AUGUST, 10);     // Leo
        slider.findViewById(R.id.done).performClick();
        Intent intent = next(slider, ZodiacActivity.class);
        assertEquals(2, intent.getIntExtra(ZodiacActivitySlider.YOURSIGNE, -1));
        assertEquals(6, intent.getIntExtra(ZodiacActivitySlider.HISSIGNE, -1));

        // The result screen names both signs from the intent's extras.
        ZodiacActivity result = start(ZodiacActivity.class, intent);
        assertEquals("Aries", ((TextView) result.findViewById(R.id.nom_1)).getText().toString());
        assertEquals("Leo", ((TextView) result.findViewById(R.id.nom_2)).getText().toString());
        View button = result.findViewById(R.id.buttonLove);
        TestSupport.idleUntil("the score counted up", () -> button.getVisibility() == View.VISIBLE);
        // Aries and Leo score 80 in the table, plus 0 to 9
        int score = Integer.parseInt(((TextView) result.findViewById(R.id.textViewResult)).getText().toString().replace("%", ""));
        assertTrue(score + "%", score >= 80 && score <= 89);
    }
}
