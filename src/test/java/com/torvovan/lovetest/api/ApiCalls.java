package com.torvovan.lovetest.api;

import android.os.AsyncTask;

import com.torvovan.lovetest.TestSupport;
import com.torvovan.lovetest.localserver.LocalApiServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/** Runs the app's API tasks against the local API server and collects what they post. */
public class ApiCalls {

    public final EventBus bus = new EventBus();
    public final List<Object> events = new ArrayList<>();

    public ApiCalls() {
        LocalApiServer.startOnce();
        bus.register(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /** The auth stand-in's token format: "lt." + base64url(JSON claims), no padding. */
    public static String token(String uid, String email, String provider) {
        String claims = "{\"uid\":\"" + uid + "\",\"email\":\"" + email + "\",\"name\":\"Tester\",\"provider\":\"" + provider + "\"}";
        return "lt." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8));
    }

    /** A token of a new 28-character uid, so each test has its own account. */
    public static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    /**
     * Runs the task as the app does and idles the main looper until it has finished. Returns the
     * last event of that type it posted, or null when it posted none.
     */
    @SafeVarargs
    public final <P, E> E run(AsyncTask<P, ?, ?> task, Class<E> type, P... params) {
        events.clear();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        TestSupport.idleUntil(task.getClass().getSimpleName(), () -> task.getStatus() == AsyncTask.Status.FINISHED);
        E found = null;
        for (Object e : events) if (type.isInstance(e)) found = type.cast(e);
        return found;
    }
}
