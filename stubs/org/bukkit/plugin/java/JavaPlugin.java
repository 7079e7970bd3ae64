// Stand-in for Bukkit's JavaPlugin: description, data folder and config.yml of a loaded plugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private FileConfiguration config;

    public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
        for (JavaPlugin plugin : Bukkit.getPluginManager().getPlugins()) {
            if (type.isInstance(plugin)) {
                return type.cast(plugin);
            }
        }
        throw new IllegalArgumentException(type.getName() + " is not loaded");
    }

    public final void init(PluginDescriptionFile description) {
        this.description = description;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public File getDataFolder() {
        return new File("plugins", description.getName());
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    private File configFile() {
        return new File(getDataFolder(), "config.yml");
    }

    public void saveDefaultConfig() {
        if (configFile().exists()) {
            return;
        }
        getDataFolder().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            // A missing bundled config.yml gives a null stream to Files.copy here, where Bukkit's
            // saveResource throws IllegalArgumentException.
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Read errors throw UncheckedIOException here, while Bukkit's YAML loading logs them and keeps
     * going.
     */
    public void reloadConfig() {
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml");
                InputStream in = configFile().exists() ? new FileInputStream(configFile()) : null) {
            config = new FileConfiguration(in, new FileConfiguration(defaults, null));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Bukkit logs a failed save instead of throwing.
     */
    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
