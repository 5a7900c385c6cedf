// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier: the attributes (and base values) a kind of entity has.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> bases;

    AttributeSupplier(Map<Holder<Attribute>, Double> bases) { this.bases = new LinkedHashMap<>(bases); }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double v = bases.get(attribute);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return v;
    }
    public double getValue(Holder<Attribute> attribute) { return getBaseValue(attribute); }
    /** A fresh instance per attribute, for an AttributeMap. */
    Map<Holder<Attribute>, AttributeInstance> instances() {
        Map<Holder<Attribute>, AttributeInstance> out = new LinkedHashMap<>();
        bases.forEach((a, v) -> out.put(a, new AttributeInstance(a, v)));
        return out;
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> bases = new LinkedHashMap<>();
        public Builder() {}
        public Builder(AttributeSupplier from) { bases.putAll(from.bases); }
        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> attribute, double base) { bases.put(attribute, base); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(bases); }
    }
}
