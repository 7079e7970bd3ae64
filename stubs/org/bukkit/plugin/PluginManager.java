// Stand-in for Bukkit's PluginManager: loads plugins and calls the @EventHandler methods of their listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Entry<Listener, Method>> handlers = new ArrayList<>();

    public void loadPlugin(String descriptionYaml) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(descriptionYaml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
        plugin.init(description);
        plugins.add(plugin);
        plugin.onLoad();
    }

    public List<JavaPlugin> getPlugins() {
        return plugins;
    }

    public JavaPlugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getDescription().getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * The plugin argument is ignored and handlers are never removed; Bukkit files each one under
     * its plugin.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new SimpleEntry<>(listener, method));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.getValue().getAnnotation(EventHandler.class).priority()));
    }

    public void callEvent(Event event) {
        for (Entry<Listener, Method> handler : new ArrayList<>(handlers)) {
            Method method = handler.getValue();
            if (method.getParameterTypes()[0].isInstance(event)
                    && !(event.isCancelled() && method.getAnnotation(EventHandler.class).ignoreCancelled())) {
                try {
                    method.invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    // A failing handler ends the event here; Bukkit logs the error and goes on
                    // with the other handlers.
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
    }
}
