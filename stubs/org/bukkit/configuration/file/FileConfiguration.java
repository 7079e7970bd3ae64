// Stand-in for Bukkit's FileConfiguration: a YAML file of top-level keys, over the jar's defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final FileConfiguration defaults;

    public FileConfiguration(InputStream in, FileConfiguration defaults) {
        Map<String, Object> loaded = in == null ? null : new Yaml().<Map<String, Object>>load(in);
        if (loaded != null) {
            values.putAll(loaded);
        }
        this.defaults = defaults;
    }

    public Object get(String path) {
        // Only a whole top-level key is looked up, so a dotted path such as a.b finds nothing,
        // where Bukkit walks into sections.
        return values.containsKey(path) || defaults == null ? values.get(path) : defaults.get(path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    public void set(String path, Object value) {
        // A null value is stored and saved as null, where Bukkit removes the key.
        values.put(path, value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, out);
        }
    }
}
