// Stand-in for Bukkit's Material: a few foods.
package org.bukkit;

public enum Material {
    APPLE, BREAD, COOKED_BEEF, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE
}
