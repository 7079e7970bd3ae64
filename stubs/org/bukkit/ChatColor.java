// Stand-in for Bukkit's ChatColor: the colours CubePvP uses and the & translation.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), RED('c'), GOLD('6'), LIGHT_PURPLE('d');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        // Bukkit lower-cases the code letter; this keeps it.
        return text.replaceAll("(?i)\\Q" + altColorChar + "\\E(?=[0-9a-fk-or])", "\u00a7");
    }
}
