package com.landaro.discord.commands;

import com.landaro.discord.DiscordIntegration;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Runs /discordreload: reconnects the bot with the re-read config. A failed start is only logged by
 * reloadBot, so the sender is pointed at the console.
 */
public class DiscordReloadCommand implements CommandExecutor {
    
    private final DiscordIntegration plugin;
    
    public DiscordReloadCommand(DiscordIntegration plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        plugin.reloadBot();
        sender.sendMessage("Discord bot reloaded; the console shows whether it connected.");
        return true;
    }
}
