package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.AccountDeletedEvent;
import com.torvovan.lovetest.api.events.ConnectedUserEvent;
import com.torvovan.lovetest.api.events.FinishRegistrationEvent;
import com.torvovan.lovetest.api.events.NewSessionEvent;
import com.torvovan.lovetest.api.events.PartnerUpdatedEvent;
import com.torvovan.lovetest.api.events.PasswordResetedEvent;
import com.torvovan.lovetest.api.events.ProfilePhotoUpdatedEvent;
import com.torvovan.lovetest.api.events.ProfileUpdatedConfirmationEvent;
import com.torvovan.lovetest.api.events.ProfileUpdatedEvent;
import com.torvovan.lovetest.api.events.SignedInEvent;
import com.torvovan.lovetest.localserver.LocalApiServer;
import com.torvovan.lovetest.model.User;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.HashMap;

/** Account and user endpoints through the app's tasks, and the failure paths of a task. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountApiTest {

    private final ApiCalls api = new ApiCalls();
    private final String uid = ApiCalls.newUid();
    private final String token = ApiCalls.token(uid, uid + "@example.com", "password");

    private static HashMap<String, String> form(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void newAccountFinishesRegistrationThenSignsIn() {
        ApiCalls defaultBus = new ApiCalls();
        EventBus.getDefault().register(defaultBus);
        try {
            assertNull(api.run(new LoginTask(api.bus, new APIWrapper()), SignedInEvent.class, token));
        } finally {
            EventBus.getDefault().unregister(defaultBus);
        }
        FinishRegistrationEvent finish = (FinishRegistrationEvent) defaultBus.events.get(0);
        assertEquals(token, finish.getData().get("token"));

        SignedInEvent done = api.run(new FinishRegistrationTask(api.bus, new APIWrapper()), SignedInEvent.class,
                form("token", token, "fullname", "Sam Lee", "gender", "1", "language", "en"));
        assertEquals(1, done.getUser().getGender());
        SignedInEvent again = api.run(new LoginTask(api.bus, new APIWrapper()), SignedInEvent.class, token);
        assertTrue(again.isSuccess());
        assertEquals("Sam Lee", again.getUser().getFullname());
    }

    @Test
    public void profileChangesComeBackInTheUser() {
        ProfileUpdatedConfirmationEvent name = api.run(new UpdateProfileNameTask(api.bus, new APIWrapper()),
                ProfileUpdatedConfirmationEvent.class, form("token", token, "fullname", "Kim", "gender", "2", "language", "en"));
        assertNull(name.getUser().getSign());
        User user = api.run(new UpdateProfileTask(api.bus, new APIWrapper()), ProfileUpdatedEvent.class,
                form("token", token, "fullname", "Kim", "gender", "0", "sign", "3", "language", "EN")).getUser();
        assertEquals(Integer.valueOf(3), user.getSign());
        api.run(new UpdatePartnerTask(api.bus, new APIWrapper()), PartnerUpdatedEvent.class,
                form("token", token, "partner", "Alex", "togethersince", "01/03/2020", "language", "EN"));
        ProfilePhotoUpdatedEvent photo = api.run(new UpdateProfilePhotoTask(api.bus, new APIWrapper()), ProfilePhotoUpdatedEvent.class,
                form("id", String.valueOf(user.getId()), "uid", uid, "photo", "file:///p.jpg", "language", "EN"));
        assertTrue(photo.isSuccess());

        ConnectedUserEvent current = api.run(new CurrentUserTask(api.bus, new APIWrapper()), ConnectedUserEvent.class,
                token, "push", "0", "EN");
        User u = current.getUser();
        assertEquals("Kim", u.getFullname());
        assertEquals("Alex", u.getPartner());
        assertEquals("01/03/2020", u.getTogethersince());
        assertEquals("file:///p.jpg", u.getImage());
    }

    @Test
    public void newSessionGivesAUid() {
        NewSessionEvent session = api.run(new NewSessionTask(api.bus, new APIWrapper()), NewSessionEvent.class, "EN");
        assertTrue(session.getUid().length() >= 10);
    }

    @Test
    public void deletedAccountCanNoLongerResetItsPassword() {
        api.run(new CurrentUserTask(api.bus, new APIWrapper()), ConnectedUserEvent.class, token, "", "0", "EN");
        HashMap<String, String> reset = form("email", uid.toUpperCase() + "@EXAMPLE.COM", "language", "en");
        assertTrue(api.run(new ResetPasswordTask(api.bus, new APIWrapper()), PasswordResetedEvent.class, reset).isSuccess());
        assertTrue(api.run(new DeleteAccountTask(api.bus, new APIWrapper()), AccountDeletedEvent.class,
                form("token", token, "language", "en")).success);
        assertFalse(api.run(new ResetPasswordTask(api.bus, new APIWrapper()), PasswordResetedEvent.class, reset).isSuccess());
    }

    @Test
    public void rejectedTokenPostsTheServersFailure() {
        ConnectedUserEvent event = api.run(new CurrentUserTask(api.bus, new APIWrapper()), ConnectedUserEvent.class,
                "not-a-token", "", "0", "EN");
        assertFalse(event.isSuccess());
        assertEquals("Invalid or expired token", event.message);
    }

    @Test
    public void unreachableServerPostsAnEmptyFailureOrNothing() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        System.setProperty(LocalApiServer.URL_PROPERTY, "http://localhost:" + port + "/");
        try {
            SignedInEvent login = api.run(new LoginTask(api.bus, new APIWrapper()), SignedInEvent.class, token);
            assertFalse(login.isSuccess());
            assertEquals("", login.message);
            assertNull(api.run(new CurrentUserTask(api.bus, new APIWrapper()), ConnectedUserEvent.class, token, "", "0", "EN"));
        } finally {
            LocalApiServer.startOnce();
        }
    }
}
