package kjsapi;

/**
 * Test code makes the server stand-in answer one API path with an HTTP error and no body, as a failing server
 * would: Retrofit then calls onResponse with a null body.
 */
public final class ServerErrors {

    /** Runs the step while the server answers 500 to every request whose path starts with /api/ + path. */
    public static void during(KjsApiServer server, String path, Runnable step) {
        server.server.createContext("/api/" + path, ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        try {
            step.run();
        } finally {
            server.server.removeContext("/api/" + path);
        }
    }
}
