// Stand-in for the app's own server, which is not to be had: a small HTTP server on this machine that
// answers ApiClient's paths from stubs/settings.properties and stubs/users.json. It is a billing
// stand-in too: nobody is a monthly member or uses the recommend service, and the password-free pay
// never pays; only a test's own call sets member or inUse, or has failPath answer with a server error.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

public class StubServer {
    public static final Properties settings = new Properties();
    public static boolean member;
    public static boolean inUse;
    public static String failPath;
    private static HttpServer server;

    /** Loads the settings afresh, unpaid, and starts the server once. */
    public static synchronized void start() throws IOException {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/settings.properties"), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        member = inUse = false;
        failPath = null;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(settings.getProperty("port"))), 0);
            server.createContext("/", StubServer::answer);
            server.start();
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Gson gson = new Gson();
        int code = 200;
        String reply;
        String path = exchange.getRequestURI().getPath();
        switch (path.equals(failPath) ? "" : path) {
            case "/getConfigInfo":
                reply = gson.toJson(Map.of("otherCfg", Map.of("lbsFlag", settings.getProperty("lbsFlag"),
                        "recommendSwitch", Integer.parseInt(settings.getProperty("recommendSwitch")))));
                break;
            case "/getNearbyUsers":
                reply = Files.readString(Path.of("stubs/users.json"));
                break;
            case "/isMonthlyMember":
                reply = gson.toJson(Map.of("isMonthlyMember", member ? 1 : 0));
                break;
            case "/hasRecommendService":
                reply = gson.toJson(Map.of("isUseRecommend", inUse ? 1 : 0, "payUrl", settings.getProperty("payUrl"),
                        "serviceId", settings.getProperty("serviceId")));
                break;
            case "/goNoPasswordPay":
                if (settings.getProperty("serviceId").equals(gson.fromJson(request, Map.class).get("serviceId"))) {
                    reply = gson.toJson(Map.of("noPasswordStatus", Map.of("msg", settings.getProperty("payMsg"))));
                } else {
                    code = 400;
                    reply = settings.getProperty("unknownServiceMsg");
                }
                break;
            case "/pay":
                reply = "<html><body>Stand-in pay page: nothing is paid here.</body></html>";
                break;
            case "":
                code = 500;
                reply = "server error";
                break;
            default:
                code = 404;
                reply = "no such path";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
