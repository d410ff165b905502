// Stand-in for the Bukkit API (stubs/bukkit), not Bukkit itself: hands work to the main thread or to other threads.
package org.bukkit.scheduler;

import java.util.concurrent.Executor;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Executor mainThread;
    private final Executor asyncThreads;

    public BukkitScheduler(Executor mainThread, Executor asyncThreads) {
        this.mainThread = mainThread;
        this.asyncThreads = asyncThreads;
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        mainThread.execute(task);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        asyncThreads.execute(task);
    }
}
