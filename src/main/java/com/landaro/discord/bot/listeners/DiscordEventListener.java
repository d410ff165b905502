/*
 * Turns Discord activity seen through JDA into replies, Minecraft server actions and log posts.
 * Each non-bot chat message first goes through auto-replies, then, when it starts with the
 * configured prefix, to a switch on its first word. Server-changing subcommands are queued as
 * console commands on the Bukkit main thread and confirmed in chat at once, and punishments are
 * also posted to a log channel. Member join and leave events post embeds to one configured
 * channel. Nearly all text comes from a language YAML held in langConfig, which the constructor
 * loads and getMessage reloads whenever a key is missing.
 */
package com.landaro.discord.bot.listeners;

import com.landaro.discord.DiscordIntegration;
import com.landaro.discord.bot.CustomEmbedBuilder;
import com.landaro.discord.bot.DiscordBot;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.guild.member.GuildMemberJoinEvent;
import net.dv8tion.jda.api.events.guild.member.GuildMemberRemoveEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * JDA calls the overridden on* methods on its own threads, not the Minecraft server thread, which
 * is why every Bukkit command dispatch below is handed to the scheduler.
 */
public class DiscordEventListener extends ListenerAdapter {
    
    private final DiscordIntegration plugin;
    private final DiscordBot bot;
    /**
     * Read once at construction with default q!, so a changed bot.prefix only applies to a newly
     * built listener; it is shared by command matching, help text and the {prefix} placeholder.
     */
    private final String prefix;
    /**
     * Not final because loadLanguageFile replaces it on every reload; after a failed load it holds
     * an empty YamlConfiguration, so lookups return null or the given default instead of throwing.
     */
    private FileConfiguration langConfig;
    
    /**
     * plugin must be assigned before loadLanguageFile runs, since the load reads its config, data
     * folder and logger.
     */
    public DiscordEventListener(DiscordIntegration plugin, DiscordBot bot) {
        this.plugin = plugin;
        this.bot = bot;
        this.prefix = plugin.getConfig().getString("bot.prefix", "q!");
        loadLanguageFile();
    }
    
    /**
     * Resolves lang/<bot.language>.yml inside the plugin data folder, defaulting to tr, so a
     * language of en reads lang/en.yml; a missing file is first copied out of the plugin jar
     * without overwriting anything.
     */
    private void loadLanguageFile() {
        String language = plugin.getConfig().getString("bot.language", "tr");
        String fileName = language + ".yml";
        
        plugin.getLogger().info("Loading language file: " + fileName);
        
        try {
            File langFile = new File(plugin.getDataFolder(), "lang/" + fileName);
            
            // Eğer yerelde dil dosyası yoksa, resources'dan kopyala
            if (!langFile.exists()) {
                plugin.getLogger().info("Language file doesn't exist, creating: " + langFile.getAbsolutePath());
                // Creates the lang folder so the copied file has a directory to land in.
                langFile.getParentFile().mkdirs();
                // Bukkit's saveResource throws IllegalArgumentException when the jar has no such
                // resource, for example for an unsupported language code; the catch below then
                // leaves an empty config in place.
                plugin.saveResource("lang/" + fileName, false);
            }
            
            // Reads the file fresh from disk each time, so edits made while the server runs are
            // seen on the next reload.
            langConfig = YamlConfiguration.loadConfiguration(langFile);
            
            // Config içeriğini debug et
            if (langConfig.getString("success.player-opped") == null) {
                // One known key is probed as a health check; when it is absent the top-level keys
                // under success are logged, or none when success is not a section, to show what
                // the file does hold.
                plugin.getLogger().warning("Key 'success.player-opped' not found in language file!");
                plugin.getLogger().info("Available success keys: " + (langConfig.isConfigurationSection("success")
                        ? langConfig.getConfigurationSection("success").getKeys(false) : "none"));
            }
            
            // getKeys(true) counts every nested path, sections included, so a file holding only
            // success.a and success.b reports 3.
            plugin.getLogger().info("Language file loaded successfully. Keys count: " + langConfig.getKeys(true).size());
            
        } catch (Exception e) {
            plugin.getLogger().warning("Could not load language file: " + fileName + " - " + e.getMessage());
            e.printStackTrace();
            // Hata durumunda boş config oluştur
            langConfig = new YamlConfiguration();
        }
    }
    
    /**
     * Returns the raw text at path and never null: on a miss it reloads the whole file from disk
     * once and retries, and if the key is still absent it returns visible text such as "Message
     * not found: titles.website". Each miss therefore costs a disk read, and a reload swaps
     * langConfig for every later lookup, including the direct langConfig reads elsewhere.
     */
    private String getMessage(String path) {
        try {
            // Guards a null langConfig, which the constructor normally rules out because
            // loadLanguageFile assigns it on both the success and the failure path.
            if (langConfig == null) {
                plugin.getLogger().warning("Language config is null! Reloading...");
                loadLanguageFile();
            }
            
            String message = langConfig.getString(path);
            if (message != null) {
                return message;
            } else {
                plugin.getLogger().warning("Message not found in language file: " + path);
                
                // Eğer anahtar bulunamazsa, dil dosyasını yeniden yüklemeyi dene
                plugin.getLogger().info("Trying to reload language file...");
                loadLanguageFile();
                
                // Yeniden yüklemeden sonra tekrar dene
                message = langConfig.getString(path);
                if (message != null) {
                    return message;
                } else {
                    // Hala bulunamazsa hata mesajı döndür
                    plugin.getLogger().severe("Message still not found after reload: " + path);
                    // Returned rather than thrown so callers can send it straight to Discord; the
                    // text names the missing path to whoever reads the channel.
                    return "Message not found: " + path;
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error getting message '" + path + "': " + e.getMessage());
            e.printStackTrace();
            // Any exception during lookup or reload also becomes chat text, so command handlers
            // need no error handling of their own around message lookups.
            return "Message error: " + path;
        }
    }
    
    /**
     * Placeholders come in name/value pairs, so ("player", "Steve") turns {player} into Steve. A
     * trailing unpaired name is dropped because the loop stops at length - 1. The caller's pairs
     * are replaced first, so a pair named "prefix" or "server" wins over the defaults that fill
     * {prefix} and {server} afterwards.
     */
    private String getMessage(String path, String... placeholders) {
        try {
            // The base text comes from the one-argument overload, so a missing key yields its
            // "Message not found" text, which then passes through the same replacements.
            String message = getMessage(path);
            
            // Diğer placeholder'ları replace et
            for (int i = 0; i < placeholders.length - 1; i += 2) {
                // String.replace is literal, not a regex, and replaces every occurrence, so values
                // containing $ or braces are inserted unchanged.
                message = message.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
            }
            
            // {prefix} değişkenini replace et
            message = message.replace("{prefix}", prefix);
            
            // {server} değişkenini replace et
            message = message.replace("{server}", plugin.getConfig().getString("bot.server-name", "Server"));
            
            return message;
        } catch (Exception e) {
            // Hata durumunda fallback mesaj döndür
            return "Message error: " + path;
        }
    }
    
    /**
     * Every non-bot message is checked for auto-replies before commands, so one message can
     * produce both an auto-reply and a command reply.
     */
    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        // Bot'ların mesajlarını yoksay
        if (event.getAuthor().isBot()) return;
        
        // getContentRaw keeps mentions in their raw <@id> form, which is the text the trigger and
        // prefix checks compare against.
        String content = event.getMessage().getContentRaw();
        
        // Otomatik cevaplar kontrolü
        handleAutoResponses(event, content);
        
        // Prefix ile başlayan komutları kontrol et
        if (content.startsWith(prefix)) {
            // startsWith is case-sensitive, so with prefix q! the text Q!ip is not a command;
            // substring strips only the prefix, turning q!ip into ip.
            handleCommand(event, content.substring(prefix.length()));
            return;
        }
    }
    
    /**
     * Greeting triggers must equal the whole message ignoring case, without trimming, so "hello "
     * misses a trigger of hello; the first match replies and returns, so custom replies are then
     * skipped.
     */
    private void handleAutoResponses(MessageReceivedEvent event, String content) {
        if (!plugin.getConfig().getBoolean("auto-responses.enabled", true)) return;
        
        // Selamlaşma mesajları
        List<String> greetings = langConfig.getStringList("auto-responses.greetings.triggers");
        // Only {user} is filled here, with a mention of the author; greetings bypass getMessage,
        // so {prefix} and {server} stay literal.
        String response = langConfig.getString("auto-responses.greetings.response", "Hello {user}!");
        
        for (String greeting : greetings) {
            if (content.equalsIgnoreCase(greeting)) {
                String finalResponse = response.replace("{user}", event.getAuthor().getAsMention());
                event.getChannel().sendMessage(finalResponse).queue();
                return;
            }
        }
        
        // Özel otomatik cevaplar - sadece belirli kelimeler için
        String lowerContent = content.toLowerCase().trim();
        
        // Özel yanıt kontrolü
        String customResponse = null;
        // Custom replies are keyed by the whole trimmed, lower-cased message, so "  IP " looks up
        // auto-responses.custom.ip. The message becomes part of a YAML path, where a dot starts a
        // nested key, so "play.now" reads auto-responses.custom.play.now; any exception is
        // swallowed so chat handling continues.
        try {
            // Yapı: auto-responses -> custom -> kelime
            if (langConfig.isConfigurationSection("auto-responses.custom")) {
                // Doğrudan kelime ile yanıtı al
                customResponse = langConfig.getString("auto-responses.custom." + lowerContent);
            }
        } catch (Exception e) {
            // Herhangi bir hata durumunda sessizce devam et
        }
        
        // An empty string in the file counts as no reply; {ip} and {website} take server.ip and
        // server.website, falling back to placeholder defaults.
        if (customResponse != null && !customResponse.isEmpty()) {
            // IP ve site placeholder'larını değiştir
            customResponse = customResponse.replace("{ip}", plugin.getConfig().getString("server.ip", "your-server.com"))
                    .replace("{website}", plugin.getConfig().getString("server.website", "https://your-website.com"));
            
            event.getChannel().sendMessage(customResponse).queue();
        }
        // Eğer özel yanıt bulunamazsa hiçbir şey yapma (sessizce devam et)
    }
    
    private void addLogoToEmbed(CustomEmbedBuilder embed) {
        String logoUrl = plugin.getConfig().getString("bot.logo-url", "");
        String logoDisplay = plugin.getConfig().getString("bot.logo-display", "thumbnail");
        
        if (logoUrl != null && !logoUrl.trim().isEmpty() && 
            (logoUrl.startsWith("http://") || logoUrl.startsWith("https://"))) {
            
            if (logoDisplay.equalsIgnoreCase("image") || logoUrl.toLowerCase().endsWith(".gif")) {
                embed.setImage(logoUrl);
            } else {
                embed.setThumbnail(logoUrl);
            }
        }
    }
    
    /**
     * Splits on single spaces, so repeated spaces leave empty tokens: "ban  Steve" gives [ban, ,
     * Steve]. args[0] is lower-cased only for matching, and handlers still receive the original
     * tokens. Authorization is looked up once per command from the author's ID and is consulted
     * only by help, console and the server-name branch.
     */
    private void handleCommand(MessageReceivedEvent event, String command) {
        String[] args = command.split(" ");
        String cmd = args[0].toLowerCase();
        
        // Yetki kontrolü
        boolean isAuthorized = bot.isAuthorized(event.getAuthor().getId());
        
        switch (cmd) {
            // help and its Turkish alias both need authorization; unauthorized users get the
            // self-deleting denial embed.
            case "help":
            case "yardım":
                if (isAuthorized) {
                    handleHelpCommand(event);
                } else {
                    sendNoPermissionMessage(event);
                }
                break;
            // ip, site, server, list and avatar have no authorization check and answer anyone.
            case "ip":
                handleIpCommand(event);
                break;
            case "site":
                handleSiteCommand(event);
                break;
            case "server":
                handleServerInfoCommand(event);
                break;
            case "list":
                handleListCommand(event);
                break;
            case "avatar":
                handleAvatarCommand(event, args);
                break;
            // console and cmd are aliases for raw console execution and share the same check.
            case "console":
            case "cmd":
                if (isAuthorized) {
                    handleConsoleCommand(event, args);
                } else {
                    sendNoPermissionMessage(event);
                }
                break;
            default:
                // Any other first word is compared to bot.server-name ignoring case, so with a
                // server name of srv, "q!SRV ban ..." reaches handleServerCommand; unauthorized
                // users get no reply at all here.
                String serverName = plugin.getConfig().getString("bot.server-name", "quterium");
                if (cmd.equalsIgnoreCase(serverName)) {
                    if (isAuthorized) {
                        handleServerCommand(event, args);
                    }
                    // Yetkisiz kullanıcılar için özel bir mesaj gönderme, normal komut gibi davran
                }
                break;
        }
    }
    
    /**
     * Only the first user in the message's mention list is shown. getEffectiveAvatarUrl falls back
     * to Discord's default avatar when the user has none, and ?size=512 asks for a 512-pixel
     * image.
     */
    private void handleAvatarCommand(MessageReceivedEvent event, String[] args) {
        List<User> mentionedUsers = event.getMessage().getMentions().getUsers();
        
        if (mentionedUsers.isEmpty()) {
            event.getChannel().sendMessage(getMessage("usage.mention-user")).queue();
            return;
        }
        
        User user = mentionedUsers.get(0);
        String logoUrl = plugin.getConfig().getString("bot.logo-url", "");
        
        CustomEmbedBuilder embed = new CustomEmbedBuilder()
                .setColor(Color.YELLOW)
                .setImage(user.getEffectiveAvatarUrl() + "?size=512")
                .setFooter(getMessage("titles.avatar-requested", "user", event.getAuthor().getName()));
                
        // Logoyu thumbnail olarak ekle (eğer doğru URL ise)
        if (logoUrl != null && !logoUrl.trim().isEmpty() && 
            (logoUrl.startsWith("http://") || logoUrl.startsWith("https://"))) {
            // The logo is always a thumbnail here instead of going through addLogoToEmbed, since
            // that method could put a .gif logo into the image slot and replace the avatar.
            embed.setThumbnail(logoUrl);
        }
        
        event.getChannel().sendMessageEmbeds(embed.build()).queue();
    }
    
    /**
     * Shows server.ip in bold under a title from the language file; the logo follows the
     * addLogoToEmbed rules.
     */
    private void handleIpCommand(MessageReceivedEvent event) {
        String ip = plugin.getConfig().getString("server.ip", "your-server.com");
        
        CustomEmbedBuilder embed = new CustomEmbedBuilder()
                .setTitle(getMessage("titles.ip-address"))
                .setColor(Color.YELLOW)
                .setDescription("**" + ip + "**");
        
        // Logo varsa embed'e ekle
        addLogoToEmbed(embed);
        
        event.getChannel().sendMessageEmbeds(embed.build()).queue();
    }
    
    /**
     * Renders a Markdown link whose text comes from titles.official-website and whose target is
     * server.website.
     */
    private void handleSiteCommand(MessageReceivedEvent event) {
        String website = plugin.getConfig().getString("server.website", "https://your-website.com");
        
        CustomEmbedBuilder embed = new CustomEmbedBuilder()
                .setTitle(getMessage("titles.website"))
                .setColor(Color.YELLOW)
                .setDescription("[" + getMessage("titles.official-website") + "](" + website + ")");
        
        // Logo varsa embed'e ekle
        addLogoToEmbed(embed);
        
        event.getChannel().sendMessageEmbeds(embed.build()).queue();
    }
    
    /**
     * Only bot.language equal to en, case-sensitive, gets the English command list; every other
     * value, including EN, gets the Turkish list, while the section headings come from the
     * language file either way. Lines are built from prefix and server name, so with q! and srv
     * the first command line reads "q!srv ban <player> <reason>".
     */
    private void handleHelpCommand(MessageReceivedEvent event) {
        String serverName = plugin.getConfig().getString("bot.server-name", "quterium");
        String ip = plugin.getConfig().getString("server.ip", "your-server.com");
        String language = plugin.getConfig().getString("bot.language", "tr");
        
        // Dile göre başlık ve açıklamalar
        String helpTitle = getMessage("titles.help-menu", "server", serverName);
        
        String serverCommands = getMessage("titles.server-commands");
        String discordCommands = getMessage("titles.discord-commands");
        
        String helpDescription;
        if (language.equals("en")) {
            helpDescription = serverCommands + "\n" +
                            prefix + serverName + " ban <player> <reason>\n" +
                            prefix + serverName + " unban <player>\n" +
                            prefix + serverName + " kick <player> [reason]\n" +
                            prefix + serverName + " mute <player> <time> [reason]\n" +
                            prefix + serverName + " unmute <player>\n" +
                            prefix + serverName + " whitelist <add/remove> <player>\n" +
                            prefix + serverName + " op <player>\n" +
                            prefix + serverName + " deop <player>\n" +
                            prefix + "console <command> - Send console command\n\n" +
                            discordCommands + "\n" +
                            prefix + "server - Server information\n" +
                            prefix + "list - Online players\n" +
                            prefix + "ip - Server IP address\n" +
                            prefix + "site - Website link\n" +
                            prefix + "avatar @user - Show avatar\n" +
                            prefix + "help - This menu";
        } else {
            helpDescription = serverCommands + "\n" +
                            prefix + serverName + " ban <oyuncu> <sebep>\n" +
                            prefix + serverName + " unban <oyuncu>\n" +
                            prefix + serverName + " kick <oyuncu> [sebep]\n" +
                            prefix + serverName + " mute <oyuncu> <süre> [sebep]\n" +
                            prefix + serverName + " unmute <oyuncu>\n" +
                            prefix + serverName + " whitelist <add/remove> <oyuncu>\n" +
                            prefix + serverName + " op <oyuncu>\n" +
                            prefix + serverName + " deop <oyuncu>\n" +
                            prefix + "console <komut> - Konsola komut gönder\n\n" +
                            discordCommands + "\n" +
                            prefix + "server - Sunucu bilgileri\n" +
                            prefix + "list - Online oyuncular\n" +
                            prefix + "ip - Sunucu IP adresi\n" +
                            prefix + "site - Website linki\n" +
                            prefix + "avatar @kullanıcı - Avatar göster\n" +
                            prefix + "yardım - Bu menü";
        }
        
        // The heading goes in the author line rather than the title; the footer pairs server.ip
        // with a fixed invite link.
        CustomEmbedBuilder embed = new CustomEmbedBuilder()
                .setAuthor(helpTitle)
                .setColor(Color.YELLOW)
                .setDescription(helpDescription)
                .setFooter(ip + " | https://discord.gg/exampleinvite")
                .setTimestamp(java.time.Instant.now());
        
        // Logo varsa embed'e ekle
        addLogoToEmbed(embed);
        
        event.getChannel().sendMessageEmbeds(embed.build()).queue();
    }
    
    /**
     * Gathers live server stats into one embed; any exception, such as a server with no loaded
     * worlds, is reported in chat by the catch at the end. Labels are read from langConfig
     * directly with inline defaults, so missing keys here never trigger the reload that getMessage
     * performs.
     */
    private void handleServerInfoCommand(MessageReceivedEvent event) {
        try {
            String serverName = plugin.getConfig().getString("bot.server-name", "Server");
            String logoUrl = plugin.getConfig().getString("bot.logo-url", "");
            
            // Gerçek server bilgilerini al
            String version = org.bukkit.Bukkit.getBukkitVersion();
            int onlinePlayers = org.bukkit.Bukkit.getOnlinePlayers().size();
            int maxPlayers = org.bukkit.Bukkit.getMaxPlayers();
            
            // Plugin sayısını al
            int pluginCount = org.bukkit.Bukkit.getPluginManager().getPlugins().length;
            
            // Memory kullanımını hesapla
            Runtime runtime = Runtime.getRuntime();
            // Each figure is whole megabytes by integer division. Used memory is total minus free,
            // so total 2048 and free 512 give 1536; the shown maximum is maxMemory, the heap
            // ceiling, so with a 4096 MB limit the field reads 1536MB/4096MB.
            long maxMemory = runtime.maxMemory() / 1024L / 1024L; // MB
            long totalMemory = runtime.totalMemory() / 1024L / 1024L; // MB  
            long freeMemory = runtime.freeMemory() / 1024L / 1024L; // MB
            long usedMemory = totalMemory - freeMemory;
            
            // TPS hesapla (eğer mevcut değilse varsayılan değer)
            double tps = 20.0;
            try {
                // Spigot/Paper'da TPS almak için
                Object server = org.bukkit.Bukkit.getServer();
                // Reflection lets the same code run on servers whose class has no getTPS.
                // getMethod throws NoSuchMethodException rather than returning null when the
                // method is absent, so the catch, not the null test, is what falls back to 20.0.
                if (server.getClass().getMethod("getTPS") != null) {
                    double[] tpsArray = (double[]) server.getClass().getMethod("getTPS").invoke(server);
                    tps = tpsArray[0]; // 1 dakikalık TPS
                }
            } catch (Exception e) {
                // TPS alınamadıysa varsayılan değer kullan
                tps = 20.0;
            }
            
            // Uptime hesapla
            long uptimeMillis = System.currentTimeMillis() - plugin.getStartTime();
            // Integer division truncates at each step; days fold into hours and leftover seconds
            // are dropped, so 3725000 ms is 3725 s, shown as 1 hour and 2 minutes.
            long uptimeSeconds = uptimeMillis / 1000;
            long hours = uptimeSeconds / 3600;
            long minutes = (uptimeSeconds % 3600) / 60;
            String uptimeStr = hours + " saat " + minutes + " dakika";
            
            // Dil dosyasından başlığı al ve {server} değişkenini replace et
            String serverInfoTitle = langConfig.getString("server-info.title", "🖥️ Server Information");
            // The unit words are chosen by whether the title text contains Server Information,
            // which the built-in default does; a language file with any other title keeps the
            // Turkish units.
            if (serverInfoTitle.contains("Server Information")) {
                // İngilizce başlık
                uptimeStr = hours + " hours " + minutes + " minutes";
            }
            // Başlıktaki {server} değişkenini replace et
            serverInfoTitle = serverInfoTitle.replace("{server}", serverName);
            
            // Dünya bilgilerini al
            String worldName = org.bukkit.Bukkit.getWorlds().get(0).getName();
            // Name and difficulty come from the first loaded world; with no worlds get(0) throws
            // and the outer catch sends the error message.
            String difficulty = org.bukkit.Bukkit.getWorlds().get(0).getDifficulty().toString().toLowerCase();
            
            // String.format uses the default locale, so a TPS of 19.97 prints as 20.0, or 20,0
            // under a locale with comma decimals.
            CustomEmbedBuilder embed = new CustomEmbedBuilder()
                    .setTitle(serverInfoTitle)
                    .setColor("GREEN")
                    .addField(langConfig.getString("server-info.players", "👥 Players"), onlinePlayers + "/" + maxPlayers, true)
                    .addField(langConfig.getString("server-info.tps", "⚡ TPS"), String.format("%.1f", tps), true)
                    .addField(langConfig.getString("server-info.memory", "💾 Memory"), usedMemory + "MB/" + maxMemory + "MB", true)
                    .addField(langConfig.getString("server-info.uptime", "🕐 Uptime"), uptimeStr, true)
                    .addField(langConfig.getString("server-info.version", "📋 Version"), version, true)
                    .addField(langConfig.getString("server-info.plugins", "🔌 Plugins"), String.valueOf(pluginCount), true)
                    .addField(langConfig.getString("server-info.world", "🌍 World"), worldName, true)
                    .addField(langConfig.getString("server-info.difficulty", "⚔️ Difficulty"), difficulty, true)
                    .setFooter("Quterium Discord Integration")
                    .setTimestamp(java.time.Instant.now());
                    
            // Logo varsa embed'e ekle (her zaman thumbnail olarak)
            if (logoUrl != null && !logoUrl.trim().isEmpty() && 
                (logoUrl.startsWith("http://") || logoUrl.startsWith("https://"))) {
                // Always a thumbnail here, whatever bot.logo-display says.
                embed.setThumbnail(logoUrl);
            }
            
            event.getChannel().sendMessageEmbeds(embed.build()).queue();
            
        } catch (Exception e) {
            // Falls back to built-in English text when the language file lacks
            // server-info.loading-error.
            event.getChannel().sendMessage(langConfig.getString("server-info.loading-error", "❌ Could not retrieve server information")).queue();
            plugin.getLogger().warning("Error getting server info: " + e.getMessage());
        }
    }
    
    /**
     * Reached only by authorized users, from the server-name branch of handleCommand. args[0] is
     * the server-name word as typed and args[1] the subcommand. Each chat confirmation and
     * punishment log is sent right after scheduling, without waiting for or reading the console
     * command's result.
     */
    private void handleServerCommand(MessageReceivedEvent event, String[] args) {
        // With no subcommand a usage embed lists the subcommands; its command lines are fixed
        // Turkish text whatever the language, and the title gets the server name upper-cased.
        if (args.length < 2) {
            String serverName = plugin.getConfig().getString("bot.server-name", "quterium");
            
            CustomEmbedBuilder embed = new CustomEmbedBuilder()
                    .setTitle(getMessage("titles.available-commands", "server", serverName.toUpperCase()))
                    .setColor(Color.YELLOW)
                    .setDescription(getMessage("titles.available-commands-desc") + "\n" +
                            prefix + serverName + " ban <oyuncu> <sebep>\n" +
                            prefix + serverName + " unban <oyuncu>\n" +
                            prefix + serverName + " kick <oyuncu> [sebep]\n" +
                            prefix + serverName + " mute <oyuncu> <süre> [sebep]\n" +
                            prefix + serverName + " unmute <oyuncu>\n" +
                            prefix + serverName + " whitelist <add/remove> <oyuncu>\n" +
                            prefix + serverName + " op <oyuncu>\n" +
                            prefix + serverName + " deop <oyuncu>")
                    .setFooter(getMessage("footers.authorized-only"));
            
            event.getChannel().sendMessageEmbeds(embed.build()).queue();
            return;
        }
        
        String subCommand = args[1].toLowerCase();
        
        switch (subCommand) {
            case "ban":
                if (args.length < 4) {
                    // Usage texts get {server} from args[0] as the user typed it, so the hint
                    // repeats their own casing.
                    event.getChannel().sendMessage(getMessage("usage.ban", "prefix", prefix, "server", args[0])).queue();
                    return;
                }
                
                // A ban needs a reason: tokens from index 3 are joined with spaces and trimmed, so
                // "q!srv ban Steve griefing spawn" gives player Steve and reason "griefing spawn".
                String banPlayer = args[2];
                StringBuilder banReasonBuilder = new StringBuilder();
                for (int i = 3; i < args.length; i++) {
                    banReasonBuilder.append(args[i]).append(" ");
                }
                String banReason = banReasonBuilder.toString().trim();
                
                // Bukkit commands are run on the server's main thread, so the dispatch is queued
                // with runTask and happens on a later tick; the text is handed to the console
                // sender exactly as built from the player and reason tokens.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "ban " + banPlayer + " " + banReason);
                });
                
                // The chat confirmation is the translated success text followed by the translated
                // reason label and the reason, and the log records the Discord author's name as
                // staff.
                String banMessage = getMessage("success.player-banned", "player", banPlayer);
                event.getChannel().sendMessage(banMessage + " " + getMessage("punishment.fields.reason") + ": " + banReason).queue();
                
                // Punishment log
                sendPunishmentLog("BAN", banPlayer, banReason, event.getAuthor().getName());
                break;
                
            case "unban":
                if (args.length < 3) {
                    event.getChannel().sendMessage(getMessage("usage.unban", "prefix", prefix, "server", args[0])).queue();
                    return;
                }
                
                // Unban maps to the vanilla pardon command.
                String unbanPlayer = args[2];
                
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "pardon " + unbanPlayer);
                });
                
                // The log reason for an unban is the language file's default unban text, since the
                // command takes no reason.
                event.getChannel().sendMessage(getMessage("success.player-unbanned", "player", unbanPlayer)).queue();
                
                // Punishment log
                sendPunishmentLog("UNBAN", unbanPlayer, getMessage("defaults.unban-reason"), event.getAuthor().getName());
                break;
                
            case "kick":
                if (args.length < 3) {
                    event.getChannel().sendMessage(getMessage("usage.kick", "prefix", prefix, "server", args[0])).queue();
                    return;
                }
                
                String kickPlayer = args[2];
                // The kick reason is optional; without one, the language file's no-reason text is
                // both sent to the server and logged.
                String kickReason = getMessage("defaults.no-reason");
                
                if (args.length > 3) {
                    StringBuilder kickReasonBuilder = new StringBuilder();
                    for (int i = 3; i < args.length; i++) {
                        kickReasonBuilder.append(args[i]).append(" ");
                    }
                    kickReason = kickReasonBuilder.toString().trim();
                }
                
                // Lambdas need an effectively final variable and kickReason is reassigned above,
                // hence the copy.
                String finalKickReason = kickReason;
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "kick " + kickPlayer + " " + finalKickReason);
                });
                
                String kickMessage = getMessage("success.player-kicked", "player", kickPlayer);
                event.getChannel().sendMessage(kickMessage + " " + getMessage("punishment.fields.reason") + ": " + kickReason).queue();
                
                // Punishment log
                sendPunishmentLog("KICK", kickPlayer, kickReason, event.getAuthor().getName());
                break;
                
            case "mute":
                if (args.length < 4) {
                    event.getChannel().sendMessage(getMessage("usage.mute", "prefix", prefix, "server", args[0])).queue();
                    return;
                }
                
                String mutePlayer = args[2];
                // The duration is the fourth token, passed to the mute console command unchanged;
                // the optional reason starts at index 4.
                String muteTime = args[3];
                String muteReason = getMessage("defaults.no-reason");
                
                if (args.length > 4) {
                    StringBuilder muteReasonBuilder = new StringBuilder();
                    for (int i = 4; i < args.length; i++) {
                        muteReasonBuilder.append(args[i]).append(" ");
                    }
                    muteReason = muteReasonBuilder.toString().trim();
                }
                
                String finalMuteReason = muteReason;
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "mute " + mutePlayer + " " + muteTime + " " + finalMuteReason);
                });
                
                // The success text can use both {player} and {time}, and the log folds the
                // duration into the reason, for example "spam (10m)".
                String muteMessage = getMessage("success.player-muted", "player", mutePlayer, "time", muteTime);
                event.getChannel().sendMessage(muteMessage + " " + getMessage("punishment.fields.reason") + ": " + muteReason).queue();
                
                // Punishment log
                sendPunishmentLog("MUTE", mutePlayer, muteReason + " (" + muteTime + ")", event.getAuthor().getName());
                break;
                
            case "unmute":
                if (args.length < 3) {
                    event.getChannel().sendMessage(getMessage("usage.unmute", "prefix", prefix, "server", args[0])).queue();
                    return;
                }
                
                String unmutePlayer = args[2];
                
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "unmute " + unmutePlayer);
                });
                
                event.getChannel().sendMessage(getMessage("success.player-unmuted", "player", unmutePlayer)).queue();
                
                // Punishment log
                sendPunishmentLog("UNMUTE", unmutePlayer, getMessage("defaults.unmute-reason"), event.getAuthor().getName());
                break;
                
            case "whitelist":
                if (args.length < 4) {
                    event.getChannel().sendMessage(getMessage("usage.whitelist", "prefix", prefix, "server", args[0])).queue();
                    return;
                }
                
                // The action is lower-cased so ADD works; anything other than add or remove gets
                // errors.invalid-action without queuing a command. Whitelist, op and deop post no
                // punishment log.
                String whitelistAction = args[2].toLowerCase();
                String whitelistPlayer = args[3];
                
                if (whitelistAction.equals("add")) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "whitelist add " + whitelistPlayer);
                    });
                    event.getChannel().sendMessage(getMessage("success.player-whitelisted", "player", whitelistPlayer)).queue();
                } else if (whitelistAction.equals("remove")) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "whitelist remove " + whitelistPlayer);
                    });
                    event.getChannel().sendMessage(getMessage("success.player-unwhitelisted", "player", whitelistPlayer)).queue();
                } else {
                    event.getChannel().sendMessage(getMessage("errors.invalid-action")).queue();
                }
                break;
                
            case "op":
                if (args.length < 3) {
                    event.getChannel().sendMessage(getMessage("usage.op", "prefix", prefix, "server", args[0])).queue();
                    return;
                }
                
                // op and deop pass only the player name; tokens after it are ignored.
                String opPlayer = args[2];
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "op " + opPlayer);
                });
                event.getChannel().sendMessage(getMessage("success.player-opped", "player", opPlayer)).queue();
                break;
                
            case "deop":
                if (args.length < 3) {
                    event.getChannel().sendMessage(getMessage("usage.deop", "prefix", prefix, "server", args[0])).queue();
                    return;
                }
                
                String deopPlayer = args[2];
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "deop " + deopPlayer);
                });
                event.getChannel().sendMessage(getMessage("success.player-deopped", "player", deopPlayer)).queue();
                break;
                
            default:
                // Any other subcommand gets errors.unknown-command with prefix and the typed
                // server word filled in.
                event.getChannel().sendMessage(getMessage("errors.unknown-command", "prefix", prefix, "server", args[0])).queue();
                break;
        }
    }
    
    /**
     * Builds a red denial embed whose title, text and footer come from the language file; the
     * footer names the requesting user.
     */
    private void sendNoPermissionMessage(MessageReceivedEvent event) {
        String logoUrl = plugin.getConfig().getString("bot.logo-url", "");
        
        CustomEmbedBuilder embed = new CustomEmbedBuilder()
                .setTitle(getMessage("titles.insufficient-permission"))
                .setDescription(getMessage("errors.no-permission"))
                .setColor(Color.RED)
                .setFooter(getMessage("titles.permission-user", "user", event.getAuthor().getName()));
        
        // Yetkisiz komutlarda küçük logo olarak göster
        if (logoUrl != null && !logoUrl.trim().isEmpty() && 
            (logoUrl.startsWith("http://") || logoUrl.startsWith("https://"))) {
            embed.setThumbnail(logoUrl);
        }
        
        // The callback runs only after Discord accepts the embed; it then schedules deletion of
        // both the embed and the user's command message 7 seconds later, and a failed send skips
        // both deletions.
        event.getChannel().sendMessageEmbeds(embed.build()).queue(msg -> {
            // 7 saniye sonra mesajları sil
            msg.delete().queueAfter(7, TimeUnit.SECONDS);
            // Kullanıcının mesajını da sil
            event.getMessage().delete().queueAfter(7, TimeUnit.SECONDS);
        });
    }
    
    /**
     * Posts a welcome embed unless features.welcome-messages.enabled is false. A missing
     * channels.join-leave or the literal JOIN_LEAVE_CHANNEL_ID value means no channel is set, and
     * the ID is looked up only in the guild that raised the event, so a channel from another guild
     * yields null and nothing is sent.
     */
    @Override
    public void onGuildMemberJoin(GuildMemberJoinEvent event) {
        if (!plugin.getConfig().getBoolean("features.welcome-messages.enabled", true)) return;
        
        var member = event.getMember();
        var guild = event.getGuild();
        
        // Join channel ID'sini direkt al
        String joinLeaveChannelId = plugin.getConfig().getString("channels.join-leave");
        if (joinLeaveChannelId == null || joinLeaveChannelId.equals("JOIN_LEAVE_CHANNEL_ID")) {
            return;
        }
        
        var channel = guild.getTextChannelById(joinLeaveChannelId);
        if (channel == null) return;
        
            // Dil dosyasından mesaj al
            String title = langConfig.getString("welcome.channel.title", "🎉 New Member Joined!");
            // Fills {user} with a mention, {memberCount} with the guild's current count,
            // {joinDate} in ISO yyyy-MM-dd form and {server} with bot.server-name; this text
            // bypasses getMessage, so {prefix} stays literal.
            String description = langConfig.getString("welcome.channel.description", "Welcome {user}!")
                    .replace("{user}", member.getAsMention())
                    .replace("{memberCount}", String.valueOf(guild.getMemberCount()))
                    .replace("{joinDate}", member.getTimeJoined().format(java.time.format.DateTimeFormatter.ISO_LOCAL_DATE))
                    .replace("{server}", plugin.getConfig().getString("bot.server-name", "Server"));
            
            CustomEmbedBuilder embed = new CustomEmbedBuilder()
                    .setTitle(title)
                    .setDescription(description)
                    .setTimestamp(java.time.Instant.now())
                    .setColor("GREEN");
            
            // Güvenli thumbnail ekleme
            String avatarUrl = member.getUser().getAvatarUrl();
            // getAvatarUrl is null for users on a default avatar, in which case the embed has no
            // thumbnail.
            if (avatarUrl != null && !avatarUrl.trim().isEmpty()) {
                embed.setThumbnail(avatarUrl);
            }
            
            channel.sendMessageEmbeds(embed.build()).queue();
    }
    
    /**
     * Leave embeds use the same join/leave channel and sentinel checks; event.getUser is read
     * because the departed member may no longer be available, and only {user} and {memberCount}
     * are filled.
     */
    @Override
    public void onGuildMemberRemove(GuildMemberRemoveEvent event) {
        if (!plugin.getConfig().getBoolean("features.leave-messages.enabled", true)) return;
        
        var user = event.getUser();
        var guild = event.getGuild();
        
        // Leave channel ID'sini direkt al
        String joinLeaveChannelId = plugin.getConfig().getString("channels.join-leave");
        if (joinLeaveChannelId == null || joinLeaveChannelId.equals("JOIN_LEAVE_CHANNEL_ID")) {
            return;
        }
        
        var channel = guild.getTextChannelById(joinLeaveChannelId);
        if (channel == null) return;
        
            // Dil dosyasından mesaj al
            String title = langConfig.getString("leave.title", "👋 Member Left");
            String description = langConfig.getString("leave.description", "Goodbye {user}!")
                    .replace("{user}", user.getAsMention())
                    .replace("{memberCount}", String.valueOf(guild.getMemberCount()));
            
            CustomEmbedBuilder embed = new CustomEmbedBuilder()
                    .setTitle(title)
                    .setDescription(description)
                    .setColor("RED")
                    .setTimestamp(java.time.Instant.now());
            
            // Güvenli thumbnail ekleme
            String avatarUrl = user.getAvatarUrl();
            if (avatarUrl != null && !avatarUrl.trim().isEmpty()) {
                embed.setThumbnail(avatarUrl);
            }
            
            channel.sendMessageEmbeds(embed.build()).queue();
    }
    
    
    /**
     * Posts a punishment embed to channels.punishments unless features.punishment-logs.enabled is
     * false or the ID is missing or still PUNISHMENT_CHANNEL_ID. The channel is looked up in
     * bot.getGuild(), not in the guild the command came from, and nothing is sent if that guild or
     * channel is missing.
     */
    private void sendPunishmentLog(String action, String player, String reason, String staff) {
        if (!plugin.getConfig().getBoolean("features.punishment-logs.enabled", true)) return;
        
        String punishmentChannelId = plugin.getConfig().getString("channels.punishments");
        if (punishmentChannelId == null || punishmentChannelId.equals("PUNISHMENT_CHANNEL_ID")) {
            return;
        }
        
        if (bot.getGuild() != null) {
            TextChannel punishmentChannel = bot.getGuild().getTextChannelById(punishmentChannelId);
            if (punishmentChannel != null) {
                // Dil dosyasından mesajları al
                String actionLower = action.toLowerCase();
                // Keys follow the lower-cased action, so MUTE reads punishment.mute.title and
                // punishment.mute.description; a missing title defaults to "⚖️ MUTE - {player}"
                // and a missing description to empty. BAN is red, KICK orange and every other
                // action gray.
                String title = langConfig.getString("punishment." + actionLower + ".title", "⚖️ " + action + " - {player}");
                String description = langConfig.getString("punishment." + actionLower + ".description", "");
                
                // Renk belirle
                String color = action.equals("BAN") ? "RED" : 
                              (action.equals("KICK") ? "ORANGE" : "GRAY");
                
                // Server bilgileri
                String serverName = plugin.getConfig().getString("bot.server-name", "Server");
                String logoUrl = plugin.getConfig().getString("bot.logo-url", "");
                // Unix seconds for Discord's <t:seconds:F> markup, which each reader's client
                // renders as a full date in their own time zone.
                long timestamp = System.currentTimeMillis() / 1000;
                
                // Placeholders'ları replace et
                title = title.replace("{player}", player);
                // {reason} is the caller's text, for example "spam (10m)" for a mute.
                description = description.replace("{player}", player)
                                       .replace("{staff}", staff)
                                       .replace("{reason}", reason);
                
                // Field labels are fixed English, unlike the title and description; the thumbnail
                // is a player-head image fetched by player name from an external avatar service.
                CustomEmbedBuilder embed = new CustomEmbedBuilder()
                        .setTitle(title)
                        .setColor(color)
                        .addField("👤 Player", player, true)
                        .addField("👮 Staff", staff, true)
                        .addField("📝 Reason", reason, true)
                        .addField("⏰ Date", "<t:" + timestamp + ":F>", false)
                        .setThumbnail("https://mc-heads.net/avatar/" + player + "/64")
                        .setTimestamp(java.time.Instant.now());
                
                // Server bilgilerini ekle
                if (logoUrl != null && !logoUrl.trim().isEmpty() && 
                    (logoUrl.startsWith("http://") || logoUrl.startsWith("https://"))) {
                    // A valid logo URL doubles as the author and footer icon; otherwise both are
                    // text only.
                    embed.setAuthor(serverName + " - Punishment Log", null, logoUrl);
                    embed.setFooter("Quterium Discord Integration", logoUrl);
                } else {
                    embed.setAuthor(serverName + " - Punishment Log");
                    embed.setFooter("Quterium Discord Integration");
                }
                
                // An empty description is skipped rather than set on the embed.
                if (!description.isEmpty()) {
                    embed.setDescription(description);
                }
                
                punishmentChannel.sendMessageEmbeds(embed.build()).queue();
            }
        }
    }
    
    /**
     * Lists online players as bold names separated by commas; with nobody online an orange embed
     * says so instead, and any exception becomes the translated player-list error.
     */
    private void handleListCommand(MessageReceivedEvent event) {
        try {
            int onlinePlayers = org.bukkit.Bukkit.getOnlinePlayers().size();
            int maxPlayers = org.bukkit.Bukkit.getMaxPlayers();
            
            if (onlinePlayers == 0) {
                CustomEmbedBuilder embed = new CustomEmbedBuilder()
                        .setTitle(getMessage("titles.online-players"))
                        .setDescription(getMessage("errors.no-players-online"))
                        .setColor(Color.ORANGE)
                        .setFooter("Toplam: 0/" + maxPlayers)
                        .setTimestamp(java.time.Instant.now());
                
                // Logo ekle
                addLogoToEmbed(embed);
                
                event.getChannel().sendMessageEmbeds(embed.build()).queue();
                return;
            }
            
            // Online oyuncuları listele
            StringBuilder playerList = new StringBuilder();
            int count = 0;
            
            for (org.bukkit.entity.Player player : org.bukkit.Bukkit.getOnlinePlayers()) {
                if (count > 0) playerList.append(", ");
                playerList.append("**").append(player.getName()).append("**");
                count++;
                
                // 3500 karakter sınırı koru (embed description için)
                if (playerList.length() > 3500) {
                    // The check runs after each append, so the text can pass 3500 characters by up
                    // to one name; the remainder uses count after its increment, so with 200
                    // online and the limit crossed at the 150th name it adds "ve 50 oyuncu
                    // daha...". The cap keeps the text under Discord's embed description limit.
                    playerList.append(" ve ").append(onlinePlayers - count).append(" oyuncu daha...");
                    break;
                }
            }
            
            // The footer total and the overflow suffix are fixed Turkish text, not taken from the
            // language file.
            CustomEmbedBuilder embed = new CustomEmbedBuilder()
                    .setTitle(getMessage("titles.online-players"))
                    .setDescription(playerList.toString())
                    .setColor(Color.GREEN)
                    .setFooter("Toplam: " + onlinePlayers + "/" + maxPlayers)
                    .setTimestamp(java.time.Instant.now());
            
            // Logo ekle
            addLogoToEmbed(embed);
            
            event.getChannel().sendMessageEmbeds(embed.build()).queue();
            
        } catch (Exception e) {
            event.getChannel().sendMessage(getMessage("errors.player-list-error")).queue();
            plugin.getLogger().warning("Error getting player list: " + e.getMessage());
        }
    }
    
    /**
     * Authorization is checked in handleCommand before this runs. Tokens from index 1 are rejoined
     * with single spaces, so "q!console say hi" runs "say hi", and empty tokens from doubled
     * spaces become doubled spaces again.
     */
    private void handleConsoleCommand(MessageReceivedEvent event, String[] args) {
        if (args.length < 2) {
            event.getChannel().sendMessage(getMessage("usage.console") + 
                "\n**" + getMessage("commands.example") + ":** `" + prefix + "console say " + getMessage("commands.example-text") + "`").queue();
            return;
        }
        
        // Tüm komut parçalarını birleştir
        StringBuilder commandBuilder = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            commandBuilder.append(args[i]);
            if (i < args.length - 1) {
                commandBuilder.append(" ");
            }
        }
        
        String command = commandBuilder.toString();
        String executor = event.getAuthor().getName();
        
        // Tehlikeli komutları engelle
        String lowerCommand = command.toLowerCase();
        // Refusal uses prefix and substring tests on the lower-cased text: commands starting with
        // stop, restart or shutdown, or containing "rm ", "del " or format anywhere, are refused,
        // so "say format" is refused too.
        if (lowerCommand.startsWith("stop") || 
            lowerCommand.startsWith("restart") || 
            lowerCommand.startsWith("shutdown") ||
            lowerCommand.contains("rm ") ||
            lowerCommand.contains("del ") ||
            lowerCommand.contains("format")) {
            
            event.getChannel().sendMessage(getMessage("errors.console-command-blocked")).queue();
            return;
        }
        
        // Komutu ana thread'de çalıştır
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Runs on the main thread via runTask; dispatchCommand returns false when Bukkit finds
            // no such command, which turns the status field red. The result embed is then built
            // and sent from an async task, off the main thread.
            try {
                boolean result = Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                
                // Sonuç mesajını gönder
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    CustomEmbedBuilder embed = new CustomEmbedBuilder()
                            .setTitle(getMessage("titles.console-command"))
                            .addField(getMessage("console.sender"), executor, true)
                            .addField(getMessage("console.command"), "`" + command + "`", true)
                            .addField(getMessage("console.status"), result ? getMessage("console.success") : getMessage("console.error"), true)
                            .setColor(result ? Color.GREEN : Color.RED)
                            .setTimestamp(java.time.Instant.now());
                    
                    // Logo ekle
                    addLogoToEmbed(embed);
                    
                    event.getChannel().sendMessageEmbeds(embed.build()).queue();
                });
                
            } catch (Exception e) {
                // Hata mesajını gönder
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    // A thrown exception is reported through errors.console-command-failed with
                    // {error} set to the exception message, and is also logged with the command
                    // text.
                    event.getChannel().sendMessage(getMessage("errors.console-command-failed", "error", e.getMessage())).queue();
                });
                plugin.getLogger().warning("Error executing console command '" + command + "': " + e.getMessage());
            }
        });
        
        // Komutu aldık mesajını gönder
        event.getChannel().sendMessage(getMessage("success.console-command-sent")).queue(msg -> {
            // This acknowledgment is queued right after scheduling, without waiting for the
            // command, and deletes itself 3 seconds after it is posted.
            msg.delete().queueAfter(3, TimeUnit.SECONDS);
        });
    }
}
