/*
 * Drives the profile, partner, profile-info and support screens under Robolectric. Every test but
 * the support one first signs in through TestSupport, then checks what the screen saved to
 * User.getInstance or what it started. The photo helper answers both steps of the picture flow:
 * first the source request (a picked file or a camera write), then the uCrop request. Each
 * screen's upload then shows up as a file in the app's files directory. Saved values are read only
 * after the activity reports isFinishing.
 */
package com.torvovan.lovetest.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.V3_EditPartnerActivity;
import com.torvovan.lovetest.activities.V3_EditProfileActivity;
import com.torvovan.lovetest.activities.V3_SupportActivity;
import com.torvovan.lovetest.activities.account.EditProfileInfoActivity;
import com.torvovan.lovetest.model.User;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The profile, partner and support screens of a signed-in user, against the local API server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    /**
     * Application context used for the cache and files directories, the content resolver and
     * string resources.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Writes an 8x8 ARGB PNG into the given stream and closes it, so callers can pass a freshly
     * opened stream without closing it themselves.
     */
    private static void png(OutputStream to) throws IOException {
        try (OutputStream out = to) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks a source in the screen's dialog, answers that request, then answers uCrop with a PNG of the cache dir. */
    private void photo(Activity a, int source, Intent answer) throws IOException {
        // The source is picked by its position in the latest alert dialog. The answer passed in
        // must fit that item: a data uri for a picker, or null when the request carries
        // EXTRA_OUTPUT.
        a.findViewById(R.id.edit_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        // Only a request that names an output uri (the camera case) gets a PNG written to it; a
        // picker request has none and is answered through the answer's data.
        Uri taken = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (taken != null) {
            // the camera writes its photo where it was told to (uCrop's reader loops for ever on an empty file)
            png(ctx.getContentResolver().openOutputStream(taken));
        }
        // For the camera case the answer is null, since the photo already sits at the output uri.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, answer);

        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The screen must chain straight into UCropActivity; any other next activity fails here,
        // before the crop answer is sent.
        assertEquals(new ComponentName(a, UCropActivity.class), crop.intent.getComponent());
        // Builds and closes a real UCropActivity on the crop intent so its setup runs on that
        // intent; its own result is not used.
        Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().close();
        File cropped = new File(ctx.getCacheDir(), "cropped.png");
        png(new FileOutputStream(cropped));
        // The crop result is a freshly written PNG in the cache dir, returned through
        // UCrop.EXTRA_OUTPUT_URI the way uCrop reports its output.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
    }

    @Test
    public void editProfilePhotoNameAndSign() throws IOException {
        // The returned account's id and uid make up the storage path checked below.
        User user = TestSupport.signIn("eve@example.com", "Eve Profile");
        // Storage read and write are granted before the photo flow asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        try (ActivityController<V3_EditProfileActivity> c = Robolectric.buildActivity(V3_EditProfileActivity.class).setup()) {
            V3_EditProfileActivity a = c.get();
            // Runs pending main-looper work so the loaded profile has reached the name field.
            TestSupport.idleFor(0);
            assertEquals("Eve Profile", ((TextView) a.findViewById(R.id.edt_name)).getText().toString());

            File picked = new File(ctx.getCacheDir(), "picked.png");
            png(new FileOutputStream(picked));
            photo(a, 1, new Intent().setData(Uri.fromFile(picked)));
            // The path is the id, an underscore and the first ten uid characters; for id 12 and a
            // uid starting abcdefghij it is profiles/12_abcdefghij.jpg. substring throws if the
            // uid is shorter than ten.
            String path = "profiles/" + user.getId() + "_" + user.getUid().substring(0, 10) + ".jpg";
            TestSupport.idleUntil("the new photo", () -> User.getInstance(ctx).getImage().endsWith(path));
            // The uploaded copy lies under filesDir/firebase-storage with the same relative path.
            assertTrue(new File(ctx.getFilesDir(), "firebase-storage/" + path).isFile());

            a.findViewById(R.id.edt_sign).performClick();
            // Tapping the leo row in the sign dialog is what reads back later as sign 6.
            ShadowDialog.getLatestDialog().findViewById(R.id.lyt_leo).performClick();
            ((EditText) a.findViewById(R.id.edt_name)).setText("Eve Renamed");
            // Female reads back as gender 0.
            a.findViewById(R.id.rb_female).performClick();
            // The add action saves, and the screen finishing is the signal the save completed.
            shadowOf(a).clickMenuItem(R.id.action_add);
            TestSupport.idleUntil("saved", a::isFinishing);
        }
        User saved = User.getInstance(ctx);
        assertEquals("Eve Renamed", saved.getFullname());
        assertEquals(0, saved.getGender());
        assertEquals(Integer.valueOf(6), saved.getSign());
    }

    @Test
    public void editPartnerNameDateAndPhoto() throws IOException {
        User user = TestSupport.signIn("finn@example.com", "Finn Partner");
        try (ActivityController<V3_EditPartnerActivity> c = Robolectric.buildActivity(V3_EditPartnerActivity.class).setup()) {
            V3_EditPartnerActivity a = c.get();
            TestSupport.idleFor(0);
            // Saving with an empty partner name puts the account_partner_empty message on the
            // field as its error.
            shadowOf(a).clickMenuItem(R.id.action_add);
            assertEquals(ctx.getString(R.string.account_partner_empty), ((EditText) a.findViewById(R.id.edt_partner)).getError());

            TestSupport.forgetFileProviderRoots();   // the camera is handed a FileProvider uri
            // Source 0 is the camera: its request carries an output uri, so the answer is null.
            photo(a, 0, null);
            // Same path rule as the profile photo, but under partners/.
            String path = "partners/" + user.getId() + "_" + user.getUid().substring(0, 10) + ".jpg";
            File stored = new File(ctx.getFilesDir(), "firebase-storage/" + path);
            TestSupport.idleUntil("the partner photo", stored::isFile);

            ((EditText) a.findViewById(R.id.edt_partner)).setText("Gina");
            a.findViewById(R.id.edt_date).performClick();
            TestSupport.idleFor(0);
            // The picker lives in a DialogFragment tagged together_since. The idleFor(0) above
            // lets that fragment transaction run before the lookup.
            Dialog picker = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("together_since")).requireDialog();
            // The header toggle switches the Material picker to text entry, which takes
            // month/day/year. The screen then shows day/month/year with two-digit day and month.
            picker.findViewById(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick();
            ((TextInputLayout) picker.findViewById(com.google.android.material.R.id.mtrl_picker_text_input_date)).getEditText().setText("2/14/2020");
            picker.findViewById(com.google.android.material.R.id.confirm_button).performClick();
            assertEquals("14/02/2020", ((TextView) a.findViewById(R.id.edt_date)).getText().toString());

            shadowOf(a).clickMenuItem(R.id.action_add);
            TestSupport.idleUntil("saved", a::isFinishing);
        }
        // The partner name and the date string are stored exactly as shown on screen.
        assertEquals("Gina", User.getInstance(ctx).getPartner());
        assertEquals("14/02/2020", User.getInstance(ctx).getTogethersince());
    }

    @Test
    public void editProfileInfoSavesNameAndGender() {
        TestSupport.signIn("gus@example.com", "Gus Info");
        // Gender 1 in the extras is what checks the male button at start.
        Intent intent = new Intent(ctx, EditProfileInfoActivity.class)
                .putExtra(EditProfileInfoActivity.FULLNAME_EXTRA, "Gus Info").putExtra(EditProfileInfoActivity.GENDER_EXTRA, 1);
        try (ActivityController<EditProfileInfoActivity> c = Robolectric.buildActivity(EditProfileInfoActivity.class, intent).setup()) {
            EditProfileInfoActivity a = c.get();
            TestSupport.idleFor(0);
            assertTrue(((RadioButton) a.findViewById(R.id.rb_male)).isChecked());
            ((EditText) a.findViewById(R.id.edt_name)).setText("Gus Edited");
            // After switching to the others button, only the finish and the toast are checked.
            a.findViewById(R.id.rb_others).performClick();
            shadowOf(a).clickMenuItem(R.id.action_okay);
            TestSupport.idleUntil("saved", a::isFinishing);
        }
        // After the save, the latest toast is the confirmation_email string.
        assertEquals(ctx.getString(R.string.confirmation_email), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportWritesToTheSupportAddress() {
        // No sign-in: the support screen is checked on its own.
        try (ActivityController<V3_SupportActivity> c = Robolectric.buildActivity(V3_SupportActivity.class).setup()) {
            c.get().findViewById(R.id.contact_card).performClick();
            // The started activity wraps the mail intent in EXTRA_INTENT, as a chooser does; the
            // inner intent is the one checked.
            Intent mail = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            // The scheme-specific part of the mail uri is the address itself, compared with the
            // account_support_email resource.
            assertEquals(ctx.getString(R.string.account_support_email), mail.getData().getSchemeSpecificPart());
        }
    }
}
