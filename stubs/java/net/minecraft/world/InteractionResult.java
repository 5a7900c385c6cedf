// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome of a use/interaction.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, SUCCESS_NO_ITEM_USED, CONSUME, CONSUME_PARTIAL, PASS, FAIL;
}
