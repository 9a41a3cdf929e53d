/*
 * Keeps players listed in the shared gods collection of the Godlogin instance from taking any
 * damage: when such a player is hit, health is reset to 20, air refilled, burning stopped and the
 * event cancelled.
 */
package de.bw2801.plugins.godlogin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class GodLoginEntityListener extends JavaPlugin implements Listener {
	public static Godlogin plugin;
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event) {
		if(!(event.getEntity() instanceof Player)) return;
		Player eventPlayer = (Player) event.getEntity();
		if(plugin.gods.contains(eventPlayer.getName())) {
			eventPlayer.setHealth(20);
			eventPlayer.setRemainingAir(eventPlayer.getMaximumAir());
			eventPlayer.setFireTicks(-1);
			event.setCancelled(true);
		}
	}
}
