// Stand-in for Minecraft's net.minecraft.world.item.ArmorMaterials: a plain armour material for the armour items.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class ArmorMaterials {
    private ArmorMaterials() {}
    public static final Holder<ArmorMaterial> IRON = Holder.direct(
            new ArmorMaterial(List.of(new ArmorMaterial.Layer(ResourceLocation.withDefaultNamespace("iron")))));
}
