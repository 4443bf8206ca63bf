package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.DeletedCustomQuestionEvent;
import com.torvovan.lovetest.api.events.GameQuestionLoadedEvent;
import com.torvovan.lovetest.api.events.NewCustomQuestionEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/** The truth-or-dare game: questions by level without the played ones, and custom questions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameApiTest {

    private final ApiCalls api = new ApiCalls();
    private final String token = ApiCalls.token(ApiCalls.newUid(), "g@example.com", "password");

    private JSONArray game(String level, String played, String custom) {
        return api.run(new GamePlayTask(api.bus, new APIWrapper()), GameQuestionLoadedEvent.class,
                token, level, "4", "en", played, custom).getData();
    }

    private JSONArray customQuestions() {
        return api.run(new CustomQuestionsTask(api.bus, new APIWrapper()), GameQuestionLoadedEvent.class, token).getData();
    }

    @Test
    public void gameSkipsPlayedQuestionsAndMixesInCustomOnes() throws Exception {
        assertTrue(api.run(new AddCustomQuestionTask(api.bus, new APIWrapper()), NewCustomQuestionEvent.class,
                token, "2", "2", "Sing our song out loud").isSuccess());
        JSONObject mine = customQuestions().getJSONObject(0);
        assertEquals(2, mine.getInt("question_type_id"));

        Set<Long> ids = new HashSet<>();
        Set<Integer> types = new HashSet<>();
        JSONArray questions = game("3", "7,8", "1");
        for (int i = 0; i < questions.length(); i++) {
            ids.add(questions.getJSONObject(i).getLong("question_id"));
            types.add(questions.getJSONObject(i).getInt("question_type_id"));
        }
        assertEquals(2, types.size());
        assertFalse(ids.contains(7L) || ids.contains(8L));
        assertTrue(ids.contains(mine.getLong("question_id")));
        JSONArray plain = game("3", "", "0");
        for (int i = 0; i < plain.length(); i++) assertTrue(plain.getJSONObject(i).getLong("question_id") < 1000);

        assertTrue(api.run(new DeleteCustomQuestionTask(api.bus, new APIWrapper()), DeletedCustomQuestionEvent.class,
                token, mine.getString("question_id")).isSuccess());
        assertEquals(0, customQuestions().length());
    }

    @Test
    public void tooShortCustomQuestionIsRefused() {
        assertFalse(api.run(new AddCustomQuestionTask(api.bus, new APIWrapper()), NewCustomQuestionEvent.class,
                token, "1", "1", "Why?").isSuccess());
    }
}
