// Stand-in for a Bukkit server and its console: loads WorldGuard, Essentials and the plugin that plugin.yml names,
// then takes one action a line (see README.md).
package org.bukkit;

import com.earth2me.essentials.Essentials;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A class here, unlike Bukkit's Server interface, and it also runs scripted console actions such
 * as tp, eat and wait.
 */
public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();

    public Server() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        world("world");
        pluginManager.loadPlugin("{name: WorldGuard, version: 6.2, main: com.sk89q.worldguard.bukkit.WorldGuardPlugin}");
        pluginManager.loadPlugin("{name: Essentials, version: 2.x, main: com.earth2me.essentials.Essentials,"
                + " commands: {god: {}, fly: {}, gamemode: {}, speed: {}}}");
        pluginManager.loadPlugin(new Scanner(getClass().getResourceAsStream("/plugin.yml"), "UTF-8").useDelimiter("\\A").next());
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            plugin.onEnable();
        }
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        Server server = new Server();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.handle(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    public void stop() {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
        }
    }

    public void handle(String line) {
        String[] words = line.split(" ");
        switch (words[0]) {
            case "region":
                World world = world(words[1]);
                JavaPlugin.getPlugin(WorldGuardPlugin.class).getRegionManager(world)
                        .addRegion(new ProtectedRegion(words[2], location(world, words, 3), location(world, words, 6)));
                break;
            case "op":
                player(words[1]).setOp(true);
                break;
            case "tp":
                player(words[1]).teleport(location(world(words[2]), words, 3));
                break;
            case "cmd":
                PlayerCommandPreprocessEvent command = new PlayerCommandPreprocessEvent(player(words[1]), line.split(" ", 3)[2]);
                pluginManager.callEvent(command);
                if (!command.isCancelled()) {
                    dispatchCommand(command.getPlayer(), command.getMessage().substring(1));
                }
                break;
            case "land":
                player(words[1]).setFlying(false);
                break;
            case "eat":
                PlayerItemConsumeEvent eat = new PlayerItemConsumeEvent(player(words[1]), new ItemStack(Material.valueOf(words[2])));
                pluginManager.callEvent(eat);
                if (!eat.isCancelled()) {
                    eat.getPlayer().sendMessage("ate " + words[2]);
                }
                break;
            case "wait":
                for (int tick = 0; tick < 20 * Integer.parseInt(words[1]); tick++) {
                    scheduler.tick();
                }
                break;
            case "info":
                Player player = player(words[1]);
                player.sendMessage(player.getLocation() + " " + player.getGameMode() + " flying=" + player.isFlying()
                        + " allowFlight=" + player.getAllowFlight() + " speed=" + player.getWalkSpeed()
                        + " god=" + JavaPlugin.getPlugin(Essentials.class).getUser(player).isGodModeEnabled());
                break;
            default:
                dispatchCommand(new CommandSender(), line);
        }
    }

    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = words[0].toLowerCase();
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            if (plugin.getDescription().getCommands().containsKey(label)) {
                // The result of onCommand is ignored, so false sends no usage message as Bukkit
                // would, and only the first plugin listing the label runs, with no alias lookup.
                plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command.");
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    private Player player(String name) {
        // A player is made on first mention at 0 64 0 in world; no PlayerJoinEvent is fired, as
        // Bukkit does on a join.
        return players.computeIfAbsent(name, n -> new Player(n, new Location(world("world"), 0, 64, 0)));
    }

    private static Location location(World world, String[] words, int from) {
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        // Every player named in any line stays online for good; no one ever quits.
        return players.values();
    }
}
