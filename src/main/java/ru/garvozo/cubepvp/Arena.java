/*
 * Bukkit plugin entry point that keeps players inside configured WorldGuard regions under survival
 * PvP conditions. A world-to-region map, loaded from the "regions" config list and edited by the
 * admin command, feeds isInsidePVPRegion, which every listener and the repeating task consult.
 * While a player is in such a region, handlers cancel enabling Essentials god mode or flight,
 * changing to a non-survival game mode, disallowed commands and listed foods. A once-per-second
 * task reverts any of that state that slipped through. The config is loaded in onLoad, before
 * onEnable registers the listeners (including Join and Exit, which receive this instance) and
 * starts the task.
 */
package ru.garvozo.cubepvp;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.ess3.api.events.FlyStatusChangeEvent;
import net.ess3.api.events.GodStatusChangeEvent;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Arena extends JavaPlugin implements Listener {
    /**
     * Maps a lowercased world name to one lowercased region name, so a world holds a single entry
     * and adding another region for it replaces the old one. Only worlds present as keys are
     * checked at all.
     */
    private HashMap<String, String> worldRegions = new HashMap<String, String>();
    /**
     * Resolved once when the plugin class is instantiated and reused by every region check and
     * god-mode change.
     */
    private WorldGuardPlugin wg = JavaPlugin.getPlugin(WorldGuardPlugin.class);
    private Essentials ess = JavaPlugin.getPlugin(Essentials.class);
    /**
     * Material names whose consumption is cancelled inside PvP regions, compared exactly and
     * case-sensitively with Material.name().
     */
    private List<String> badEatItemOnRegion = new ArrayList<String>();

    @Override
    public void onLoad() {
        // Loading here fills the region map before onEnable registers listeners and starts the
        // enforcement task.
        this.loadConfig();
    }

    private void loadConfig() {
        // Copies the bundled default config.yml only when none exists, so the reads below use the
        // server's file.
        this.saveDefaultConfig();
        this.badEatItemOnRegion = this.getConfig().getStringList("badItemsEat");
        // Cleared first so a reload drops worlds that were removed from the file.
        this.worldRegions.clear();
        // Entries are stored as "region|world"; the map is keyed by world
        for (String regionEntry : this.getConfig().getStringList("regions")) {
            // Pattern.quote is needed because split takes a regex and a bare | would split between
            // every character. For "arena|World" this gives key "world" and value "arena"; an
            // entry without | throws ArrayIndexOutOfBoundsException, and a repeated world keeps
            // its last entry.
            String[] parts = regionEntry.split(Pattern.quote("|"));
            this.worldRegions.put(parts[1].toLowerCase(), parts[0].toLowerCase());
        }
    }

    public void onEnable() {
        this.getServer().getPluginManager().registerEvents(this, this);
        // Both listeners get this instance so they read the same configuration.
        this.getServer().getPluginManager().registerEvents(new Join(this), this);
        this.getServer().getPluginManager().registerEvents(new Exit(this), this);
        // Every second, force players inside PvP regions back to survival, no flight, default walk speed and no god mode
        this.getServer().getScheduler().runTaskTimer(this, new Runnable(){

            @Override
            public void run() {
                for (Player p : Arena.this.getServer().getOnlinePlayers()) {
                    if (!Arena.this.isInsidePVPRegion(p)) continue;
                    // runTaskTimer runs this on the main thread, but the toggle helpers still
                    // defer each change to the next tick via runTask.
                    if (p.getGameMode() != GameMode.SURVIVAL) {
                        Arena.this.toggleGamemodeSync(p, GameMode.SURVIVAL);
                    }
                    if (p.isFlying()) {
                        Arena.this.toggleFlySync(p, false);
                    }
                    // 0.2 is Bukkit's default walk speed; only faster speeds are lowered, slower
                    // ones are left alone.
                    if (p.getWalkSpeed() > 0.2f) {
                        Arena.this.setWalkSpeedSync(p, 0.2f);
                    }
                    User user = Arena.this.ess.getUser(p);
                    // God mode is switched off directly on the Essentials user rather than
                    // deferred like the other changes.
                    if (!user.isGodModeEnabled()) continue;
                    user.setGodModeEnabled(false);
                }
            }
        }, 20L, 20L);
    }

    /**
     * Defers the speed change to the next server tick with runTask; toggleGamemodeSync and
     * toggleFlySync follow the same pattern.
     */
    protected void setWalkSpeedSync(final Player p, final float speed) {
        new BukkitRunnable(){

            public void run() {
                p.setWalkSpeed(speed);
            }
        }.runTask(this);
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Subcommands need the ntp.admin permission and at least one argument; anyone else, or a
        // bare command, only gets the plugin name and version line.
        if (sender.hasPermission("ntp.admin") && args.length != 0) {
            String reg;
            String world;
            if (args[0].equals("add")) {
                // A console sender must name the world as args[2]; a player always uses their
                // current world and any third argument is ignored.
                if (!(sender instanceof Player) && args.length == 2) {
                    sender.sendMessage("Specify world name");
                    return true;
                }
                reg = args[1].toLowerCase();
                world = sender instanceof Player ? ((Player)sender).getWorld().getName().toLowerCase() : args[2].toLowerCase();
                // Overwrites any region already set for that world, then persists the whole map.
                this.worldRegions.put(world, reg);
                this.saveWorldRegions();
                sender.sendMessage(ChatColor.GREEN + "\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u043e!");
                return true;
            }
            if (args[0].equals("remove")) {
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "\u0423\u043a\u0430\u0436\u0438 \u0438\u043c\u044f \u043c\u0438\u0440\u0430");
                    return true;
                }
                reg = args[1].toLowerCase();
                world = args[2].toLowerCase();
                // Two-argument remove drops the entry only when the world currently maps to
                // exactly this region; otherwise the map is unchanged but is still saved and
                // reported.
                this.worldRegions.remove(world, reg);
                this.saveWorldRegions();
                sender.sendMessage(ChatColor.GREEN + "\u0423\u0434\u0430\u043b\u0435\u043d\u043e!");
                return true;
            }
            if (args[0].equals("reload")) {
                // reloadConfig rereads config.yml from disk and loadConfig rebuilds the region map
                // and food list from it; other keys are read live through getConfig.
                this.reloadConfig();
                this.loadConfig();
                sender.sendMessage(ChatColor.GREEN + "\u041f\u0435\u0440\u0435\u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u043e!");
                return true;
            }
            sender.sendMessage(ChatColor.RED + "/" + label + " add|remove|reload");
            return true;
        }
        sender.sendMessage(ChatColor.GOLD + this.getDescription().getFullName() + " by " + ChatColor.LIGHT_PURPLE + "Sample_Dev");
        return true;
    }

    private void saveWorldRegions() {
        ArrayList<String> regions = new ArrayList<String>();
        for (Map.Entry<String, String> entry : this.worldRegions.entrySet()) {
            // Writes entries back in the region|world form that loadConfig parses, in HashMap
            // iteration order.
            regions.add(entry.getValue() + "|" + entry.getKey());
        }
        this.getConfig().set("regions", regions);
        this.saveConfig();
    }

    public void toggleGamemodeSync(final Player p, final GameMode value) {
        new BukkitRunnable(){

            public void run() {
                p.setGameMode(value);
            }
        }.runTask(this);
    }

    public void toggleFlySync(final Player p, final boolean value) {
        new BukkitRunnable(){

            public void run() {
                p.setFlying(value);
                // Clearing allow-flight along with flying also stops the player from starting
                // flight again.
                p.setAllowFlight(value);
            }
        }.runTask(this);
    }

    public void onDisable() {
        // Cancels the repeating enforcement task and any deferred changes not yet run.
        this.getServer().getScheduler().cancelTasks(this);
    }

    @EventHandler
    public void onGodToggle(GodStatusChangeEvent e) {
        // Only enabling (getValue true) is blocked; turning god mode off always passes. This
        // checks the controller's position, while onFlyToggle checks the affected user.
        if (e.getValue() && this.isInsidePVPRegion(e.getController().getBase())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onFlyToggle(FlyStatusChangeEvent e) {
        if (e.getValue() && this.isInsidePVPRegion(e.getAffected().getBase())) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onGameModeToggle(PlayerGameModeChangeEvent e) {
        // Any change away from survival is cancelled; a change to survival always passes.
        if (e.getNewGameMode() != GameMode.SURVIVAL && this.isInsidePVPRegion(e.getPlayer())) {
            e.setCancelled(true);
        }
    }

    /**
     * HIGH priority runs this after lower-priority handlers, and ignoreCancelled skips commands
     * they already blocked.
     */
    @EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
        if (this.getConfig().getBoolean("block commands", false) && this.isInsidePVPRegion(e.getPlayer())) {
            // The first word keeps its slash and is lowercased, so for "/Spawn now" cmd is
            // "/spawn"; allowcmds entries must match that exact form.
            String cmd = e.getMessage().toLowerCase().split(" ")[0];
            if (!this.getConfig().getStringList("allowcmds").contains(cmd)) {
                e.setCancelled(true);
                e.getPlayer().sendMessage(this.color(this.getConfig().getString("block commands message")));
            }
        }
    }

    @EventHandler(priority=EventPriority.HIGH, ignoreCancelled=true)
    public void onEat(PlayerItemConsumeEvent e) {
        // The item's material name, e.g. GOLDEN_APPLE, must appear in badItemsEat exactly as
        // written.
        if (this.isInsidePVPRegion(e.getPlayer()) && this.badEatItemOnRegion.contains(e.getItem().getType().name())) {
            e.setCancelled(true);
            e.getPlayer().sendMessage(this.color(this.getConfig().getString("block eat message")));
        }
    }

    public String color(String s) {
        // String.valueOf turns a missing message (null) into the text "null" instead of throwing;
        // & codes become colour codes.
        return ChatColor.translateAlternateColorCodes('&', String.valueOf(s));
    }

    public boolean isInsidePVPRegion(Player p) {
        // Worlds absent from the map and holders of ntp.bypass are never treated as inside a
        // region, so none of the restrictions apply to them.
        if (this.worldRegions.containsKey(p.getWorld().getName().toLowerCase()) && !p.hasPermission("ntp.bypass")) {
            RegionManager regionManager = this.wg.getRegionManager(p.getWorld());
            ApplicableRegionSet applicableRegions = regionManager.getApplicableRegions(p.getLocation());
            if (applicableRegions.size() == 0) {
                return false;
            }
            String regionNames = this.worldRegions.get(p.getWorld().getName().toLowerCase());
            for (ProtectedRegion region : applicableRegions) {
                // String.contains is used, so a region matches when its lowercased id occurs
                // anywhere in the configured name: configured "arena" matches ids "arena" and
                // "are".
                if (!regionNames.contains(region.getId().toLowerCase())) continue;
                return true;
            }
        }
        return false;
    }
}
