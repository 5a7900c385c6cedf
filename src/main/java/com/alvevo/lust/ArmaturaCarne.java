package com.alvevo.lust;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;

/**
 * When a carrier puts on a new armour piece, tells the clients so the flesh
 * armour is drawn again over that slot.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class ArmaturaCarne {
    private ArmaturaCarne() {}

    @SubscribeEvent
    public static void onEquip(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer lei)) return;
        if (!LustAuthority.carries(lei)) return;
        if (!event.getSlot().isArmor()) return;
        ItemStack nuovo = event.getTo();
        if (!(nuovo.getItem() instanceof ArmorItem)) return;
        // only nudge when something actually changed.
        if (ItemStack.isSameItem(nuovo, event.getFrom())) return;
        LustNetwork.sendArmatura(lei, event.getSlot());
    }
}
