/*
 * Plays the couple game through its screens. V3_GameActivity takes the two names and a level,
 * V3_SpinActivity spins the wheel, and V3_PlayGameActivity deals questions until the game
 * finishes. Static state in LoveTestApp (game mode, own-questions flag, played ids, question
 * queues) and V3_CustomQuestionsActivity.questionslist outlive a test, so freshGame resets it and
 * signs the user out first. The helpers hand Intents from one screen to the next. startGame keeps
 * the spin Intent in a field so a later spin can reuse it. spin checks the colour drawn under the
 * pointer against the type the screen names, and answer waits out each turn's timer before
 * tapping. Own questions are added through V3_AddCustomQuestionActivity, and its result is passed
 * back to the list by hand.
 */
package com.torvovan.lovetest.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvovan.lovetest.LoveTestApp;
import com.torvovan.lovetest.R;
import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.activities.V3_AddCustomQuestionActivity;
import com.torvovan.lovetest.activities.V3_CustomQuestionsActivity;
import com.torvovan.lovetest.activities.V3_GameActivity;
import com.torvovan.lovetest.activities.V3_PlayGameActivity;
import com.torvovan.lovetest.activities.V3_SpinActivity;
import com.torvovan.lovetest.activities.V3_SubscriptionActivity;
import com.torvovan.lovetest.activities.account.LoginActivity;
import com.torvovan.lovetest.model.GameQuestionModel;
import com.torvovan.lovetest.model.User;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Couple game: names, level, spin, questions; the user's own questions added, played and deleted. */
@RunWith(RobolectricTestRunner.class)
public class CoupleGameTest {

    @Rule
    public final TestSupport.Screens screens = new TestSupport.Screens();

    @Before
    public void freshGame() {
        TestSupport.server();
        // With this value, the share action and level 2 start V3_SubscriptionActivity in the tests
        // below.
        LoveTestApp.premiumUser = -1;
        LoveTestApp.gameMode = 0;
        LoveTestApp.customQuestions = 0;
        // Empty, so a game of two answers leaves exactly two comma-separated ids.
        LoveTestApp.playedIds = "";
        V3_CustomQuestionsActivity.questionslist.clear();
        User.clearUser(RuntimeEnvironment.getApplication());   // signed out: the cached user outlives a test
    }

    @Test
    public void gameFromNamesToTwoAnsweredQuestions() {
        V3_PlayGameActivity play = startGame(false);
        String first = text(play, R.id.player);
        // Either player may go first; the order is not fixed.
        assertTrue(first, first.equals("Anna") || first.equals("Ben"));
        shadowOf(play).clickMenuItem(R.id.action_share);
        started(play, V3_SubscriptionActivity.class);

        // Completing a question passes the turn to the other player, and the second answer ends
        // the game with RESULT_OK.
        answer(play, R.id.completed);
        assertNotEquals(first, text(play, R.id.player));
        answer(play, R.id.completed);

        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        // Each completed question's id is added to playedIds, giving two entries here.
        assertEquals(2, LoveTestApp.playedIds.split(",").length);
    }

    @Test
    public void aShortQueueIsRefilledWithoutQueueingAWaitingQuestionTwice() {
        V3_PlayGameActivity play = startGame(false);   // three truths and three dares queued, one dealt
        for (int i = 0; i < 3; i++) {
            answer(play, R.id.forfeit);   // the third forfeit finds that queue empty
        }
        // Three forfeits end the game just as answers do.
        assertTrue(play.isFinishing());
        screens.close(play);

        // the short queue makes the next spin ask for more; the answer holds the three still waiting
        screens.close(spin(spinIntent));
        // The ids of both queues go into a set so that a duplicate shows up.
        Set<Long> queued = new HashSet<>();
        for (GameQuestionModel q : LoveTestApp.truthList) queued.add(q.getId());
        for (GameQuestionModel q : LoveTestApp.dareList) queued.add(q.getId());
        // Both counts must be 5. A question queued twice would keep the list total at 5 but drop
        // the set size to 4.
        assertEquals(5, LoveTestApp.truthList.size() + LoveTestApp.dareList.size());
        assertEquals(5, queued.size());
    }

    @Test
    public void namesLevelsAndOwnQuestionsKeepTheirRules() {
        V3_GameActivity game = screens.start(V3_GameActivity.class, null);
        type(game, R.id.your_name, "Anna");
        type(game, R.id.partner_name, "Al");
        // "Al" is refused with toast_valid, and the screen stays on the players step until it
        // becomes "Ben".
        click(game, R.id.done);
        assertEquals(game.getString(R.string.toast_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.players_fragment, game.navController.getCurrentDestination().getId());

        type(game, R.id.partner_name, "Ben");
        click(game, R.id.done);
        // The first done passes the names. The second, with no level picked, asks for a game mode.
        click(game, R.id.done);
        assertEquals(game.getString(R.string.select_game_mode), ShadowToast.getTextOfLatestToast());

        // Level 2 is refused to a free user: it opens subscription and gameMode stays 0.
        click(game, R.id.score_layout_2);
        started(game, V3_SubscriptionActivity.class);
        assertEquals(0, LoveTestApp.gameMode);

        // Signed out, the own-questions box opens login and stays unchecked, with customQuestions
        // left at 0.
        click(game, R.id.check_custom);
        started(game, LoginActivity.class);
        assertFalse(((CheckBox) game.findViewById(R.id.check_custom)).isChecked());
        assertEquals(0, LoveTestApp.customQuestions);
    }

    @Test
    public void ownQuestionAddedPlayedAndDeleted() {
        // A new address on each run, as the list below is expected to hold exactly the two
        // questions added here.
        TestSupport.signIn("player" + System.nanoTime() + "@example.com", "Gina Game");
        String truth = "Which song makes you think of me?";
        String dare = "Sing our song with your eyes closed.";
        V3_AddCustomQuestionActivity tooShort = screens.start(V3_AddCustomQuestionActivity.class, null);
        click(tooShort, R.id.rb_truth);
        type(tooShort, R.id.question_body, "Why me?");
        // "Why me?" has 7 characters, and saving it must set the write_something error on the body
        // field.
        click(tooShort, R.id.save);
        assertEquals("under 10 characters", tooShort.getString(R.string.write_something),
                String.valueOf(((TextView) tooShort.findViewById(R.id.question_body)).getError()));
        screens.close(tooShort);

        V3_CustomQuestionsActivity list = loadedList();
        addQuestion(list, R.id.rb_truth, truth);
        addQuestion(list, R.id.rb_dare, dare);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        screens.close(list);

        // the wheel picks truth or dare; forfeit brings the next of that type, one of four is ours
        V3_PlayGameActivity play = startGame(true);
        String shown = text(play, R.id.question);
        // The first question shown plus up to three forfeits covers all four questions of the
        // drawn type, so one of ours is reached.
        for (int i = 0; i < 3 && !shown.equals(truth) && !shown.equals(dare); i++) {
            answer(play, R.id.forfeit);
            shown = text(play, R.id.question);
        }
        assertTrue(shown, shown.equals(truth) || shown.equals(dare));
        // The dealt question's id. After it is completed, it must appear in playedIds as a whole
        // entry.
        String id = String.valueOf(play.currentQuestion.getId());
        answer(play, R.id.completed);
        // Wrapping both sides in commas matches whole ids only, so id 12 is not found inside 112.
        assertTrue(("," + LoveTestApp.playedIds + ",").contains("," + id + ","));
        screens.close(play);

        V3_CustomQuestionsActivity again = loadedList();
        RecyclerView rows = again.findViewById(R.id.recycler_view);
        // Waits for both rows to be laid out before long-pressing the first.
        TestSupport.idleUntil("rows shown", () -> rows.getChildCount() == 2);
        rows.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String deleted = again.getString(R.string.successfully_deleted);
        TestSupport.idleUntil("deleted", () -> deleted.equals(ShadowToast.getTextOfLatestToast()));
        screens.close(again);
        // A fresh load of the list must hold one question after the delete.
        loadedList();
        assertEquals(1, V3_CustomQuestionsActivity.questionslist.size());
    }

    private void addQuestion(V3_CustomQuestionsActivity list, int typeRadio, String question) {
        // The size before adding, so the wait below wants exactly one more.
        int before = V3_CustomQuestionsActivity.questionslist.size();
        shadowOf(list).clickMenuItem(R.id.action_add);
        Intent intent = started(list, V3_AddCustomQuestionActivity.class);
        V3_AddCustomQuestionActivity add = screens.start(V3_AddCustomQuestionActivity.class, intent);
        click(add, R.id.edt_level);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(add.getString(R.string.mode_flirt), text(add, R.id.edt_level));
        click(add, typeRadio);
        type(add, R.id.question_body, question);
        // Waits for add.token to be filled before saving.
        TestSupport.idleUntil("token", () -> !add.token.isEmpty());
        click(add, R.id.save);
        TestSupport.idleUntil("question added", add::isFinishing);
        // Robolectric does not pass a result between separately started screens, so the add
        // screen's result code is handed to the list, which then reloads.
        shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), null);
        screens.close(add);
        TestSupport.idleUntil("list reloaded", () -> V3_CustomQuestionsActivity.questionslist.size() == before + 1);
    }

    private V3_CustomQuestionsActivity loadedList() {
        V3_CustomQuestionsActivity list = screens.start(V3_CustomQuestionsActivity.class, null);
        // Loaded once the token is set and the pull-to-refresh indicator has stopped.
        TestSupport.idleUntil("questions loaded", () -> !list.token.isEmpty() && !list.swipeRefresh.isRefreshing());
        return list;
    }

    /**
     * The spin Intent from the last startGame, reused to spin again without entering names a
     * second time.
     */
    private Intent spinIntent;

    /** Names, the flirt level (with the user's own questions or not), a spin: the first question. */
    private V3_PlayGameActivity startGame(boolean ownQuestions) {
        V3_GameActivity game = screens.start(V3_GameActivity.class, null);
        type(game, R.id.your_name, "Anna");
        type(game, R.id.partner_name, "Ben");
        click(game, R.id.done);
        // Level 0 is open to a free user, unlike level 2 in
        // namesLevelsAndOwnQuestionsKeepTheirRules.
        click(game, R.id.score_layout_0);
        if (ownQuestions) {
            click(game, R.id.check_custom);
        }
        click(game, R.id.done);
        // Captures the spin screen's Intent before the game screen is closed.
        spinIntent = started(game, V3_SpinActivity.class);
        screens.close(game);
        return spin(spinIntent);
    }

    /** A spin of the wheel: the slice under the pointer names the type, and its first question is dealt. */
    private V3_PlayGameActivity spin(Intent intent) {
        V3_SpinActivity spin = screens.start(V3_SpinActivity.class, intent);
        click(spin, R.id.wheel);
        // Six seconds of main-looper time lets the wheel stop and the play screen be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent playIntent = started(spin, V3_PlayGameActivity.class);
        // the wheel stopped with the slice the screen names under its pointer (truth and dare differ in colour)
        int[] underPointer = {0};
        spin.findViewById(R.id.wheel).draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                // The pointer is at 270 degrees. Android measures arc angles clockwise from 3
                // o'clock, so this is the top. Java's % keeps the sign, so adding 360 and taking %
                // again gives an offset in 0..359. Start 240 with sweep 60 gives 30 < 60, under
                // the pointer. Start 300 gives -30, then 330, which is not under it.
                if (((270 - start) % 360 + 360) % 360 < sweep) {
                    underPointer[0] = paint.getColor();
                }
            }
        });
        boolean truth = text(spin, R.id.game_type).equals(spin.getString(R.string.a_truth));
        // Truth slices are drawn in red_300 and dare slices in myPrimaryDarkColor.
        assertEquals(ContextCompat.getColor(spin, truth ? R.color.red_300 : R.color.myPrimaryDarkColor), underPointer[0]);
        screens.close(spin);
        return screens.start(V3_PlayGameActivity.class, playIntent);
    }

    /** Lets the ten-second turn run out (the buttons wait for it), then taps the button. */
    private static void answer(V3_PlayGameActivity play, int button) {
        // The button must still be disabled at the start of a turn.
        assertFalse(play.findViewById(button).isEnabled());
        // 11 seconds is past the ten-second turn with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        click(play, button);
    }

    /** The next screen of that class that the app starts (the list of started screens is app-wide). */
    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        // A one-element array lets the lambda store what it finds.
        Intent[] found = new Intent[1];
        TestSupport.idleUntil(screen.getSimpleName(), () -> {
            Intent next;
            // Takes started Intents in order until one targets the wanted class. Intents of other
            // classes are consumed and lost.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted, so its effects can be checked at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
