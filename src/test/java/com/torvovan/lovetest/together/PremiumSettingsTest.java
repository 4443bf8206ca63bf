/*
 * Drives the subscription screen, the premium-member screen and the notification settings through
 * their views. buySubscription opens the subscription screen, waits for both price tags to fill,
 * selects the second card and taps subscribe. The two purchase tests differ only in
 * BillingClient.answerPaidInTestsOnly: left false, premiumUser stays -1 and the screen stays open;
 * set true, premiumUser becomes 1 and the screen finishes. Both static flags carry over between
 * tests, so unpaid() puts them back after each one. The settings test depends on the toggles being
 * saved between two starts of the settings screen.
 */
package com.torvovan.lovetest.together;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.billingclient.api.BillingClient;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.SettingActivityV2;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.V3_PremiumMemberActivity;
import com.torvovan.lovetest.activities.V3_SubscriptionActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Buying premium on the billing stand-in, the premium-member screen, and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class PremiumSettingsTest {

    /**
     * Every screen in this class is started through this rule.
     */
    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    /** Back to unpaid: both flags outlive a test. */
    @After
    public void unpaid() {
        BillingClient.answerPaidInTestsOnly = false;
        // -1 is what aPurchaseStaysUnpaid expects after a purchase, so restoring it means the
        // order the tests run in does not matter.
        LoveTestApp.premiumUser = -1;
    }

    private static String text(Activity screen, int id) {
        // Returns the view's current text as a String; the cast fails if the id names a view that
        // is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the premium screen, waits for both prices, picks the subscription and taps subscribe. */
    private V3_SubscriptionActivity buySubscription() {
        V3_SubscriptionActivity screen = screens.start(V3_SubscriptionActivity.class, null);
        // The prices are filled in after the screen starts, so the test waits until both tags are
        // non-empty; reading them at once would see empty strings.
        TestSupport.idleUntil("both prices", () -> !text(screen, R.id.price_tag_1).isEmpty()
                && !text(screen, R.id.price_tag_2).isEmpty());
        assertEquals("$9.99", text(screen, R.id.price_tag_1));
        assertEquals("$2.99", text(screen, R.id.price_tag_2));
        // Tapping the second card must leave cover_1 visible before subscribe is tapped.
        screen.findViewById(R.id.premium_card_2).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cover_1).getVisibility());
        screen.findViewById(R.id.subscribe).performClick();
        // Gives the purchase 100 ms to finish, so its result is in place when the caller checks
        // premiumUser and isFinishing.
        TestSupport.idleFor(100);
        return screen;
    }

    @Test
    public void aPurchaseStaysUnpaid() {
        V3_SubscriptionActivity screen = buySubscription();
        // With the paid flag left false, the purchase must neither mark the user premium nor close
        // the screen.
        assertEquals(-1, LoveTestApp.premiumUser);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPaidSubscriptionShowsTheMemberScreen() {
        // Set before buySubscription so that the purchase answers as paid; unpaid() clears it
        // again afterwards.
        BillingClient.answerPaidInTestsOnly = true;
        assertTrue(buySubscription().isFinishing());
        assertEquals(1, LoveTestApp.premiumUser);

        // Started once premiumUser is 1, so the member screen hides the first card and offers
        // subscription management under the subscription title.
        V3_PremiumMemberActivity member = screens.start(V3_PremiumMemberActivity.class, null);
        assertEquals(View.GONE, member.findViewById(R.id.premium_card_1).getVisibility());
        assertEquals(View.VISIBLE, member.findViewById(R.id.manage_subscription).getVisibility());
        assertEquals(member.getString(R.string.premium_member_subs_title), text(member, R.id.sub_title));
    }

    @Test
    public void notificationTogglesAreKept() {
        SettingActivityV2 settings = screens.start(SettingActivityV2.class, null);
        // All three kinds start switched on, so the label reads Active; turning off two of them
        // makes it Inactive.
        assertEquals("Active", text(settings, R.id.all_notif_label));
        settings.findViewById(R.id.feed_notif).performClick();
        settings.findViewById(R.id.anniversary_notif).performClick();
        assertEquals("Inactive", text(settings, R.id.all_notif_label));

        // A second start reads the saved state: the horoscope box stays checked and the two
        // unchecked boxes stay off.
        SettingActivityV2 again = screens.start(SettingActivityV2.class, null);
        assertTrue(((CheckBox) again.findViewById(R.id.daily_horoscope_notif)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.feed_notif)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.anniversary_notif)).isChecked());

        // the main switch turns every kind off, then on again
        SwitchCompat all = again.findViewById(R.id.all_notif);
        all.performClick();
        assertFalse(((CheckBox) again.findViewById(R.id.daily_horoscope_notif)).isChecked());
        all.performClick();
        assertTrue(((CheckBox) again.findViewById(R.id.feed_notif)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.anniversary_notif)).isChecked());
        // Once every box is checked again, the label returns to Active.
        assertEquals("Active", text(again, R.id.all_notif_label));
    }
}
