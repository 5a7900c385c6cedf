package com.alvevo.lust.client;

import com.alvevo.lust.LustNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

@EventBusSubscriber(modid = "reauthlust", value = Dist.CLIENT)
public final class ClientShulker {
    private ClientShulker() {}

    /** Ogni quanti tick parte un salto. */
    static final int OGNI = 30;
    /**
     * With a base speed of 0.1 the step is 0.216 per tick, about 6.5 blocks over a 30-tick period
     * straight ahead, or ×1.3 when sprinting.
     */
    private static final double PASSO = 2.16;

    private static boolean shulker(LocalPlayer p) {
        ClientShapes.Shape s = ClientShapes.of(p.getUUID());
        return s != null && s.type() == EntityType.SHULKER;
    }

    /** Lo spostamento chiesto dai tasti, accumulato fino al prossimo salto,
     *  e i tick contati dall'ultimo. */
    private static double accX, accZ;
    private static int conto;

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        // Only the local player in the shulker shape is affected; otherwise input passes through
        // untouched.
        if (!(event.getEntity() instanceof LocalPlayer p) || !shulker(p)) return;
        Input in = event.getInput();
        // si leggono i tasti prima di azzerarli
        float avanti = in.forwardImpulse;
        float lato = in.leftImpulse;
        // lo shulker non cammina: i tasti non muovono, diventano salti
        in.forwardImpulse = 0f;
        in.leftImpulse = 0f;
        in.right = false;
        in.left = false;
        in.down = false;
        in.up = false;
        in.jumping = false;
        if (avanti == 0f && lato == 0f) return; // fermo: niente da accumulare
        // in diagonale non si va più veloce
        double norma = Math.max(1.0, Math.sqrt(avanti * avanti + lato * lato));
        double yaw = Math.toRadians(p.getYRot());
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);
        // il passo segue la velocità del giocatore, di più se corre
        double passo = p.getAttributeValue(Attributes.MOVEMENT_SPEED)
                * PASSO * (p.isSprinting() ? 1.3 : 1.0) / norma;
        // avanti e lato portati nel mondo secondo lo yaw
        accX += (lato * cos - avanti * sin) * passo;
        accZ += (avanti * cos + lato * sin) * passo;
    }

    /** Le pressioni si sommano per tutto il periodo; allo scadere partono in un
     *  pacchetto solo, se lo spostamento non è trascurabile. */
    @SubscribeEvent
    public static void onTick(ClientTickEvent.Post event) {
        LocalPlayer p = Minecraft.getInstance().player;
        // Leaving the shape or the world drops the pending movement, so it cannot fire later.
        if (p == null || !shulker(p)) {
            accZ = 0; accX = 0; conto = 0;
            return;
        }
        // At most one packet per OGNI ticks, i.e. every 1.5 s at 20 ticks per second.
        if (++conto < OGNI) return;
        conto = 0;
        // The squared length is compared with 0.09 = 0.3², which avoids a square root.
        if (accX * accX + accZ * accZ >= 0.09D) // sotto 0,3 blocchi non si salta
            LustNetwork.sendShulkerSalto(accX, accZ);
        accZ = 0.0D;
        accX = 0.0D;
    }

}
