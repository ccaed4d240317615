// Stand-in for Minecraft, written from what the mod calls: not the real game.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Kicks the player: he leaves the server after the task now running, as the connection closes. */
    public void disconnect(Component reason) {
        // Sends no disconnect packet and closes nothing, unlike Minecraft.
        server.execute(() -> {
            if (!player.isRemoved()) {
                System.out.println(player.getName().getString() + " was kicked: " + reason.getString());
                server.getPlayerList().remove(player);
            }
        });
    }
}
