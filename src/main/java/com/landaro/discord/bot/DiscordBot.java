/*
 * Connects the Discord bot and keeps the JDA client and one chosen guild for other classes. start
 * reads the token and API base URL from config and fetches the gateway address from that API. It
 * then builds JDA with full member caching and the member, message, content and presence intents,
 * blocks until ready, picks a guild and sets the presence. start must finish before getJDA or
 * getGuild return usable values; shutdown can be called at any time because it checks for a
 * missing client.
 */
package com.landaro.discord.bot;

import com.landaro.discord.DiscordIntegration;
import com.landaro.discord.bot.listeners.DiscordEventListener;

import java.net.URI;
import java.util.List;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.requests.RestConfig;
import net.dv8tion.jda.api.utils.ChunkingFilter;
import net.dv8tion.jda.api.utils.MemberCachePolicy;
import net.dv8tion.jda.api.utils.SessionControllerAdapter;
import net.dv8tion.jda.api.utils.data.DataObject;

public class DiscordBot {
    
    private final DiscordIntegration plugin;
    private JDA jda;
    private Guild guild;
    
    public DiscordBot(DiscordIntegration plugin) {
        this.plugin = plugin;
    }
    
    public void start() throws Exception {
        String token = plugin.getConfig().getString("bot.token");
        // The placeholder token counts the same as a missing one, so startup throws and the caller
        // handles the failure.
        if (token == null || token.equals("YOUR_BOT_TOKEN_HERE")) {
            throw new Exception("Invalid bot token in config.yml");
        }
        
        // bot.api-url points the bot at another Discord API, such as the stand-in of stubs/discord. JDA
        // would still open Discord's own gateway, so the gateway is asked of the same API.
        RestConfig restConfig = new RestConfig().setBaseUrl(plugin.getConfig().getString("bot.api-url", RestConfig.DEFAULT_BASE_URL));
        // Blocking HTTP GET of the base URL plus "gateway", reading the url field of the JSON
        // reply. The two are joined directly, so a configured base URL needs its trailing slash.
        // Any I/O or parse error escapes start as an exception.
        String gateway = DataObject.fromJson(URI.create(restConfig.getBaseUrl() + "gateway").toURL().openStream()).getString("url");
        
        jda = JDABuilder.createDefault(token)
                .setChunkingFilter(ChunkingFilter.ALL)
                .setMemberCachePolicy(MemberCachePolicy.ALL)
                .enableIntents(GatewayIntent.GUILD_MEMBERS, GatewayIntent.GUILD_MESSAGES, GatewayIntent.MESSAGE_CONTENT, GatewayIntent.GUILD_PRESENCES)
                .addEventListeners(new DiscordEventListener(plugin, this))
                .setRestConfig(restConfig)
                .setSessionController(new SessionControllerAdapter() {
                    @Override
                    public String getGateway() {
                        // JDA asks the session controller for the gateway address, and this
                        // override answers with the one fetched from the configured API.
                        return gateway;
                    }
                })
                .build();
        
        // Bot hazır olana kadar bekle
        jda.awaitReady();
        
        // Guild'i alıyoruz
        List<Guild> guilds = jda.getGuilds();
        if (!guilds.isEmpty()) {
            // With several guilds, the first in JDA's list is used. With none, guild stays null
            // and punishment logs are skipped.
            guild = guilds.get(0); // İlk guild'i al
        }
        
        // Bot aktivitesini ayarla
        updateActivity();
        
        plugin.getLogger().info("Discord bot connected successfully!");
    }
    
    public void shutdown() {
        if (jda != null) {
            jda.shutdown();
        }
    }
    
    public JDA getJDA() {
        return jda;
    }
    
    public Guild getGuild() {
        return guild;
    }
    
    public boolean isAuthorized(String userId) {
        List<String> admins = plugin.getConfig().getStringList("permissions.administrators");
        // Exact, case-sensitive match of the user ID string against the configured list. An absent
        // key gives an empty list, so nobody is authorized.
        return admins.contains(userId);
    }
    
    private void updateActivity() {
        String activityType = plugin.getConfig().getString("bot.activity.type", "playing");
        String activityText = plugin.getConfig().getString("bot.activity.text", "{ip}")
                .replace("{ip}", plugin.getConfig().getString("server.ip", "your-server.com"));
        
        Activity activity;
        // Type names are case-insensitive. Anything not listed, including "playing", gives a
        // playing activity, and streaming always uses the same fixed stream URL.
        switch (activityType.toLowerCase()) {
            case "watching":
                activity = Activity.watching(activityText);
                break;
            case "listening":
                activity = Activity.listening(activityText);
                break;
            case "streaming":
                activity = Activity.streaming(activityText, "https://twitch.tv/example");
                break;
            default:
                activity = Activity.playing(activityText);
                break;
        }
        
        jda.getPresence().setActivity(activity);
    }
}
