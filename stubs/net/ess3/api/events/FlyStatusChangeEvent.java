// Stand-in for Essentials' FlyStatusChangeEvent.
package net.ess3.api.events;

import com.earth2me.essentials.User;

public class FlyStatusChangeEvent extends StatusChangeEvent {
    public FlyStatusChangeEvent(User controller, User affected, boolean value) {
        super(controller, affected, value);
    }
}
