package com.torvovan.lovetest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.digitalads.sdk.DigitalAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * showIntertitial(Activity, int, boolean): which ad it picks and what it tells the caller, with the
 * ad stand-ins (placements from InitConfig.defaultJson: 20 disabled, 22 and 29 AdMob interstitials).
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalAdsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DigitalAds ads = new DigitalAds(activity);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void noBackup() {
        LoveTestApp.adsConfig.setInterstitial_backup(null);
    }

    @Test
    public void loadedAdIsShownAndFinishesTheScreenWhenClosed() {
        ads.loadAds(activity, 22);
        idle();
        assertEquals(DigitalAds.AD_SHOWN, ads.showIntertitial(activity, 22, true));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(activity.isFinishing());
        ad.dismiss();
        idle();
        assertTrue(activity.isFinishing());

        // closing requested the next ad; without finish the screen stays
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(DigitalAds.AD_SHOWN, ads.showIntertitial(next, 22, false));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertFalse(next.isFinishing());
    }

    @Test
    public void fallbacksAndNothingToShow() {
        // disabled placement, and an AdMob placement with nothing loaded, no backup, no AppLovin ad
        assertEquals(DigitalAds.NO_AD, ads.showIntertitial(activity, 20, true));
        assertEquals(DigitalAds.NO_AD, ads.showIntertitial(activity, 29, true));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        // the backup unit is requested and shown once loaded
        LoveTestApp.adsConfig.setInterstitial_backup("backup-unit");
        assertEquals(DigitalAds.AD_SHOWN, ads.showIntertitial(activity, 29, false));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        LoveTestApp.adsConfig.setInterstitial_backup(null);

        // without a backup, a ready AppLovin interstitial is the last resort
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        DigitalAds fresh = new DigitalAds(other);
        AppLovinSdk.getInstance(other).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, fresh.appLovinAdLoadListener);
        idle();
        assertEquals(DigitalAds.AD_SHOWN, fresh.showIntertitial(other, 29, true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(other.isFinishing());
        assertEquals(DigitalAds.NO_AD, fresh.showIntertitial(other, 29, true));
    }
}
