// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem: an item worn in an armour slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties p) { super(p); this.material = material; this.type = type; }
    public Holder<ArmorMaterial> getMaterial() { return material; }
    public Type getType() { return type; }
    public EquipmentSlot getEquipmentSlot() { return type.slot(); }

    public enum Type {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS, BODY;
        public EquipmentSlot slot() {
            return switch (this) {
                // BODY maps to CHEST here; in Minecraft it has its own BODY slot.
                case HELMET -> EquipmentSlot.HEAD; case CHESTPLATE, BODY -> EquipmentSlot.CHEST;
                case LEGGINGS -> EquipmentSlot.LEGS; case BOOTS -> EquipmentSlot.FEET;
            };
        }
    }
}
