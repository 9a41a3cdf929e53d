// Stand-in for Bukkit's Entity, not the real one.
package org.bukkit.entity;

public interface Entity {
  int getFireTicks();

  void setFireTicks(int ticks);
}
