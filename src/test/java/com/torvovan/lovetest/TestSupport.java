package com.torvovan.lovetest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.torvovan.lovetest.api.ApiCalls;
import com.torvovan.lovetest.api.SignupTask;
import com.torvovan.lovetest.api.config.APIWrapper;
import com.torvovan.lovetest.api.events.SignedInEvent;
import com.torvovan.lovetest.localserver.LocalApiServer;
import com.torvovan.lovetest.model.User;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the local API server, waiting for background work, a signed-in user. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the local API server once and returns its base URL. */
    public static String server() {
        return LocalApiServer.startOnce();
    }

    /**
     * A server on this machine that answers every request as refused ({"success":"0"}); point the app at it with
     * System.setProperty(LocalApiServer.URL_PROPERTY, url(it)) for an error path, and stop it after.
     */
    public static HttpServer refusingServer() throws IOException {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"success\":\"0\",\"message\":\"down\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        return refusing;
    }

    public static String url(HttpServer server) {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Idles the main looper, letting AsyncTasks, server threads, Glide and delayed posts work, until cond holds (~15 s). */
    public static void idleUntil(String what, BooleanSupplier cond) {
        for (int i = 0; i < 750 && !cond.getAsBoolean(); i++) {
            idleFor(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, cond.getAsBoolean());
    }

    /** Lets ms pass in real time (background threads) and on the main looper's clock (delayed posts). */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * FileProvider caches its folder roots in a static map, but every Robolectric test has new folders: a test that
     * shares a file through the provider calls this first.
     */
    public static void forgetFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The screens a test starts (use as a JUnit @Rule). After the test it closes those still open, so none stays
     * registered on the app-wide EventBus, where it would answer the next test's events.
     */
    public static final class Screens extends ExternalResource {
        private final List<ActivityController<?>> open = new ArrayList<>();

        public <T extends Activity> ActivityController<T> controller(Class<T> screen, Intent intent) {
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            open.add(controller);
            return controller;
        }

        public <T extends Activity> T start(Class<T> screen, Intent intent) {
            return controller(screen, intent).get();
        }

        /** Closes the screen now, as leaving it would. */
        public void close(Activity screen) {
            for (ActivityController<?> controller : open) {
                if (controller.get() == screen) {
                    open.remove(controller);
                    controller.close();
                    return;
                }
            }
        }

        @Override
        protected void after() {
            for (ActivityController<?> controller : open) controller.close();
            open.clear();
        }
    }

    /** Signs up through the auth stand-in, registers on the local server and stores the user as signed in. */
    public static User signIn(String email, String fullname) {
        server();
        Context ctx = RuntimeEnvironment.getApplication();
        Task<AuthResult> account = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret-" + email);
        idleUntil("the account", account::isComplete);
        Task<GetTokenResult> token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(true);
        idleUntil("the token", token::isComplete);

        HashMap<String, String> args = new HashMap<>();
        args.put("token", token.getResult().getToken());
        args.put("provider", "password");
        args.put("fullname", fullname);
        args.put("email", email);
        args.put("image", "");
        args.put("language", "en");
        args.put("gender", "1");
        ApiCalls calls = new ApiCalls();
        SignedInEvent signedIn = calls.run(new SignupTask(calls.bus, new APIWrapper()), SignedInEvent.class, args);
        assertTrue("register.php", signedIn != null && signedIn.isSuccess());
        User user = signedIn.getUser();
        user.setLoggedIn(true);
        User.updateUser(ctx, new Gson().toJson(user));
        return User.getInstance(ctx);
    }
}
