// Stand-in for an Essentials user: a player and their god mode.
package com.earth2me.essentials;

import org.bukkit.entity.Player;

public class User {
    private final Player base;
    private boolean godMode;

    public User(Player base) {
        this.base = base;
    }

    public Player getBase() {
        return base;
    }

    public boolean isGodModeEnabled() {
        return godMode;
    }

    public void setGodModeEnabled(boolean enabled) {
        godMode = enabled;
    }
}
