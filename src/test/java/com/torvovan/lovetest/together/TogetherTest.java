/*
 * Checks the together-since screen for a user whose start date is written through User.updateUser
 * before the screen opens. together and since are also used by WidgetsTest: they sign in a user,
 * store the start date as dd/MM/yyyy with partner Sam, and return the user. Each test opens
 * V3_TogetherActivity through the Screens rule and asserts on its public fields: the letter text,
 * the anniversary and special-day lists with their adapters, the date picker and the background
 * image. pickDay15 and findMonth search the Material date picker's own view tree to choose a day.
 */
package com.torvovan.lovetest.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.Gson;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.V3_TogetherActivity;
import com.torvovan.lovetest.api.ApiCalls;
import com.torvovan.lovetest.api.TogetherSinceBgTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.TogetherBgEvent;
import com.torvovan.lovetest.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/** The together-since screen: the letter, the anniversaries and the special days. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TogetherTest {

    /**
     * Fixed when the class loads, so every start date a test builds and every count it expects
     * share one reference day.
     */
    static final LocalDate TODAY = LocalDate.now();

    /** A signed-in user "Ann Lee" with partner Sam, together since the given day. */
    static User together(String email, LocalDate since) {
        return since(TestSupport.signIn(email, "Ann Lee"), since);
    }

    static User since(User user, LocalDate since) {
        // The stored format puts a two-digit day first, then a two-digit month, then the
        // four-digit year, separated by slashes.
        user.setTogethersince(since.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        user.setPartner("Sam");
        // Writes the changed user back as JSON, so screens and widgets opened afterwards read the
        // new date and partner.
        User.updateUser(RuntimeEnvironment.getApplication(), new Gson().toJson(user));
        return user;
    }

    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    private V3_TogetherActivity open(Intent intent) {
        return screens.start(V3_TogetherActivity.class, intent);
    }

    /**
     * Package-visible so that WidgetsTest can read widget views with it.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void letterAndAnniversariesForAPastDate() {
        // 27 months back from a day of month up to the 28th, so no month end shortens the count
        LocalDate before = TODAY.minusDays(5);
        // A start day of the 29th, 30th or 31st becomes the 28th, and 27 months before the 28th is
        // again a 28th, so the letter always reads exactly 2 years, 3 months plus the days from
        // that day to today.
        if (before.getDayOfMonth() > 28) before = before.withDayOfMonth(28);
        together("past@example.com", before.minusMonths(27));
        V3_TogetherActivity screen = open(null);

        assertEquals("Dear Sam,", screen.togetherTitle.getText().toString());
        // At least 5, and more when the clamp to the 28th moved the day further back.
        long days = ChronoUnit.DAYS.between(before, TODAY);
        assertTrue(screen.togetherBody.getText().toString().contains("2 years, 3 months, " + days + " days"));
        assertEquals("With love, Ann", screen.togetherFooter.getText().toString());

        RecyclerView list = screen.anniversaryRecycler;
        TestSupport.idleUntil("anniversary rows", () -> list.getChildCount() > 0);
        // Twenty-seven months plus at least 5 days is past the second anniversary, so the first
        // row is the third year and fewer than 366 days remain.
        assertEquals("3 years", text(list.getChildAt(0), R.id.years));
        long left = screen.anniversaryAdapter.anniversaries.get(0).getDaysLeft();
        assertTrue(left > 0 && left < 366);
        assertEquals(left + " days left", text(list.getChildAt(0), R.id.days_left));
        assertEquals("Next anniversary in " + left + " days", screen.loveAnniversaryText.getText().toString());
        assertTrue(screen.loveAnniversaryGift.getText().toString().contains("leather"));   // 3rd year
    }

    @Test
    public void addAndDeleteASpecialDayButNotValentinesDay() {
        // One year back gives a couple whose special days list starts with Valentine's day alone.
        together("days@example.com", TODAY.minusYears(1));
        V3_TogetherActivity screen = open(null);
        RecyclerView days = screen.specialDaysRecycler;
        TestSupport.idleUntil("Valentine's day", () -> days.getChildCount() == 1);
        assertEquals("Valentine's day", text(days.getChildAt(0), R.id.label));
        // Valentine's day is a built-in row, so a long press on it must open no dialog.
        days.getChildAt(0).performLongClick();
        assertNull("no delete dialog for Valentine's day", ShadowDialog.getLatestDialog());

        // a label of 3 letters is refused, a longer one opens the date picker
        screen.specialDayEdit.setText("abc");
        screen.addSpecialDayIcon.performClick();
        // A refused label adds no picker fragment, so isAdded stays false.
        assertFalse(screen.datePicker.isAdded());
        screen.specialDayEdit.setText("First date");
        screen.addSpecialDayIcon.performClick();
        TestSupport.idleUntil("the date picker", () -> screen.datePicker.isAdded());
        // Every month has a 15th, so the pick works whichever month the picker opens on.
        pickDay15(screen.datePicker);
        TestSupport.idleUntil("the new day", () -> days.getChildCount() == 2);
        assertEquals("First date", text(days.getChildAt(1), R.id.label));
        // The stored day begins with the day of the month, so the chosen day shows as the prefix
        // "15/".
        assertTrue(screen.specialDaysAdapter.specialDays.get(1).getDay().startsWith("15/"));

        days.getChildAt(1).performLongClick();
        // A day the user added does offer a delete dialog; its positive button removes the row.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("the row removed", () -> days.getChildCount() == 1);

        // the server has dropped it too: a new visit lists Valentine's day alone
        TestSupport.idleFor(500);
        V3_TogetherActivity again = open(null);
        TestSupport.idleUntil("the list", () -> again.specialDaysRecycler.getChildCount() > 0);
        // Extra time after the first row appears lets the list the server sends replace it before
        // the count is checked.
        TestSupport.idleFor(200);
        assertEquals(1, again.specialDaysAdapter.getItemCount());
    }

    @Test
    public void serverBackgroundAndShareOfTheCard() throws Exception {
        // Run before anything else because the share below hands the card over as a content URI.
        TestSupport.forgetFileProviderRoots();
        together("share@example.com", TODAY.minusYears(1));
        ApiCalls api = new ApiCalls();
        // Runs the background task directly to get the URL the server offers, then passes that URL
        // to the screen as BG_EXTRA.
        String background = api.run(new TogetherSinceBgTask(api.bus, new APIWrapper()), TogetherBgEvent.class).getBackgroundUrl();
        V3_TogetherActivity screen = open(new Intent().putExtra("BG_EXTRA", background));
        // The screen loads the image named by that extra; a non-null drawable shows that it
        // arrived.
        TestSupport.idleUntil("the background", () -> screen.togetherBg.getDrawable() != null);

        // share asks for the storage permissions first, then sends the card as a JPEG; as on a device,
        // Pictures/ lies under the external storage root (Robolectric keeps the two apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // Without the storage permissions, the first share shows a dialog instead of sending the
        // card.
        assertNotNull(ShadowDialog.getLatestDialog());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(screen).clickMenuItem(R.id.action_share);
        // The started activity is a chooser, and the send intent itself travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // Opens the EXTRA_STREAM URI through the content resolver, so the image must exist and be
        // readable there.
        try (InputStream image = screen.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(0xFF, image.read());   // a JPEG starts FF D8
            assertEquals(0xD8, image.read());
        }
    }

    /** Taps day 15 of the month the picker shows, then OK. */
    private static void pickDay15(MaterialDatePicker<?> picker) {
        // The picker is a dialog fragment, so its views live in the dialog's window, not in the
        // activity.
        View root = picker.requireDialog().getWindow().getDecorView();
        GridView month = findMonth(root);
        // Walks the grid by adapter position; cells that hold no day have null items and are
        // skipped.
        for (int i = 0; i < month.getAdapter().getCount(); i++) {
            Long day = (Long) month.getAdapter().getItem(i);   // the picker's days are UTC midnights
            if (day != null && Instant.ofEpochMilli(day).atZone(ZoneOffset.UTC).getDayOfMonth() == 15) {
                // performItemClick needs the child view, and children are counted from the first
                // visible position, not from the adapter position.
                month.performItemClick(month.getChildAt(i - month.getFirstVisiblePosition()), i, i);
                break;
            }
        }
        // Pressing the picker's confirm button accepts the selected day.
        root.findViewById(com.google.android.material.R.id.confirm_button).performClick();
        TestSupport.idleFor(50);
    }

    /** The first month grid in the picker's view tree (the weekday header is a 7-cell grid). */
    private static GridView findMonth(View view) {
        // More than 27 cells tells a month grid (at least 28 days) apart from the 7-cell weekday
        // header.
        if (view instanceof GridView && ((GridView) view).getAdapter().getCount() > 27) return (GridView) view;
        // Searches depth-first: the first match in child order wins, and null comes back when the
        // tree has no month grid.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findMonth(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
