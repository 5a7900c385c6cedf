package com.alvevo.lust;

import com.alvevo.authcore.Abilities;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Tuneable numbers of Lust, grouped by section. Every value carries
 * its comment, range and default into the generated config.
 */
public final class LustTuning {

    /**
     * Declared above the static block on purpose. Static initializers run in text order, so
     * BUILDER exists before the first define uses it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    /**
     * Assigned once, at the end of the static block, after every value is defined.
     */
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue LIVES_AT_THRESHOLD;
    public static final ModConfigSpec.IntValue LIVES_AT_MAX;
    /** Minutes of play to refill one life. */
    public static final ModConfigSpec.DoubleValue MINUTES_PER_LIFE;
    /** Whoever carries Lust takes more from fire. Her flesh was made
     *  to mend, not to burn. Magic fire counts too (Re:Magic's Goa).
     *  1 = no weakness. */
    public static final ModConfigSpec.DoubleValue FIRE_FLESH_MULTIPLIER;
    /** The same, when the fire is Wrath's (Sirius's Wrathful Flames,
     *  and the burning they light), in place of the fire multiplier:
     *  Wrath is Lust's counter. */
    public static final ModConfigSpec.DoubleValue WRATHFUL_FLESH_MULTIPLIER;
    /** Multiplier on everything that hits her while she is below zero
     *  HP, rising again at zero hearts. */
    public static final ModConfigSpec.DoubleValue COLD_FLESH_MULTIPLIER;
    /** Fire while below zero HP: the fire and the below-zero
     *  multipliers together. */
    public static final ModConfigSpec.DoubleValue FIRE_BELOW_ZERO_MULTIPLIER;
    /** The same, for Wrath's fire. */
    public static final ModConfigSpec.DoubleValue WRATHFUL_BELOW_ZERO_MULTIPLIER;
    /** Seconds after the last hit taken below zero HP in which her
     *  flesh does not mend. */
    public static final ModConfigSpec.DoubleValue COLD_NO_REGEN_SECONDS;

    /** Lives refilled when a person dies because of you, indirectly. */
    public static final ModConfigSpec.DoubleValue REFILL_PERSON;
    /** Lives refilled for a cute animal. */
    public static final ModConfigSpec.DoubleValue REFILL_CUTE;
    /** Lives refilled for your own cat or dog. */
    public static final ModConfigSpec.DoubleValue REFILL_OWN_PET;
    /** Lives refilled by breeding a baby animal. */
    public static final ModConfigSpec.DoubleValue REFILL_BREEDING;

    /** Moves of the bar you switch off. A bar move that is off stays
     *  on the bar but does nothing. */
    public static final ModConfigSpec.BooleanValue MOVE_TRANSFIGURATION;
    public static final ModConfigSpec.BooleanValue MOVE_BEAST_MAW;
    public static final ModConfigSpec.BooleanValue MOVE_WINGS;
    public static final ModConfigSpec.BooleanValue MOVE_PAWS;
    /** The Mutation key: tap for the body editor, hold for the rats. */
    public static final ModConfigSpec.BooleanValue MOVE_MUTATION;
    public static final ModConfigSpec.BooleanValue MOVE_RATS;
    /** The finishers of the combo. */
    public static final ModConfigSpec.BooleanValue MOVE_PAWS_TAIL;
    public static final ModConfigSpec.BooleanValue MOVE_PAWS_WINGS;

    public static final ModConfigSpec.IntValue PAWS_COMBO_END;
    public static final ModConfigSpec.IntValue PAWS_MISSED;
    public static final ModConfigSpec.IntValue PAWS_DROPPED;
    public static final ModConfigSpec.IntValue PAWS_TAIL_EXTRA;
    public static final ModConfigSpec.IntValue PAWS_WINGS_EXTRA;
    public static final ModConfigSpec.IntValue CHARGE;
    public static final ModConfigSpec.IntValue CHARGE_KILL;
    public static final ModConfigSpec.IntValue RATS;
    public static final ModConfigSpec.IntValue BEAST_MAW_COOLDOWN;
    public static final ModConfigSpec.IntValue BEAST_MAW_COOLDOWN_ONE;

    public static final ModConfigSpec.DoubleValue PAW;
    public static final ModConfigSpec.DoubleValue PAW_DOUBLE;
    public static final ModConfigSpec.DoubleValue TAIL_CRUSH;
    public static final ModConfigSpec.DoubleValue TAIL_SQUEEZE;
    public static final ModConfigSpec.DoubleValue WINGS_KICK;
    public static final ModConfigSpec.DoubleValue WINGS_SLAM;
    public static final ModConfigSpec.DoubleValue BEAST_MAW_BITE;
    public static final ModConfigSpec.DoubleValue BEAST_MAW_PER_BLOCK;
    public static final ModConfigSpec.DoubleValue BEAST_MAW_MAX;
    public static final ModConfigSpec.DoubleValue CHARGE_CRASH;
    /** If she loses an arm to voxel damage, what she had in her hand
     *  stays with her instead of dropping. */
    public static final ModConfigSpec.BooleanValue KEEP_ITEM_ON_ARM_LOSS;

    /** The combo holds the target still until the next hit. */
    public static final ModConfigSpec.BooleanValue COMBO_LOCK;
    /** Once the first paw lands, the target cannot hurt Capella until
     *  the combo ends, finisher included. */
    public static final ModConfigSpec.BooleanValue COMBO_NO_RETALIATION;
    public static final ModConfigSpec.DoubleValue COMBO_DASH;
    /** How far a target can back off during the wind-up and still be hit. */
    public static final ModConfigSpec.DoubleValue COMBO_DODGE;
    public static final ModConfigSpec.DoubleValue COMBO_LAUNCH;
    public static final ModConfigSpec.IntValue COMBO_WINDOW;
    public static final ModConfigSpec.DoubleValue TAIL_REACH;
    public static final ModConfigSpec.DoubleValue WINGS_REACH;
    public static final ModConfigSpec.DoubleValue WINGS_HEIGHT;
    public static final ModConfigSpec.BooleanValue BREAK_BLOCKS;
    /** Hardest block the flight boost goes through without stopping.
     *  Stone is 1.5, obsidian 50. Needs breakBlocks. */
    public static final ModConfigSpec.DoubleValue FLIGHT_BOOST_HARDNESS;
    /** Lives it costs to bring a beaten rat back. */
    public static final ModConfigSpec.DoubleValue RAT_REVIVE_COST;
    /** Capella's own injuries from madness (from stage 2). */
    public static final ModConfigSpec.BooleanValue SELF_HARM;
    public static final ModConfigSpec.DoubleValue SELF_HARM_MINUTES_STAGE_2;
    public static final ModConfigSpec.DoubleValue SELF_HARM_MINUTES_STAGE_3;
    public static final ModConfigSpec.DoubleValue SELF_HARM_DAMAGE;
    public static final ModConfigSpec.BooleanValue SELF_HARM_ARM;
    public static final ModConfigSpec.BooleanValue SELF_HARM_HEAD;
    public static final ModConfigSpec.BooleanValue SELF_HARM_TAIL;
    /** Chance that a lost head is reborn from the blood pool instead
     *  of dying. */
    public static final ModConfigSpec.DoubleValue HEAD_REBIRTH_CHANCE;

    /** Lives of flesh the neck costs when someone cuts it with a
     *  blade. */
    public static final ModConfigSpec.DoubleValue NECK_CUT_LIVES;
    /** Multiplier on how fast the arm grows back after the neck is
     *  cut; 1 is normal, lower is slower. */
    public static final ModConfigSpec.DoubleValue NECK_CUT_REGEN_SPEED;

    // -- dragon -------------------------------------------------------

    /** The dragon breath on the Beast Maw button, damage per second by
     *  phase of the hold. A zombie has 20 half-hearts. */
    public static final ModConfigSpec.DoubleValue DRAGON_BREATH_DPS_1;
    public static final ModConfigSpec.DoubleValue DRAGON_BREATH_DPS_2;
    public static final ModConfigSpec.DoubleValue DRAGON_BREATH_DPS_3;

    /** Flying into a wall or the ground at speed. The faster, the more. */
    public static final ModConfigSpec.DoubleValue DRAGON_CRASH;
    /** Landing from a fall. Only counts from four blocks up. */
    public static final ModConfigSpec.DoubleValue DRAGON_STOMP;
    /** The claw swipe and the tail sweep. */
    public static final ModConfigSpec.DoubleValue DRAGON_CLAW;
    public static final ModConfigSpec.DoubleValue DRAGON_TAIL;

    /** Cooldowns, in ticks. The breath's is free by default: she is
     *  Capella. */
    public static final ModConfigSpec.IntValue DRAGON_BREATH_COOLDOWN;
    public static final ModConfigSpec.IntValue DRAGON_CLAW_COOLDOWN;
    public static final ModConfigSpec.IntValue DRAGON_TAIL_COOLDOWN;
    /** Seconds the violet fire keeps burning. Water does not put it out. */
    public static final ModConfigSpec.IntValue DRAGON_FIRE_SECONDS;
    /** The dragon breaks blocks. */
    public static final ModConfigSpec.BooleanValue DRAGON_BREAKS_BLOCKS;
    public static final ModConfigSpec.BooleanValue DRAGON_BLOCK_PARTICLES;
    /** Hardest block it breaks with the breath: the soft ones (grass,
     *  leaves) in phase 1, heavier ones in phase 2. Phase 3 breaks
     *  what is left, except bedrock. */
    public static final ModConfigSpec.DoubleValue DRAGON_BREATH_HARDNESS_1;
    public static final ModConfigSpec.DoubleValue DRAGON_BREATH_HARDNESS_2;
    /** The same, for what the claws tear through. */
    public static final ModConfigSpec.DoubleValue DRAGON_CLAW_HARDNESS;
    /** Hardest block the tail knocks down. */
    public static final ModConfigSpec.DoubleValue DRAGON_TAIL_HARDNESS;

    /** Show the "Transmute other's Gate" button (change the Gate of
     *  the player you look at). Off by default. */
    public static final ModConfigSpec.BooleanValue TRANSMUTE_OTHERS_GATE;
    /** Share of healing lost with the air's mana at its top; less in
     *  proportion below. */
    public static final ModConfigSpec.DoubleValue GATE_HEAL_PENALTY;
    /** Size and behaviour of the scratch marks (client only). */
    public static final ModConfigSpec.DoubleValue SCRATCH_SIZE;
    public static final ModConfigSpec.BooleanValue SCRATCH_TRAIL;

    /**
     * No instances: everything here is static.
     */
    private LustTuning() {}

    // === life =======================================================

    static {
        // Sections appear in the file in push order. Each push here is closed by the pop that
        // follows its values.
        BUILDER.comment("The life reserve. Everything is in lives: one life is ten hearts.")
            .push("life");

        // Both reserve sizes share the range 1..1000, and each is set on its own.
        LIVES_AT_THRESHOLD = BUILDER
            .comment("Lives in the reserve at the affinity threshold (80).")
            .defineInRange("livesAtThreshold", 6, 1, 1000);
        LIVES_AT_MAX = BUILDER
            .comment("Lives in the reserve at affinity 100.")
            .defineInRange("livesAtMax", 30, 1, 1000);
        // The lower bound of 0.05 minutes is three seconds per life. The upper bound of 1440 is a
        // full day of play.
        MINUTES_PER_LIFE = BUILDER
            .comment("Minutes of play to refill one life.")
            .defineInRange("minutesPerLife", 4.0, 0.05, 1440.0);
        // With a lower bound of 1.0, these multipliers can only add weakness, never resistance.
        // The same holds for the four below.
        FIRE_FLESH_MULTIPLIER = BUILDER
            .comment("Damage multiplier on whoever carries Lust when the hit is fire: flames, lava, and fire",
                "magic such as Re:Magic's Goa. Her flesh was made to mend, not to burn. 1 = no weakness.")
            .defineInRange("fireFleshMultiplier", 1.5, 1.0, 10.0);
        WRATHFUL_FLESH_MULTIPLIER = BUILDER
            .comment("The same, when the fire is Wrath's (Sirius's Wrathful Flames, and the burning they light), in place of",
                "The fire multiplier above: Wrath is Lust's counter.")
            .defineInRange("wrathfulFleshMultiplier", 2.5, 1.0, 10.0);
        COLD_FLESH_MULTIPLIER = BUILDER
            .comment("Damage multiplier on whoever carries Lust while below zero HP (hit while she is rising again at zero",
                "hearts). Below zero 2.5; with fire the next value; with",
                "Wrathful Flames the one after. It replaces the old 1.5 weight of a hit while rising.")
            .defineInRange("coldFleshMultiplier", 2.5, 1.0, 10.0);
        // This is its own value, not a product of the two above. The defaults 1.5 and 2.5 would
        // give 3.75, while this default is 3.0. Changing either of the others leaves this one as
        // it is.
        FIRE_BELOW_ZERO_MULTIPLIER = BUILDER
            .comment("Fire while below zero HP (fireFleshMultiplier and coldFleshMultiplier together).")
            .defineInRange("fireBelowZeroMultiplier", 3.0, 1.0, 20.0);
        // Likewise, 2.5 times 2.5 would be 6.25, while the default here is 4.0.
        WRATHFUL_BELOW_ZERO_MULTIPLIER = BUILDER
            .comment("Wrathful Flames while below zero HP (wrathfulFleshMultiplier and coldFleshMultiplier together).")
            .defineInRange("wrathfulBelowZeroMultiplier", 4.0, 1.0, 20.0);
        COLD_NO_REGEN_SECONDS = BUILDER
            .comment("Seconds after the last hit taken while below zero HP in which her flesh does not mend.")
            .defineInRange("coldNoRegenSeconds", 3.0, 0.0, 120.0);

        REFILL_PERSON = BUILDER.comment("Lives refilled when a person dies because of you, indirectly.")
            .defineInRange("refillPerson", 1.0, 0.0, 100.0);
        REFILL_CUTE = BUILDER.comment("Lives refilled for a cute animal.")
            .defineInRange("refillCute", 0.5, 0.0, 100.0);
        REFILL_OWN_PET = BUILDER.comment("Lives refilled for your own cat or dog.")
            .defineInRange("refillOwnPet", 2.0, 0.0, 100.0);
        REFILL_BREEDING = BUILDER.comment("Lives refilled by breeding a baby animal.")
            .defineInRange("refillBreeding", 0.25, 0.0, 100.0);

        BUILDER.pop();
        BUILDER.comment("Turn single moves off. A bar move that is off stays on the bar but does nothing.")
            .push("moves");
        MOVE_TRANSFIGURATION = move("transfiguration", "Transfiguration: taking another shape (tap: the chooser, hold: transform).");
        MOVE_BEAST_MAW = move("beast_maw", "Beast Maw: the lion head that chases your target.");
        MOVE_WINGS = move("wings", "Wings: flight and the diving charge.");
        MOVE_PAWS = move("paws", "Paws: the claw combo.");
        MOVE_MUTATION = move("mutation", "Mutation (tap): the body editor.");
        MOVE_RATS = move("rats", "Rats (hold the Mutation key): leave a rat behind and rebuild yourself from it.");
        MOVE_PAWS_TAIL = move("paws_tail_finisher", "Paws combo, tail finisher: the tail grabs the launched target and the paws crush its head.");
        MOVE_PAWS_WINGS = move("paws_wings_finisher", "Paws combo, wings finisher: carried into the sky and kicked into the ground.");
        BUILDER.pop();

        // ---- cooldowns ----
        BUILDER.comment("How long each move waits, in ticks. Twenty ticks are one second.",
                "The global multiplier is in reauthcore-common.toml.").push("cooldowns");

        // The default of 200 ticks is ten seconds. With the finisher extras below, a full combo
        // waits 220 ticks (11 s) after the tail finisher and 240 (12 s) after the wings finisher.
        PAWS_COMBO_END = ticks("pawsComboEnd", "Paws: after a full combo.", 200);
        PAWS_MISSED = ticks("pawsMissed", "Paws: after a swipe that hit nothing.", 100);
        PAWS_DROPPED = ticks("pawsDropped", "Paws: after a combo you stopped pressing.", 40);
        PAWS_TAIL_EXTRA = ticks("pawsTailFinisherExtra", "Paws: added to pawsComboEnd after the tail finisher.", 20);
        PAWS_WINGS_EXTRA = ticks("pawsWingsFinisherExtra", "Paws: added to pawsComboEnd after the wings finisher.", 40);
        // 300 ticks is 15 s. A charge that kills waits 200 ticks, 10 s, instead.
        CHARGE = ticks("wingsCharge", "Wings: after the diving charge.", 300);
        CHARGE_KILL = ticks("wingsChargeKill", "Wings: after a diving charge that killed its target.", 200);
        // 900 ticks is 45 seconds.
        RATS = ticks("rats", "Rats: after rebuilding yourself from a rat.", 900);
        // 140 ticks is 7 s. Sending a single head waits half that, 70 ticks.
        BEAST_MAW_COOLDOWN = ticks("beastMaw", "Beast Maw: after both lion heads are back.", 140);
        BEAST_MAW_COOLDOWN_ONE = ticks("beastMawSingle", "Beast Maw: after sending only one lion head.", 70);

        BUILDER.pop();

        // ---- damage ----
        BUILDER.comment("Base damage, in half-hearts, BEFORE compatibility and the global multiplier",
                "(both in reauthcore-common.toml).").push("damage");

        PAW = hearts("paw", "One paw swipe (first and second hit of the combo).", 8.0);
        PAW_DOUBLE = hearts("doublePaw", "Both paws at once (third hit, the launcher).", 12.0);
        TAIL_CRUSH = hearts("tailCrush", "Tail finisher: the paws closing on the head.", 9.0);
        TAIL_SQUEEZE = hearts("tailSqueeze", "Tail finisher: each of the two squeezes after the crush.", 1.5);
        WINGS_KICK = hearts("wingsKick", "Wings finisher: the kick in the air.", 4.0);
        WINGS_SLAM = hearts("wingsSlam", "Wings finisher: hitting the ground.", 12.0);
        BEAST_MAW_BITE = hearts("beastMawBite", "Beast Maw: the bite.", 10.0);
        BEAST_MAW_PER_BLOCK = hearts("beastMawSlamPerBlock", "Beast Maw: slam damage per block of speed.", 3.0);
        BEAST_MAW_MAX = hearts("beastMawSlamMax", "Beast Maw: the most a slam can do.", 10.0);
        CHARGE_CRASH = hearts("wingsChargeCrash", "Wings: the diving charge hitting its target.", 8.0);

        BUILDER.pop();

        // ---- combo ----
        BUILDER.comment("How the combos behave.").push("combo");

        COMBO_LOCK = BUILDER
            .comment("Each paw hit holds the target in place, at claw distance, until the next hit.")
            .define("lockTarget", true);
        COMBO_NO_RETALIATION = BUILDER
            .comment("Once the first paw lands, the target cannot hurt Capella until the",
                "combo (finisher included) is over.")
            .define("noRetaliation", true);
        COMBO_DASH = BUILDER
            .comment("How far (blocks) the first swipe dashes to reach a target.")
            .defineInRange("dashRange", 7.0, 0.0, 32.0);
        COMBO_DODGE = BUILDER
            .comment("How far (blocks) a target can back off during the wind-up and still be hit.",
                "Small on purpose: you dodge by reading the wind-up.")
            .defineInRange("dodgeMargin", 0.4, 0.0, 4.0);
        COMBO_LAUNCH = BUILDER
            .comment("How hard the double swipe launches the target. 1.05 is about five blocks.")
            .defineInRange("launch", 1.05, 0.0, 5.0);
        // The default of 24 ticks is 1.2 s. The range runs from a quarter second (5) to ten
        // seconds (200).
        COMBO_WINDOW = BUILDER
            .comment("Ticks after a hit during which the next press continues the combo.")
            .defineInRange("window", 24, 5, 200);
        TAIL_REACH = BUILDER
            .comment("Tail finisher: how far (blocks) the tail reaches a launched target.")
            .defineInRange("tailReach", 8.0, 1.0, 16.0);
        WINGS_REACH = BUILDER
            .comment("Wings finisher: how far (blocks) Capella flies to grab the target.")
            .defineInRange("wingsReach", 9.0, 1.0, 32.0);
        WINGS_HEIGHT = BUILDER
            .comment("Wings finisher: how high (blocks) she carries it.")
            .defineInRange("wingsHeight", 7.0, 1.0, 32.0);
        BREAK_BLOCKS = BUILDER
            .comment("The diving charge smashes through weak blocks and the landings leave craters.")
            .define("breakBlocks", true);
        // The default of 25 lets stone (1.5) through and stops at obsidian (50).
        FLIGHT_BOOST_HARDNESS = BUILDER
            .comment("Flying with SPACE (wings and dragon wings): hardest block she goes through without stopping",
                "(stone 1.5, obsidian 50). Needs breakBlocks.")
            .defineInRange("flightBoostMaxHardness", 25.0, 0.0, 100.0);

        BUILDER.pop();

        // ---- rats ----
        BUILDER.comment("The rats (hold the Mutation key).").push("rats");

        // 0.25 lives is two and a half hearts.
        RAT_REVIVE_COST = BUILDER
            .comment("Lives it costs to bring a beaten rat back.")
            .defineInRange("reviveCost", 0.25, 0.0, 10.0);

        BUILDER.pop();

        // ---- madness ----
        BUILDER.comment("Capella's madness: from madness stage 2, now and then she hurts herself.",
                "The core's generic madness (reauthcore-common.toml) is separate.").push("madness");

        SELF_HARM = BUILDER
            .comment("If false, none of the episodes below ever happen.")
            .define("selfHarm", true);
        SELF_HARM_MINUTES_STAGE_2 = BUILDER
            .comment("Average minutes between episodes at stage 2.")
            .defineInRange("averageMinutesStage2", 6.0, 0.1, 1440.0);
        SELF_HARM_MINUTES_STAGE_3 = BUILDER
            .comment("Average minutes between episodes at stage 3.")
            .defineInRange("averageMinutesStage3", 2.5, 0.1, 1440.0);
        // The default of 6 half-hearts is three hearts, 0.3 of a life per episode.
        SELF_HARM_DAMAGE = BUILDER
            .comment("Damage of each episode, in half-hearts (taken from the life reserve).")
            .defineInRange("damage", 6.0, 0.0, 200.0);
        SELF_HARM_ARM = BUILDER
            .comment("She tears her own arm off and grows it back.")
            .define("tearArm", true);
        SELF_HARM_HEAD = BUILDER
            .comment("She punches her own head off and is reborn.")
            .define("punchHead", true);
        SELF_HARM_TAIL = BUILDER
            .comment("The tail comes out by itself and takes a leg.")
            .define("tailTakesLeg", true);

        BUILDER.pop();

        // ---- body ----
        BUILDER.comment("Capella's body.").push("body");

        // A probability from 0 to 1: at 0 a lost head is never reborn, and at 1 it always is.
        HEAD_REBIRTH_CHANCE = BUILDER
            .comment("Chance that a lost head is reborn from the blood pool instead of dying.")
            .defineInRange("headRebirthChance", 0.25, 0.0, 1.0);
        NECK_CUT_LIVES = BUILDER
            .comment("Beast Maw: lives of flesh it costs when someone cuts the lion's neck with a blade.")
            .defineInRange("neckCutLives", 1.0, 0.0, 100.0);
        // The lower bound of 0.05 keeps the speed above zero.
        NECK_CUT_REGEN_SPEED = BUILDER
            .comment("Beast Maw: how fast the arm grows back after the neck is cut (1 = normal, lower = slower).")
            .defineInRange("neckCutRegenSpeed", 0.4, 0.05, 5.0);

        BUILDER.pop();

        // ---- dragon ----
        BUILDER.comment("The black dragon (Transfiguration -> Black Dragon). While you wear it the bar moves change:",
                "Beast Maw is the breath, Paws the claws, Wings the flight, Mutation the tail sweep.").push("dragon");

        // Breath, by phase (5 seconds held, 5-15, then).
        DRAGON_BREATH_DPS_1 = hearts("breathDps1", "Breath, phase 1 (first 5 s of hold): damage per second. A zombie has 20.", 8.0);
        // Phases 2 and 3 share the default of 20. By default, only the hardness values below tell
        // them apart.
        DRAGON_BREATH_DPS_2 = hearts("breathDps2", "Breath, phase 2 (5-15 s): damage per second.", 20.0);
        DRAGON_BREATH_DPS_3 = hearts("breathDps3", "Breath, phase 3 (from 15 s): damage per second.", 20.0);

        DRAGON_CRASH = hearts("crash", "Flying into a wall or the ground fast: damage around, more the faster.", 12.0);
        DRAGON_STOMP = hearts("stomp", "Landing from more than 4 blocks: damage around, more the higher (up to x4).", 10.0);
        DRAGON_CLAW = hearts("claw", "Claws: one swipe.", 14.0);
        DRAGON_TAIL = hearts("tailSweep", "Tail sweep: everyone around.", 10.0);

        // Cooldowns. The breath's is zero by default.
        DRAGON_BREATH_COOLDOWN = ticks("breathCooldown", "Breath: wait after letting go. Free by default: she is Capella.", 0);
        DRAGON_CLAW_COOLDOWN = ticks("clawCooldown", "Claws: wait between swipes.", 12);
        DRAGON_TAIL_COOLDOWN = ticks("tailSweepCooldown", "Tail sweep: wait.", 60);

        // The violet fire the breath lights.
        DRAGON_FIRE_SECONDS = BUILDER
            .comment("Seconds the violet fire keeps burning on whoever it touched. Water does not put it out.")
            .defineInRange("fireSeconds", 6, 0, 600);

        DRAGON_BREAKS_BLOCKS = BUILDER
            .comment("Breath, claws, tail, crash and landing break blocks (also needs the mobGriefing gamerule).",
                "They come back by themselves: Re:AuthCore config, [world] blocksComeBack / blocksComeBackSeconds.")
            .define("breakBlocks", true);
        // Off by default: hundreds of broken blocks at once cost frames.
        DRAGON_BLOCK_PARTICLES = BUILDER
            .comment("The vanilla break particles and sound of the blocks the dragon breaks. Off: hundreds at once cost frames.")
            .define("blockParticles", false);

        // Hardest block each one breaks, by block hardness.
        DRAGON_BREATH_HARDNESS_1 = BUILDER
            .comment("Breath, phase 1: hardest block it burns (grass and plants 0, leaves and snow 0.2).")
            .defineInRange("breathHardness1", 0.25, 0.0, 100.0);
        // The default of 1.25 stops short of stone at 1.5. Phase 1's 0.25 covers leaves at 0.2 but
        // not dirt at 0.5. Phase 3 has no value here.
        DRAGON_BREATH_HARDNESS_2 = BUILDER
            .comment("Breath, phase 2: hardest block it burns (dirt and sand 0.5, sandstone 0.8, terracotta 1.25,",
                "stone 1.5). Phase 3 melts everything but bedrock.")
            .defineInRange("breathHardness2", 1.25, 0.0, 100.0);
        DRAGON_CLAW_HARDNESS = BUILDER
            .comment("Claws: hardest block a swipe tears through.")
            .defineInRange("clawMaxHardness", 3.0, 0.0, 100.0);
        // The default of 0.8 covers leaves (0.2) but not planks (2).
        DRAGON_TAIL_HARDNESS = BUILDER
            .comment("Tail sweep: hardest block it knocks down (leaves 0.2, planks 2).")
            .defineInRange("tailMaxHardness", 0.8, 0.0, 100.0);

        BUILDER.pop();

        // ---- gate ----
        BUILDER.comment("Transfiguration: the Gate button (needs Re:Magic).").push("gate");

        TRANSMUTE_OTHERS_GATE = BUILDER
            .comment("Shows the 'Transmute other's Gate' button: change the Gate of the player you look at.")
            .define("transmuteOthersGate", false);
        // A share between 0 and 1. At the default of 0.35, 35% of healing is lost when the air's
        // mana is at its top.
        GATE_HEAL_PENALTY = BUILDER
            .comment("Transfiguration Gate: healing lost with the air's mana at its top (x3); less in proportion below.",
                "The extra mana only comes at full health and never causes mana sickness.")
            .defineInRange("gateAbsorbHealPenalty", 0.35, 0.0, 1.0);

        BUILDER.pop();

        // ---- client ----
        BUILDER.comment("Client only: how things look.").push("client");
        SCRATCH_SIZE = BUILDER.comment("Size of the claw scratch marks.")
            .defineInRange("scratchSize", 1.0, 0.1, 5.0);
        SCRATCH_TRAIL = BUILDER
            .comment("The scratch is drawn along with the swipe, following the paw.",
                "If false it appears all at once.")
            .define("scratchFollowsPaw", true);
        BUILDER.pop();

        // ---- wounds ----
        BUILDER.comment("Wounds.").push("wounds");
        // Defined last, in its own section, so it appears at the end of the file.
        KEEP_ITEM_ON_ARM_LOSS = BUILDER
            .comment("When Capella loses an arm (voxel damage), the item in her hand stays",
                "in her hand instead of dropping. Off = it drops, like for everyone else.")
            .define("keepItemOnArmLoss", false);
        BUILDER.pop();

        // Build only after the last pop. Anything defined after this line is not in SPEC, and a
        // push left open would nest the sections after it. Keys may repeat across sections, as
        // breakBlocks does in combo and dragon, because each path includes its section.
        SPEC = BUILDER.build();

        // Registered only after SPEC is built. Only these four move toggles are handed to
        // Abilities here, each under the same name as its config key.
        gate("transfiguration", MOVE_TRANSFIGURATION);
        gate("beast_maw", MOVE_BEAST_MAW);
        gate("wings", MOVE_WINGS);
        gate("paws", MOVE_PAWS);
    }

    // === helpers ====================================================

    private static ModConfigSpec.BooleanValue move(String key, String comment) {
        // Every move starts switched on, and turning one off is left to the config.
        return BUILDER.comment(comment).define(key, true);
    }

    /**
     * Every cooldown is bounded to 0..72000 ticks, so at most one hour (72000 / 20 = 3600 s). Zero
     * means no wait.
     */
    private static ModConfigSpec.IntValue ticks(String key, String comment, int def) {
        return BUILDER.comment(comment).defineInRange(key, def, 0, 72000);
    }

    /**
     * Damage values run from 0 to 200 half-hearts. That is 100 hearts, or ten lives at ten hearts
     * a life.
     */
    private static ModConfigSpec.DoubleValue hearts(String key, String comment, double def) {
        return BUILDER.comment(comment).defineInRange(key, def, 0.0, 200.0);
    }

    private static void gate(String ability, ModConfigSpec.BooleanValue toggle) {
        // The toggle is passed as toggle::get, not as its current value, so it is read each time
        // Abilities asks and follows config reloads. The namespace and ability path must match the
        // ids the abilities are registered under.
        Abilities.registerToggle(ResourceLocation.fromNamespaceAndPath("reauthlust", ability),
                toggle::get);
    }

    /**
     * Narrows the double to float for callers that work in float. A value like 0.1 loses some
     * precision on the way.
     */
    public static float f(ModConfigSpec.DoubleValue value) {
        return value.get().floatValue();
    }

}
