// Stand-in for the Essentials plugin: its users and the player commands god, fly, gamemode and speed.
package com.earth2me.essentials;

import java.util.HashMap;
import java.util.Map;

import net.ess3.api.events.FlyStatusChangeEvent;
import net.ess3.api.events.GodStatusChangeEvent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
    private final Map<Player, User> users = new HashMap<>();

    public User getUser(Player player) {
        return users.computeIfAbsent(player, User::new);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (Player) sender;
        User user = getUser(player);
        boolean on;
        switch (command.getName()) {
            case "god":
                on = !user.isGodModeEnabled();
                if (allowed(new GodStatusChangeEvent(user, user, on))) {
                    user.setGodModeEnabled(on);
                }
                break;
            case "fly":
                on = !player.getAllowFlight();
                if (allowed(new FlyStatusChangeEvent(user, user, on))) {
                    player.setAllowFlight(on);
                    player.setFlying(on);
                }
                break;
            case "gamemode":
                player.setGameMode(GameMode.valueOf(args[0].toUpperCase()));
                break;
            default:
                // Any other command sets the raw argument as walk speed with no permission check;
                // Essentials' /speed scales a 0 to 10 value.
                player.setWalkSpeed(Float.parseFloat(args[0]));
        }
        return true;
    }

    private static boolean allowed(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }
}
