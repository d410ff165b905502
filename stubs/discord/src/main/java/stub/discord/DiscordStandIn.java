// Stand-in for Discord (stubs/discord), not Discord itself: one guild with its text channels and users, served
// over the REST API and the gateway as far as JDA uses them. A person drives it from standard input, a test by
// the same calls; it prints every message said, sent or deleted, the members that come and go and the bot's
// presence, and a test can wait for any of those lines.
package stub.discord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Serves one fixed guild from in-memory maps: REST calls and gateway frames read the same users
 * and channels, and events go only to the last socket that identified, numbered from 1 after each
 * identify.
 */
public class DiscordStandIn {
    public static final String GUILD_ID = "1000000000000000001";
    public static final String BOT = "StandInBot";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String[] ACTIVITY_TYPES = {"playing", "streaming", "listening", "watching"};
    private static final Pattern MENTION = Pattern.compile("<@!?(\\d+)>");

    /**
     * Ids count up by one from a snowflake of the start time on Discord's epoch, whereas Discord's
     * own ids carry each one's time and worker bits.
     */
    private final AtomicLong nextId = new AtomicLong((System.currentTimeMillis() - 1420070400000L) << 22);
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>();
    private final Map<String, String> joinedAt = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> channels = new LinkedHashMap<>();
    private final Map<String, String> messageChannels = new ConcurrentHashMap<>();
    private final List<String> lines = new ArrayList<>();
    private final HttpServer rest;
    private final Gateway gateway;
    private volatile WebSocket session;
    private int sequence;

    /** Starts the REST API on the given port of this machine (0: any free one) and the gateway on a free one. */
    public DiscordStandIn(int restPort) throws IOException, InterruptedException {
        addUser(BOT, "1000000000000000010", true);
        addUser("alice", "1000000000000000011", false);
        addUser("bob", "1000000000000000012", false);
        String[] names = {"general", "punishments", "join-leave"};
        for (int i = 0; i < names.length; i++) {
            channels.put(names[i], obj("id", "10000000000000000" + (21 + i), "type", 0, "name", names[i],
                    "position", i, "permission_overwrites", List.of()));
        }
        // Requests get no Authorization check and answers carry no rate-limit headers, both of
        // which Discord has.
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
        rest.createContext("/", this::answer);
        rest.start();
        gateway = new Gateway();
        gateway.start();
        gateway.started.await();
    }

    public static void main(String[] args) throws Exception {
        DiscordStandIn discord = new DiscordStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Discord stand-in: set bot.api-url to " + discord.restUrl() + " (gateway " + discord.gatewayUrl() + ")");
        System.out.println("guild " + GUILD_ID);
        discord.channels.values().forEach(channel -> System.out.println("channel #" + channel.get("name") + " " + channel.get("id")));
        discord.users.forEach((name, user) -> System.out.println("user " + name + " " + user.get("id")));
        System.out.println("Type: say <user> <channel> <text> (@name mentions a user), join <name>, leave <name>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split(" ", 4);
            if (words[0].equals("say") && words.length == 4 && discord.users.containsKey(words[1]) && discord.channels.containsKey(words[2])) {
                discord.say(words[1], words[2], words[3]);
            } else if (words[0].equals("join") && words.length == 2 && !discord.users.containsKey(words[1])) {
                discord.join(words[1]);
            } else if (words[0].equals("leave") && words.length == 2 && discord.users.containsKey(words[1])) {
                discord.leave(words[1]);
            } else {
                System.out.println("Unknown: " + line);
            }
        }
    }

    public String restUrl() {
        return "http://127.0.0.1:" + rest.getAddress().getPort() + "/";
    }

    public String gatewayUrl() {
        return "ws://127.0.0.1:" + gateway.getPort();
    }

    public String userId(String name) {
        return (String) users.get(name).get("id");
    }

    public String channelId(String name) {
        return (String) channels.get(name).get("id");
    }

    /** A user says a text in a channel; "@name" of a known user becomes a mention. Returns the message id. */
    public String say(String user, String channel, String text) {
        for (Map<String, Object> other : users.values()) {
            text = text.replace("@" + other.get("username"), "<@" + other.get("id") + ">");
        }
        Map<String, Object> message = message(users.get(user), channelId(channel), text, List.of());
        dispatch("MESSAGE_CREATE", message);
        return (String) message.get("id");
    }

    /** A new user joins the guild. */
    public void join(String name) {
        addUser(name, String.valueOf(nextId.incrementAndGet()), false);
        print(name + " joined the guild");
        Map<String, Object> member = member(name);
        member.put("guild_id", GUILD_ID);
        dispatch("GUILD_MEMBER_ADD", member);
    }

    /** A member leaves the guild. */
    public void leave(String name) {
        Map<String, Object> user = users.remove(name);
        joinedAt.remove(name);
        print(name + " left the guild");
        dispatch("GUILD_MEMBER_REMOVE", obj("guild_id", GUILD_ID, "user", user));
    }

    /** Waits up to 15 seconds for a line printed at or after the index (lines().size() before an action) that contains the text. */
    public synchronized String await(int from, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        for (int seen = from; ; ) {
            for (; seen < lines.size(); seen++) {
                if (lines.get(seen).contains(text)) {
                    return lines.get(seen);
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new IllegalStateException("Discord stand-in printed no line with \"" + text + "\"; it printed " + lines);
            }
            wait(left);
        }
    }

    public synchronized List<String> lines() {
        return List.copyOf(lines);
    }

    public void stop() throws InterruptedException {
        gateway.stop(1000);
        rest.stop(0);
    }

    private synchronized void print(String line) {
        System.out.println(line);
        lines.add(line);
        notifyAll();
    }

    private void addUser(String name, String id, boolean bot) {
        users.put(name, obj("id", id, "username", name, "discriminator", "0", "avatar", null, "bot", bot));
        joinedAt.put(name, OffsetDateTime.now(ZoneOffset.UTC).toString());
    }

    private Map<String, Object> member(String name) {
        return obj("user", users.get(name), "roles", List.of(), "joined_at", joinedAt.get(name), "deaf", false, "mute", false);
    }

    private String channelName(String channelId) {
        return channels.values().stream().filter(channel -> channel.get("id").equals(channelId))
                .map(channel -> (String) channel.get("name")).findFirst().orElse(null);
    }

    /** Keeps and prints a message by the author in the channel, as Discord gives it back. */
    private Map<String, Object> message(Map<String, Object> author, String channelId, String content, List<?> embeds) {
        String id = String.valueOf(nextId.incrementAndGet());
        List<Object> mentions = new ArrayList<>();
        Matcher matcher = MENTION.matcher(content);
        while (matcher.find()) {
            users.values().stream().filter(user -> user.get("id").equals(matcher.group(1))).findFirst().ifPresent(user -> {
                Map<String, Object> mention = new LinkedHashMap<>(user);
                mention.put("member", obj("roles", List.of(), "joined_at", joinedAt.get(user.get("username"))));
                mentions.add(mention);
            });
        }
        messageChannels.put(id, channelId);
        StringBuilder text = new StringBuilder("#" + channelName(channelId) + " " + id + " " + author.get("username") + ": " + content);
        embeds.forEach(embed -> text.append(render((Map<?, ?>) embed)));
        print(text.toString());
        return obj("id", id, "channel_id", channelId, "guild_id", GUILD_ID, "author", author,
                "member", obj("roles", List.of(), "joined_at", joinedAt.get(author.get("username"))),
                "content", content, "timestamp", OffsetDateTime.now(ZoneOffset.UTC).toString(), "edited_timestamp", null,
                "tts", false, "mention_everyone", false, "mentions", mentions, "mention_roles", List.of(),
                "attachments", List.of(), "embeds", embeds, "pinned", false, "type", 0);
    }

    private static String render(Map<?, ?> embed) {
        StringBuilder text = new StringBuilder(" [embed");
        if (embed.get("color") instanceof Number color) {
            text.append(String.format(" #%06X", color.intValue() & 0xFFFFFF));
        }
        text.append("]");
        for (String key : List.of("author", "title", "description", "fields", "footer", "image", "thumbnail")) {
            Object value = embed.get(key);
            if (value instanceof List<?> fields) {
                fields.forEach(field -> text.append(" | ").append(((Map<?, ?>) field).get("name")).append(": ")
                        .append(((Map<?, ?>) field).get("value")));
            } else if (value != null) {
                if (value instanceof Map<?, ?> part) {
                    value = part.containsKey("name") ? part.get("name") : part.containsKey("text") ? part.get("text") : part.get("url");
                }
                text.append(" | ").append(key).append(": ").append(value);
            }
        }
        return text.toString();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String[] parts = path.split("/");
        String route = exchange.getRequestMethod() + " " + path.replaceAll("\\d+", "{id}");
        String channel = parts.length > 1 ? channelName(parts[1]) : null;
        int status = 200;
        Object body = null;
        if (route.equals("GET users/@me")) {
            body = users.get(BOT);
        } else if (route.equals("GET gateway")) {
            body = obj("url", gatewayUrl());
        } else if (route.equals("POST channels/{id}/messages") && channel != null) {
            Map<?, ?> sent = JSON.readValue(exchange.getRequestBody(), Map.class);
            // A post with neither content nor embeds is kept as an empty message, which Discord
            // refuses.
            String content = sent.get("content") instanceof String text ? text : "";
            List<Object> embeds = new ArrayList<>();
            if (sent.get("embeds") instanceof List<?> list) {
                list.forEach(embed -> {
                    Map<Object, Object> rich = new LinkedHashMap<>((Map<?, ?>) embed);
                    rich.put("type", "rich");
                    embeds.add(rich);
                });
            }
            // The bot's own posts and deletions raise no gateway event here, while Discord sends
            // MESSAGE_CREATE and MESSAGE_DELETE for them too.
            body = message(users.get(BOT), parts[1], content, embeds);
        } else if (route.equals("DELETE channels/{id}/messages/{id}") && parts[1].equals(messageChannels.remove(parts[3]))) {
            print("#" + channel + " " + parts[3] + " deleted");
            status = 204;
        } else {
            System.out.println("REST: nothing at " + route);
            status = 404;
            // Any miss, a message already deleted included, gets code 0, whereas Discord names the
            // cause, such as Unknown Message.
            body = obj("message", "404: Not Found", "code", 0);
        }
        byte[] bytes = body == null ? new byte[0] : JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void dispatch(String type, Map<String, Object> data) {
        WebSocket bot = session;
        if (bot != null) {
            synchronized (this) {
                bot.send(json(obj("op", 0, "s", ++sequence, "t", type, "d", data)));
            }
        }
    }

    private static String json(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The gateway: HELLO, IDENTIFY then READY and the guild, heartbeats, member chunks and presence updates. */
    private class Gateway extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Gateway() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            // The heartbeat interval is only announced: a client that stops heartbeating is never
            // closed, as Discord would close it.
            socket.send(json(obj("op", 10, "d", obj("heartbeat_interval", 41250))));
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            Map<?, ?> payload;
            try {
                payload = JSON.readValue(text, Map.class);
            } catch (IOException e) {
                socket.close(4002, "Decode error");
                return;
            }
            Map<?, ?> data = payload.get("d") instanceof Map<?, ?> map ? map : Map.of();
            switch ((Integer) payload.get("op")) {
                case 1:
                    socket.send(json(obj("op", 11)));
                    break;
                // Any IDENTIFY is accepted, with no check of token or intents, and a newer socket
                // takes the events from an older one.
                case 2:
                    session = socket;
                    sequence = 0;
                    print("gateway: " + BOT + " connected");
                    dispatch("READY", obj("v", 10, "user", users.get(BOT), "guilds", List.of(obj("id", GUILD_ID, "unavailable", true)),
                            "session_id", "session-" + nextId.incrementAndGet(), "resume_gateway_url", gatewayUrl(),
                            "private_channels", List.of(), "application", obj("id", userId(BOT), "flags", 0)));
                    // Like a large guild, only the bot's own member comes along; JDA asks for the rest.
                    dispatch("GUILD_CREATE", obj("id", GUILD_ID, "name", "Stand-in Guild", "owner_id", userId(BOT),
                            "member_count", users.size(), "afk_timeout", 300, "members", List.of(member(BOT)), "channels", List.copyOf(channels.values()),
                            "roles", List.of(obj("id", GUILD_ID, "name", "@everyone", "permissions", "0", "position", 0, "color", 0)),
                            "threads", List.of(), "guild_scheduled_events", List.of(), "emojis", List.of(), "voice_states", List.of()));
                    break;
                case 3:
                    String activity = data.get("activities") instanceof List<?> list && !list.isEmpty()
                            ? ACTIVITY_TYPES[(Integer) ((Map<?, ?>) list.get(0)).get("type")] + " " + ((Map<?, ?>) list.get(0)).get("name")
                            : "no activity";
                    print("presence: " + data.get("status") + " " + activity);
                    break;
                // Query, limit and user ids of the request are ignored and every member comes in
                // one chunk, where Discord filters them and splits chunks at 1000 members.
                case 8:
                    dispatch("GUILD_MEMBERS_CHUNK", obj("guild_id", GUILD_ID, "chunk_index", 0, "chunk_count", 1,
                            "members", users.keySet().stream().map(DiscordStandIn.this::member).toList()));
                    break;
                // Resume (op 6) is ignored too, where Discord would replay missed events or
                // invalidate the session.
                default:
                    break;
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            if (socket == session) {
                session = null;
            }
            print("gateway: " + BOT + " disconnected (" + code + ")");
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            System.out.println("gateway error: " + e);
        }
    }
}
