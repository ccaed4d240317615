// Stand-in for Minecraft, written from what the mod calls: not the real game.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> BLINDNESS = Holder.direct(new MobEffect("minecraft:blindness"));

    private MobEffects() {
    }
}
