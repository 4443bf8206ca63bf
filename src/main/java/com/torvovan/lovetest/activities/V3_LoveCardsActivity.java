/*
 * Runs a greeting-card editor screen: a background (card image, picked or camera photo, or flat
 * color) sits under a MotionView, which holds text and image sticker entities the user moves and
 * edits. The composite is drawn to a JPEG and shared. Three bottom panels (cards, text tools,
 * stickers) are switched both by the bottom-menu event and by the entity-selection callback, which
 * also sets the toolbar mode and the highlighted menu item. Card pages arrive as EventBus events
 * from CardsTask, and camera, gallery and UCrop results come back through onActivityResult and end
 * up in backgroundImage. Delayed startup tasks are kept in fields so onResume can repost them
 * after onPause or onStop has cleared the handlers. EventBus registration is tied to
 * onStart/onStop.
 */
package com.torvovan.lovetest.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caverock.androidsvg.SVG;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.torvovan.lovetest.CardSelectAdapter;
import com.torvovan.lovetest.Cards;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.adapter.LoveCardsAdapter;
import com.torvovan.lovetest.adapter.StickersAdapter;
import com.torvovan.lovetest.adapter.V3_BottomMenuAdapter;
import com.torvovan.lovetest.api.CardsTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.CardsBottomMenuSelectedEvent;
import com.torvovan.lovetest.api.events.CardsEvent;
import com.torvovan.lovetest.api.events.StickerSelectedEvent;
import com.torvovan.lovetest.model.LoveCardModel;
import com.torvovan.lovetest.ui.TextEditorDialogFragment;
import com.torvovan.lovetest.ui.adapter.FontsAdapter;
import com.torvovan.lovetest.utils.FontProvider;
import com.torvovan.lovetest.viewmodel.CardInput;
import com.torvovan.lovetest.viewmodel.Font;
import com.torvovan.lovetest.viewmodel.Layer;
import com.torvovan.lovetest.viewmodel.TextLayer;
import com.torvovan.lovetest.widget.MotionView;
import com.torvovan.lovetest.widget.StickerToolbarDefault;
import com.torvovan.lovetest.widget.entity.ImageEntity;
import com.torvovan.lovetest.widget.entity.MotionEntity;
import com.torvovan.lovetest.widget.entity.TextEntity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for the sticker toolbar, the text editor dialog and card selection. Most UI
 * actions also bump LoveTestApp.logActions, which exitConfirmationDialog reads.
 */
public class V3_LoveCardsActivity extends AppCompatActivity implements StickerToolbarDefault.StickerToolbarListener, TextEditorDialogFragment.OnTextLayerCallback, CardSelectAdapter.CardSelection {
    public static final int SELECT_STICKER_REQUEST_CODE = 123;
    public RecyclerView bottomMenuList, cardList, stickersList;
    public ImageView backgroundImage;
    /**
     * Despite its name, this holds the most recent sticker bitmap. loadStickerBitmap fills it and
     * the delayed step in addImageSticker reads it; addImageSticker sets it to null before each
     * load.
     */
    public Bitmap backgroundBitmap = null;
    /**
     * Each Handler is built with the no-argument constructor while the activity is constructed, so
     * its posts run on that thread's looper, the main thread. Keeping separate handlers lets each
     * group of posts be cleared on its own.
     */
    public Handler mainHandler = new Handler(), delayHandler = new Handler(), adsHandler = new Handler(), widgetHandler = new Handler(), stickerHandler = new Handler();
    /**
     * Each task field stays non-null until its run() starts. onResume uses that to tell which
     * startup posts were dropped by onPause/onStop and still need reposting.
     */
    private Runnable adsTask, widgetTask, cardTextTask, unselectTask;
    public V3_BottomMenuAdapter bottomMenuAdapter;
    public StickersAdapter stickersAdapter;
    public TextEditorDialogFragment textEditorDialog;
    public ConstraintLayout cardSelectPanel;
    public RelativeLayout stickersPanel;
    public AlertDialog fontDialog;
    public View textEntityEditPanel;
    /**
     * Filled from motionView.saveState() in onSaveInstanceState. It is kept only in this field and
     * never written into the Bundle; onCreate and onRestoreInstanceState read it back.
     */
    public MotionView.SavedState savedState;
    /**
     * Both indices are cycle positions into the color arrays. They wrap to 0 when they equal the
     * array length and advance after each use.
     */
    public int backgroundColor, backgroundColorIndex = 0, textColorIndex = 0;
    public ArrayList<String> bottomMenuItems = new ArrayList<>();
    public LoveCardsAdapter cardsAdapter;
    public String[] backgroundColors, textColors;
    public ConstraintLayout canvasContainer;
    public StickerToolbarDefault toolbar;
    public FontProvider fontProvider;
    public LoveCardModel initialCard;
    /**
     * Temp JPEG used as the camera capture target and as the UCrop output for both camera and
     * gallery images.
     */
    public File cameraFile;
    public AppCompatImageView chooseColorButton;
    public MotionView motionView;

    /**
     * Rotates about the origin through a Matrix, and Bitmap.createBitmap sizes the result to the
     * rotated bounds with filtering on. For example, 90 degrees turns a 400x300 bitmap into
     * 300x400. The source bitmap is left unchanged.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Builds the layer for plain new text: white, size 0.075 in Font's units (the same size the
     * color overload of addTextSticker uses), and the provider's default typeface. The text is set
     * later by the caller or the editor.
     */
    public final TextLayer createDefaultTextLayer() {
        TextLayer textLayer = new TextLayer();
        Font font = new Font();
        font.setColor(Color.WHITE);
        font.setSize(0.075F);
        font.setTypeface(fontProvider.getDefaultFontName());
        textLayer.setFont(font);
        return textLayer;
    }

    /**
     * Returns the selected entity only when it is a TextEntity. It returns null when there is no
     * MotionView, nothing is selected, or an image sticker is selected, so every text tool can do
     * nothing simply by checking for null.
     */
    @Nullable
    public final TextEntity findSelectedTextEntity() {
        MotionView motionView = this.motionView;
        if (motionView != null) {
            MotionEntity motionEntity = motionView.getSelectedEntity();
            if (motionEntity instanceof TextEntity) {
                return (TextEntity) motionView.getSelectedEntity();
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * The action is counted before the null check, so taps with no text selected still count
     * toward the exit interstitial threshold. Calling updateEntity after the font change lets the
     * entity pick up the new size before invalidate redraws it.
     */
    public final void decreaseFontSize() {
        bumpActionCount();
        TextEntity entity = findSelectedTextEntity();
        if (entity == null) {
            return;
        }
        entity.getLayer().getFont().decreaseSize(0.008f);
        entity.updateEntity();
        motionView.invalidate();
    }

    /**
     * Mirror of decreaseFontSize, with the same 0.008 step, the same counting before the null
     * check, and the same update-then-invalidate order.
     */
    public final void increaseFontSize() {
        bumpActionCount();
        TextEntity entity = findSelectedTextEntity();
        if (entity == null) {
            return;
        }
        entity.getLayer().getFont().increaseSize(0.008f);
        entity.updateEntity();
        motionView.invalidate();
    }

    /**
     * Wires the six buttons of the text panel. It must run after setContentView, because
     * findViewById returns views from the inflated layout; onCreate calls it once.
     */
    public final void bindTextPanelListeners() {
        findViewById(R.id.text_entity_new_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextSelected(true);
            }
        });
        findViewById(R.id.text_entity_font_size_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseFontSize();
            }
        });
        findViewById(R.id.text_entity_font_size_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseFontSize();
            }
        });
        findViewById(R.id.text_entity_color_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTextColor();
            }
        });
        findViewById(R.id.text_entity_font_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontPicker();
            }
        });
        findViewById(R.id.text_entity_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextEditor();
            }
        });
    }

    /**
     * The counter lives on LoveTestApp rather than on this activity, so it builds up across visits
     * until exitConfirmationDialog resets it at 6 or more.
     */
    public final void bumpActionCount() {
        LoveTestApp.logActions++;
    }

    /**
     * PNG/JPG ids are loaded by Glide from the assets stickers folder, and backgroundBitmap is set
     * only when the callback fires later. Any other id is parsed as SVG on the calling thread and
     * rendered into an ARGB_8888 bitmap at the drawable's intrinsic size. On failure the exception
     * is printed and backgroundBitmap keeps its previous value, which is null when called from
     * addImageSticker.
     */
    public final void loadStickerBitmap(String stickerId) {
        // The test is a substring match anywhere in the id, not a suffix check. For example,
        // "a.png.svg" would take the Glide branch.
        if (stickerId.contains(".png") || stickerId.contains(".jpg")) {
            try {
                Glide.with(V3_LoveCardsActivity.this).asBitmap().load(Uri.parse("file:///android_asset/stickers/" + stickerId)).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        backgroundBitmap = resource;
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // try-with-resources closes the asset stream whether parsing succeeds or throws.
            try (InputStream in = getAssets().open("stickers/" + stickerId)) {
                SVG svg = SVG.getFromInputStream(in);
                Picture picture = svg.renderToPicture();
                PictureDrawable pictureDrawable = new PictureDrawable(picture);
                backgroundBitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(backgroundBitmap);

                canvas.drawPicture(pictureDrawable.getPicture());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a new editor dialog with the selected text's current string, or "" when no text entity
     * is selected or its text is null. Edits come back through textChanged, which applies them to
     * whatever text entity is selected at that moment.
     */
    public final void showTextEditor() {
        TextEntity textEntity = findSelectedTextEntity();

        final String initialText = (textEntity == null || textEntity.getLayer().getText() == null) ? "" : textEntity.getLayer().getText();
        textEditorDialog = TextEditorDialogFragment.getInstance(initialText);
        textEditorDialog.show(getSupportFragmentManager(), TextEditorDialogFragment.class.getName());
    }

    /**
     * Adds a text entity sized from motionView's current width and height, then raises it. With a
     * null text the sticker starts empty and the editor is opened at once; with a given text (the
     * widget path) the editor is not shown.
     */
    public void addTextSticker(@Nullable String text) {
        TextLayer textLayer = createDefaultTextLayer();

        if (text != null) {
            textLayer.setText(text);
        }

        TextEntity entity = new TextEntity(textLayer, motionView.getWidth(), motionView.getHeight(), fontProvider);
        motionView.addEntityAndPosition(entity);

        // Halving the y of the absolute center moves the entity halfway toward the top. For
        // example, a center at y = 600 ends at y = 300, while x is unchanged.
        PointF center = entity.absoluteCenter();
        center.y = center.y * 0.5F;
        entity.moveCenterTo(center);

        motionView.invalidate();

        if (text == null) {
            showTextEditor();
        }
    }

    /**
     * Clears any card image with the same Glide call onClearBackground uses, then shows the next
     * color from bg_color_list as the view's background color.
     */
    public void choseColor(View view) {
        Glide.with(V3_LoveCardsActivity.this).load("").into(backgroundImage);
        bumpActionCount();

        // The wrap test comes before the read, so the index never goes past the end. With four
        // colors, successive taps use 0, 1, 2, 3, then the index equals 4, resets, and 0 is used
        // again. onCreate reads index 0 without advancing, so the first tap also uses entry 0.
        if (backgroundColorIndex == backgroundColors.length) {
            backgroundColorIndex = 0;
        }
        backgroundColor = Color.parseColor(backgroundColors[backgroundColorIndex]);
        backgroundImage.setBackgroundColor(backgroundColor);
        backgroundColorIndex++;
    }

    public void choseFile(View view) {
        onPhotoSelected();
    }

    public void deleteBackground(View view) {
        onClearBackground();
    }

    /**
     * Leaving after 6 or more counted actions resets the counter. When premiumUser is -1 this
     * branch shows interstitial 29, which finishes the screen when closed; with no ad to show
     * (result 1) it finishes at once.
     */
    public void exitConfirmationDialog() {
        // Only the positive button can finish the activity; cancel just closes the dialog and
        // leaves the counter unchanged.
        new MaterialAlertDialogBuilder(this).setMessage(R.string.exit_cards_desc).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Below 6 counted actions the counter is kept and the activity finishes directly,
                // so actions from this visit carry over to the next one.
                if (LoveTestApp.logActions >= 6) {
                    LoveTestApp.logActions = 0;
                    if (LoveTestApp.premiumUser == -1) {
                        // The activity is finished here only when showIntertitial returns 1; for
                        // any other result it stays open at this point.
                        if (LoveTestApp.getAdsInstance(V3_LoveCardsActivity.this).showIntertitial(V3_LoveCardsActivity.this, 29, true) == 1) finish();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Creates a uniquely named file "<prefix>_IMG_<random>.jpg" in the app-specific external
     * "lovetest" directory. For example, prefix "BG" gives a name like BG_IMG_123.jpg. It returns
     * null when that directory is unavailable or the file cannot be created.
     */
    public File getTempFile(String prefix) {
        try {
            // mkdirs is harmless when the folder already exists; createTempFile requires the
            // folder to exist.
            File sdcard = getExternalFilesDir("lovetest");
            if (sdcard != null) {
                File folder = new File(sdcard.getAbsolutePath());
                folder.mkdirs();
                String imageFileName = prefix + "_IMG_";
                return File.createTempFile(imageFileName, ".jpg", folder);
            }
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Utils.CAMERA_REQUEST) {
                // cameraFile is set by takePicture before the camera intent starts, so here it is
                // the file the camera wrote into.
                if (cameraFile != null) {
                    UCrop.of(Uri.fromFile(cameraFile), Uri.fromFile(cameraFile)).withAspectRatio(9f, 16f).withMaxResultSize(420, 680).start(V3_LoveCardsActivity.this);
                }
            } else if (requestCode == Utils.SKETCH_REQUEST) {
                // sketch results are not handled here
            } else if (requestCode == Utils.FILES_REQUEST) {
                try {
                    if (data.getData() != null) {
                        // A fresh temp file is taken as the destination because the picked image
                        // is a content Uri outside app storage.
                        cameraFile = getTempFile("bg");
                        UCrop.of(data.getData(), Uri.fromFile(cameraFile)).withAspectRatio(9f, 16f).withMaxResultSize(420, 680).start(V3_LoveCardsActivity.this, 69);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 69) {
                final Uri resultUri = UCrop.getOutput(data);
                Glide.with(this).load(resultUri).transition(DrawableTransitionOptions.withCrossFade()).into(backgroundImage);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go through the same confirmation and interstitial logic as the toolbar
        // close action.
        exitConfirmationDialog();
    }

    @Override
    public void onCameraSelected() {
        motionView.unselectEntity();
        try {
            takePicture(null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCardSelected(CardInput cardInput) {
        motionView.unselectEntity();
        Glide.with(V3_LoveCardsActivity.this).load(cardInput.getId() != -1 ? cardInput.getId() : cardInput.getPath()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(backgroundImage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardsBottomMenuSelectedEvent(CardsBottomMenuSelectedEvent event) {
        final int position = event.getPosition();

        switch (position) {
            case 0:
                selectCard();
                break;
            case 1:
                selectText();
                break;
            case 2:
                selectStickers();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardsEvent(CardsEvent event) {
        if (event.isSuccess()) {
            parseCards(event.getData());
        }
        cardsAdapter.setLoaded();
    }

    @Override
    public void onClearBackground() {
        // Unselecting first clears the entity selection and its panels before the background image
        // is dropped.
        motionView.unselectEntity();
        Glide.with(V3_LoveCardsActivity.this).load("").into(backgroundImage);
    }

    @Override
    public void onCloseSelected() {
        exitConfirmationDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is a serialized LoveCardModel; when present, its image becomes the background
        // and its message a colored text sticker.
        if (getIntent().hasExtra("card")) {
            initialCard = (LoveCardModel) getIntent().getSerializableExtra("card");
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.v3_activity_lovecards);
        // Copied into a mutable ArrayList so the list handed to the bottom-menu adapter can be
        // modified.
        bottomMenuItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.lovecards_bottom_menu)));
        backgroundColors = getResources().getStringArray(R.array.bg_color_list);
        textColors = getResources().getStringArray(R.array.text_color_list);
        // The first background color is parsed now but backgroundColorIndex is not advanced, so
        // choseColor's first tap reuses entry 0.
        backgroundColor = Color.parseColor(backgroundColors[backgroundColorIndex]);

        fontProvider = new FontProvider(this, getResources());

        bottomMenuList = findViewById(R.id.bottom_menu_recycler);
        cardSelectPanel = findViewById(R.id.bottom_card_select);
        cardList = findViewById(R.id.card_list);
        stickersPanel = findViewById(R.id.bottom_stickers_select);
        stickersList = findViewById(R.id.stickers_list);
        chooseColorButton = findViewById(R.id.choseColor);
        backgroundImage = findViewById(R.id.cadre);
        canvasContainer = findViewById(R.id.container);
        motionView = findViewById(R.id._motion_view);
        textEntityEditPanel = findViewById(R.id.bottom_menu_text);
        // The callback must be set before any entity can be selected, because it drives panel
        // visibility and the toolbar mode.
        motionView.setMotionViewCallback(motionViewCallback);

        bottomMenuList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        bottomMenuAdapter = new V3_BottomMenuAdapter(this, bottomMenuItems);
        bottomMenuList.setAdapter(bottomMenuAdapter);
        // Stickers are shown in an 8-column vertical grid, fed from the ids in Cards.stickerIds.
        stickersList.setLayoutManager(new GridLayoutManager(this, 8, RecyclerView.VERTICAL, false));
        stickersAdapter = new StickersAdapter(this, Cards.stickerIds);
        stickersList.setAdapter(stickersAdapter);
        chooseColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choseColor(v);
            }
        });

        toolbar = findViewById(R.id.toolbar);
        toolbar.setToolColor(getResources().getColor(R.color.myPrimaryDarkColor));

        // Returning false leaves long clicks on the toolbar unconsumed.
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        setSupportActionBar(toolbar);
        toolbar.setListener(V3_LoveCardsActivity.this);

        bindTextPanelListeners();
        // Starts with no toolbar tool and with the text and card panels hidden. Unless state is
        // restored, selectCard below shows the card panel again.
        toolbar.setNoneSelected();
        textEntityEditPanel.setVisibility(View.GONE);
        cardSelectPanel.setVisibility(View.GONE);

        // The adapter is built over LoveTestApp.cardsList, and parseCards adds each new card to
        // it.
        cardsAdapter = new LoveCardsAdapter(this, LoveTestApp.cardsList);
        cardList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        cardList.setAdapter(cardsAdapter);
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each change in scroll state lets the adapter check whether the last item is
                // visible and trigger onLoadMore.
                cardsAdapter.lastItemViewDetector(recyclerView);
            }
        });
        cardsAdapter.setOnLoadMoreListener(new LoveCardsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                // More pages are requested only once the adapter has items. The offset is page ×
                // CARDS_PAGE_SIZE, so page 3 asks for CARDS_PAGE_SIZE cards starting at 3 ×
                // CARDS_PAGE_SIZE, and the reply comes back through onCardsEvent.
                if (cardsAdapter.getItemCount() > 0) {
                    // THREAD_POOL_EXECUTOR lets this fetch run in parallel with other AsyncTasks
                    // rather than on the serial executor.
                    new CardsTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(LoveCardsAdapter.CARDS_PAGE_SIZE), String.valueOf(page * LoveCardsAdapter.CARDS_PAGE_SIZE));
                }
            }
        });
        cardsAdapter.setOnItemClickListener(new LoveCardsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, LoveCardModel obj, int position) {
                // Position 0 is treated as the "pick your own photo" slot and opens the gallery
                // picker; every other item shows its image with caching off.
                if (position == 0) {
                    takeFile(null);
                } else {
                    if (obj != null) {
                        Glide.with(V3_LoveCardsActivity.this).load(obj.getImage()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(backgroundImage);
                    }
                }
            }
        });

        try {
            // Every delayed post in onCreate is dropped if the activity pauses or stops before it
            // runs, because onPause and onStop clear all the handlers; onResume posts it again.
            adsHandler.postDelayed(adsTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared at the start of run so onResume does not repost a task that has
                    // already run.
                    adsTask = null;
                    if (LoveTestApp.premiumUser == -1) {
                        LoveTestApp.getAdsInstance(V3_LoveCardsActivity.this).loadAds(V3_LoveCardsActivity.this, 29);
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            widgetHandler.postDelayed(widgetTask = new Runnable() {
                @Override
                public void run() {
                    // The widget text is added as a sticker with default styling, and since it is
                    // not null the editor is not opened.
                    widgetTask = null;
                    if (getIntent().hasExtra("widget_extra")) {
                        addTextSticker(getIntent().getStringExtra("widget_extra"));
                    }
                }
            }, 400);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // addTextSticker reads motionView's width and height, which stay 0 until the view has been
        // laid out, so the card's text is added from a delayed post rather than directly here.
        if (initialCard != null) {
            Glide.with(this).load(initialCard.getImage()).into(backgroundImage);

            // The card's text color string goes through Color.parseColor in the two-argument
            // addTextSticker.
            mainHandler.postDelayed(cardTextTask = new Runnable() {
                @Override
                public void run() {
                    cardTextTask = null;
                    addTextSticker(initialCard.getMessage(), initialCard.getTextColor());
                }
            }, 400);
            // At 450 ms this runs after the 400 ms text task. Calling the callback with null hides
            // all panels and resets the menu to item 0 once the card text has been added.
            mainHandler.postDelayed(unselectTask = new Runnable() {
                @Override
                public void run() {
                    unselectTask = null;
                    motionViewCallback.onEntitySelected(null);
                }
            }, 450);
        }

        // When there is no saved state, the card panel is shown and page 0 is requested (offset
        // 0).
        if (savedState != null) {
            motionView.restoreState(savedState);
        } else {
            selectCard();
            new CardsTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(LoveCardsAdapter.CARDS_PAGE_SIZE), String.valueOf(0));
        }
    }

    @Override
    public void onDeleteSelected() {
        motionView.deletedSelectedEntity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        adsHandler.removeCallbacksAndMessages(null);
        widgetHandler.removeCallbacksAndMessages(null);
        stickerHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onPhotoSelected() {
        motionView.unselectEntity();
        takeFile(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeFile(null);
            }
        } else if (requestCode == 101) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            motionView.restoreState(savedState);
            LoveTestApp.getAdsInstance(V3_LoveCardsActivity.this).onRestoreInstanceState(savedInstanceState);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adsTask != null) {
            adsHandler.removeCallbacks(adsTask);
            adsHandler.postDelayed(adsTask, 1000);
        }
        if (widgetTask != null) {
            widgetHandler.removeCallbacks(widgetTask);
            widgetHandler.postDelayed(widgetTask, 400);
        }
        if (cardTextTask != null) {
            mainHandler.removeCallbacks(cardTextTask);
            mainHandler.postDelayed(cardTextTask, 400);
        }
        if (unselectTask != null) {
            mainHandler.removeCallbacks(unselectTask);
            mainHandler.postDelayed(unselectTask, 450);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MotionView state is kept only in the field, so it lasts only as long as this
        // activity object.
        savedState = motionView.saveState();
        LoveTestApp.getAdsInstance(V3_LoveCardsActivity.this).onSaveInstanceState(outState);
    }

    @Override
    public void onSaveSelected() {
        shareCard();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStickerSelected(boolean isNew) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerSelectedEvent(StickerSelectedEvent event) {
        final String id = event.getId();
        if (id != null && !id.isEmpty()) {
            addImageSticker(id);
        }
    }

    @Override
    public void onStop() {
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        adsHandler.removeCallbacksAndMessages(null);
        widgetHandler.removeCallbacksAndMessages(null);
        stickerHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onTextSelected(boolean isNew) {
        addTextSticker(null);
    }

    /**
     * Converts each JSON element into a LoveCardModel and appends it to the adapter. An element
     * that is missing a field or is not an object is printed and skipped, and later elements are
     * still added.
     */
    public void parseCards(JSONArray cards) {
        Random random = new Random();
        String[] mots = getResources().getStringArray(R.array.mots);
        for (int i = 0; i < cards.length(); i++) {
            try {
                JSONObject cardData = cards.getJSONObject(i);
                // The message is a random entry from the mots array, so the same card can get
                // different text on each load; the last argument is always 0.
                LoveCardModel card = new LoveCardModel(cardData.getString("id"), cardData.getString("card"), cardData.getString("text_color"), mots[random.nextInt(mots.length)], 0);
                cardsAdapter.add(card);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void selectCamera(View view) {
        onCameraSelected();
    }

    /**
     * The three select methods each count an action and show exactly one of the three bottom
     * panels, hiding the other two as INVISIBLE so the layout keeps their space.
     */
    public void selectCard() {
        bumpActionCount();
        stickersPanel.setVisibility(View.INVISIBLE);
        textEntityEditPanel.setVisibility(View.INVISIBLE);
        cardSelectPanel.setVisibility(View.VISIBLE);
    }

    public void selectStickers() {
        bumpActionCount();
        textEntityEditPanel.setVisibility(View.INVISIBLE);
        cardSelectPanel.setVisibility(View.INVISIBLE);
        stickersPanel.setVisibility(View.VISIBLE);
    }

    public void selectText() {
        bumpActionCount();
        stickersPanel.setVisibility(View.INVISIBLE);
        cardSelectPanel.setVisibility(View.INVISIBLE);
        textEntityEditPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Unselects first so the selection state is cleared before drawing. It renders canvasContainer
     * into a bitmap of the same size, stamps a white "#app name" tag at the bottom right, writes a
     * quality-100 JPEG to a temp file, and shares it through a FileProvider Uri with the app link
     * as text. Any failure is printed and nothing is shared.
     */
    public void shareCard() {
        motionView.unselectEntity();
        Bitmap bitmap = Bitmap.createBitmap(canvasContainer.getWidth(), canvasContainer.getHeight(), Bitmap.Config.ARGB_8888);
        String hashTag = "#" + getString(R.string.app_name_);

        Canvas c = new Canvas(bitmap);
        canvasContainer.draw(c);

        Paint p = new Paint();
        p.setTextSize(40);
        p.setColor(getResources().getColor(android.R.color.white));
        p.setStyle(Paint.Style.FILL);
        // The width of "yY" is used as the vertical margin. The tag's baseline sits that many
        // pixels plus 10 above the bottom, and its right edge sits 20 px from the right. For
        // example, a 1080-wide container and a 200 px tag give x = 860.
        float maxHeight = p.measureText("yY");
        c.drawText(hashTag, canvasContainer.getWidth() - p.measureText(hashTag) - 20, canvasContainer.getHeight() - maxHeight - 10, p);

        try {
            File file = getTempFile("SHARE");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The authority is the package name plus ".provider", matching the one takePicture
            // uses. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the file.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

            Intent i = new Intent(Intent.ACTION_SEND);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_TEXT, Utils.getAppLink(this));
            i.setType("image/jpeg");
            startActivity(Intent.createChooser(i, getString(R.string.app_name_)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Explains the storage request in a custom layout. "Allow" asks for both storage permissions
     * with code 100, which onRequestPermissionsResult uses to reopen the picker.
     */
    public void showPermissionDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        final LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.permission_dialog, null);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityCompat.requestPermissions(V3_LoveCardsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Selection callback that keeps the panels, toolbar mode and bottom-menu highlight in step.
     * Null selects nothing and menu item 0, a TextEntity gives the text panel and item 1, and any
     * other entity gives the sticker panel and item 2. A double tap opens the text editor whatever
     * the entity type.
     */
    public final MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {
        @Override
        public void onEntityDoubleTap(@NonNull MotionEntity entity) {
            showTextEditor();
        }

        @Override
        public void onEntitySelected(@Nullable MotionEntity entity) {
            bumpActionCount();
            // When nothing is selected, all three panels are hidden, including the card panel,
            // while the menu highlight goes back to item 0.
            if (entity == null) {
                textEntityEditPanel.setVisibility(View.INVISIBLE);
                cardSelectPanel.setVisibility(View.INVISIBLE);
                stickersPanel.setVisibility(View.INVISIBLE);
                toolbar.setNoneSelected();
                bottomMenuAdapter.setSelectedMenu(0);
            } else if (entity instanceof TextEntity) {
                stickersPanel.setVisibility(View.INVISIBLE);
                cardSelectPanel.setVisibility(View.INVISIBLE);
                textEntityEditPanel.setVisibility(View.VISIBLE);
                toolbar.setTextSelected(true);
                bottomMenuAdapter.setSelectedMenu(1);
            } else {
                textEntityEditPanel.setVisibility(View.INVISIBLE);
                cardSelectPanel.setVisibility(View.INVISIBLE);
                stickersPanel.setVisibility(View.VISIBLE);
                toolbar.setStickerSelected(true);
                bottomMenuAdapter.setSelectedMenu(2);
            }
        }
    };

    /**
     * From Android M on, the gallery picker starts only if both storage permissions are already
     * granted; otherwise the explanation dialog is shown. On older versions the picker starts
     * directly. The picked Uri comes back to onActivityResult as FILES_REQUEST.
     */
    public void takeFile(View view) {
        Intent pic = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!needsStoragePermission()) {
                pic = new Intent(Intent.ACTION_GET_CONTENT);
                pic.setType("image/*");
                startActivityForResult(pic, Utils.FILES_REQUEST);
            } else {
                showPermissionDialog();
            }
        } else {
            pic = new Intent(Intent.ACTION_GET_CONTENT);
            pic.setType("image/*");
            startActivityForResult(pic, Utils.FILES_REQUEST);
        }
    }

    /**
     * Returns silently when no temp file can be created. Otherwise the camera writes its full-size
     * image straight into cameraFile through a FileProvider Uri passed as EXTRA_OUTPUT.
     */
    public void takePicture(View view) {
        cameraFile = getTempFile("BG");
        if (cameraFile == null) {
            return;
        }
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", cameraFile));
        pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(pictureIntent, Utils.CAMERA_REQUEST);
    }

    @Override
    public void textChanged(@NonNull final String text) {
        final TextEntity textEntity = findSelectedTextEntity();
        if (textEntity != null) {
            final TextLayer textLayer = textEntity.getLayer();
            if (!text.equals(textLayer.getText())) {
                textLayer.setText(text);
                textEntity.updateEntity();
                motionView.invalidate();
            }
        }
    }

    /**
     * Runs on motionView's message queue, so its width and height are read after pending layout
     * work. It clears backgroundBitmap, starts the load, and 400 ms later adds an ImageEntity only
     * if a bitmap has arrived. A new Layer is created for each sticker.
     */
    public final void addImageSticker(final String stickerId) {
        motionView.post(new Runnable() {

            @Override
            public void run() {
                Layer layer = new Layer();

                // Clearing before the load means a bitmap left from an earlier sticker can never
                // be added in place of this one.
                backgroundBitmap = null;
                loadStickerBitmap(stickerId);

                // the bitmap may load asynchronously, so the entity is added a little later
                stickerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Waiting for a Glide load can time out; then the sticker is not added,
                        // since backgroundBitmap is cleared before each load.
                        if (motionView != null && backgroundBitmap != null) {
                            ImageEntity entity = new ImageEntity(layer, backgroundBitmap, motionView.getWidth(), motionView.getHeight());
                            motionView.addEntityAndPosition(entity);
                        }
                    }
                }, 400);
            }
        });
    }

    /**
     * Cycles through text_color_list the same way choseColor cycles background colors. Because of
     * the early return, the index advances only when a color is actually applied, although the
     * action is counted either way.
     */
    public final void changeTextColor() {
        bumpActionCount();
        final TextEntity textEntity = findSelectedTextEntity();
        if (textEntity == null) {
            return;
        }

        // Change text color
        if (textColorIndex == textColors.length) {
            textColorIndex = 0;
        }
        // Parsed on every tap, so each entry must be a string Color.parseColor accepts.
        int color = Color.parseColor(textColors[textColorIndex]);
        textEntity.getLayer().getFont().setColor(color);
        textEntity.updateEntity();
        motionView.invalidate();
        textColorIndex++;
    }

    /**
     * Builds a new dialog over the provider's font names on each call. A tap applies the font by
     * list position and closes the dialog only when a text entity is selected; otherwise the
     * dialog stays open.
     */
    public final void showFontPicker() {
        bumpActionCount();
        final List<String> fontNames = fontProvider.getFontNames();
        final FontsAdapter fontsAdapter = new FontsAdapter(V3_LoveCardsActivity.this, fontNames, fontProvider);
        final AlertDialog.Builder textLayerDialog = new AlertDialog.Builder(V3_LoveCardsActivity.this);
        final View fontPickerView = LayoutInflater.from(V3_LoveCardsActivity.this).inflate(R.layout.font_list_dialog, null, false);
        textLayerDialog.setView(fontPickerView);
        final ListView fontPickerListView = fontPickerView.findViewById(R.id.list);
        fontDialog = textLayerDialog.create();

        // set adapter to pick a font for the selected text
        fontPickerListView.setAdapter(fontsAdapter);
        fontPickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                TextEntity textEntity = findSelectedTextEntity();
                if (textEntity != null) {
                    textEntity.getLayer().getFont().setTypeface(fontNames.get(position));
                    textEntity.updateEntity();
                    motionView.invalidate();
                    fontDialog.dismiss();
                }
            }
        });
        if (fontDialog.isShowing()) {
            fontDialog.dismiss();
        }
        fontDialog.show();
    }

    /**
     * Returns true when either storage permission is missing, and false only when both are
     * granted.
     */
    public final boolean needsStoragePermission() {

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

        List<String> permissionsNeeded = new ArrayList<String>();

        for (int i = 0; i < permissions.length; i++) {

            int result = ContextCompat.checkSelfPermission(this, permissions[i]);

            if (result == PackageManager.PERMISSION_GRANTED)
                continue;
            else
                permissionsNeeded.add(permissions[i]);
        }

        if (permissionsNeeded.isEmpty())
            return false;
        else
            return true;
    }

    /**
     * Same placement as the one-argument overload, with the font color taken from the given string
     * and no editor opened afterward. The color must be a string Color.parseColor accepts, such as
     * "#RRGGBB"; otherwise it throws before any entity is added.
     */
    public void addTextSticker(@Nullable String text, @Nullable String color) {
        TextLayer textLayer = new TextLayer();
        Font font = new Font();
        font.setColor(Color.parseColor(color));
        font.setSize(0.075F);
        font.setTypeface(fontProvider.getDefaultFontName());
        textLayer.setFont(font);

        if (text != null) {
            textLayer.setText(text);
        }

        TextEntity entity = new TextEntity(textLayer, motionView.getWidth(), motionView.getHeight(), fontProvider);
        motionView.addEntityAndPosition(entity);
        PointF center = entity.absoluteCenter();
        // As in the other overload, halving y moves the sticker halfway toward the top of the
        // view.
        center.y = center.y * 0.5F;
        entity.moveCenterTo(center);

        motionView.invalidate();
    }
}
