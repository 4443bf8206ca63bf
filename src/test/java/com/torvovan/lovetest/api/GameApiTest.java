/*
 * Plays one GamePlayTask round for a fresh account, with ids 7 and 8 in the comma-separated played
 * parameter. Each question's id and type are gathered into sets to check what the round holds.
 */
package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.GameQuestionLoadedEvent;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** The truth-or-dare rounds leave out the questions already played (LoveTestApp.playedIds). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameApiTest {

    private final ApiCalls api = new ApiCalls();

    @Test
    public void aRoundSkipsThePlayedQuestions() throws Exception {
        String token = ApiCalls.token(ApiCalls.newUid(), "g@example.com", "password");
        JSONArray questions = api.run(new GamePlayTask(api.bus, new APIWrapper()), GameQuestionLoadedEvent.class,
                token, "3", "4", "en", "7,8", "0").getData();
        Set<Long> ids = new HashSet<>();
        Set<Integer> types = new HashSet<>();
        for (int i = 0; i < questions.length(); i++) {
            ids.add(questions.getJSONObject(i).getLong("question_id"));
            types.add(questions.getJSONObject(i).getInt("question_type_id"));
        }
        // The round mixes exactly two question types; the set ignores repeats.
        assertEquals(2, types.size());
        // Neither played id may come back in the round.
        assertFalse(ids.contains(7L) || ids.contains(8L));
    }
}
