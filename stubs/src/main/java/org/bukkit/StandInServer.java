// Stand-in for a Bukkit server, not the real one: it loads the plugins named on its command line
// and takes console lines (join, damage, hit, as, a command, stop) from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, CommandSender {
  private final Map<String, Player> online = new ConcurrentHashMap<String, Player>();
  private final List<Listener> listeners = new ArrayList<Listener>();
  private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();

  public static void main(String[] args) throws Exception {
    StandInServer server = new StandInServer();
    Bukkit.setServer(server);
    List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    for (String path : args) {
      ClassLoader loader = new URLClassLoader(new URL[] {new File(path).toURI().toURL()}, StandInServer.class.getClassLoader());
      Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
      String name = (String) description.get("name");
      JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).newInstance();
      plugin.init(server, name, String.valueOf(description.get("version")), new File("plugins", name));
      if (description.get("commands") != null) {
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
          server.commands.put((String) command, plugin);
        }
      }
      plugins.add(plugin);
      plugin.onEnable();
    }
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
      try {
        synchronized (server) {
          server.console(line.trim().split(" +"));
        }
      } catch (Exception ex) {
        System.out.println("Cannot run '" + line + "': " + ex);
      }
    }
    for (JavaPlugin plugin : plugins) {
      plugin.onDisable();
    }
  }

  private void console(String[] words) throws Exception {
    if (words[0].equals("join")) {
      Player player = new StandInPlayer(words[1], playedBefore(words[1]));
      online.put(words[1].toLowerCase(), player);
      fire(new PlayerJoinEvent(player));
    } else if (words[0].equals("damage")) {
      damage(new EntityDamageEvent(getPlayer(words[1])), words[2]);
    } else if (words[0].equals("hit")) {
      damage(new EntityDamageByEntityEvent(getPlayer(words[1]), getPlayer(words[2])), words[3]);
    } else if (words[0].equals("as")) {
      command(getPlayer(words[1]), Arrays.copyOfRange(words, 2, words.length));
    } else {
      command(this, words);
    }
  }

  private boolean playedBefore(String name) throws IOException {
    File file = new File("players.txt");
    boolean played = file.exists() && Files.readAllLines(file.toPath()).contains(name);
    if (!played) {
      Files.write(file.toPath(), (name + "\n").getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
    return played;
  }

  private void damage(EntityDamageEvent event, String amount) throws Exception {
    Player player = (Player) event.getEntity();
    fire(event);
    if (!event.isCancelled()) {
      player.setHealth(player.getHealth() - Integer.parseInt(amount));
    }
    System.out.println(player.getName() + " has health " + player.getHealth());
  }

  private void command(CommandSender sender, String[] words) {
    JavaPlugin plugin = commands.get(words[0]);
    if (plugin == null) {
      System.out.println("Unknown command: " + words[0]);
    } else {
      plugin.onCommand(sender, new Command() {}, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
  }

  private void fire(Object event) throws Exception {
    for (Listener listener : listeners) {
      for (Method method : listener.getClass().getMethods()) {
        Class<?>[] types = method.getParameterTypes();
        if (method.isAnnotationPresent(EventHandler.class) && types.length == 1 && types[0].isInstance(event)) {
          method.invoke(listener, event);
        }
      }
    }
  }

  /**
   * Matches only the exact name, ignoring case, whereas Bukkit's getPlayer also accepts a unique
   * prefix of an online player's name.
   */
  public Player getPlayer(String name) {
    return online.get(name.toLowerCase());
  }

  public PluginManager getPluginManager() {
    return this;
  }

  public BukkitScheduler getScheduler() {
    return this;
  }

  /**
   * Sends to every online player and the console with no permission check and returns the online
   * count, whereas Bukkit delivers a broadcast only to those holding the user broadcast
   * permission.
   */
  public int broadcastMessage(String message) {
    for (Player player : online.values()) {
      player.sendMessage(message);
    }
    sendMessage(message);
    return online.size();
  }

  /**
   * The plugin argument is ignored and handlers later run in registration order, unlike Bukkit,
   * which ties listeners to their plugin and orders handlers by priority.
   */
  public void registerEvents(Listener listener, Plugin plugin) {
    listeners.add(listener);
  }

  /**
   * Runs the task on a new daemon thread after delay times 50 ms, holding the server lock so it
   * never overlaps a console line, whereas Bukkit runs it on the main server thread after that
   * many ticks; the returned id is the thread's id.
   */
  public int scheduleSyncDelayedTask(Plugin plugin, final Runnable task, final long delay) {
    Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          Thread.sleep(delay * 50);
          synchronized (StandInServer.this) {
            task.run();
          }
        } catch (InterruptedException ex) {
        }
      }
    };
    thread.setDaemon(true);
    thread.start();
    return (int) thread.getId();
  }

  public void sendMessage(String message) {
    System.out.println(message.replaceAll("\u00A7.", ""));
  }

  public boolean hasPermission(String name) {
    return true;
  }

  public boolean isOp() {
    return true;
  }

  private class StandInPlayer implements Player {
    private final String name;
    private final boolean playedBefore;
    private int health = 20;
    private int air = 300;
    private int fireTicks;

    StandInPlayer(String name, boolean playedBefore) {
      this.name = name;
      this.playedBefore = playedBefore;
    }

    public String getName() {
      return name;
    }

    public int getHealth() {
      return health;
    }

    public void setHealth(int health) {
      this.health = health;
    }

    public int getRemainingAir() {
      return air;
    }

    public void setRemainingAir(int ticks) {
      air = ticks;
    }

    public int getMaximumAir() {
      return 300;
    }

    public boolean hasPlayedBefore() {
      return playedBefore;
    }

    public int getFireTicks() {
      return fireTicks;
    }

    public void setFireTicks(int ticks) {
      fireTicks = ticks;
    }

    public void sendMessage(String message) {
      StandInServer.this.sendMessage("[" + name + "] " + message);
    }

    public boolean hasPermission(String name) {
      return false;
    }

    public boolean isOp() {
      return false;
    }
  }
}
