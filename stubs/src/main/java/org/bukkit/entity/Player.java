// Stand-in for Bukkit's Player, not the real one.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
  String getName();

  /**
   * Health is an int here; Bukkit uses double.
   */
  int getHealth();

  void setHealth(int health);

  int getRemainingAir();

  void setRemainingAir(int ticks);

  int getMaximumAir();

  boolean hasPlayedBefore();
}
