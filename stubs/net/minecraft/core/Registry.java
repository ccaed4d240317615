// Stand-in for Minecraft, written from what the mod calls: not the real game.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

import java.util.Map;
import java.util.Optional;

public class Registry<T> {
    private final Map<Identifier, T> entries;

    public Registry(Map<Identifier, T> entries) {
        this.entries = entries;
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(entries.get(id));
    }
}
