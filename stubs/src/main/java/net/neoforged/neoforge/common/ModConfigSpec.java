// Stand-in for NeoForge's ModConfigSpec (host not available here): config values that hold their defaults until set.
package net.neoforged.neoforge.common;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }

    /** Stand-in for editing the config file: sets the value at a dotted key from text. False if unknown or invalid. */
    public boolean setByPath(String key, String text) {
        ConfigValue<?> v = values.get(key);
        return v != null && v.setText(text);
    }

    /** The stand-in keeps no config file: values live in memory only. */
    public void save() {}

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * The comment lines are discarded here, while NeoForge writes them above the next defined
         * value in the config file.
         */
        public Builder comment(String... lines) { return this; }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            values.put(name, value);
            return value;
        }

        public BooleanValue define(String name, boolean def) {
            return add(name, new BooleanValue(def));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(name, new IntValue(def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(name, new DoubleValue(def, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> def,
                Supplier<T> newElement, Predicate<Object> validator) {
            return add(name, new ConfigValue<List<? extends T>>(def, text -> {
                // The text is split on commas and the elements stay strings whatever T is, so
                // "a,,b" gives three items, one of them empty; NeoForge reads a typed TOML array
                // instead.
                List<String> items = text.isBlank() ? List.of() : Arrays.asList(text.split(",", -1));
                return items.stream().allMatch(validator) ? items : null;
            }));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Function<String, ?> parser;
        private T value;

        ConfigValue(T def, Function<String, ?> parser) {
            this.value = def;
            this.parser = parser;
        }

        @Override public T get() { return value; }
        public void set(T value) { this.value = value; }

        @SuppressWarnings("unchecked")
        boolean setText(String text) {
            Object parsed;
            try {
                parsed = parser.apply(text.trim());
            } catch (RuntimeException e) {
                return false;
            }
            if (parsed == null) return false;
            value = (T) parsed;
            return true;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean def) {
            super(def, t -> t.equalsIgnoreCase("true") ? Boolean.TRUE : t.equalsIgnoreCase("false") ? Boolean.FALSE : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int def, int min, int max) {
            super(def, t -> {
                int v = Integer.parseInt(t);
                return v < min || v > max ? null : v;
            });
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double def, double min, double max) {
            super(def, t -> {
                double v = Double.parseDouble(t);
                return v < min || v > max ? null : v;
            });
        }
    }
}
