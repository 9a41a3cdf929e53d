// Stand-in for Bukkit's JavaPlugin, not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
  private Server server;
  private String name;
  private String version;
  private File configFile;
  private FileConfiguration config;

  public final void init(Server server, String name, String version, File dataFolder) {
    this.server = server;
    this.name = name;
    this.version = version;
    configFile = new File(dataFolder, "config.yml");
  }

  public Server getServer() {
    return server;
  }

  /**
   * Unlike Bukkit's, takes no defaults from a config.yml inside the plugin jar; a missing file
   * just gives an empty configuration.
   */
  public FileConfiguration getConfig() {
    if (config == null) {
      config = new FileConfiguration() {};
      try {
        config.load(configFile);
      } catch (IOException ex) {
        System.out.println("Cannot load " + configFile + ": " + ex);
      }
    }
    return config;
  }

  public void saveConfig() {
    try {
      getConfig().save(configFile);
    } catch (IOException ex) {
      System.out.println("Cannot save " + configFile + ": " + ex);
    }
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }

  @Override
  public String toString() {
    return name + " v" + version;
  }
}
