// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the component keys the mod names.
package net.minecraft.core.component;

import net.minecraft.world.item.alchemy.PotionContents;

public final class DataComponents {
    private DataComponents() {}
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("minecraft:potion_contents");
}
