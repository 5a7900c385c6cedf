/*
 * Runs the dragon shape's server-side abilities: a held fire breath, a delayed claw swipe, a
 * delayed tail sweep, a crash when flying into something and a crater after long falls, with
 * blocks broken through TempBlocks. Per-player state sits in static maps keyed by UUID. The input
 * methods soffioPremi/soffioTieni, artiglio and coda only record that state, send an animation
 * action and, for claw and tail, charge the cooldown. tick must run once per player tick: it turns
 * pending state into hits, ends the breath and resyncs HUD names. onServerTick keeps burning
 * targets lit from FIAMME, and forget drops a player's own entries.
 */
package com.alvevo.lust;

import com.alvevo.authcore.Abilities;
import com.alvevo.authcore.AuthData;
import com.alvevo.authcore.AuthNetwork;
import com.alvevo.authcore.api.Ability;
import com.alvevo.authcore.world.TempBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * La forma drago: soffio di fuoco, artigli, coda, schianto in volo e caduta, con la distruzione
 * temporanea dei blocchi.
 */
@EventBusSubscriber(modid = "reauthlust")
public final class Drago
{
    /** Scala del modello del drago. */
    public static final float MODELLO = 2.2F;

    /** Soglie (tick di pressione) degli stadi del soffio, da 1 a 5. */
    public static final int[] STADI = {40, 100, 190, 300};

    /** Posizione della bocca rispetto ai piedi a scala 1, rilascio del soffio e ritardi dei colpi di artigli e coda. */
    private static final double BOCCA_AVANTI = 11.577500250935556D;
    private static final double BOCCA_SU = 6.297500136494636D;
    /**
     * RILASCIO is how many ticks may pass without a soffioTieni call before tick ends the breath.
     * COLPO_ARTIGLIO and COLPO_CODA are the delays, in ticks, from the press to the claw or tail
     * impact.
     */
    private static final int RILASCIO = 2;
    private static final int COLPO_ARTIGLIO = 5;
    private static final int COLPO_CODA = 8;

    /** Blocchi al massimo per impatto (artigli/coda). */
    private static final int MAX_BLOCCHI = 600;

    /** Soffi in corso: tick di inizio, ultimo tick premuto, stadio. */
    private static final java.util.Map<UUID, int[]> SOFFIO = new java.util.HashMap<>();
    /** Artigliate in attesa del colpo (tick di impatto, lato corrente). */
    private static final java.util.Map<UUID, int[]> ARTIGLIO = new java.util.HashMap<>();
    /** Code in attesa del colpo (tick di impatto). */
    private static final java.util.Map<UUID, Integer> CODA = new java.util.HashMap<>();
    /** Ultimo lato usato (0 o 1), alternato a ogni artigliata. */
    private static final java.util.Map<UUID, Integer> LATO = new java.util.HashMap<>();
    /** Fiamme: UUID entità → tick di fuoco rimanenti. */
    private static final java.util.Map<UUID, Integer> FIAMME = new java.util.HashMap<>();
    /** Posizione degli occhi rispetto ai piedi a scala 1. */
    private static final double OCCHI_AVANTI = 8.593750186264515D;
    private static final double OCCHI_SU = 7.3700001597404485D;
    /** Blocchi fusi al massimo per tick di soffio. */
    private static final int FUSI_PER_TICK = 300;
    /** Sotto questa velocità (blocchi/tick) niente schianto. */
    private static final double SCHIANTO = 0.6D;
    /** Altezza di caduta oltre la quale il drago fa il cratere. */
    private static final double CADUTA = 4.0D;

    private Drago()
    {
    }

    /** Vero se il giocatore ha il corpo del drago. */
    public static boolean e(Player player)
    {
        // Compares the body reported by Shape.corpo with the registered dragon entity type by
        // reference.
        return Shape.corpo(player) == LustEntities.DRAGO.get();
    }

    /** Stadio (1..5) → fase del soffio (1..3). */
    public static int fase(int st)
    {
        // Stages 1 and 2 give phase 1, stages 3 and 4 give phase 2, and stage 5 gives phase 3. For
        // example, stage 4 gives phase 2.
        return st <= 2 ? 1 : st <= 4 ? 2 : 3;
    }

    /** Stadio alla pressione attuale. */
    public static int stadio(int tenuto)
    {
        // Starts at 1 and adds one for each threshold reached. For example, tenuto 120 passes 40
        // and 100 and gives stage 3, and 300 or more gives 5.
        int s = 1;
        for (int t : STADI)
            if (tenuto >= t)
                s++;
        return s;
    }

    /** Occhi del drago di qualunque taglia. */
    public static Vec3 occhi(Vec3 piedi, float yaw, float scala)
    {
        // Turns yaw into the facing vector (-sin, cos): yaw 0 points to +Z and yaw 90 to -X. It
        // then offsets forward and up by the eye distances times the scale.
        float r = yaw * Mth.DEG_TO_RAD;
        return piedi.add(-Mth.sin(r) * OCCHI_AVANTI * scala, OCCHI_SU * scala, Mth.cos(r) * OCCHI_AVANTI * scala);
    }

    /** Origine reale del soffio di qualunque taglia. */
    public static Vec3 bocca(Vec3 piedi, float yaw, float scala)
    {
        // Uses the same projection as occhi with the mouth distances. soffia passes the head yaw
        // here.
        float r = yaw * Mth.DEG_TO_RAD;
        return piedi.add(-Mth.sin(r) * BOCCA_AVANTI * scala, BOCCA_SU * scala, Mth.cos(r) * BOCCA_AVANTI * scala);
    }

    private static boolean inAttesa(ServerPlayer player, Ability ab)
    {
        // The stored cooldown is an absolute game time, so the ability is waiting while that end
        // tick lies after the current game time.
        return AuthData.getCooldown(player, ab.cooldownId()) > player.level().getGameTime();
    }

    // ------------------------------------------------------------------ config + protezioni

    private static boolean particelle()
    {
        return LustTuning.DRAGON_BLOCK_PARTICLES.get();
    }

    private static boolean rompe(ServerPlayer player)
    {
        // Blocks break only when the config flag is on and the mobGriefing game rule allows it.
        return LustTuning.DRAGON_BREAKS_BLOCKS.get()
            && player.serverLevel().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    // ------------------------------------------------------------------ soffio

    public static void soffioPremi(ServerPlayer player)
    {
        // Press and hold share one path, and whichever call comes first starts the breath.
        soffioTieni(player);
    }

    public static void soffioTieni(ServerPlayer player)
    {
        int[] st = SOFFIO.get(player.getUUID());
        if (st == null)
        {
            // A new breath starts only when beastMaw is off cooldown. The cooldown itself is
            // charged in smetti, when the breath ends.
            if (inAttesa(player, LustAuthority.beastMaw()))
                return;
            // The array holds start tick, last held tick and current stage, and the stage begins
            // at 1.
            SOFFIO.put(player.getUUID(), new int[] {player.tickCount, player.tickCount, 1});
            // Action 10 starts the breath animation with a long duration and stage 1. smetti later
            // stops it with 0, 0.
            LustNetwork.sendMobAzione(player, (byte) 10, 72000, 1);
            return;
        }
        // Rinnova l'ultimo tick di pressione.
        st[1] = player.tickCount;
    }

    /** Cono davanti alla bocca e fusione dei blocchi secondo la fase. */
    private static void soffia(ServerPlayer player, int[] st)
    {
        // The hold time counts from the start tick, not from the last press, so the stage climbs
        // with total hold time.
        int tenuto = player.tickCount - st[0];
        int grado = stadio(tenuto);
        // A new stage is sent only when it changes, not on every tick.
        if (grado != st[2])
        {
            st[2] = grado;
            LustNetwork.sendMobAzione(player, (byte) 10, 72000, grado);
        }
        float scala = Shape.scaleOf(player);
        Vec3 piedi = player.position();
        Vec3 inizioSoffio = bocca(piedi, player.getYHeadRot(), scala);
        Vec3 dir = player.getLookAngle();
        // Reach and cone angle grow with the stage. At scale 1, stage 1 reaches 15 blocks with a
        // 15° half-angle, and stage 5 reaches 35 blocks at 27°.
        double lungo = (10 + 5 * grado) * scala;
        double apre = Math.tan(Math.toRadians(12 + 3 * grado));
        ServerLevel level = player.serverLevel();
        int fase = fase(grado);

        // Danno: ogni 5 tick, entità nel cono.
        if (tenuto % 5 == 0)
        {
            // Hits land every 5 ticks, which is 4 per second, so dividing the configured value by
            // 4 makes the per-second total equal that value.
            float danno = LustTuning.f(fase == 1 ? LustTuning.DRAGON_BREATH_DPS_1
                : fase == 2 ? LustTuning.DRAGON_BREATH_DPS_2 : LustTuning.DRAGON_BREATH_DPS_3) / 4.0F;
            // The box spans mouth to cone end, widened by the widest cone radius plus 2, so the
            // exact cone test below sees every candidate.
            AABB scatola = new AABB(inizioSoffio, inizioSoffio.add(dir.scale(lungo))).inflate(lungo * apre + 2.0D);
            for (LivingEntity chi : level.getEntitiesOfClass(LivingEntity.class, scatola,
                e -> e != player && e.isAlive()))
            {
                Vec3 vett = chi.getBoundingBox().getCenter().subtract(inizioSoffio);
                // lungoV is the target centre's distance along the look direction. Targets up to 2
                // blocks times scale behind the mouth still count.
                double lungoV = vett.dot(dir);
                if (lungoV < -2.0F * scala || lungoV > lungo)
                    continue;
                Vec3 fuori = vett.subtract(dir.scale(lungoV));
                // The cone radius starts at 1.5 times scale and widens by apre per block, plus
                // half the target's width. For example, at scale 1, stage 1, 10 blocks out the
                // limit is 1.5 + 10 × 0.268 ≈ 4.18 plus half the width.
                if (fuori.length() > 1.5D * scala + lungoV * apre + chi.getBbWidth() * 0.5D)
                    continue;
                chi.invulnerableTime = 0; // azzera l'invulnerabilità: colpisce ogni 5 tick
                chi.hurt(player.damageSources().playerAttack(player), danno);
                accendi(chi);
            }
        }

        if (rompe(player))
            fondi(player, level, inizioSoffio, dir, lungo, grado, fase, scala);
    }

    /** Fonde i blocchi in un cilindro lungo il soffio, al massimo 300 per tick, e manda la lista al client. */
    private static void fondi(ServerPlayer player, ServerLevel level, Vec3 inizioSoffio, Vec3 dir, double lungo,
        int grado, int fase, float scala)
    {
        // Phase 3 has no hardness cap, so any block with a non-negative destroy speed can melt.
        // Negative speeds, meaning unbreakable blocks, are skipped below.
        double durezza = fase == 1 ? LustTuning.DRAGON_BREATH_HARDNESS_1.get()
            : fase == 2 ? LustTuning.DRAGON_BREATH_HARDNESS_2.get() : Double.MAX_VALUE;
        // The cylinder radius at scale 1 runs from 1.4 at stage 1 to 3.8 at stage 5.
        double raggio = (0.8D + 0.6D * grado) * scala;
        double r2 = raggio * raggio;
        Vec3 inizio = inizioSoffio.add(dir); // parte un blocco oltre la bocca
        Vec3 fine = inizioSoffio.add(dir.scale(lungo));
        Vec3 ab = fine.subtract(inizio);
        double ab2 = ab.lengthSqr();
        AABB scatola = new AABB(inizio, fine).inflate(raggio);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        List<BlockPos> fusi = new ArrayList<>();
        for (int x = Mth.floor(scatola.minX); x <= Mth.floor(scatola.maxX); x++)
        {
            for (int y = Mth.floor(scatola.minY); y <= Mth.floor(scatola.maxY); y++)
            {
                for (int z = Mth.floor(scatola.minZ); z <= Mth.floor(scatola.maxZ); z++)
                {
                    Vec3 punto = new Vec3(x + 0.5D, y + 0.5D, z + 0.5D);
                    // t is the block centre's closest point on the segment, clamped to [0, 1]. The
                    // ab2 check avoids dividing by zero when the segment has no length.
                    double t = ab2 > 0.0D ? Mth.clamp(punto.subtract(inizio).dot(ab) / ab2, 0.0D, 1.0D) : 0.0D;
                    if (punto.distanceToSqr(inizio.add(ab.scale(t))) > r2)
                        continue;
                    pos.set(x, y, z);
                    BlockState stato = level.getBlockState(pos);
                    // Air and any block holding a fluid, waterlogged ones included, are left
                    // alone.
                    if (stato.isAir() || !stato.getFluidState().isEmpty())
                        continue;
                    float h = stato.getDestroySpeed(level, pos);
                    // Only blocks that TempBlocks reports as broken are added to the list, and
                    // particles are off here.
                    if (h < 0.0F || h > durezza || !TempBlocks.breakBlock(level, pos, false))
                        continue;
                    fusi.add(pos.immutable());
                    // At 300 melted blocks the scan stops and sends what it has. Since the scan
                    // repeats every held tick, the remaining blocks are reached on later ticks.
                    if (fusi.size() >= FUSI_PER_TICK)
                    {
                        LustNetwork.sendFusi(player, fusi);
                        return;
                    }
                }
            }
        }
        if (!fusi.isEmpty())
            LustNetwork.sendFusi(player, fusi);
    }

    /** Accende il bersaglio e tiene le fiamme per la durata configurata. */
    private static void accendi(LivingEntity chi)
    {
        // The configured seconds times 20 gives ticks, and zero or a negative value turns burning
        // off.
        int ticks = LustTuning.DRAGON_FIRE_SECONDS.get() * 20;
        if (ticks <= 0)
            return;
        chi.igniteForSeconds(LustTuning.DRAGON_FIRE_SECONDS.get());
        // Keeping the larger value means a new hit never shortens a longer burn still running. For
        // example, 80 ticks left and a new 60 keeps 80.
        FIAMME.merge(chi.getUUID(), ticks, Math::max);
    }

    private static void smetti(ServerPlayer player)
    {
        // Acts only if a breath was running. It stops the animation and charges the cooldown only
        // when the configured value is positive.
        if (SOFFIO.remove(player.getUUID()) == null)
            return;
        LustNetwork.sendMobAzione(player, (byte) 10, 0, 0);
        int attesa = LustTuning.DRAGON_BREATH_COOLDOWN.get();
        if (attesa > 0)
            Abilities.chargeFixed(player, LustAuthority.beastMaw(), attesa, 0);
    }

    // ------------------------------------------------------------------ artiglio e coda

    public static void artiglio(ServerPlayer player)
    {
        // Ignored while a swipe is already pending or paws is on cooldown.
        if (ARTIGLIO.containsKey(player.getUUID()) || inAttesa(player, LustAuthority.paws()))
            return;
        // The first use stores side 1, and each later use flips it, 1 → 0 → 1.
        int lato = LATO.merge(player.getUUID(), 1, (vecchio, nuovo) -> 1 - vecchio);
        ARTIGLIO.put(player.getUUID(), new int[] {player.tickCount + COLPO_ARTIGLIO, lato});
        LustNetwork.sendMobAzione(player, (byte) 11, 10, lato);
        // The cooldown is charged at the press, before the hit lands.
        Abilities.chargeFixed(player, LustAuthority.paws(), LustTuning.DRAGON_CLAW_COOLDOWN.get(), 0);
    }

    private static void artigliata(ServerPlayer player, int lato)
    {
        float scala = Shape.scaleOf(player);
        float r = player.yBodyRot * Mth.DEG_TO_RAD;
        Vec3 avanti = new Vec3(-Mth.sin(r), 0.0D, Mth.cos(r));
        // fianco is the forward vector turned a quarter turn. Side 0 keeps it and side 1 flips it,
        // so the knockback alternates sides.
        Vec3 fianco = new Vec3(avanti.z, 0.0D, -avanti.x).scale(lato == 0 ? 1.0D : -1.0D);
        // The hit sphere is centred 6 blocks times scale ahead and 1 block up, with a radius of 7
        // times scale.
        Vec3 centro = player.position().add(avanti.scale(6.0F * scala)).add(0.0D, 1.0D, 0.0D);
        double raggio = 7.0F * scala;
        float danno = LustTuning.f(LustTuning.DRAGON_CLAW);
        for (LivingEntity chi : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
            new AABB(centro, centro).inflate(raggio), e -> e != player && e.isAlive()))
        {
            Vec3 v = chi.position().subtract(player.position());
            // Targets clearly behind the dragon, where the direction dotted with forward is below
            // -0.2, are skipped. Targets at almost zero horizontal distance are never treated as
            // behind.
            if (!(v.horizontalDistance() > 0.001D && v.normalize().dot(avanti) < -0.2D) && chi.position().distanceTo(centro) <= raggio + chi.getBbWidth())
            {
                chi.hurt(player.damageSources().playerAttack(player), danno);
                // Sbalzo laterale col lato giusto.
                chi.setDeltaMovement(chi.getDeltaMovement().add(avanti.scale(1.4D).add(fianco.scale(0.8D)).add(0.0D, 0.45D, 0.0D)));
                // hurtMarked flags the entity so its new velocity is sent to clients.
                chi.hurtMarked = true;
            }
        }
        if (rompe(player))
            sfonda(player.serverLevel(), centro, raggio * 0.75D, Mth.floor(player.getY()), Mth.floor(player.getY() + 4.0F * scala), 0.0D, LustTuning.DRAGON_CLAW_HARDNESS.get());
    }

    public static void coda(ServerPlayer player)
    {
        // Uses the same pattern as artiglio, with the mutation cooldown and a pending impact tick.
        if (CODA.containsKey(player.getUUID()) || inAttesa(player, LustAuthority.mutation()))
            return;
        CODA.put(player.getUUID(), player.tickCount + COLPO_CODA);
        LustNetwork.sendMobAzione(player, (byte) 12, 16, 0);
        Abilities.chargeFixed(player, LustAuthority.mutation(), LustTuning.DRAGON_TAIL_COOLDOWN.get(), 0);
    }

    private static void spazzata(ServerPlayer player)
    {
        float scala = Shape.scaleOf(player);
        double raggio = 16.0F * scala;
        Vec3 centro = player.position();
        float danno = LustTuning.f(LustTuning.DRAGON_TAIL);
        // The box is 4 blocks times scale tall, and the horizontal check below turns it into a
        // cylinder of radius 16 times scale.
        for (LivingEntity chi : player.serverLevel().getEntitiesOfClass(LivingEntity.class,
            new AABB(centro, centro).inflate(raggio, 4.0F * scala, raggio), e -> e != player && e.isAlive()))
        {
            Vec3 v = chi.position().subtract(centro);
            if (v.horizontalDistance() > raggio)
                continue;
            chi.hurt(player.damageSources().playerAttack(player), danno);
            // A target straight above or at the centre has no horizontal direction, so it is
            // pushed along +X.
            Vec3 via = v.horizontalDistance() < 0.001D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(v.x, 0.0D, v.z).normalize();
            chi.setDeltaMovement(chi.getDeltaMovement().add(via.scale(2.0D)).add(0.0D, 0.5D, 0.0D));
            chi.hurtMarked = true;
        }
        if (rompe(player))
            sfonda(player.serverLevel(), centro, raggio, Mth.floor(centro.y), Mth.floor(centro.y + 2.5D * scala), 4.0F * scala, LustTuning.DRAGON_TAIL_HARDNESS.get());
    }

    /** Cilindro piatto attorno al punto (artigli/coda): dentro = zona sicura. */
    private static void sfonda(ServerLevel level, Vec3 c, double raggio, int y0, int y1, double dentro, double durezza)
    {
        // rotti counts only successful breaks, and the call stops at MAX_BLOCCHI. Layers run
        // bottom-up, so when the cap is hit, the upper layers are the ones left.
        int rotti = 0;
        int estensione = Mth.ceil(raggio);
        for (int y = y0; y <= y1; y++)
        {
            for (int dx = -estensione; dx <= estensione; dx++)
            {
                for (int dz = -estensione; dz <= estensione; dz++)
                {
                    double distanza = Math.sqrt(dx * dx + dz * dz);
                    if (distanza > raggio || distanza < dentro)
                        continue;
                    // containing floors the coordinates to the block holding the point.
                    BlockPos pos = BlockPos.containing(c.x + dx, y, c.z + dz);
                    BlockState blocco = level.getBlockState(pos);
                    if (blocco.isAir())
                        continue;
                    float h = blocco.getDestroySpeed(level, pos);
                    if (h < 0.0F || h > durezza || !TempBlocks.breakBlock(level, pos, particelle()))
                        continue;
                    if (++rotti >= MAX_BLOCCHI)
                        return;
                }
            }
        }
    }

    // ------------------------------------------------------------------ schianto di volo e caduta

    /** Posizione dell'ultimo tick di ogni drago, per misurare la velocità dello schianto. */
    private static final java.util.Map<UUID, Vec3> PRIMA = new java.util.HashMap<>();
    private static final double PASSO = 2.0D;

    private static void schianto(ServerPlayer player)
    {
        Vec3 ora = player.position();
        // put returns the previous position, so the first tick in form only records the current
        // one.
        Vec3 era = PRIMA.put(player.getUUID(), ora);
        // A crash needs flight according to Wings.inVolo and a horizontal or vertical collision
        // this tick.
        if (era == null || !Wings.inVolo(player) || !(player.horizontalCollision || player.verticalCollision))
            return;
        // Speed is the distance moved since the last tick, in blocks per tick.
        double v = ora.subtract(era).length();
        if (v < SCHIANTO)
            return;
        float scala = Shape.scaleOf(player);
        // At speed 1.2 and scale 1, the impact point is 3 blocks ahead along the motion and 1.5
        // up. The radius is 2.5 + 4.8 = 7.3, the configured damage is doubled (1.2 / 0.6), and the
        // dragon takes 4.8.
        Vec3 dove = ora.add(ora.subtract(era).normalize().scale(3.0F * scala)).add(0.0D, 1.5D * scala, 0.0D);
        colpoArea(player, dove, (2.5D + 4.0D * v) * scala, LustTuning.f(LustTuning.DRAGON_CRASH) * (float) (v / SCHIANTO));
        player.hurt(player.damageSources().flyIntoWall(), (float) (v * 4.0D));
    }

    /** Caduta oltre 4 blocchi: colpo ad area col cratere, e il danno da caduta ridotto a un quinto. */
    @SubscribeEvent
    public static void onCaduta(LivingFallEvent event)
    {
        // Only server players in dragon shape, and only falls longer than 4 blocks.
        if (!(event.getEntity() instanceof ServerPlayer player) || !e(player))
            return;
        if (event.getDistance() <= CADUTA)
            return;
        double oltre = event.getDistance() - CADUTA;
        float scala = Shape.scaleOf(player);
        // For a 20-block fall, oltre is 16: the radius is min(3 + 8, 16) = 11 times scale, and the
        // damage is multiplied by min(1 + 2, 4) = 3. The radius caps from oltre 26 and the damage
        // from oltre 24.
        colpoArea(player, player.position().add(0.0D, 0.5D, 0.0D), Math.min(3.0D + oltre * 0.5D, 16.0D) * scala, LustTuning.f(LustTuning.DRAGON_STOMP) * (float) Math.min(1.0D + oltre / 8.0D, 4.0D));
        // Multiplying by 0.2 leaves the dragon one fifth of the usual fall damage.
        event.setDamageMultiplier(event.getDamageMultiplier() * 0.2F);
    }

    /** Colpo su tutto in un raggio attorno a un punto: danno + sbalzo verso l'esterno + crateri. */
    private static void colpoArea(ServerPlayer player, Vec3 c, double raggio, float danno)
    {
        ServerLevel level = player.serverLevel();
        for (LivingEntity chi : level.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(raggio), e -> e != player && e.isAlive()))
        {
            Vec3 v = chi.position().subtract(c);
            // The test uses the distance from the point to the target's feet, with the target's
            // width as extra reach.
            if (v.length() > raggio + chi.getBbWidth())
                continue;
            chi.hurt(player.damageSources().playerAttack(player), danno);
            Vec3 via = v.horizontalDistance() < 0.001D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(v.x, 0.0D, v.z).normalize();
            chi.setDeltaMovement(chi.getDeltaMovement().add(via.scale(1.6D)).add(0.0D, 0.6D, 0.0D));
            chi.hurtMarked = true;
        }
        if (!rompe(player))
            return;
        // Craters use the claw hardness setting.
        double durezza = LustTuning.DRAGON_CLAW_HARDNESS.get();
        int r = Mth.ceil(raggio);
        int rotti = 0;
        double r2 = raggio * raggio;
        for (int dy = -r; dy <= r; dy++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                {
                    // Only offsets inside the sphere break.
                    if (dx * dx + dy * dy + dz * dz > r2)
                        continue;
                    BlockPos pos = BlockPos.containing(c.x + dx, c.y + dy, c.z + dz);
                    BlockState blocco = level.getBlockState(pos);
                    if (blocco.isAir())
                        continue;
                    float h = blocco.getDestroySpeed(level, pos);
                    // Particles come only on every fourth broken block (1st, 5th and so on), since
                    // rotti is read before it increments. The cap here is twice MAX_BLOCCHI, 1200.
                    if (h < 0.0F || h > durezza || !TempBlocks.breakBlock(level, pos, particelle() && rotti % 4 == 0))
                        continue;
                    if (++rotti >= MAX_BLOCCHI * 2)
                        return;
                }
    }

    // ------------------------------------------------------------------ elementi della forma

    /** Modificatore del gradino rialzato: solo per la durata della forma. */
    private static final ResourceLocation PASSO_ID =
        ResourceLocation.fromNamespaceAndPath("reauthlust", "dragon_step");

    /** Alza l'altezza del gradino di 1.4 blocchi finché è drago. */
    private static void passo(ServerPlayer player, boolean drago)
    {
        net.minecraft.world.entity.ai.attributes.AttributeInstance a = player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.STEP_HEIGHT);
        // Adds the modifier when dragon and missing, and removes it when not dragon and present.
        // Otherwise nothing changes, so it is safe to call every tick.
        if (a == null || drago == a.hasModifier(PASSO_ID))
            return;
        if (drago)
            a.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(PASSO_ID, 1.4D, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
        else
            a.removeModifier(PASSO_ID);
    }

    // ------------------------------------------------------------------ nomi nella HUD

    /** Giocatori in forma drago, per risincronizzare i nomi nella HUD al cambio di forma. */
    private static final java.util.Set<UUID> DRAGHI = new java.util.HashSet<>();

    public static String nome(Player player, Ability ability)
    {
        // A null player or a non-dragon gets the ability's usual name key.
        if (player == null || !e(player))
            return ability.nameKey();
        return switch (ability.id().getPath())
        {
            case "beast_maw" -> "ability.reauthlust.dragon_breath";
            case "paws" -> "ability.reauthlust.dragon_claws";
            case "mutation" -> "ability.reauthlust.tail_sweep";
            case "wings" -> "ability.reauthlust.dragon_flight";
            default -> ability.nameKey();
        };
    }

    // ------------------------------------------------------------------ tick

    public static void tick(ServerPlayer player)
    {
        UUID id = player.getUUID();
        boolean forma = e(player);
        // Runs only when the form differs from the tracked set. remove returns false when the id
        // was absent, and then it is added, so membership toggles.
        if (forma != DRAGHI.contains(id))
        {
            if (!DRAGHI.remove(id))
                DRAGHI.add(id);
            // Slots are resynced only on a form change, so the HUD picks up the names from nome.
            AuthNetwork.syncSlots(player); // nuovi nomi per la HUD
        }
        if (forma)
            schianto(player);
        else
            PRIMA.remove(id);
        passo(player, forma);
        int[] st = SOFFIO.get(id);
        if (st != null)
        {
            // Fuori forma o rilasciato da più di RILASCIO tick: il soffio finisce.
            if (!forma || player.tickCount - st[1] > RILASCIO)
                smetti(player);
            else
                soffia(player, st);
        }
        int[] dati = ARTIGLIO.get(id);
        // A pending swipe fires once tickCount reaches the stored tick. It is removed first, and
        // if the player is no longer a dragon it ends without a hit, with the cooldown already
        // charged.
        if (dati != null && player.tickCount >= dati[0])
        {
            ARTIGLIO.remove(id);
            if (forma)
                artigliata(player, dati[1]);
        }
        Integer coda = CODA.get(id);
        // The tail follows the same rule as the claw.
        if (coda != null && player.tickCount >= coda)
        {
            CODA.remove(id);
            if (forma)
                spazzata(player);
        }
    }

    public static void forget(ServerPlayer player)
    {
        // Clears this player's entries. FIAMME is keyed by target and is cleaned in onServerTick
        // instead.
        DRAGHI.remove(player.getUUID());
        PRIMA.remove(player.getUUID());
        SOFFIO.remove(player.getUUID());
        ARTIGLIO.remove(player.getUUID());
        CODA.remove(player.getUUID());
        LATO.remove(player.getUUID());
    }

    // ------------------------------------------------------------------ fiamme

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event)
    {
        // Skips the level scan when nobody is burning.
        if (FIAMME.isEmpty())
            return;
        java.util.Iterator<java.util.Map.Entry<UUID, Integer>> it = FIAMME.entrySet().iterator();
        while (it.hasNext())
        {
            java.util.Map.Entry<UUID, Integer> voce = it.next();
            Entity chi = null;
            // Only the UUID is stored, so every level is searched for the entity.
            for (ServerLevel level : event.getServer().getAllLevels())
            {
                chi = level.getEntity(voce.getKey());
                if (chi != null)
                    break;
            }
            int resta = voce.getValue() - 1;
            // The entry is dropped when the entity isn't found, isn't alive, or its countdown
            // ends.
            if (!(chi instanceof LivingEntity viva) || !viva.isAlive() || resta <= 0)
            {
                it.remove();
                continue;
            }
            voce.setValue(resta);
            if (!viva.isOnFire())
                viva.igniteForSeconds(Math.max(1, resta / 20));
            if (viva.isInWaterRainOrBubble() && resta % 20 == 0)
                viva.hurt(viva.damageSources().onFire(), 1.0F);
        }
    }
}
