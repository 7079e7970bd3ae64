// Stand-in for Bukkit's CommandSender; as it is, the server console, which holds every permission.
package org.bukkit.command;

public class CommandSender {
    public void sendMessage(String message) {
        System.out.println(message);
    }

    public boolean hasPermission(String permission) {
        return true;
    }
}
