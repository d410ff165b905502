/*
 * Plugin entry point that owns the Discord bot's lifecycle. On enable it writes the default config
 * and starts the bot. Only if that succeeds does it register the reload command and the Minecraft
 * event listener; any startup exception disables the plugin and returns before anything is
 * registered. The static instance and the bot are handed to other classes through getters, and
 * reloadBot swaps in a fresh bot built from re-read config.
 */
package com.landaro.discord;

import com.landaro.discord.bot.DiscordBot;
import com.landaro.discord.commands.DiscordReloadCommand;
import com.landaro.discord.listeners.MinecraftEventListener;

import org.bukkit.plugin.java.JavaPlugin;

public class DiscordIntegration extends JavaPlugin {
    
    /**
     * Set in onEnable, so getInstance returns null until the plugin has been enabled.
     */
    private static DiscordIntegration instance;
    private DiscordBot discordBot;
    /**
     * Epoch milliseconds taken at enable; reloadBot does not reset it.
     */
    private long startTime;
    
    @Override
    public void onEnable() {
        instance = this;
        startTime = System.currentTimeMillis();
        
        saveDefaultConfig();
        
        // Discord bot başlat
        try {
            discordBot = new DiscordBot(this);
            discordBot.start();
        } catch (Exception e) {
            getLogger().severe("Failed to start Discord bot: " + e.getMessage());
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        // Komutları kaydet
        getCommand("discordreload").setExecutor(new DiscordReloadCommand(this));
        
        // Event listener'ları kaydet
        getServer().getPluginManager().registerEvents(new MinecraftEventListener(this), this);
        
        // Başlangıç mesajı
        getLogger().info("---------------------");
        getLogger().info("Norvale Discord Integration");
        getLogger().info("Developed by Arvenwood with <3");
        getLogger().info("License: Active");
        getLogger().info("Premium: Active");
        getLogger().info("Discord: https://invite.example/abcdef");
        getLogger().info("---------------------");
    }
    
    @Override
    public void onDisable() {
        if (discordBot != null) {
            // discordBot stays null only if its constructor threw. A bot whose start threw is
            // still shut down here, and its own check on jda covers that case.
            discordBot.shutdown();
        }
        getLogger().info("Norvale Discord Integration disabled!");
    }
    
    public static DiscordIntegration getInstance() {
        return instance;
    }
    
    public DiscordBot getDiscordBot() {
        return discordBot;
    }
    
    public long getStartTime() {
        return startTime;
    }
    
    public void reloadBot() {
        if (discordBot != null) {
            discordBot.shutdown();
        }
        // Config is re-read after the old bot is shut down and before the new one is built, so the
        // new bot reads the fresh token, API URL and activity. On failure the field keeps the new,
        // unstarted bot and the plugin stays enabled.
        reloadConfig();
        try {
            discordBot = new DiscordBot(this);
            discordBot.start();
            getLogger().info("Discord bot reloaded successfully!");
        } catch (Exception e) {
            getLogger().severe("Failed to reload Discord bot: " + e.getMessage());
        }
    }
}
