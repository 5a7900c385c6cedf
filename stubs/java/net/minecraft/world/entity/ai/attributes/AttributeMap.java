// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeMap: one AttributeInstance per attribute the entity has.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.Map;
import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    /**
     * Every attribute gets its instance here at construction, whereas the real map creates each
     * one lazily on its first getInstance.
     */
    public AttributeMap(AttributeSupplier supplier) { this.instances = supplier.instances(); }

    /** Null when the entity has no such attribute. */
    public AttributeInstance getInstance(Holder<Attribute> attribute) { return instances.get(attribute); }
    public double getValue(Holder<Attribute> attribute) { return require(attribute).getValue(); }
    public double getBaseValue(Holder<Attribute> attribute) { return require(attribute).getBaseValue(); }

    private AttributeInstance require(Holder<Attribute> attribute) {
        AttributeInstance i = instances.get(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute.getRegisteredName());
        return i;
    }
}
