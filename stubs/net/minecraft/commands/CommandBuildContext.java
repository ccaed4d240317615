// Stand-in for Minecraft, written from what the mod calls: not the real game.
package net.minecraft.commands;

public interface CommandBuildContext {
}
