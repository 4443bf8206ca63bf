/*
 * Runs the login and current-user tasks through ApiCalls.run and checks what each posts when the
 * call cannot succeed. A token the server rejects gets a failure event carrying the server's
 * message. Against a port with no listener, the login task posts a failure with an empty message
 * and the current-user task posts no event at all.
 */
package com.torvovan.lovetest.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.ConnectedUserEvent;
import com.torvovan.lovetest.api.events.SignedInEvent;
import com.torvovan.lovetest.localserver.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

/** The failure paths of a task: a refused request and a server that cannot be reached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountApiTest {

    private final ApiCalls api = new ApiCalls();

    @Test
    public void refusedOrUnreachableServerPostsAFailureOrNothing() throws Exception {
        ConnectedUserEvent refused = api.run(new CurrentUserTask(api.bus, new APIWrapper()), ConnectedUserEvent.class,
                "not-a-token", "", "0", "EN");
        assertFalse(refused.isSuccess());
        assertEquals("Invalid or expired token", refused.message);

        String token = ApiCalls.token(ApiCalls.newUid(), "u@example.com", "password");
        int port;
        // Binding port 0 takes a free port from the OS; closing it at once leaves nothing
        // listening there.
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
            // Sits in finally because the URL property was pointed at the dead port; it runs even
            // when an assertion fails.
            LocalApiServer.startOnce();
        }
    }
}
