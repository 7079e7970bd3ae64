// Stand-in for Bukkit's PluginDescriptionFile: a plugin.yml.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    /**
     * Nothing is checked; Bukkit throws InvalidDescriptionException when name, version or main is
     * missing.
     */
    public PluginDescriptionFile(String text) {
        yaml = new Yaml().load(text);
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() {
        Object commands = yaml.get("commands");
        return commands == null ? Collections.<String, Object>emptyMap() : (Map<String, Object>) commands;
    }
}
