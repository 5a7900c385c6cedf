// Stand-in for NeoForge's ModConfigSpec: a built list of typed values with defaults and ranges. No file
// is read: get() gives the default until set() stores another value (ranges are checked on set).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    /**
     * Values are a flat Map keyed by dotted path here, while NeoForge's getValues gives a nested
     * UnmodifiableConfig.
     */
    private ModConfigSpec(Map<String, ConfigValue<?>> values) { this.values = Collections.unmodifiableMap(values); }

    /** Every value by its dotted path (e.g. "life.livesAtThreshold"). */
    public Map<String, ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment = "";

        public Builder comment(String comment) { this.comment = comment; return this; }
        public Builder comment(String... comment) { this.comment = String.join("\n", comment); return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder push(List<String> names) { path.addAll(names); return this; }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) { for (int i = 0; i < count; i++) path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            String full = path.isEmpty() ? name : String.join(".", path) + "." + name;
            value.path = full;
            value.comment = comment;
            comment = "";
            values.put(full, value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) { return add(name, new BooleanValue(defaultValue)); }
        public <T> ConfigValue<T> define(String name, T defaultValue) { return add(name, new ConfigValue<>(defaultValue)); }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(name, new IntValue(defaultValue, min, max)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return add(name, new DoubleValue(defaultValue, min, max)); }

        public ModConfigSpec build() { return new ModConfigSpec(new LinkedHashMap<>(values)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T defaultValue;
        private T value;
        String path, comment;

        ConfigValue(T defaultValue) { this.defaultValue = defaultValue; }

        @Override public T get() { return value == null ? defaultValue : value; }
        public T getDefault() { return defaultValue; }
        public void set(T value) { check(value); this.value = value; }
        public String getPath() { return path; }
        void check(T value) {}
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue); }
        public boolean getAsBoolean() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;
        IntValue(int defaultValue, int min, int max) { super(defaultValue); this.min = min; this.max = max; }
        public int getAsInt() { return get(); }
        @Override void check(Integer v) { if (v < min || v > max) throw new IllegalArgumentException(getPath() + " must be within " + min + ".." + max + ": " + v); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;
        DoubleValue(double defaultValue, double min, double max) { super(defaultValue); this.min = min; this.max = max; }
        public double getAsDouble() { return get(); }
        @Override void check(Double v) { if (v < min || v > max) throw new IllegalArgumentException(getPath() + " must be within " + min + ".." + max + ": " + v); }
    }
}
