// Stand-in for Bukkit's Player: an online player, who has a permission only as an op.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerGameModeChangeEvent;

public class Player extends CommandSender {
    private final String name;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;
    private boolean flying;
    private boolean allowFlight;
    private float walkSpeed = 0.2f;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void sendTitle(String title, String subtitle) {
        sendMessage("title: " + title + " | " + subtitle);
    }

    /**
     * Does nothing here; in Bukkit it clears the player's title.
     */
    public void resetTitle() {
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * Fires no PlayerTeleportEvent and always succeeds, where Bukkit's teleport can be cancelled.
     */
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(this, mode);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            gameMode = mode;
        }
    }

    public boolean isFlying() {
        return flying;
    }

    /**
     * No check here; Bukkit throws when flying is turned on while flight is not allowed.
     */
    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }
}
