// Stand-in for the Minecraft server (stubs/bukkit), not a real server. It loads the plug-in jars of plugins/ by
// their plugin.yml, runs a main thread, reads console lines from standard input, stands in for players
// (join/quit/chat lines) and does the plain work of the vanilla commands that plug-ins send, on its own lists;
// a player needs to be an operator for them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private static final Logger LOG = Logger.getLogger("Server");

    private final File folder;
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "Server async");
        thread.setDaemon(true);
        return thread;
    });
    private final BukkitScheduler scheduler = new BukkitScheduler(mainThread, asyncThreads);
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = List.of(new World("world", Difficulty.NORMAL));
    private final Map<String, Player> players = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> banned = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> operators = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> whitelist = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "Console";
        }

        @Override
        public void sendMessage(String message) {
            LOG.info(message);
        }
    };

    /** A server whose plugins/ folder lies in the given folder; it becomes the one that Bukkit serves. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(jar);
        }
        LOG.info("Done. Type: stop, a command (ban Steve grief), join <name>, quit <name>, chat <name> /<command>");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!server.mainThread.isShutdown() && (line = in.readLine()) != null) {
            if (!line.isBlank()) {
                server.console(line);
            }
        }
    }

    /** Loads a plug-in from a jar or a folder of classes by its plugin.yml, and enables it on the main thread. */
    public JavaPlugin loadPlugin(File file) {
        return onMainThread(() -> {
            ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
            YamlConfiguration description;
            try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
                description = YamlConfiguration.loadConfiguration(new InputStreamReader(in));
            }
            String name = description.getString("name");
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, name, new File(folder, "plugins/" + name), loader);
            ConfigurationSection commands = description.getConfigurationSection("commands");
            pluginManager.addPlugin(plugin, commands == null ? Set.of() : commands.getKeys(false));
            pluginManager.enablePlugin(plugin);
            return plugin;
        });
    }

    /** Runs one console line on the main thread and waits for it. */
    public void console(String line) {
        onMainThread(() -> {
            String[] words = line.trim().split(" ", 3);
            Player player = words.length > 1 ? players.get(words[1]) : null;
            if (words[0].equals("join") && words.length == 2) {
                player = new Player(words[1]);
                players.put(player.getName(), player);
                LOG.info(player.getName() + " joined the game");
                pluginManager.callEvent(new PlayerJoinEvent(player));
            } else if (words[0].equals("quit") && player != null) {
                players.remove(player.getName());
                LOG.info(player.getName() + " left the game");
                pluginManager.callEvent(new PlayerQuitEvent(player));
            } else if (words[0].equals("chat") && player != null && words.length == 3) {
                if (words[2].startsWith("/")) {
                    pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, words[2]));
                    // The original text is dispatched whatever handlers did with the event; in
                    // Bukkit a cancelled event stops the command and a changed message is what
                    // runs.
                    dispatchCommand(player, words[2].substring(1));
                } else {
                    LOG.info("<" + player.getName() + "> " + words[2]);
                }
            } else {
                pluginManager.callEvent(new ServerCommandEvent(line));
                // The line runs as typed after the event; in Bukkit a cancelled ServerCommandEvent
                // stops it and its changed command is what runs.
                dispatchCommand(console, line);
            }
            return null;
        });
    }

    /** Runs a command line (no leading '/') as the sender: a plug-in's command, or one of the vanilla ones. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" ");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = pluginManager.getCommand(label);
        if (command != null && command.getPlugin().isEnabled()) {
            return command.execute(sender, label, args);
        }
        if (sender instanceof Player && !((Player) sender).hasPermission("minecraft.command." + label)) {
            sender.sendMessage("You do not have permission to use this command");
            return false;
        }
        String target = args.length > 0 ? args[0] : null;
        String rest = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : null;
        if (target != null) {
            switch (label) {
                case "ban":
                    // Only the name is recorded and an online player stays online, unlike the
                    // vanilla ban, which disconnects the player.
                    banned.add(target);
                    return done(sender, "Banned " + target + ": " + (rest == null ? "Banned by an operator." : rest));
                case "pardon":
                    banned.remove(target);
                    return done(sender, "Unbanned " + target);
                case "kick":
                    // The player leaves without a PlayerQuitEvent, and the kick event fires after
                    // removal, whereas in Bukkit a kick also fires the quit event.
                    Player player = players.remove(target);
                    if (player == null) {
                        sender.sendMessage("No player was found");
                        return false;
                    }
                    String reason = rest == null ? "Kicked by an operator" : rest;
                    pluginManager.callEvent(new PlayerKickEvent(player, reason));
                    return done(sender, "Kicked " + player.getName() + ": " + reason);
                case "op":
                    operators.add(target);
                    return done(sender, "Made " + target + " a server operator");
                case "deop":
                    operators.remove(target);
                    return done(sender, "Made " + target + " no longer a server operator");
                case "whitelist":
                    if ("add".equals(target) && rest != null) {
                        whitelist.add(rest);
                        return done(sender, "Added " + rest + " to the whitelist");
                    } else if ("remove".equals(target) && rest != null) {
                        whitelist.remove(rest);
                        return done(sender, "Removed " + rest + " from the whitelist");
                    }
                    break;
                case "say":
                    LOG.info("[" + sender.getName() + "] " + String.join(" ", args));
                    return true;
                default:
                    break;
            }
        } else if (label.equals("stop")) {
            LOG.info("Stopping the server");
            pluginManager.disablePlugins();
            mainThread.shutdown();
            return true;
        }
        sender.sendMessage("Unknown command: " + commandLine);
        return false;
    }

    private static boolean done(CommandSender sender, String message) {
        sender.sendMessage(message);
        return true;
    }

    private <T> T onMainThread(Callable<T> work) {
        try {
            return mainThread.submit(work).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    public boolean isOperator(String name) {
        return operators.contains(name);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public String getBukkitVersion() {
        // Fixed text, unlike Bukkit, which reports the API version of the running server.
        return "1.0-stand-in";
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public int getMaxPlayers() {
        // Fixed at 20, unlike Bukkit, which takes the limit from the server's settings.
        return 20;
    }

    public List<World> getWorlds() {
        return worlds;
    }
}
