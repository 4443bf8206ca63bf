package com.torvovan.lovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's theme and resources as aapt built them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void themeAndZodiacSheetInflate() {
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        TypedValue primary = new TypedValue();
        ctx.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(ctx.getColor(R.color.myPrimaryColor), primary.data);

        View sheet = LayoutInflater.from(ctx).inflate(R.layout.v2_dialog_zodiac_list, null);
        assertNotNull(sheet.findViewById(R.id.lyt_aquarius));
        assertNotNull(sheet.findViewById(R.id.lyt_capricorn));
        assertEquals(12, ctx.getResources().getStringArray(R.array.zodiac_signs).length);
    }
}
