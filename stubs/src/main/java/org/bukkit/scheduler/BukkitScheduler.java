// Stand-in for Bukkit's BukkitScheduler, not the real one.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
  int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
}
