package kjsapi;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Test code alone makes the server stand-in list only its first carousel images while a step runs.
 */
public final class CarouselImages {

    public static void keepFirst(KjsApiServer server, int count, Runnable step) {
        List<JsonObject> all;
        synchronized (server) {
            all = new ArrayList<>(server.images);
            server.images.subList(count, all.size()).clear();
        }
        try {
            step.run();
        } finally {
            synchronized (server) {
                server.images.clear();
                server.images.addAll(all);
            }
        }
    }
}
