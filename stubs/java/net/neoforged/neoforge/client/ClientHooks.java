// Stand-in for NeoForge's ClientHooks: only the armor texture lookup (the layer's own texture).
package net.neoforged.neoforge.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;

public final class ClientHooks {
    private ClientHooks() {}

    public static ResourceLocation getArmorTexture(Entity entity, ItemStack armor, ArmorMaterial.Layer layer, boolean innerModel, EquipmentSlot slot) {
        return layer.texture(innerModel);
    }
}
