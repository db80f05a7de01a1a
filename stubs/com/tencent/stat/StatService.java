// Stand-in for Tencent MTA analytics (com.tencent.stat), which no registry serves. Nothing is sent
// anywhere: the events it is given are printed and kept in order in `events`, where a test can read
// them, as the event name, followed by its properties when there are any.
package com.tencent.stat;

import android.content.Context;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatService {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void startStatService(Context context, String appKey, String version)
            throws MtaSDkException {
        if (appKey == null || appKey.isEmpty()) {
            throw new MtaSDkException("no app key");
        }
    }

    /**
     * The args are dropped here, while MTA sends them with the event.
     */
    public static void trackCustomEvent(Context context, String event, String... args) {
        record(event);
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        record(event + " " + properties);
    }

    private static void record(String event) {
        events.add(event);
        System.out.println("mta event " + event);
    }
}
