/*
 * Handles a configurable player command that teleports the sender to a random saved exit point and
 * lets operators manage those points. Points are kept in the Exitlocations config list as
 * colon-separated strings: add appends the player's position, remove deletes by list index, and
 * list prints the indices. Any other use of the command, including a non-operator's use with
 * arguments, clears flight and Essentials god mode, shows the configured title, sets survival and
 * teleports. All config access goes through the Arena plugin's configuration, which is saved after
 * each edit.
 */
package ru.garvozo.cubepvp;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;

public class Exit implements Listener {
	
	private Arena plugin;

	public Exit(Arena plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
		String message = event.getMessage().toLowerCase();
		// Read on every command. The first word of the lowercased message, slash included, must
		// equal it, so the value needs the leading slash and lowercase letters.
		String ExitCommand = getConfig().getString("ExitCommand");
		Player player = event.getPlayer();
		if(message.split(" ")[0].equals(ExitCommand)) {
			if(message.contains(" ")) {
				String[] args = message.split(" ");
				// Only operators reach the subcommands; a non-operator's arguments are ignored and
				// the command falls through to the teleport below.
				if(args.length >= 2 && player.isOp()) {
					String subcommand = args[1];
					switch(subcommand) {
						case "add" : {
							List<String> locations = getConfig().getStringList("Exitlocations");
							if(locations == null) {
								locations = new ArrayList<String>();
							}
							System.out.println(locations);
							Location location = player.getLocation();
							// Stored as world:x:y:z:pitch:yaw, the format getRandomLocation
							// parses; the new point's id is its index, size minus one.
							String strLocation = location.getWorld().getName() + ":" + location.getX() + ":" + location.getY() + ":" + location.getZ() + ":" + location.getPitch() + ":" + location.getYaw();
							locations.add(strLocation);
							getConfig().set("Exitlocations", locations);
							save();
							player.sendMessage("§eЛокация #" + (locations.size()-1) + " добавлена.");
							break;
						}
						case "remove" : {
							List<String> locations = getConfig().getStringList("Exitlocations");
							if(locations == null) {
								locations = new ArrayList<String>();
							}
							if(args.length <= 2) {
								player.sendMessage("§e" + ExitCommand + " remove (id) - Удалить локацию");
								player.sendMessage("§eЧтобы получить id локации пропиши /" + ExitCommand + " list");
								event.setCancelled(true);
								return;
							}
							// A non-numeric id throws NumberFormatException out of the handler.
							int id = Integer.parseInt(args[2]);
							// Ids are zero-based list indices; removing one shifts every later id
							// down by one.
							if(id < 0 || id >= locations.size()) {
								player.sendMessage("§cЛокации #" + id + " не существует.");
								event.setCancelled(true);
								return;
							}
							locations.remove(id);
							player.sendMessage("§eЛокация #" + id + " удалена.");
							getConfig().set("Exitlocations", locations);
							save();
							break;
						}
						case "list" : {
							List<String> locations = getConfig().getStringList("Exitlocations");
							if(locations == null) {
								locations = new ArrayList<String>();
							}
							if(locations.size()<= 0) {
								player.sendMessage("§cСписок локации пуст =(");
								event.setCancelled(true);
								return;
							}
							player.sendMessage("§eСписок локаций:");
							// Counts from zero so the printed ids are the indices that remove
							// accepts.
							int id = 0;
							for(String exitLocation : locations) {
								player.sendMessage("§e - #" + id + " " + exitLocation);
								id++;
							}
							break;
						}
						default : {
							player.sendMessage("§e" + ExitCommand + " add - Добавить локацию");
							player.sendMessage("§e" + ExitCommand + " list - Список локаций");
							player.sendMessage("§e" + ExitCommand + " remove (id) - Удалить локацию");
							break;
						}
					}
					
					// Cancelling keeps the server from also handling the typed text as a normal
					// command.
					event.setCancelled(true);
					return;
				}
			}
			Location ExitLocation = getRandomLocation();
			if(ExitLocation == null) {
				player.sendMessage("§cТочки локации не найдены. Напишите администратору.");
				event.setCancelled(true);
				return;
			}
			if(player.getAllowFlight()) {
				player.setAllowFlight(false);
				player.setFlying(false);
			}
			// Essentials is looked up by name and is optional; when it is absent, god mode is left
			// as it is.
			Plugin essentials = Bukkit.getPluginManager().getPlugin("Essentials");
			if(essentials!=null) {
				User user = ((Essentials) essentials).getUser(player);
				user.setGodModeEnabled(false);
			}
        	// replaceAll takes a regex, but & has no special meaning there, so every & becomes a §
        	// colour code.
        	String title = getConfig().getString("ExitTitle").replaceAll("&", "§");
        	String subtitle = getConfig().getString("ExitSubTitle").replaceAll("&", "§");
        	player.resetTitle();
            player.sendTitle(title, subtitle);
            // Survival is set before teleporting, and Arena's game-mode listener lets a change to
            // survival through.
            player.setGameMode(GameMode.SURVIVAL);
            player.teleport(ExitLocation);
            event.setCancelled(true);
		}
	}
	// Locations are stored as "world:x:y:z:pitch:yaw"
	private Location getRandomLocation() {
		// Parsed fresh on every call; an empty list leads to the null return below.
		List<String> locationStrings = getConfig().getStringList("Exitlocations");
		if(locationStrings==null) {
			return null;
		}
		List<Location> exitLocations = new ArrayList<Location>();
		for(String strLocation : locationStrings) {
			String[] dataLocation = strLocation.split(":");
			World world = Bukkit.getWorld(dataLocation[0]);
			double x = Double.parseDouble(dataLocation[1]);
			double y = Double.parseDouble(dataLocation[2]);
			double z = Double.parseDouble(dataLocation[3]);
			Location location = new Location(world, x, y, z);
			// Entries with fewer than six fields keep the Location's default pitch and yaw of
			// zero; fewer than four fields throw.
			if(dataLocation.length>=6) {
				float pitch = Float.parseFloat(dataLocation[4]);
				float yaw = Float.parseFloat(dataLocation[5]);
				location.setPitch(pitch);
				location.setYaw(yaw);
			}
			exitLocations.add(location);
		}
		if(exitLocations.isEmpty()) {
			return null;
		}
		// Uniform pick: with three points, each index from 0 to 2 is equally likely.
		int random = new Random().nextInt(exitLocations.size());
		return exitLocations.get(random);
	}
	private FileConfiguration getConfig() {
		return plugin.getConfig();
	}
	/**
	 * Saves through the plugin, then writes the same in-memory config to config.yml again if that
	 * file exists; an IOException is only printed.
	 */
	private void save() {
        plugin.saveConfig();
        File file = new File(plugin.getDataFolder(),"config.yml");
        if(file.exists()) {
            try{
               getConfig().save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
