/*
 * Covers start, stop and reload of the plug-in, each test with its own StandIns closed by
 * try-with-resources, which stops both the server and DiscordStandIn. Without a prepared config
 * the plug-in writes its default one and fails to start. With one it connects and sets its
 * presence from config. A stop closes the gateway connection. A reload reads the edited config and
 * language files again, and a failure during reload is logged while the plug-in stays enabled.
 */
package com.landaro.discord;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Enable, disable and reload, with the plug-in in the server stand-in. */
class LifecycleTest {

    @Test
    void untouchedConfigStopsTheStartAndDisablesThePlugin() throws Exception {
        // false leaves the config folder empty, so the plug-in writes its default config with the
        // placeholder token, which is rejected.
        try (StandIns standIns = new StandIns(false)) {
            assertTrue(Files.exists(standIns.config));
            assertTrue(standIns.log.contains("Failed to start Discord bot: Invalid bot token in config.yml"), standIns.log.toString());
            assertFalse(standIns.plugin.isEnabled());
            assertTrue(standIns.discord.lines().isEmpty());
        }
    }

    @Test
    void enableConnectsAndSetsTheActivity() throws Exception {
        // The edits change the activity type and wrap the {ip} placeholder, which is filled with
        // the configured server address.
        try (StandIns standIns = new StandIns(true, "type: \"playing\"", "type: \"watching\"", "text: \"{ip}\"", "text: \"Join {ip}\"")) {
            standIns.discord.await(0, "gateway: StandInBot connected");
            standIns.discord.await(0, "presence: online watching Join play.example.com");
            assertTrue(standIns.log.contains("Discord bot connected successfully!"));
            assertTrue(standIns.plugin.isEnabled());
        }
    }

    @Test
    void disableClosesTheConnection() throws Exception {
        try (StandIns standIns = new StandIns(true)) {
            standIns.server.console("stop");
            // 1000 is the WebSocket code for a normal close, sent when the server's stop disables
            // the plug-in.
            standIns.discord.await(0, "gateway: StandInBot disconnected (1000)");
            assertTrue(standIns.log.contains("Norvale Discord Integration disabled!"));
        }
    }

    @Test
    void reloadReconnectsWithTheReReadConfigAndOnlyLogsAFailedStart() throws Exception {
        try (StandIns standIns = new StandIns(true)) {
            // After the reload the new prefix and the English language file must both be in use.
            standIns.edit("prefix: \"q!\"", "prefix: \"!!\"", "language: \"tr\"", "language: \"en\"");
            // A language file that lacks its success section is still read for the rest.
            String english = Files.readString(Path.of("target/classes/lang/en.yml"));
            Files.writeString(standIns.config.resolveSibling("lang/en.yml"),
                    english.substring(0, english.indexOf("success:")) + english.substring(english.indexOf("usage:")));
            standIns.server.console("join Steve");
            // The reload is typed by a player, so it goes through the server's player command
            // path.
            standIns.server.console("chat Steve /discordreload");
            assertTrue(standIns.log.contains("Discord bot reloaded successfully!"));
            standIns.discord.await(0, "disconnected (1000)");
            standIns.say("alice", "!!help", "author: norvale Help Menu | description: **Server Commands**\n!!norvale ban <player> <reason>");
            String info = standIns.say("alice", "!!server", "title: 🖥️ norvale Server Information");
            assertTrue(info.contains("| 🕐 Uptime: 0 hours 0 minutes |"), info);

            // Putting the placeholder token back makes the next reload fail, unlike the start-up
            // failure above, without disabling the plug-in.
            standIns.edit("test-token", "YOUR_BOT_TOKEN_HERE");
            standIns.server.console("discordreload");
            assertTrue(standIns.log.contains("Failed to reload Discord bot: Invalid bot token in config.yml"));
            assertTrue(standIns.plugin.isEnabled());
        }
    }
}
