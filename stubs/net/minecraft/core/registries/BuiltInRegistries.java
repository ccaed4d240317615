// Stand-in for Minecraft, written from what the mod calls: not the real game.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

import java.util.Map;

public final class BuiltInRegistries {
    public static final Registry<MobEffect> MOB_EFFECT =
            new Registry<>(Map.of(Identifier.parse("minecraft:blindness"), MobEffects.BLINDNESS.value()));

    private BuiltInRegistries() {
    }
}
