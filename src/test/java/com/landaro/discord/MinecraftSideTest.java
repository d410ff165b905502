/*
 * Checks what the server and Discord member events post to Discord, each test with its own
 * connected StandIns. Members who join or leave the Discord server get coloured embeds in
 * #join-leave. Bans, kicks, mutes and their reversals typed at the console or by a player, and
 * kicks seen through the kick event, each post one embed to #punishments. Counts of those lines
 * show that one punishment gives one log, whichever path it comes by. The last test shows that
 * nothing is posted while the features are off in config or their channel ids are unset.
 */
package com.landaro.discord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Welcome and goodbye in Discord, and punishment logs from the server's side. */
class MinecraftSideTest {

    @Test
    void membersAreWelcomedAndSeenOff() throws Exception {
        try (StandIns standIns = new StandIns(true)) {
            int from = standIns.discord.lines().size();
            // carol brings the member count in the welcome to 4; only the start of the join date
            // is matched, since the date varies.
            standIns.discord.join("carol");
            String welcome = standIns.discord.await(from, "#join-leave");
            assertTrue(welcome.contains("[embed #00FF00] | title: 🎉 Yeni Üye! | description: norvale sunucusuna hoş geldin <@"
                    + standIns.discord.userId("carol") + ">! Seninle birlikte 4 kişiyiz. Katılma tarihi: 20"), welcome);

            from = standIns.discord.lines().size();
            standIns.discord.leave("bob");
            String goodbye = standIns.discord.await(from, "#join-leave");
            // The goodbye mentions the user by a fixed id, and the two embeds differ in colour,
            // green against red.
            assertTrue(goodbye.contains("[embed #FF0000] | title: 👋 Bir Üye Ayrıldı | description: <@1000000000000000012> aramızdan ayrıldı."), goodbye);
        }
    }

    @Test
    void kickingAnOnlinePlayerIsLogged() throws Exception {
        try (StandIns standIns = new StandIns(true)) {
            standIns.server.console("join Steve");
            int from = standIns.discord.lines().size();
            // The kick runs as a scheduled task rather than a console line, so no console command
            // event is fired; the log can only come from the kick event, which names
            // Console/Plugin as staff.
            Bukkit.getScheduler().runTask(standIns.plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "kick Steve afk"));
            String log = standIns.discord.await(from, "Yetkili: Console/Plugin");
            assertTrue(log.startsWith("#punishments") && log.contains("[embed #FFC800] | author: norvale - Ceza Kaydı | title: 👢 Atılma - Steve"
                    + " | description: **Steve**, **Console/Plugin** tarafından atıldı. Sebep: afk | 👤 Oyuncu: Steve"), log);
            // The date is written as a Discord timestamp tag, so only its opening is matched.
            assertTrue(log.contains("| 📝 Sebep: afk | ⏰ Tarih: <t:") && log.contains("| footer: Discord Entegrasyonu |"), log);
        }
    }

    @Test
    void punishmentsTypedAtTheConsoleAreLogged() throws Exception {
        try (StandIns standIns = new StandIns(true)) {
            // Steve is online, so the kick below is logged by its command alone, not by its kick too.
            standIns.server.console("join Steve");
            // ban without a target is unknown to the server and must give no log; the count of six
            // below shows that it gave none.
            standIns.server.console("ban");
            // The logged name and reason are lower case although typed mixed, so the typed command
            // text is expected to be lower-cased before it is read.
            standIns.console("ban Steve Grief spawn", "[embed #FF0000] | author: norvale - Ceza Kaydı | title: 🔨 Yasaklama - steve"
                    + " | description: **steve**, **Console** tarafından yasaklandı. Sebep: grief spawn");
            standIns.console("kick Steve", "[embed #FFC800] | author: norvale - Ceza Kaydı | title: 👢 Atılma - steve");
            // The server has no mute command, yet it is logged, because logs from the console come
            // from the typed line itself.
            standIns.console("mute Steve 10m", "[embed #FFFF00] | author: norvale - Ceza Kaydı | title: 🔇 Susturma - steve");
            // The logged reason is the fixed lifting text, not the reason given with pardon.
            standIns.console("pardon Steve sorry", "👮 Yetkili: Console | 📝 Sebep: Yasaklama kaldırıldı");
            standIns.console("unban Steve", "[embed #00FF00] | author: norvale - Ceza Kaydı | title: ✅ Yasak Kaldırma - steve");
            standIns.console("unmute Steve", "[embed #00FF00] | author: norvale - Ceza Kaydı | title: 🔊 Susturma Kaldırma - steve");
            // Exactly one #punishments line per punishment command, none for the bare ban and no
            // second one for the kick of the online Steve.
            assertEquals(6, standIns.discord.lines().stream().filter(line -> line.startsWith("#punishments")).count());
        }
    }

    @Test
    void punishmentsTypedByAPlayerAreLogged() throws Exception {
        try (StandIns standIns = new StandIns(true)) {
            standIns.server.console("join Steve");
            standIns.server.console("join Alex");
            // Only Steve is an operator, so only his vanilla commands pass the server's permission
            // check.
            standIns.server.console("op Steve");
            // The staff name keeps the player's case while the target is lower case, as with the
            // console.
            standIns.console("chat Steve /ban Alex hacking", "title: 🔨 Yasaklama - alex | description: **alex**, **Steve** tarafından yasaklandı."
                    + " Sebep: hacking | 👤 Oyuncu: alex | 👮 Yetkili: Steve | 📝 Sebep: hacking");
            // A player who may not ban is not logged, and a kick command is logged once, with its staff.
            int from = standIns.discord.lines().size();
            // Alex lacks permission, so the server refuses and nothing may be logged.
            standIns.server.console("chat Alex /ban Steve fake");
            standIns.console("chat Steve /kick Alex afk", "👮 Yetkili: Steve | 📝 Sebep: afk");
            List<String> lines = standIns.linesAfter(from);
            // The player's kick fires both the command and the kick event, yet only one log may
            // appear.
            assertEquals(1, lines.stream().filter(line -> line.startsWith("#punishments")).count(), lines.toString());
        }
    }

    @Test
    void nothingIsSentWithoutATargetOrWhileAFeatureIsOffOrItsChannelUnset() throws Exception {
        // Each pair switches one feature from enabled to disabled.
        try (StandIns standIns = new StandIns(true, "punishment-logs:\n    enabled: true", "punishment-logs:\n    enabled: false",
                "welcome-messages:\n    enabled: true", "welcome-messages:\n    enabled: false",
                "leave-messages:\n    enabled: true", "leave-messages:\n    enabled: false")) {
            int from = standIns.discord.lines().size();
            standIns.server.console("ban Steve grief");
            standIns.discord.join("carol");
            standIns.discord.leave("carol");
            List<String> lines = standIns.linesAfter(from);
            // Channel posts start with "#", so none may appear; linesAfter waits a fixed time
            // because an absence cannot be awaited.
            assertTrue(lines.stream().noneMatch(line -> line.startsWith("#")), lines.toString());
        }
        try (StandIns standIns = new StandIns(true)) {
            // The features stay enabled, but their channel ids go back to the placeholders, which
            // a reload reads.
            standIns.edit(standIns.discord.channelId("punishments"), "PUNISHMENT_CHANNEL_ID", standIns.discord.channelId("join-leave"), "JOIN_LEAVE_CHANNEL_ID");
            standIns.server.console("discordreload");
            int from = standIns.discord.lines().size();
            standIns.server.console("ban Steve grief");
            standIns.discord.join("carol");
            List<String> lines = standIns.linesAfter(from);
            assertTrue(lines.stream().noneMatch(line -> line.startsWith("#")), lines.toString());
        }
    }
}
