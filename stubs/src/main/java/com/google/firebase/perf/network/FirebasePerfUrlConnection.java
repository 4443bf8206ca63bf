// Stand-in for Firebase Performance Monitoring's URL connection wrapper (the real SDK is not part
// of this build). Nothing is measured: the connection is handed back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
