// Stand-in for Essentials' StatusChangeEvent: a user's status is about to change to a value.
package net.ess3.api.events;

import com.earth2me.essentials.User;

import org.bukkit.event.Event;

public class StatusChangeEvent extends Event {
    private final User controller;
    private final User affected;
    private final boolean value;

    public StatusChangeEvent(User controller, User affected, boolean value) {
        this.controller = controller;
        this.affected = affected;
        this.value = value;
    }

    public User getController() {
        return controller;
    }

    public User getAffected() {
        return affected;
    }

    public boolean getValue() {
        return value;
    }
}
