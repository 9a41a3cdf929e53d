// Stand-in for Bukkit's FileConfiguration, not the real one: dotted paths nested in a YAML file, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration {
  private final Map<String, Object> root = new LinkedHashMap<String, Object>();
  private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
  private final FileConfigurationOptions options = new FileConfigurationOptions();

  public void addDefault(String path, Object value) {
    defaults.put(path, value);
  }

  public boolean getBoolean(String path) {
    return Boolean.TRUE.equals(get(path));
  }

  public String getString(String path) {
    Object value = get(path);
    return value == null ? null : value.toString();
  }

  public int getInt(String path) {
    Object value = get(path);
    return value instanceof Number ? ((Number) value).intValue() : 0;
  }

  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    Map<String, Object> section = root;
    String[] keys = path.split("\\.");
    for (int i = 0; i < keys.length - 1; i++) {
      if (!(section.get(keys[i]) instanceof Map)) {
        section.put(keys[i], new LinkedHashMap<String, Object>());
      }
      section = (Map<String, Object>) section.get(keys[i]);
    }
    section.put(keys[keys.length - 1], value);
  }

  public FileConfigurationOptions options() {
    return options;
  }

  /**
   * A missing file is skipped and leaves the configuration empty, whereas Bukkit's load throws
   * FileNotFoundException.
   */
  public void load(File file) throws IOException {
    if (file.exists()) {
      try (Reader in = new FileReader(file)) {
        Map<String, Object> values = new Yaml().load(in);
        if (values != null) {
          root.putAll(values);
        }
      }
    }
  }

  public void save(File file) throws IOException {
    if (options.copyDefaults) {
      for (Map.Entry<String, Object> entry : defaults.entrySet()) {
        if (find(entry.getKey()) == null) {
          set(entry.getKey(), entry.getValue());
        }
      }
    }
    file.getParentFile().mkdirs();
    DumperOptions dumper = new DumperOptions();
    dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    try (Writer out = new FileWriter(file)) {
      new Yaml(dumper).dump(root, out);
    }
  }

  private Object get(String path) {
    Object value = find(path);
    return value != null ? value : defaults.get(path);
  }

  private Object find(String path) {
    Object value = root;
    for (String key : path.split("\\.")) {
      value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
    }
    return value;
  }
}
