/*
 * Runs the app's three-tab main screen, keeping a bottom navigation bar and a NavController in
 * step with each other, and shows a zodiac sign picker in a bottom sheet. onCreate wires
 * navigation, schedules a one-shot push handler and starts background tasks for the session,
 * anniversary data and ad initialization. Their results come back as EventBus events, which the
 * @Subscribe methods handle on the main thread; these are delivered only between onStart and
 * onStop. onResume refreshes the signed-in user through a fresh Firebase ID token and
 * CurrentUserTask, and pending handler work is dropped on pause and stop.
 */
package com.torvovan.lovetest.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.Utils;
import com.torvovan.lovetest.api.ArticleTask;
import com.torvovan.lovetest.api.CurrentUserTask;
import com.torvovan.lovetest.api.DailyHoroscopeTask;
import com.torvovan.lovetest.api.NewSessionTask;
import com.torvovan.lovetest.api.TogetherSinceBgTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.AdInitializedEvent;
import com.torvovan.lovetest.api.events.ArticleLoadedEvent;
import com.torvovan.lovetest.api.events.BottomsheetTriggerEvent;
import com.torvovan.lovetest.api.events.ConnectedUserEvent;
import com.torvovan.lovetest.api.events.DeleteMemoryEvent;
import com.torvovan.lovetest.api.events.ErrorEvent;
import com.torvovan.lovetest.api.events.MainAdEvent;
import com.torvovan.lovetest.api.events.NewSessionEvent;
import com.torvovan.lovetest.api.events.SignSelectedEvent;
import com.torvovan.lovetest.data.CRUD;
import com.torvovan.lovetest.digitalads.sdk.DigitalAds;
import com.torvovan.lovetest.model.ArticleModel;
import com.torvovan.lovetest.model.User;
import com.torvovan.lovetest.rating.RatingDialog;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class V3_MainActivity extends AppCompatActivity {

	/**
	 * Set only by onConnectedUserEvent, so it is null until the first successful user load; the
	 * push task falls back to stored values while it is null.
	 */
	public User user;
	public Handler mainHandler = new Handler();
	/**
	 * Non-null only while the push Runnable has not yet run; run() clears it, so onResume reposts
	 * only an unfinished task.
	 */
	private Runnable pushTask;
	/**
	 * Nothing here posts to this handler or the next one; this class only clears them, together
	 * with mainHandler, on pause and stop.
	 */
	public Handler secondaryHandler = new Handler();
	public Handler tertiaryHandler = new Handler();
	public BottomNavigationView bottomNavigation;
	public NavController navController;
	public View bottomSheetView;
	public BottomSheetBehavior bottomSheetBehavior;
	/**
	 * Set by showZodiacSheet and reset to null on dismiss, so onSignSelectedEvent cancels only a
	 * dialog that is still live.
	 */
	public BottomSheetDialog bottomSheetDialog;
	public FirebaseUser firebaseUser;
	public ReviewManager reviewManager;
	/**
	 * Kept in a field so that onDestroy removes the same instance that onCreate added.
	 */
	private FirebaseAuth.AuthStateListener authStateListener;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_activity_main);

		LoveTestApp.setLanguage(this);
		bottomSheetView = findViewById(R.id.bottom_sheet);
		bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);

		// The layout must contain a NavHostFragment with id main_nav_host; otherwise the cast or
		// getNavController call fails at startup.
		navController = ((NavHostFragment)getSupportFragmentManager().findFragmentById(R.id.main_nav_host)).getNavController();

		bottomNavigation = findViewById(R.id.bottomNavigationView);
		bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
			@SuppressLint("NonConstantResourceId")
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				// Each tab has one navigation action from each of the other two tabs. Selecting
				// the tab already shown matches neither branch and still returns true, so the item
				// stays selected. Example: on profile, tapping Memories navigates with
				// profile_fragment_to_memories_fragment.
				switch(item.getItemId()){
					case R.id.action_home:
						if(navController.getCurrentDestination() != null) {
							if (navController.getCurrentDestination().getId() == R.id.memories_fragment) {
								navController.navigate(R.id.memories_fragment_to_home_fragment);
							} else if (navController.getCurrentDestination().getId() == R.id.profile_fragment) {
								navController.navigate(R.id.profile_fragment_to_home_fragment);
							}
						}
						return true;
					case R.id.action_memories:
						if(navController.getCurrentDestination() != null) {
							if (navController.getCurrentDestination().getId() == R.id.home_fragment) {
								navController.navigate(R.id.home_fragment_to_memories_fragment);
							} else if (navController.getCurrentDestination().getId() == R.id.profile_fragment) {
								navController.navigate(R.id.profile_fragment_to_memories_fragment);
							}
						}
						return true;
					case R.id.action_profile:
						if(navController.getCurrentDestination() != null) {
							if (navController.getCurrentDestination().getId() == R.id.home_fragment) {
								navController.navigate(R.id.home_fragment_to_profile_fragment);
								// Ads load only on the home-to-profile path, not on
								// memories-to-profile, and only when LoveTestApp.premiumUser is
								// -1.
								if(LoveTestApp.premiumUser == -1) {
									LoveTestApp.getAdsInstance(V3_MainActivity.this).loadAds(V3_MainActivity.this, 10);
									LoveTestApp.getEventBus().post(new MainAdEvent(true));
								}
							} else if (navController.getCurrentDestination().getId() == R.id.memories_fragment) {
								navController.navigate(R.id.memories_fragment_to_profile_fragment);
							}
						}
						return true;
					default:
						return false;
				}
			}
		});

		// Keeps the bar in sync when navigation happens through back presses or code. Any item
		// callback this triggers finds the destination already on that tab, so neither navigate
		// branch matches and no loop starts. An unknown destination highlights home.
		navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
			@SuppressLint("NonConstantResourceId")
			@Override
			public void onDestinationChanged(@NonNull NavController navController, @NonNull NavDestination navDestination, @Nullable @org.jetbrains.annotations.Nullable Bundle bundle) {
				switch(navDestination.getId()){
					case R.id.home_fragment:
						bottomNavigation.setSelectedItemId(R.id.action_home);
						break;
					case R.id.memories_fragment:
						bottomNavigation.setSelectedItemId(R.id.action_memories);
						break;
					case R.id.profile_fragment:
						bottomNavigation.setSelectedItemId(R.id.action_profile);
						break;
					default:
						bottomNavigation.setSelectedItemId(R.id.action_home);
						break;
				}
			}
		});

		reviewManager = ReviewManagerFactory.create(this);
		// Runs 500 ms after creation and handles at most one pending push, in this order of
		// priority: horoscope, feed article, web page, anniversary. onPause and onStop clear
		// mainHandler, so if the activity pauses within those 500 ms, onResume posts it again.
		mainHandler.postDelayed(pushTask = new Runnable() {
			@Override
			public void run() {
				// Cleared first, so a later onResume does not schedule this task again.
				pushTask = null;
				// Shows the rating dialog on every run until CRUD reports the rating as completed;
				// this is independent of the push branches below.
				if (!CRUD.isRatingCompleted(V3_MainActivity.this)) {
					new RatingDialog(V3_MainActivity.this, Boolean.FALSE);
				}
				if (!LoveTestApp.getHoroscopePush(V3_MainActivity.this).isEmpty()) {
					// The stored sign is overridden by the loaded user's sign. -1 skips the
					// request, and the index is sent one-based, so sign 0 goes out as "1".
					int userSign = LoveTestApp.getSign(V3_MainActivity.this);
					if (user != null && user.getSign() != null)
						userSign = user.getSign();
					if(userSign != -1)
						new DailyHoroscopeTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
								LoveTestApp.getHoroscopePush(V3_MainActivity.this),
								getString(R.string.language_code).toUpperCase(),
								String.valueOf(userSign + 1)
						});
				} else if (!LoveTestApp.getFeedPush(V3_MainActivity.this).isEmpty()) {
					// user can still be null at this point, and then the literal "user" is sent as
					// the uid. The result returns as an ArticleLoadedEvent and opens through
					// loadArticle.
					String uid = user!=null? user.getUid():"user";
					new ArticleTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{
							uid,
							LoveTestApp.getFeedPush(V3_MainActivity.this),
							getString(R.string.language_code).toUpperCase()
					});
				} else if (!LoveTestApp.getWebPush(V3_MainActivity.this).isEmpty()) {
					BrowserActivity.newInstance(V3_MainActivity.this, LoveTestApp.getWebPush(V3_MainActivity.this));
				} else if (!LoveTestApp.getTogetherAnniversaryPush(V3_MainActivity.this).isEmpty()) {
					// When no user is loaded, the anniversary push is dropped, because pushTask is
					// already cleared and will not rerun.
					if(user != null)
						startActivity(new Intent(V3_MainActivity.this, V3_TogetherActivity.class));
				}
			}
		}, 500L);

		authStateListener = new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
				// Sign-out clears the stored user, but the user field on this activity keeps its
				// value.
				if(firebaseAuth.getCurrentUser() == null){
					User.clearUser(V3_MainActivity.this);
				}
			}
		};
		FirebaseAuth.getInstance().addAuthStateListener(authStateListener);

		// Started on every creation with no arguments. THREAD_POOL_EXECUTOR lets it run beside the
		// other tasks instead of queuing behind them on the serial executor.
		new TogetherSinceBgTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

		// The ads SDK starts only when Play services are available and the app was not launched
		// from a push. The completion event reaches onAdInitializedEvent only while this activity
		// is registered on EventBus.
		if(DigitalAds.checkGooglePlayServices(this))
			if(!LoveTestApp.isLaunchedFromPush)
				MobileAds.initialize(this, new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
						LoveTestApp.getEventBus().post(new AdInitializedEvent(true));
					}
				});

		// A new session is requested when there is no Firebase user or the stored uid is empty;
		// onNewSessionEvent stores the returned uid.
		if(LoveTestApp.getAuth().getCurrentUser() == null || LoveTestApp.getUid(this).isEmpty()){
			new NewSessionTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{
                    getString(R.string.language_code)
                    	.toUpperCase()
                });
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the unregister in onStop; events posted while the activity is stopped are not
		// delivered to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		mainHandler.removeCallbacksAndMessages(null);
		secondaryHandler.removeCallbacksAndMessages(null);
		tertiaryHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// The toolbar up button finishes the activity, and the item is still passed to super
		// afterwards.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectedUserEvent(ConnectedUserEvent connectedUserEvent) {
		// On success the user is marked logged in and persisted as Gson JSON. On failure an
		// ErrorEvent is posted, which onErrorEvent on this same activity shows as a toast.
		if(connectedUserEvent.isSuccess()){
			user = connectedUserEvent.getUser();
			user.setLoggedIn(true);
			User.updateUser(this, new Gson().toJson(user));
		}else{
			EventBus.getDefault().post(new ErrorEvent(getString(R.string.login_failed)));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onErrorEvent(ErrorEvent errorEvent){
		Utils.makeToast(this, errorEvent.getMessage());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == Utils.REQUEST_FULL_SCREEN) {
			if(resultCode == RESULT_OK) {
				if (data != null) {
					// -1 is used when the extra is absent, and it is forwarded to
					// DeleteMemoryEvent unchanged.
					Integer index = data.getIntExtra("MEMORY_INDEX_EXTRA", -1);
					EventBus.getDefault().post(new DeleteMemoryEvent(index));
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBottomsheetTriggerEvent(BottomsheetTriggerEvent bottomsheetTriggerEvent){
		// The event's contents are ignored; any trigger opens the sheet.
		showZodiacSheet();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAdInitializedEvent(AdInitializedEvent adInitializedEvent){
		if(adInitializedEvent.isInitialized()){
			// A WebView is built and discarded; any RuntimeException from building it is swallowed
			// so that ad setup still runs.
			try {
				new WebView(this);
			}catch(RuntimeException ignored) { }

			//initialize ads class settings
			LoveTestApp.getAdsInstance(this).setup();
			// setup always runs on a successful init, but ads load only when premiumUser is -1.
			if(LoveTestApp.premiumUser == -1)
				LoveTestApp.getAdsInstance(this).loadAds(this, 10);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Ad state is restored before super and saved after super.
		LoveTestApp.getAdsInstance(this).onRestoreInstanceState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		LoveTestApp.getAdsInstance(this).onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.registerReceiver(this);
		// On first start onCreate has just posted the task, so removing it here prevents two
		// queued copies, and the 500 ms delay counts from resume.
		if (pushTask != null) {
			mainHandler.removeCallbacks(pushTask);
			mainHandler.postDelayed(pushTask, 500L);
		}
		// The token refresh is forced on every resume. Only success is handled, so a failed token
		// request skips the user refresh. The timestamp is in whole seconds, so 5,123 ms becomes
		// "5", and the result returns as a ConnectedUserEvent.
		firebaseUser = LoveTestApp.getAuth().getCurrentUser();
		if(firebaseUser != null){
			OnSuccessListener<GetTokenResult> getTokenResultOnSuccessListener = new OnSuccessListener<GetTokenResult>() {
				@Override
				public void onSuccess(GetTokenResult getTokenResult) {
					new CurrentUserTask(EventBus.getDefault(), new APIWrapper()).executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new String[]{
									getTokenResult.getToken(),
									LoveTestApp.getPushToken(V3_MainActivity.this),
									String.valueOf(System.currentTimeMillis()/1000L),
									getString(R.string.language_code).toUpperCase()
							}
					);
				}
			};
			firebaseUser.getIdToken(true).addOnSuccessListener(getTokenResultOnSuccessListener);
		}
	}

	@Override
	public void onPause() {
		// Pairs with the receiver registration in onResume.
		Utils.unregisterReceiver(this);
		mainHandler.removeCallbacksAndMessages(null);
		secondaryHandler.removeCallbacksAndMessages(null);
		tertiaryHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removing the listener keeps FirebaseAuth from holding this destroyed activity through
		// the anonymous listener.
		if (authStateListener != null)
			FirebaseAuth.getInstance().removeAuthStateListener(authStateListener);
		super.onDestroy();
	}

	@SuppressLint("InflateParams")
	public final void showZodiacSheet() {
		// Collapses the in-layout sheet before the dialog version is shown.
		if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		// The rows post sign indices 0 through 11 in the order written, from aquarius (0) to
		// capricorn (11).
		View view = getLayoutInflater().inflate(R.layout.v2_dialog_zodiac_list, null);
		view.findViewById(R.id.lyt_aquarius).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(0));
			}
		});
		view.findViewById(R.id.lyt_pisces).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(1));
			}
		});
		view.findViewById(R.id.lyt_aries).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(2));
			}
		});
		view.findViewById(R.id.lyt_taurus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(3));
			}
		});
		view.findViewById(R.id.lyt_gemini).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(4));
			}
		});
		view.findViewById(R.id.lyt_cancer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(5));
			}
		});
		view.findViewById(R.id.lyt_leo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(6));
			}
		});
		view.findViewById(R.id.lyt_virgo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(7));
			}
		});
		view.findViewById(R.id.lyt_libra).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(8));
			}
		});
		view.findViewById(R.id.lyt_scorpio).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(9));
			}
		});
		view.findViewById(R.id.lyt_sagittarius).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(10));
			}
		});
		view.findViewById(R.id.lyt_capricorn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new SignSelectedEvent(11));
			}
		});

		// A new dialog is built on every call, and the field points at the newest one.
		bottomSheetDialog = new BottomSheetDialog(this);
		bottomSheetDialog.setContentView(view);
		// requireNonNull throws if the dialog has no window.
		Objects.requireNonNull(bottomSheetDialog.getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		bottomSheetDialog.show();
		// The dismiss listener nulls the field, including after the cancel in onSignSelectedEvent.
		bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				bottomSheetDialog = null;
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSignSelectedEvent(SignSelectedEvent signSelectedEvent){
		// Also collapses the in-layout sheet, whichever sheet the sign was picked from.
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
			bottomSheetDialog.cancel();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100:
				if (grantResults.length > 0) {
					int readPermissionResult = grantResults[0];
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Home finishes the activity, and other tabs pop the back stack; the destination listener
		// then re-highlights the matching tab.
		if (bottomNavigation.getSelectedItemId() == R.id.action_home)
			finish();
		else
			navController.popBackStack();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onArticleLoadedEvent(ArticleLoadedEvent articleLoadedEvent){
		// A failed load is ignored without any message.
		if(articleLoadedEvent.isSuccess()){
			loadArticle(articleLoadedEvent.getData());
		}
	}

	public void loadArticle(JSONObject articleObject){
		// Server category ids are one-based: "3" maps to categories[2]. Any failure, such as a
		// missing key, a bad number or an index out of range, is printed, currentArticle stays
		// null and no screen opens. One bad related item discards the whole article.
		String[] categories = getResources().getStringArray(R.array.categories);
		ArticleModel currentArticle = null;
		try{
			int categoryId = Integer.parseInt(articleObject.getString("category")) - 1;
			Gson gson = new Gson();
			// "related" holds a JSON array string, which Gson parses into ArticleModel objects
			// whose categories are then rewritten from ids to names.
			ArrayList<ArticleModel> articlesJSON = gson.fromJson(articleObject.getString("related"), new TypeToken<ArrayList<ArticleModel>>(){}.getType());
			ArrayList<ArticleModel> articlesRelated = new ArrayList<>();
			for (int j=0; j<articlesJSON.size(); j++){
				ArticleModel article = articlesJSON.get(j);
				article.setCategory(categories[Integer.parseInt(article.getCategory()) - 1]);
				articlesRelated.add(article);
			}
			currentArticle = new ArticleModel(
					articleObject.getString("id"),
					categories[categoryId],
					articleObject.getString("language"),
					articleObject.getString("date"),
					articleObject.getString("title"),
					articleObject.getString("content"),
					articleObject.getString("image"),
					articleObject.getString("image_source"),
					articleObject.getString("likes"),
					Integer.valueOf(articleObject.getInt("liked")),
					articlesRelated
			);
		}catch(Exception ex){ex.printStackTrace();}

		if(currentArticle != null)
			ArticleActivity.newInstance(this, currentArticle);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNewSessionEvent(NewSessionEvent newSessionEvent){
		// A failure is ignored, so the empty-uid check in onCreate requests a session again on the
		// next creation.
		if(newSessionEvent.isSuccess()){
			LoveTestApp.setUid(getApplicationContext(), newSessionEvent.getUid());
		}
	}
}
