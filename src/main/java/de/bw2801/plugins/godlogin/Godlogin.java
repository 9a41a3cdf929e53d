/*
 * Gives players a timed damage immunity, by default on their first join, and lets admins trigger
 * or tune it with the /gl command. onEnable registers this object as its own event listener,
 * writes default settings and copies them into the public fields that every handler reads. setGod
 * adds a name to gods and schedules its removal. The damage handlers consult gods to cancel damage
 * taken by, and optionally dealt by, those players. Settings changed by command are saved to the
 * config and mirrored into the same fields at once.
 */
package de.bw2801.plugins.godlogin;

import java.util.Vector;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Godlogin extends JavaPlugin implements Listener {
  /**
   * Names of players currently immune. A name appears more than once if setGod runs again before
   * the earlier timer ends, and each timer removes only one copy.
   */
  public Vector<String> gods = new Vector<String>();
  public String prefix;
  public String loginMsg;
  public String godMsgB;
  public String ungodMsgB;
  public String godMsg;
  public String ungodMsg;
  /**
   * Immunity length in seconds, read at enable and changed by /gl set time; also the value shown
   * for %time in every message.
   */
  public int second;
	public int taskID;
  public String godCmd;
  public String ungodCmd;
  /**
   * Each message flag is true only when its config switch was on at enable, and the matching
   * message string is built and read only in that case, so a disabled message's string stays null
   * without being used.
   */
  public boolean login;
  public boolean godB;
  public boolean ungodB;
  public boolean god;
  public boolean ungod;
  /**
   * Whether first-time joiners get immunity; set at enable and by /gl set enabled or disabled.
   */
  public boolean first;
  public boolean command;
  /**
   * When false, damage that a god player deals to another player is cancelled.
   */
  public boolean deal;
  
  @Override
  public void onDisable() {
    System.out.println(this + " disabled!");
  }
  
  @Override
  public void onEnable() {
    // Any exception from config access is caught and printed, so the plugin stays enabled with
    // whichever fields were set before the failure.
    try {
      // Registers this instance for its own @EventHandler methods before the config is read.
      getServer().getPluginManager().registerEvents(this, this);
      // Defaults must be in place first so the reads below fall back to them for keys absent from
      // the file.
      this.loadDefaultConfig();
      if(getConfig().getBoolean("config.commands.enabled")) {
        godCmd = getConfig().getString("config.commands.god");
        ungodCmd = getConfig().getString("config.commands.ungod");
        command = true;
      }
      // The prefix is built before the messages because each enabled message string is stored with
      // it prepended.
      prefix = ChatColor.BLUE + "[GodLogin] "+ChatColor.WHITE;
      if(getConfig().getBoolean("config.messages.broadcast.first-login.enabled")) {
        loginMsg = prefix + getConfig().getString("config.messages.broadcast.first-login.string");
        login = true;
      }
      if(getConfig().getBoolean("config.player.deal-damage")) {
        deal = true;
      }
      if(getConfig().getBoolean("config.messages.broadcast.god.enabled")) {
        godMsgB = prefix + getConfig().getString("config.messages.broadcast.god.string");
        godB = true;
      }
      if(getConfig().getBoolean("config.messages.broadcast.ungod.enabled")) {
        ungodMsgB = prefix + getConfig().getString("config.messages.broadcast.ungod.string");
        ungodB = true;
      }
      if(getConfig().getBoolean("config.messages.god.enabled")) {
        godMsg = prefix + getConfig().getString("config.messages.god.string");
        god = true;
      }
      if(getConfig().getBoolean("config.messages.ungod.enabled")) {
        ungodMsg = prefix + getConfig().getString("config.messages.ungod.string");
        ungod = true;
      }
      if(getConfig().getBoolean("config.first-login.enabled")) {
        first = true;
      }
      // Read regardless of the first-login switch, since the command path and the broadcasts use
      // it too.
      second = getConfig().getInt("config.first-login.seconds");
      System.out.println(this + " enabled!");
    } catch (Exception ex) {
      System.out.println(this+" - ERROR - "+ex.getMessage());
    }
  }
  
  @EventHandler
  public void onPlayerJoin(PlayerJoinEvent event) {
    Player player = event.getPlayer();
    // hasPlayedBefore is false only on a player's very first join, so returning players get
    // neither the broadcast nor immunity.
    if(!player.hasPlayedBefore()) {
      if(login) {
        // %player becomes the gold name and %time the red seconds value, each followed by white to
        // restore the text colour; replaceAll treats the patterns as regexes, which here match
        // literally.
        Bukkit.broadcastMessage(loginMsg.replaceAll("%player",ChatColor.GOLD+player.getName()+ChatColor.WHITE).replaceAll("%time", ""+ChatColor.RED+second+ChatColor.WHITE));
      }
      if(first) {
        setGod(player,second);
      }
    }
  }
  
  @EventHandler
  public void onEntityDamage(EntityDamageEvent event) {
    if(!(event.getEntity() instanceof Player)) return;
    Player eventPlayer = (Player) event.getEntity();
    // Health is reset to the full default of 20, air to its maximum and fire ticks to -1 so the
    // player stops burning, then the damage itself is cancelled.
    if(gods.contains(eventPlayer.getName())) {
      eventPlayer.setHealth(20);
      eventPlayer.setRemainingAir(eventPlayer.getMaximumAir());
      eventPlayer.setFireTicks(-1);
      event.setCancelled(true);
    }
  }
  
  @EventHandler
  public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
	if(!(event.getEntity() instanceof Player)) return;
	Player eventPlayer = (Player) event.getEntity();
    // Health, air and fire ticks are captured before the damager check and written back unchanged,
    // so cancelling leaves the victim's state as it was before the hit.
    int health = eventPlayer.getHealth();
    int air = eventPlayer.getRemainingAir();
    int fire = eventPlayer.getFireTicks();
	// Only player attackers count here; damage from mobs, projectiles or other entities passes
	// through this handler untouched.
	if(!(event.getDamager() instanceof Player)) return;
	Player damager = (Player) event.getDamager();
    // Example: with deal false and the attacker in gods, the hit is cancelled even if the victim
    // is not a god; with deal true this check never cancels.
    if (gods.contains(damager.getName()) && !deal) {
      eventPlayer.setHealth(health);
      eventPlayer.setRemainingAir(air);
      eventPlayer.setFireTicks(fire);
      event.setCancelled(true);
    }
  }

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
	try {
      if(args.length == 0) {
        if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
          sender.sendMessage(prefix + "Version: " + ChatColor.GOLD + this);
        } else {
          sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
        }
      } else if(args.length == 1) {
        if(args[0].equals("help")) {
          if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
            sender.sendMessage(prefix + "List with all commands:");
            sender.sendMessage(ChatColor.GOLD + "/gl" + ChatColor.WHITE + " - shows actaully version");
            sender.sendMessage(ChatColor.GOLD + "/gl ?" + ChatColor.WHITE + " - shows help");
            sender.sendMessage(ChatColor.GOLD + "/gl help" + ChatColor.WHITE + " - shows help");
            sender.sendMessage(ChatColor.GOLD + "/gl set time" + ChatColor.WHITE + " - setting first-login time (in seconds)");
            sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");
            sender.sendMessage(ChatColor.GOLD + "/gl get time" + ChatColor.WHITE + " - getting setted first-login time");            
          } else {
            sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
          }
        } else if(args[0].equals("?")) {
          // ? is an alias of help; the two lists differ only in the set time line.
          if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
            sender.sendMessage(prefix + "List with all commands:");
            sender.sendMessage(ChatColor.GOLD + "/gl" + ChatColor.WHITE + " - shows actaully version");
            sender.sendMessage(ChatColor.GOLD + "/gl ?" + ChatColor.WHITE + " - shows help");
            sender.sendMessage(ChatColor.GOLD + "/gl help" + ChatColor.WHITE + " - shows help");
            sender.sendMessage(ChatColor.GOLD + "/gl set time <time>" + ChatColor.WHITE + " - setting first-login time (in seconds)");
            sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");
            sender.sendMessage(ChatColor.GOLD + "/gl get time" + ChatColor.WHITE + " - getting setted first-login time");            
          } else {
            sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
          }
        } else if(!sender.hasPermission("gl.*")) {
          sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
        } else {
          try {
            // A null result is turned into an exception so it reaches the same not-found reply as
            // any other failure in this block.
            Player target = getServer().getPlayer(args[0]);
            if(target == null) throw new Exception();
            if(login) {
              // Unlike the join path, the broadcast names the typed argument rather than the
              // resolved player's name.
              Bukkit.broadcastMessage(loginMsg.replaceAll("%player",ChatColor.GOLD+args[0]+ChatColor.WHITE).replaceAll("%time", ""+ChatColor.RED+second+ChatColor.WHITE));
            }
            // Immunity is granted here only when the first-login switch is on; otherwise the
            // command only broadcasts.
            if(first) {
              setGod(target,second);
            }
          } catch (Exception ex) {
            sender.sendMessage(prefix + ChatColor.RED + "There is no player with this name.");
          }
        }
      } else if(args.length == 2) {
        if(args[0].equals("set")) {
          // Toggling needs gl.time.change, a different node from gl.time.set used for the time
          // itself.
          if(sender.hasPermission("gl.*") || sender.hasPermission("gl.time.change")) {
            if(args[1].equals("enabled")) {
              // The config is saved and the field updated together, so the change survives
              // restarts and applies to the next join at once.
              getConfig().set("config.first-login.enabled", true);
              saveConfig();
              first = true;
              sender.sendMessage(prefix + "First-Login Feature was " + ChatColor.GOLD  + "enabled" + ChatColor.WHITE + ".");
            } else if(args[1].equals("disabled")) {
              getConfig().set("config.first-login.enabled", false);
              saveConfig();
              first = false;
              sender.sendMessage(prefix + "First-Login Feature was " + ChatColor.GOLD  + "disabled" + ChatColor.WHITE + ".");
            } else {
                sender.sendMessage(ChatColor.GOLD + "/gl set time" + ChatColor.WHITE + " - setting first-login time (in seconds)");
                sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");            
            } 
          } else {
            sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
          }
        } else if(args[0].equals("get")) {
          if(sender.hasPermission("gl.*") || sender.hasPermission("gl.time.get")) {
            if(args[1].equals("time")) {
              sender.sendMessage(prefix + "First-Login time: " + ChatColor.RED + second);
            } else {
              sender.sendMessage(ChatColor.GOLD + "/gl get time" + ChatColor.WHITE + " - getting setted first-login time");
            }
          } else {
            sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
          }
        } else {
          // Unknown two-word commands reply only to senders with help permission; others get no
          // message at all.
          if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
            sender.sendMessage(ChatColor.GOLD + "/gl set time <time>" + ChatColor.WHITE + " - setting first-login time (in seconds)");
            sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");            
            sender.sendMessage(ChatColor.GOLD + "/gl get time" + ChatColor.WHITE + " - getting setted first-login time");
          }
        }
      } else if(args.length == 3) {
        if(args[0].equals("set")) {
          if(args[1].equals("time")) {
            if(sender.hasPermission("gl.*") || sender.hasPermission("gl.time.set")) {
              try {
                // Example: /gl set time 60 stores 60, so later grants last 60*20 = 1200 ticks; a
                // non-number such as abc throws NumberFormatException and only the error reply is
                // sent, leaving second unchanged.
                int arg = Integer.parseInt(args[2]);
                getConfig().set("config.first-login.seconds", arg);
                saveConfig();
                second = arg;
                sender.sendMessage(prefix + "First-Login time was set to " + ChatColor.RED + args[2] + ChatColor.WHITE + ".");
              } catch (Exception ex) {
                sender.sendMessage(prefix + ChatColor.RED + args[2] + " is not an integer.");
              }
            } else {
              sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
            }
          } else {
            if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
              sender.sendMessage(ChatColor.GOLD + "/gl set time <time>" + ChatColor.WHITE + " - setting first-login time (in seconds)");
              sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");  
            }
          }
        }
      } else {
        // Four or more arguments only point help-permitted senders to /gl ?.
        if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
          sender.sendMessage(prefix + ChatColor.GOLD + "/gl ?" + ChatColor.WHITE + " - shows help");
        }
      }
      return true;
    } catch (Exception e) {
      System.out.println(e.getMessage());
      // Only operators see the exception text in chat; the console always gets it.
      if(sender.isOp()) {
        sender.sendMessage(prefix + e.getMessage().toString());
      }
      return false;
    }
	}
  /**
   * Grants immunity to target for time seconds: announces it, heals to 20, adds the name to gods
   * and schedules a one-shot task that announces the end and removes one copy of the name. Both
   * callers pass the field second, which is also what %time shows in every message here.
   */
  public void setGod(final Player target, int time) {
    try {
      // Bukkit runs 20 ticks per second, so the default 900 seconds becomes 18000 ticks of delay.
      long ticks = time*20;
      if(godB) {
        Bukkit.broadcastMessage(godMsgB.replaceAll("%player",ChatColor.GOLD+target.getName()+ChatColor.WHITE).replaceAll("%time", ""+ChatColor.RED+second+ChatColor.WHITE));
      }
      if(god) {
        target.sendMessage(godMsg.replaceAll("%player",ChatColor.GOLD+target.getName()+ChatColor.WHITE).replaceAll("%time", ""+ChatColor.RED+second+ChatColor.WHITE));
      }
		  target.setHealth(20);
      gods.add(target.getName());
      // scheduleSyncDelayedTask runs the task on the main server thread after the delay, so gods
      // is changed from the same thread as the event handlers.
      getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable()
		  {
			  public void run()
			  {
          if(ungodB) {
            Bukkit.broadcastMessage(ungodMsgB.replaceAll("%player",ChatColor.GOLD+target.getName()+ChatColor.WHITE).replaceAll("%time", ""+ChatColor.RED+second+ChatColor.WHITE));
          }
          if(ungod) {
            target.sendMessage(ungodMsg.replaceAll("%player",ChatColor.GOLD+target.getName()+ChatColor.WHITE).replaceAll("%time", ""+ChatColor.RED+second+ChatColor.WHITE));
          }
          // Vector.remove deletes only the first matching entry; if the player was granted twice,
          // they stay immune until the second timer also fires.
          gods.remove(target.getName());
			  }
      }, ticks);
    } catch (Exception ex) {
      System.out.println(ex.getMessage());
    }
  }
  /**
   * Registers defaults for every key onEnable reads; copyDefaults(true) plus saveConfig writes any
   * missing keys into the plugin's config.yml while keeping values already there.
   */
  public void loadDefaultConfig() {
    getConfig().addDefault("config.first-login.enabled", true);
    // 900 seconds gives 15 minutes of first-login immunity.
    getConfig().addDefault("config.first-login.seconds", 900);
    getConfig().addDefault("config.commands.enabled", true);
    getConfig().addDefault("config.commands.god", "god %player");
    getConfig().addDefault("config.commands.ungod", "ungod %player");
    getConfig().addDefault("config.player.deal-damage", false);
    getConfig().addDefault("config.messages.broadcast.first-login.string", "%player joined the game the first time.");
    getConfig().addDefault("config.messages.broadcast.first-login.enabled", true);
    getConfig().addDefault("config.messages.broadcast.god.string", "%player is now in godmode for %time seconds.");
    getConfig().addDefault("config.messages.broadcast.god.enabled", false);
    getConfig().addDefault("config.messages.broadcast.ungod.string", "%player is no longer in godmode.");
    getConfig().addDefault("config.messages.broadcast.ungod.enabled", false);
    getConfig().addDefault("config.messages.god.string", "You are now in godmode for %time seconds.");
    getConfig().addDefault("config.messages.god.enabled", true);
    getConfig().addDefault("config.messages.ungod.string", "You are no longer in godmode.");
    getConfig().addDefault("config.messages.ungod.enabled", true);
    getConfig().options().copyDefaults(true);
    saveConfig();
  }
}
