package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the forum server, for tests and tries of the app: it listens on loopback and
 * answers from its data (stubs/forum.properties: the forum's config, members and threads) and
 * its live sessions. Each call posts a form to a path; each answer is JSON whose "result" says
 * whether the call succeeded and whose "message" says why not:
 * config (the config's flags), signin (user, password: a session's token),
 * user (token: userId, userName, avatarUrl), signout (token: ends the session),
 * statistics (counted from the threads, the members and the sessions).
 * Start: java -cp target/classes forumserver.ForumServer [data file] [port]
 */
public final class ForumServer
{
    private final Properties data;
    /** The signed-in user's name of each session's token. */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
    private final HttpServer server;

    public ForumServer(int port, Properties data) throws IOException
    {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }

    public static Properties read(String path) throws IOException
    {
        Properties data = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8))
        {
            data.load(in);
        }
        return data;
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        new ForumServer(port, read(args.length > 0 ? args[0] : "stubs/forum.properties"));
        System.out.println("Forum server stand-in on http://localhost:" + port);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0)
            {
                form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String json;
        switch (exchange.getRequestURI().getPath())
        {
            case "/config":
                json = config();
                break;
            case "/signin":
                json = signIn(form.get("user"), form.get("password"));
                break;
            case "/user":
                json = user(form.get("token"));
                break;
            case "/signout":
                json = sessions.remove(String.valueOf(form.get("token"))) != null
                        ? "{\"result\":true}" : failure("Not signed in");
                break;
            case "/statistics":
                json = statistics();
                break;
            default:
                json = failure("No such call");
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    private String config()
    {
        StringBuilder json = new StringBuilder("{\"result\":true");
        for (String name : data.stringPropertyNames())
        {
            if (name.startsWith("config."))
            {
                json.append(',').append(quote(name.substring(7))).append(':').append(quote(data.getProperty(name)));
            }
        }
        return json.append('}').toString();
    }

    private String signIn(String userName, String password)
    {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty())
        {
            return failure("Enter your user name and password");
        }
        String[] member = member(userName);
        if (member == null || !member[2].equals(password))
        {
            return failure("Wrong user name or password");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, userName);
        return "{\"result\":true,\"token\":" + quote(token) + "}";
    }

    private String user(String token)
    {
        String userName = token == null ? null : sessions.get(token);
        if (userName == null)
        {
            return failure("Not signed in");
        }
        String[] member = member(userName);
        return "{\"result\":true,\"userId\":" + quote(member[0]) + ",\"userName\":" + quote(member[1])
                + ",\"avatarUrl\":" + quote(member[3]) + "}";
    }

    /** Counts the threads and their posts, the members, those who started threads, and the signed-in users. */
    private String statistics()
    {
        long threads = 0, posts = 0, members = 0;
        Set<String> authors = new HashSet<String>();
        for (String name : data.stringPropertyNames())
        {
            if (name.startsWith("thread."))
            {
                String[] thread = data.getProperty(name).split(",");
                threads++;
                authors.add(thread[0]);
                posts += Long.parseLong(thread[1]);
            }
            else if (name.startsWith("member."))
            {
                members++;
            }
        }
        return "{\"result\":true,\"totalThreads\":" + threads + ",\"totalPosts\":" + posts + ",\"totalMembers\":"
                + members + ",\"activeMembers\":" + authors.size() + ",\"totalOnline\":"
                + new HashSet<String>(sessions.values()).size() + "}";
    }

    /** The member with this name: id, name, password, avatar address; or null. */
    private String[] member(String userName)
    {
        for (String name : data.stringPropertyNames())
        {
            if (name.startsWith("member."))
            {
                String[] member = (name.substring(7) + "," + data.getProperty(name)).split(",", -1);
                if (member[1].equals(userName))
                {
                    return member;
                }
            }
        }
        return null;
    }

    private static String failure(String message)
    {
        return "{\"result\":false,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
