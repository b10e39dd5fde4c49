package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NeoForge's ModConfigSpec: each value holds its default until the host loads the
 * TOML file into the spec; a loaded number outside its range is clamped into it, and a missing key
 * or a value of the wrong type keeps the default.
 */
public class ModConfigSpec {

    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** The host's part: reads the TOML file into every value of this spec. */
    public void load(Path file) {
        // A missing file throws here; NeoForge instead creates the file from the spec's defaults.
        var config = new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR);
        for (ConfigValue<?> value : values) value.load(config.get(value.path));
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) { section.add(name); return this; }
        public Builder pop() { section.remove(section.size() - 1); return this; }
        /**
         * The comment is dropped here; NeoForge's builder attaches it to the entry defined next.
         */
        public Builder comment(String comment) { return this; }

        public BooleanValue define(String key, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path(key), defaultValue);
            values.add(value);
            return value;
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            DoubleValue value = new DoubleValue(path(key), defaultValue, min, max);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            return path;
        }
    }

    public abstract static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        T value;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Gives the default before any load, whereas NeoForge's get throws IllegalStateException
         * until the config is loaded.
         */
        public T get() { return value; }

        abstract void load(Object loaded);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) { super(path, defaultValue); }

        void load(Object loaded) { value = loaded instanceof Boolean b ? b : defaultValue; }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        void load(Object loaded) {
            value = loaded instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue;
        }
    }
}
