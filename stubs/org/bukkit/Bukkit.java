// Stand-in for the Paper API: the server's entry points, set by the stand-in server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static World world;
    static PluginManager pluginManager;
    static BukkitScheduler scheduler;

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static World getWorld(UUID id) {
        return world.getUID().equals(id) ? world : null;
    }
}
