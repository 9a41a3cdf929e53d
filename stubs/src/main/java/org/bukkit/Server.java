// Stand-in for Bukkit's Server, not the real one.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
  Player getPlayer(String name);

  PluginManager getPluginManager();

  BukkitScheduler getScheduler();

  int broadcastMessage(String message);
}
