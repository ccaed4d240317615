/*
 * Handles a player's connection becoming ready for play: players the account manager already
 * reports as logged in, or can log in automatically, are left alone; everyone else is sent to the
 * void and shown localized welcome and login prompts.
 */
package com.example.serverauth.event;

import com.example.serverauth.LanguageManager;
import com.example.serverauth.account.AccountManager;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerAuthHandler implements ServerPlayConnectionEvents.Join {

    /**
     * Shared account state, queried and changed for each joining player.
     */
    private final AccountManager accountManager;

    public PlayerAuthHandler(AccountManager accountManager) {
        this.accountManager = accountManager;
    }

    @Override
    public void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server) {
        ServerPlayer player = handler.getPlayer();
        // Without a player there is nothing to check or message, so the join is ignored.
        if (player == null) return;

        // 如果已经在登录列表中，就不处理了
        if (accountManager.isLoggedIn(player.getUUID())) return;

        // 自动登录成功则直接返回
        if (accountManager.tryAutoLogin(player)) return;

        // 送入虚空，然后发送欢迎信息
        accountManager.sendToVoid(player);
        
        // The five lines go out in this order, title first and footer last, each text looked up by
        // key when sent.
        player.sendSystemMessage(Component.literal(LanguageManager.get("welcome_title")));
        player.sendSystemMessage(Component.literal(LanguageManager.get("welcome_message")));
        player.sendSystemMessage(Component.literal(LanguageManager.get("login_prompt")));
        player.sendSystemMessage(Component.literal(LanguageManager.get("bind_prompt")));
        player.sendSystemMessage(Component.literal(LanguageManager.get("welcome_footer")));
    }
}
