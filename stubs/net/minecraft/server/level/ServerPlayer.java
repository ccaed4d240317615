// Stand-in for Minecraft, written from what the mod calls: not the real game.
package net.minecraft.server.level;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** A connected player: his messages print to the console, the rest is held as state. */
public class ServerPlayer {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public final ServerGamePacketListenerImpl connection;
    private final UUID uuid;
    private final Component name;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private Vec3 position = new Vec3(0, 64, 0);
    private boolean noGravity;
    private boolean invulnerable;
    private boolean removed;

    /** Joins at 0 64 0 in survival, with the offline-mode UUID of the name. */
    public ServerPlayer(MinecraftServer server, String name) {
        this.name = Component.literal(name);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return name;
    }

    public void sendSystemMessage(Component message) {
        // Prints to standard output instead of sending the message to the client as the game does.
        System.out.println("[" + name.getString() + "] " + message.getString());
    }

    public void teleportTo(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public void setGameMode(GameType gameType) {
        gameMode.gameType = gameType;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void addEffect(MobEffectInstance effect) {
        // Always replaces the held effect and never lets it expire, where the game keeps the
        // stronger or longer one and counts durations down.
        effects.put(effect.getEffect(), effect);
    }

    public void removeEffect(Holder<MobEffect> effect) {
        effects.remove(effect);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved() {
        removed = true;
    }

    /** What the console's status line prints. */
    public String status() {
        return name.getString() + " at " + position + ", " + gameMode.gameType.name().toLowerCase(Locale.ROOT)
                + ", noGravity=" + noGravity + ", invulnerable=" + invulnerable + ", effects="
                + effects.keySet().stream().map(Holder::value).toList();
    }
}
