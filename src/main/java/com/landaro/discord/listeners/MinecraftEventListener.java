/*
 * Turns Minecraft moderation commands and kicks into Discord embed messages in a configured
 * punishment channel. Console and player commands are split into action, target and reason and
 * handed to sendPunishmentLog. That method checks the feature flag, the channel and the bot's
 * guild, then takes titles and field names from a language file loaded once at construction and
 * queues the embed. Kick events are logged as well, except the one caused by a kick command in the
 * same tick: the command handler stores its target in commandKickTarget and schedules it cleared,
 * and onPlayerKick skips a matching player.
 */
package com.landaro.discord.listeners;

import com.landaro.discord.DiscordIntegration;
import com.landaro.discord.bot.CustomEmbedBuilder;

import java.io.File;
import java.time.Instant;
import java.util.Arrays;

import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;

public class MinecraftEventListener implements Listener {
    
    private final DiscordIntegration plugin;
    /**
     * Read only in the constructor, so a change to bot.language applies only to a newly built
     * listener. It is never null afterwards, because a load failure leaves an empty configuration
     * and the inline defaults apply.
     */
    private FileConfiguration langConfig;
    /**
     * The player that a kick command, typed at the console or in game, is kicking during this tick.
     * That command logs the kick with its staff, so the PlayerKickEvent it fires is not logged again.
     */
    private String commandKickTarget;
    
    public MinecraftEventListener(DiscordIntegration plugin) {
        this.plugin = plugin;
        loadLanguageFile();
    }
    
    private void loadLanguageFile() {
        // Language code from config, default "tr"; the file read is lang/<code>.yml under the
        // plugin data folder.
        String language = plugin.getConfig().getString("bot.language", "tr");
        String fileName = language + ".yml";
        
        try {
            File langFile = new File(plugin.getDataFolder(), "lang/" + fileName);
            // On first use, the bundled resource of the same name is copied out. If the jar has no
            // such resource, saveResource throws, and the catch falls back to an empty
            // configuration.
            if (!langFile.exists()) {
                langFile.getParentFile().mkdirs();
                plugin.saveResource("lang/" + fileName, false);
            }
            
            langConfig = YamlConfiguration.loadConfiguration(langFile);
        } catch (Exception e) {
            plugin.getLogger().warning("Could not load language file: " + fileName + ". Using fallback messages.");
            langConfig = new YamlConfiguration();
        }
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Player join logs are disabled
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Player quit logs are disabled
    }
    
    
    @EventHandler
    public void onPlayerKick(PlayerKickEvent event) {
        // Fires for every kick. A kick command's own kick is skipped, as it is logged with its staff
        // below; any other source is reported as Console/Plugin.
        if (event.getPlayer().getName().equalsIgnoreCase(commandKickTarget)) return;
        sendPunishmentLog("KICK", event.getPlayer().getName(), event.getReason(), "Console/Plugin");
    }
    
    @EventHandler
    public void onServerCommand(ServerCommandEvent event) {
        // The line is lowercased and split on single spaces. For example, "kick Steve spam bot"
        // gives action "kick", player "steve" and reason "spam bot".
        String command = event.getCommand().toLowerCase();
        String[] args = command.split(" ");
        
        // A bare action with no target, e.g. "ban", logs nothing.
        if (args.length < 2) return;
        
        String action = args[0];
        String player = args[1];
        // With no words after the target, a fixed default reason is used.
        String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "Sebep belirtilmedi";
        
        switch (action) {
            case "ban":
                sendPunishmentLog("BAN", player, reason, "Console");
                break;
            case "kick":
                // Set before the log call and cleared by a task on the next tick. The kick event
                // fired while this command runs sees the target and is skipped, so one kick is not
                // logged twice.
                commandKickTarget = player;
                Bukkit.getScheduler().runTask(plugin, () -> commandKickTarget = null);
                sendPunishmentLog("KICK", player, reason, "Console");
                break;
            case "mute":
                sendPunishmentLog("MUTE", player, reason, "Console");
                break;
            // pardon and unban both log as UNBAN. Both UNBAN and UNMUTE ignore any typed reason
            // and log a fixed text instead.
            case "pardon":
            case "unban":
                sendPunishmentLog("UNBAN", player, "Yasaklama kald\u0131r\u0131ld\u0131", "Console");
                break;
            case "unmute":
                sendPunishmentLog("UNMUTE", player, "Susturma kald\u0131r\u0131ld\u0131", "Console");
                break;
        }
    }
    
    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // substring(1) drops the leading slash that this event's message begins with.
        String command = event.getMessage().toLowerCase().substring(1); // Baştaki '/' atılır
        String[] args = command.split(" ");
        
        // Only the command name is logged, arguments may contain passwords
        plugin.getLogger().info("Command detected: " + args[0]);
        
        if (args.length < 2) return;
        
        String action = args[0];
        String targetPlayer = args[1];
        String reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "Sebep belirtilmedi";
        // The staff shown is the player who typed the command.
        String staff = event.getPlayer().getName();
        
        plugin.getLogger().info("Processing punishment: " + action + " by " + staff);
        
        // Only a player who holds the command's permission, minecraft.command.<action>, is logged;
        // operators hold them all. The preprocess event fires before the command runs, so a
        // cancelled command is still logged.
        if (!event.getPlayer().hasPermission("minecraft.command." + action)) return;
        // Actions outside these cases send nothing.
        switch (action) {
            case "ban":
                sendPunishmentLog("BAN", targetPlayer, reason, staff);
                break;
            case "kick":
                // Same kick bookkeeping as the console path, so the kick this command triggers is
                // not logged again as Console/Plugin.
                commandKickTarget = targetPlayer;
                Bukkit.getScheduler().runTask(plugin, () -> commandKickTarget = null);
                sendPunishmentLog("KICK", targetPlayer, reason, staff);
                break;
            case "mute":
                sendPunishmentLog("MUTE", targetPlayer, reason, staff);
                break;
            case "pardon":
            case "unban":
                sendPunishmentLog("UNBAN", targetPlayer, "Yasaklama kald\u0131r\u0131ld\u0131", staff);
                break;
            case "unmute":
                sendPunishmentLog("UNMUTE", targetPlayer, "Susturma kald\u0131r\u0131ld\u0131", staff);
                break;
        }
    }
    
    private void sendPunishmentLog(String action, String player, String reason, String staff) {
        // Logging stays on unless features.punishment-logs.enabled is explicitly false.
        if (!plugin.getConfig().getBoolean("features.punishment-logs.enabled", true)) return;
        
        String punishmentChannelId = plugin.getConfig().getString("channels.punishments");
        // A missing channel ID or the placeholder value turns logging off without any message.
        if (punishmentChannelId == null || punishmentChannelId.equals("PUNISHMENT_CHANNEL_ID")) return;
        
        // Nothing is sent while there is no bot or it has no guild, e.g. after a failed start.
        if (plugin.getDiscordBot() != null && plugin.getDiscordBot().getGuild() != null) {
            TextChannel punishmentChannel = plugin.getDiscordBot().getGuild().getTextChannelById(punishmentChannelId);
            if (punishmentChannel != null) {
                // Embed color name by punishment type
                String color;
                // All callers pass upper-case labels; gray covers any label not listed.
                switch (action.toUpperCase()) {
                    case "BAN":
                        color = "RED";
                        break;
                    case "KICK":
                        color = "ORANGE";
                        break;
                    case "MUTE":
                        color = "YELLOW";
                        break;
                    case "UNBAN":
                    case "UNMUTE":
                        color = "GREEN";
                        break;
                    default:
                        color = "GRAY";
                        break;
                }
                
                // Get custom messages from language file
                String actionLower = action.toLowerCase();
                // Keys are built from the lowercased action, e.g. KICK reads
                // punishment.kick.title. Any missing key falls back to the inline default.
                String title = langConfig.getString("punishment." + actionLower + ".title", "\u2696\ufe0f " + action + " - {player}");
                String description = langConfig.getString("punishment." + actionLower + ".description", "");
                String authorText = langConfig.getString("punishment.author", "{server} - Punishment Log");
                String footerText = langConfig.getString("punishment.footer", "Discord Integration");
                String playerFieldName = langConfig.getString("punishment.fields.player", "\ud83d\udc64 Player");
                String staffFieldName = langConfig.getString("punishment.fields.staff", "\ud83d\udc6e Staff");
                String reasonFieldName = langConfig.getString("punishment.fields.reason", "\ud83d\udcdd Reason");
                String dateFieldName = langConfig.getString("punishment.fields.date", "\u23f0 Date");
                
                // Get server config
                String serverName = plugin.getConfig().getString("bot.server-name", "Server");
                String logoUrl = plugin.getConfig().getString("bot.logo-url", "");
                
                // Epoch seconds for Discord's <t:...:F> markup, which each client shows as a full
                // date and time in its own time zone.
                long timestamp = System.currentTimeMillis() / 1000L;
                
                // Replace placeholders
                title = title.replace("{player}", player);
                // Only these placeholders are filled: {player} in the title, {player}, {staff} and
                // {reason} in the description, and {server} in the author. Placeholders in other
                // strings stay as written.
                description = description.replace("{player}", player).replace("{staff}", staff).replace("{reason}", reason);
                authorText = authorText.replace("{server}", serverName);
                
                CustomEmbedBuilder embed = new CustomEmbedBuilder()
                    .setTitle(title)
                    .setColor(color)
                    .addField(playerFieldName, player, true)
                    .addField(staffFieldName, staff, true)
                    .addField(reasonFieldName, reason, true)
                    .addField(dateFieldName, "<t:" + timestamp + ":F>", false)
                    .setThumbnail("https://mc-heads.net/avatar/" + player + "/64")
                    .setTimestamp(Instant.now());
                
                // Set author and footer with logo or not
                if (logoUrl != null && !logoUrl.trim().isEmpty() && (logoUrl.startsWith("http://") || logoUrl.startsWith("https://"))) {
                    embed.setAuthor(authorText, null, logoUrl);
                    embed.setFooter(footerText, logoUrl);
                } else {
                    embed.setAuthor(authorText);
                    embed.setFooter(footerText);
                }
                
                // Description is only added when not empty
                if (!description.isEmpty()) {
                    embed.setDescription(description);
                }
                
                // queue sends asynchronously, and the outcome is only logged, with no retry.
                punishmentChannel.sendMessageEmbeds(embed.build()).queue(
                    success -> plugin.getLogger().info("Punishment log sent for " + action + " on " + player),
                    error -> plugin.getLogger().warning("Failed to send punishment log: " + error.getMessage())
                );
            }
        }
    }
}
