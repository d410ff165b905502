package com.landaro.discord;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

import stub.discord.DiscordStandIn;

/**
 * Both stand-ins, with the plug-in loaded from target/classes into the server as it loads a jar.
 * Connected, the sample config.yml is pointed at the Discord stand-in first: alice is the
 * administrator, and the punishment and join-leave channels are set.
 */
class StandIns implements AutoCloseable {
    final DiscordStandIn discord = new DiscordStandIn(0);
    final List<String> log = new CopyOnWriteArrayList<>();
    final Path config;
    final Server server;
    final JavaPlugin plugin;
    private final Logger[] loggers = {Logger.getLogger("DiscordIntegration"), Logger.getLogger("Server")};
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    StandIns(boolean connected, String... edits) throws Exception {
        Path folder = Files.createTempDirectory("server");
        config = folder.resolve("plugins/DiscordIntegration/config.yml");
        if (connected) {
            Files.createDirectories(config.getParent());
            Files.copy(Path.of("target/classes/config.yml"), config);
            edit("YOUR_BOT_TOKEN_HERE", "test-token", "# api-url: \"http://127.0.0.1:8090/\"", "api-url: \"" + discord.restUrl() + "\"",
                    "ADMIN_USER_ID", discord.userId("alice"), "PUNISHMENT_CHANNEL_ID", discord.channelId("punishments"),
                    "JOIN_LEAVE_CHANNEL_ID", discord.channelId("join-leave"));
            edit(edits);
        }
        for (Logger logger : loggers) {
            logger.addHandler(handler);
        }
        server = new Server(folder.toFile());
        plugin = server.loadPlugin(new File("target/classes"));
    }

    /** Replaces texts of config.yml in pairs: each text, then what takes its place. */
    void edit(String... pairs) throws IOException {
        String text = Files.readString(config);
        for (int i = 0; i < pairs.length; i += 2) {
            assertTrue(text.contains(pairs[i]), pairs[i]);
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(config, text);
    }

    /** Says a text in #general as the user, and waits for a line of the Discord stand-in that contains the expected text. */
    String say(String user, String text, String expected) throws InterruptedException {
        int from = discord.lines().size();
        discord.say(user, "general", text);
        return discord.await(from, expected);
    }

    /** Types a line at the server console, and waits for a line of the Discord stand-in that contains the expected text. */
    String console(String line, String expected) throws InterruptedException {
        int from = discord.lines().size();
        server.console(line);
        return discord.await(from, expected);
    }

    /** The lines that the Discord stand-in printed after the first count, a second and a half from now. */
    List<String> linesAfter(int count) throws InterruptedException {
        Thread.sleep(1500);
        List<String> lines = discord.lines();
        return lines.subList(count, lines.size());
    }

    @Override
    public void close() throws Exception {
        try {
            server.console("stop");
        } catch (RejectedExecutionException e) {
            // The test stopped the server itself.
        }
        discord.stop();
        for (Logger logger : loggers) {
            logger.removeHandler(handler);
        }
    }
}
