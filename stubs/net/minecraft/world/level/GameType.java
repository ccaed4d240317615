// Stand-in for Minecraft, written from what the mod calls: not the real game.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
