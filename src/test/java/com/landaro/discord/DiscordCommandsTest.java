/*
 * Drives the bot the way users would, by typing commands as Discord users in #general and waiting
 * for the matching line that DiscordStandIn prints. One StandIns, started connected and closed
 * after the last test, serves every test because of the PER_CLASS lifecycle. Server state
 * therefore carries over between tests, such as online players and the ban, operator and whitelist
 * lists. Most checks take the line count before a message and await only later lines, so output
 * from an earlier test cannot satisfy them. alice is the administrator in the edited config and
 * bob is not, which the refusal tests rely on.
 */
package com.landaro.discord;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** Discord commands, typed into the Discord stand-in as users would, and the rules they rest on. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DiscordCommandsTest {
    /**
     * Shared by all tests, so a test that changes server state, like the join of Steve, undoes it
     * when later tests depend on it.
     */
    private StandIns standIns;

    @BeforeAll
    void start() throws Exception {
        // true copies the sample config and points its token, API address, administrator and
        // channels at DiscordStandIn.
        standIns = new StandIns(true);
    }

    @AfterAll
    void stop() throws Exception {
        standIns.close();
    }

    @Test
    void greetingsAndKeywordsGetTheirAutoResponse() throws Exception {
        // The greeting is typed in upper case and still answered, so the keyword match is expected
        // to ignore case; the reply mentions bob by his user id.
        standIns.say("bob", "SELAM", "StandInBot: Aleyküm selam <@" + standIns.discord.userId("bob") + ">, hoş geldin!");
        standIns.say("bob", "site", "StandInBot: 🌐 Web sitemiz: https://example.com");
    }

    @Test
    void helpShowsTheMenuToAdministratorsAndDeletesTheRefusalForOthers() throws Exception {
        standIns.say("alice", "q!help", "author: norvale Yardım Menüsü | description: **Sunucu Komutları**\nq!norvale ban <oyuncu> <sebep>");
        // Only lines printed after this count are searched, so a refusal left over from an earlier
        // test cannot match.
        int from = standIns.discord.lines().size();
        String asked = standIns.discord.say("bob", "general", "q!yardım");
        String refusal = standIns.discord.await(from, "title: ⛔ Yetersiz Yetki | description: Bu komutu kullanma yetkiniz yok. | footer: Kullanıcı: bob");
        standIns.discord.await(from, asked + " deleted");
        // Both bob's message and the refusal must be deleted; the refusal is named in its deletion
        // line by the second space-separated word of its own line.
        standIns.discord.await(from, refusal.split(" ")[1] + " deleted");
    }

    @Test
    void ipAndSiteShowTheServerAddresses() throws Exception {
        standIns.say("bob", "q!ip", "title: 🎮 Sunucu IP Adresi | description: **play.example.com**");
        standIns.say("bob", "q!site", "title: 🌐 Web Sitesi | description: [Resmi web sitemiz](https://example.com)");
    }

    @Test
    void serverShowsTheServersState() throws Exception {
        String info = standIns.say("bob", "q!server", "title: 🖥️ norvale Sunucu Bilgileri");
        // TPS, version, plug-in count, world and difficulty come from the server's fixed values,
        // and there is one plug-in: this one.
        assertTrue(info.contains("| ⚡ TPS: 20.0 |") && info.contains("| 📋 Sürüm: 1.0-stand-in | 🔌 Eklentiler: 1 | 🌍 Dünya: world | ⚔️ Zorluk: normal"), info);
        // The server has only just started, so uptime rounds down to zero hours and zero minutes.
        assertTrue(info.contains("| 🕐 Çalışma Süresi: 0 saat 0 dakika |"), info);
    }

    @Test
    void listShowsOnlinePlayersOrThatThereAreNone() throws Exception {
        // The 20 in the footer is the server's fixed maximum player count.
        standIns.server.console("join Steve");
        standIns.say("bob", "q!list", "title: 👥 Çevrimiçi Oyuncular | description: **Steve** | footer: Toplam: 1/20");
        // Steve quits again so that the second answer shows the empty list and other tests start
        // without him online.
        standIns.server.console("quit Steve");
        standIns.say("bob", "q!list", "description: Şu anda çevrimiçi oyuncu yok. | footer: Toplam: 0/20");
    }

    @Test
    void avatarShowsTheMentionedUsersAvatar() throws Exception {
        standIns.say("bob", "q!avatar @alice", "footer: bob tarafından istendi | image: https://cdn.discordapp.com/embed/avatars/");
        // Without a mention the bot answers with an error instead of an embed.
        standIns.say("bob", "q!avatar", "StandInBot: ❌ Avatarını görmek için bir kullanıcı etiketleyin.");
    }

    @Test
    void consoleRunsTheCommandOnTheServerAndReportsTheResult() throws Exception {
        int from = standIns.discord.lines().size();
        standIns.discord.say("alice", "general", "q!console say hi");
        // The bot first acknowledges, then posts the result embed, and later deletes the
        // acknowledgement, which is awaited through the second word of its line.
        String sent = standIns.discord.await(from, "StandInBot: 📤 Komut konsola gönderildi.");
        standIns.discord.await(from, "title: 💻 Konsol Komutu | Gönderen: alice | Komut: `say hi` | Durum: ✅ Başarılı");
        // The server writes the sender's name in brackets for say, so this line proves the command
        // ran as the console.
        assertTrue(standIns.log.contains("[Console] hi"));
        standIns.discord.await(from, sent.split(" ")[1] + " deleted");

        // The server answers an unknown command with false, which the embed reports as an error.
        standIns.say("alice", "q!console frobnicate", "Komut: `frobnicate` | Durum: ❌ Hata");
        standIns.say("alice", "q!console", "❌ Konsola gönderilecek komutu yazın.\n**Örnek:** `q!console say Merhaba oyuncular!`");
    }

    @Test
    void consoleRefusesCommandsThatStopTheServerOrTouchFiles() throws Exception {
        int from = standIns.log.size();
        // The cases cover a different letter case and blocked words that only appear as arguments,
        // so the check is expected to look at every word in any case; q!cmd must refuse them just
        // as q!console does.
        for (String command : List.of("stop", "Restart now", "shutdown", "say rm x", "say del x", "say FORMAT")) {
            standIns.say("alice", "q!cmd " + command, "StandInBot: ⛔ Bu komut Discord'dan çalıştırılamaz.");
        }
        // Neither a say line nor the stop message appeared, so none of these commands reached the
        // server.
        assertFalse(standIns.log.subList(from, standIns.log.size()).stream().anyMatch(line -> line.startsWith("[Console]") || line.startsWith("Stopping")));
    }

    @Test
    void punishmentsFromDiscordRunOnTheServerAndAreLogged() throws Exception {
        int from = standIns.discord.lines().size();
        standIns.discord.say("alice", "general", "q!norvale ban Steve grief spawn");
        standIns.discord.await(from, "StandInBot: ✅ **Steve** sunucudan yasaklandı. 📝 Sebep: grief spawn");
        String log = standIns.discord.await(from, "title: 🔨 Yasaklama - Steve");
        // The log embed goes to #punishments and names alice as staff and the whole multi-word
        // reason.
        assertTrue(log.startsWith("#punishments ") && log.contains("| 👮 Staff: alice | 📝 Reason: grief spawn |"), log);
        // A console line runs on the main thread after the commands that were handed to it before.
        standIns.server.console("say done");
        // "Banned Steve: grief spawn" is the server's own answer to ban.
        assertTrue(standIns.log.contains("Banned Steve: grief spawn"));

        standIns.say("alice", "q!norvale unban Steve", "✅ **Steve** oyuncusunun yasağı kaldırıldı.");
        // Without a reason the bot fills in its default reason text.
        standIns.say("alice", "q!norvale kick Steve", "✅ **Steve** sunucudan atıldı. 📝 Sebep: Sebep belirtilmedi");
        standIns.say("alice", "q!norvale mute Steve 10m spam", "title: 🔇 Susturma - Steve");
        standIns.say("alice", "q!norvale unmute Steve", "✅ **Steve** oyuncusunun susturması kaldırıldı.");
        standIns.server.console("say done");
        // unban is expected to reach the server as pardon, and mute is passed on as typed, which
        // this server does not know, yet the bot still replied with its embed.
        assertTrue(standIns.log.contains("Unbanned Steve") && standIns.log.contains("Unknown command: mute Steve 10m spam"));
    }

    @Test
    void whitelistOpAndDeopRunOnTheServer() throws Exception {
        standIns.say("alice", "q!norvale whitelist add Steve", "✅ **Steve** beyaz listeye eklendi.");
        standIns.say("alice", "q!norvale whitelist remove Steve", "✅ **Steve** beyaz listeden çıkarıldı.");
        // An action other than add or remove is refused by the bot before anything reaches the
        // server.
        standIns.say("alice", "q!norvale whitelist ekle Steve", "❌ Geçersiz işlem: add ya da remove yazın.");
        standIns.say("alice", "q!norvale op Steve", "✅ **Steve** artık operatör.");
        standIns.say("alice", "q!norvale deop Steve", "✅ **Steve** artık operatör değil.");
        standIns.server.console("say done");
        assertTrue(standIns.log.containsAll(List.of("Added Steve to the whitelist", "Removed Steve from the whitelist",
                "Made Steve a server operator", "Made Steve no longer a server operator")));
    }

    @Test
    void moderationNeedsItsArgumentsAndAKnownSubCommand() throws Exception {
        standIns.say("alice", "q!norvale", "title: NORVALE Komutları | description: Kullanılabilir komutlar:");
        // The capitalised label still works, and the usage line repeats it as typed.
        standIns.say("alice", "q!Norvale ban Steve", "StandInBot: ❌ Kullanım: `q!Norvale ban <oyuncu> <sebep>`");
        // mute needs a duration after the player, so a bare player gives the usage line.
        standIns.say("alice", "q!norvale mute Steve", "StandInBot: ❌ Kullanım: `q!norvale mute <oyuncu> <süre> [sebep]`");
        standIns.say("alice", "q!norvale whitelist add", "StandInBot: ❌ Kullanım: `q!norvale whitelist <add/remove> <oyuncu>`");
        standIns.say("alice", "q!norvale zap", "StandInBot: ❌ Bilinmeyen komut. Komutlar için: `q!norvale`");
    }

    @Test
    void othersGetNoConsoleAndNoReplyToModeration() throws Exception {
        standIns.say("bob", "q!console say hi", "title: ⛔ Yetersiz Yetki");
        int from = standIns.discord.lines().size();
        // A non-administrator gets no reply to moderation, so the only line awaited is bob's own
        // message.
        standIns.say("bob", "q!norvale ban Steve x", "bob: q!norvale ban Steve x");
        // The answer to this later message shows that the bot has handled bob's ban attempt by
        // now, so the check below can trust that no ban confirmation came.
        standIns.say("bob", "q!ip", "title: 🎮 Sunucu IP Adresi");
        List<String> lines = standIns.discord.lines();
        assertFalse(lines.subList(from, lines.size()).stream().anyMatch(line -> line.contains("yasaklandı")), lines.toString());
    }
}
