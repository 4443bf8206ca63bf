/*
 * Drives the card editor under Robolectric on a fixed screen size and density, so touch
 * coordinates land where the tests expect. One test builds a card end to end: card pick, text,
 * sticker, drag, recreation and share. One feeds a picked photo through the uCrop request. One
 * points the API at a refusing server to watch the list's loading row. The drag helper sends
 * synthetic motion events, and each wait on async loading polls through TestSupport.idleUntil.
 */
package com.torvovan.lovetest.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.V3_LoveCardsActivity;
import com.torvovan.lovetest.ui.TextEditorDialogFragment;
import com.torvovan.lovetest.widget.MotionView;
import com.torvovan.lovetest.widget.entity.ImageEntity;
import com.torvovan.lovetest.widget.entity.MotionEntity;
import com.torvovan.lovetest.widget.entity.TextEntity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/** The love-card editor against the local API server: cards, own photo, text, stickers, moving, sharing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LoveCardsTest {

    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    @Test
    public void makeAndShareACard() throws Exception {
        // Starts the local API server before the screen asks for its first card page.
        TestSupport.server();
        // Called before the screen is built, since the share step serves its JPEG through a
        // FileProvider uri.
        TestSupport.forgetFileProviderRoots();
        ActivityController<V3_LoveCardsActivity> controller = screens.controller(V3_LoveCardsActivity.class, null);
        V3_LoveCardsActivity activity = controller.get();

        // the first page of cards arrives after the "your photo" slot; pick the first card
        RecyclerView cards = activity.findViewById(R.id.card_list);
        // Nine items means the photo slot plus a full first page of eight cards.
        TestSupport.idleUntil("the first cards page", () -> cards.getAdapter().getItemCount() == 9);
        // Position 1 is therefore the first card.
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        ImageView background = activity.findViewById(R.id.cadre);
        // The background loads asynchronously, so the test polls until the frame has a drawable.
        TestSupport.idleUntil("the card background", () -> background.getDrawable() != null);

        // a text, typed into the editor dialog
        RecyclerView menu = activity.findViewById(R.id.bottom_menu_recycler);
        // Bottom-menu position 1 opens the text panel, whose new-text button opens the editor
        // dialog. Each click is followed by idleFor(0) so the fragment transaction has run.
        menu.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.idleFor(0);
        activity.findViewById(R.id.text_entity_new_text).performClick();
        TestSupport.idleFor(0);
        // The editor fragment is found under a tag equal to its class name.
        TextEditorDialogFragment editor = (TextEditorDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TextEditorDialogFragment.class.getName());
        EditText input = editor.getDialog().findViewById(R.id.edit_text_view);
        input.setText("Be mine");
        editor.getDialog().findViewById(R.id.text_editor_done).performClick();
        TestSupport.idleFor(0);
        MotionView motionView = activity.findViewById(R.id._motion_view);
        // The finished text becomes the motion view's selected entity.
        TextEntity text = (TextEntity) motionView.getSelectedEntity();
        assertEquals("Be mine", text.getLayer().getText());

        // a sticker from the stickers panel, then dragged by one finger
        menu.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestSupport.idleFor(0);
        RecyclerView stickers = activity.findViewById(R.id.stickers_list);
        stickers.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The clock is advanced 500 ms, then polled until an ImageEntity is selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.idleUntil("the sticker", () -> motionView.getSelectedEntity() instanceof ImageEntity);
        MotionEntity sticker = motionView.getSelectedEntity();
        // The center is read before and after the drag, which moves it by dx and dy to within one
        // pixel.
        PointF from = sticker.absoluteCenter();
        drag(motionView, from, 150, -200);
        PointF to = sticker.absoluteCenter();
        assertEquals(from.x + 150, to.x, 1);
        assertEquals(from.y - 200, to.y, 1);

        // the card survives a recreation (rotation) with the sticker where it was left
        controller.recreate();
        activity = controller.get();
        TestSupport.idleFor(0);
        MotionEntity restored = ((MotionView) activity.findViewById(R.id._motion_view)).getSelectedEntity();
        assertTrue(restored instanceof ImageEntity);
        // Only x is compared after the restore, to within one pixel.
        assertEquals(to.x, restored.absoluteCenter().x, 1);

        // share: a chooser around ACTION_SEND with the rendered JPEG behind a content:// uri
        activity.findViewById(R.id.toolbar_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus .provider, and the stream must decode as a
        // bitmap.
        assertEquals(activity.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void ownPhotoFromFilesThroughUCrop() throws Exception {
        TestSupport.server();
        V3_LoveCardsActivity activity = screens.start(V3_LoveCardsActivity.class, null);
        // Storage permissions are granted before the photo button is clicked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.cards_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        File photo = new File(activity.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 90x160 image, already in the 9:16 shape the crop request asks for.
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // X over Y from the crop extras. The defaults 0 and 1 make a missing extra give 0 instead
        // of dividing by zero, and the check then fails.
        assertEquals(9f / 16f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1), 1e-3);

        // uCrop answers with the file it was told to write
        Uri cropped = UCrop.getOutput(crop.intent);
        // Copies the photo to the path uCrop was told to write, then returns that uri as its
        // output.
        Files.copy(photo.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        ImageView background = activity.findViewById(R.id.cadre);
        TestSupport.idleUntil("the photo background", () -> background.getDrawable() != null);
    }

    @Test
    public void aCardPageThatFailsToLoadDropsItsSpinnerRow() throws Exception {
        // The working server's URL is kept so finally can point the property back at it.
        String server = TestSupport.server();
        HttpServer refusing = TestSupport.refusingServer();
        System.setProperty("lovetest.api.url", TestSupport.url(refusing));
        LoveTestApp.loading = false;   // as in a fresh app: other screens' tests share this static flag
        try {
            V3_LoveCardsActivity activity = screens.start(V3_LoveCardsActivity.class, null);
            RecyclerView cards = activity.findViewById(R.id.card_list);
            // 300 ms lets the first, refused page settle before the swipe.
            TestSupport.idleFor(300);
            // swiping to the end asks for more; the server refuses the page and its spinner row goes away
            drag(cards, new PointF(300, 60), -200, 0);
            // Right after the swipe the list holds the photo slot and one spinner row.
            assertEquals(2, cards.getAdapter().getItemCount());
            // Once the refused page is handled, the spinner row is gone, leaving the photo slot,
            // and the shared flag is false again.
            TestSupport.idleUntil("the failed page", () -> cards.getAdapter().getItemCount() == 1 && !LoveTestApp.loading);
        } finally {
            // Restores the URL and stops the refusing server with no delay, whether or not the
            // assertions passed.
            System.setProperty("lovetest.api.url", server);
            refusing.stop(0);
        }
    }

    /**
     * Sends a down event, four moves each a quarter of the way 20 ms apart, and an up at the full
     * offset at 100 ms. For dx 150 the moves land 37.5, 75, 112.5 and 150 past from.x.
     */
    private static void drag(View view, PointF from, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from.x + dx * i / 4, from.y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, from.x + dx, from.y + dy, 0));
    }
}
