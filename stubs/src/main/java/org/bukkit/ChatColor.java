// Stand-in for Bukkit's ChatColor, not the real one.
package org.bukkit;

public enum ChatColor {
  BLUE('9'), WHITE('f'), GOLD('6'), RED('c');

  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return "\u00A7" + code;
  }
}
