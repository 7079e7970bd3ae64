// Stand-in for Essentials' GodStatusChangeEvent.
package net.ess3.api.events;

import com.earth2me.essentials.User;

public class GodStatusChangeEvent extends StatusChangeEvent {
    public GodStatusChangeEvent(User controller, User affected, boolean value) {
        super(controller, affected, value);
    }
}
