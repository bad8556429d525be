package kjsapi;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Test code alone pays an order: it gives the server stand-in's order a paytime, as a payment's
 * notice to the real server would.
 */
public final class PaidOrders {

    public static void markPaid(KjsApiServer server, String orderno) {
        synchronized (server) {
            for (JsonObject o : server.orders) {
                if (orderno.equals(o.get("orderno").getAsString())) {
                    o.addProperty("paytime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    return;
                }
            }
        }
        throw new AssertionError("no order " + orderno);
    }
}
