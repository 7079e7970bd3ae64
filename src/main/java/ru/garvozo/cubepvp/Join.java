/*
 * Lets players run one configured chat command, and lets operators manage the spawn points that
 * command uses. An operator who adds a word after the command can add, list or remove points,
 * which are stored in the "Locations" config list as colon-joined strings. Any other use of the
 * command sends the player to a random stored point, after turning off flight and Essentials god
 * mode, showing the configured title and switching to survival. Both add and remove write the list
 * back through save, and getRandomLocation reads the same string format that add writes. Each
 * matching command is cancelled; other commands are left untouched.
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
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;

public class Join implements Listener {

    /**
     * Supplies the config, the data folder and config saving for every method here.
     */
    private Arena plugin;

    public Join(Arena plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // Bukkit keeps the leading slash in the message, so the first word of "/Arena add" becomes
        // "/arena" and is compared as-is with the configured Command value.
        String message = event.getMessage().toLowerCase();
        String command = plugin.getConfig().getString("Command");
        Player player = event.getPlayer();

        if (message.split(" ")[0].equals(command)) {
            // A lone "/arena " splits to one element, so it fails the length check below and falls
            // through to the teleport path. So does any command from a non-operator.
            if (message.contains(" ")) {
                String[] args = message.split(" ");
                if (args.length >= 2 && player.isOp()) {
                    String subcommand = args[1];

                    switch (subcommand) {
                        case "add": {
                            List<String> locations = plugin.getConfig().getStringList("Locations");
                            if (locations == null) {
                                locations = new ArrayList<>();
                            }
                            System.out.println(locations);

                            // Stored as world:x:y:z:pitch:yaw
                            Location location = player.getLocation();
                            // Pitch comes before yaw, matching indexes 4 and 5 in
                            // getRandomLocation, e.g. "world:10.5:64.0:-3.2:12.0:90.0".
                            String strLocation = location.getWorld().getName() + ":" + location.getX() + ":" + location.getY() + ":" + location.getZ() + ":" + location.getPitch() + ":" + location.getYaw();
                            locations.add(strLocation);
                            plugin.getConfig().set("Locations", locations);
                            save();

                            // The reported id is the new entry's zero-based position, the same
                            // number that list shows and remove accepts.
                            player.sendMessage("§eЛокация #" + (locations.size() - 1) + " добавлена.");
                            break;
                        }
                        case "list": {
                            List<String> locations = plugin.getConfig().getStringList("Locations");
                            if (locations == null) {
                                locations = new ArrayList<>();
                            }

                            if (locations.size() <= 0) {
                                player.sendMessage("§cСписок локации пуст =(");
                                event.setCancelled(true);
                                return;
                            }

                            player.sendMessage("§eСписок локаций:");
                            // Ids count from zero in stored order, so the first entry is #0.
                            int id = 0;
                            for (String entry : locations) {
                                player.sendMessage("§e - #" + id + " " + entry);

                                id++;
                            }
                            break;
                        }
                        case "remove": {
                            List<String> locations = plugin.getConfig().getStringList("Locations");
                            if (locations == null) {
                                locations = new ArrayList<>();
                            }

                            if (args.length <= 2) {
                                player.sendMessage("§e" + command + " remove (id) - Удалить локацию");
                                player.sendMessage("§eЧтобы получить id локации пропиши /" + command + " list");
                                event.setCancelled(true);
                                return;
                            }

                            // The third word is read as the zero-based id printed by list.
                            int id = Integer.parseInt(args[2]);
                            if (id < 0 || id >= locations.size()) {
                                player.sendMessage("§cЛокации #" + id + " не существует.");
                                event.setCancelled(true);
                                return;
                            }

                            // Removing by position shifts later entries down: with three points,
                            // removing #0 turns the old #1 into #0, so ids from an earlier list no
                            // longer match.
                            locations.remove(id);

                            player.sendMessage("§eЛокация #" + id + " удалена.");

                            plugin.getConfig().set("Locations", locations);
                            save();
                            break;
                        }
                        // Any unknown subcommand falls here and only shows the usage lines.
                        default: {
                            player.sendMessage("§e" + command + " add - Добавить локацию");
                            player.sendMessage("§e" + command + " list - Список локаций");
                            player.sendMessage("§e" + command + " remove (id) - Удалить локацию");
                            break;
                        }
                    }

                    // Cancelling stops the server from also handling the command as a normal one.
                    event.setCancelled(true);
                    return;
                }
            }

            // Reached by non-operators and by the bare command, with or without extra words.
            Location location = getRandomLocation();
            if (location == null) {
                player.sendMessage("§cТочки локации не найдены. Напишите администратору.");
                event.setCancelled(true);
                return;
            }

            // Flight is turned off before the teleport so the player arrives subject to normal
            // movement.
            if (player.getAllowFlight()) {
                player.setAllowFlight(false);
                player.setFlying(false);
            }

            // Essentials is optional: god mode is turned off only when that plugin is loaded.
            Plugin ess = Bukkit.getPluginManager().getPlugin("Essentials");
            if (ess != null) {
                User user = ((Essentials) ess).getUser(player);
                user.setGodModeEnabled(false);
            }
            // Replacing "&" with "§" turns config color codes into Minecraft formatting, e.g.
            // "&cFight" becomes "§cFight".
            String title = plugin.getConfig().getString("Title").replaceAll("&", "§");
            String subtitle = plugin.getConfig().getString("Subtitle").replaceAll("&", "§");

            // Clears any title still on screen before the new one is sent.
            player.resetTitle();
            player.sendTitle(title, subtitle);
            player.setGameMode(GameMode.SURVIVAL);
            player.teleport(location);
            event.setCancelled(true);
        }
    }

    /**
     * Parses every stored entry into a Location, resolving the world by name, then returns one
     * picked at random. Returns null when the list is empty. Entries with fewer than six parts
     * keep the Location default pitch and yaw.
     */
    private Location getRandomLocation() {
        List<String> locationStrings = plugin.getConfig().getStringList("Locations");
        if (locationStrings == null || locationStrings.isEmpty()) {
            return null;
        }

        List<Location> locations = new ArrayList<>();
        for (String strLocation : locationStrings) {
            String[] dataLocation = strLocation.split(":");

            World world = Bukkit.getWorld(dataLocation[0]);
            double x = Double.parseDouble(dataLocation[1]);
            double y = Double.parseDouble(dataLocation[2]);
            double z = Double.parseDouble(dataLocation[3]);

            Location location = new Location(world, x, y, z);
            if (dataLocation.length >= 6) {
                float pitch = Float.parseFloat(dataLocation[4]);
                float yaw = Float.parseFloat(dataLocation[5]);

                location.setPitch(pitch);
                location.setYaw(yaw);
            }

            locations.add(location);
        }

        // nextInt(size) gives 0 to size-1, so with three points each index 0, 1 or 2 is equally
        // likely.
        Random random = new Random();
        int index = random.nextInt(locations.size());

        return locations.get(index);
    }

    /**
     * saveConfig writes the config first. The second write goes to config.yml in the data folder
     * only if that file exists. IO errors are printed and not passed to the caller.
     */
    private void save() {
        plugin.saveConfig();
        File file = new File(plugin.getDataFolder(), "config.yml");
        if (file.exists()) {
            try {
                plugin.getConfig().save(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
