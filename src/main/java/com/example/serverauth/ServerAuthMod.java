/*
 * Bootstraps the authentication mod on the server. It loads configuration, sets up language
 * lookups and the account store, then registers the command, join, disconnect, stop and tick
 * hooks, which all share one AccountManager. Static getters give other classes the config, the
 * account manager and the running server. The server reference stays null until the server has
 * started, so anything reached earlier sees no server.
 */
package com.example.serverauth;

import com.example.serverauth.account.AccountManager;
import com.example.serverauth.command.AuthCommand;
import com.example.serverauth.config.ConfigManager;
import com.example.serverauth.event.PlayerAuthHandler;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务器认证模块主类
 */
public class ServerAuthMod implements ModInitializer {
    public static final String MOD_ID = "serverauth";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    private static AccountManager accountManager;
    private static ConfigManager configManager;
    /**
     * Set from the SERVER_STARTED callback. AccountManager relies on it for op checks and
     * teleports, which are refused or skipped while it is null.
     */
    private static MinecraftServer serverInstance;

    public static MinecraftServer getServerInstance() {
        return serverInstance;
    }
    
    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Server Authentication Mod");
        
        // 初始化配置管理器
        configManager = new ConfigManager();
        // Config must be loaded first because the language manager and the account manager both
        // read it, and AccountManager resolves its accounts file from the config directory in its
        // constructor.
        configManager.loadConfig();
        
        // 初始化语言管理器
        LanguageManager.init(configManager);
        
        // 初始化账户管理器
        accountManager = new AccountManager(configManager);
        
        // 注册命令
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            AuthCommand.register(dispatcher, accountManager);
        });
        
        // 注册玩家加入事件处理器
        ServerPlayConnectionEvents.JOIN.register(new PlayerAuthHandler(accountManager));
        
        // 注册服务器关闭事件（保存账户数据）
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Persists every account, including bindings and saved positions, before the server
            // shuts down.
            accountManager.saveAccounts();
            LOGGER.info("Server authentication data saved");
        });

        // 注册玩家断开连接事件（保存位置并传送到虚空）
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            try {
                ServerPlayer player = handler.getPlayer();
                // Logout records the player's position and game mode and sends them to the void;
                // any exception is only logged as a warning, so the disconnect itself goes ahead.
                accountManager.logout(player);
            } catch (Exception e) {
                LOGGER.warn("Error during player disconnect: " + e.getMessage());
            }
        });

        // 添加每秒检查会话超时和位置锁定
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            if (server.getTickCount() % 20 == 0) { // 每秒检查一次
                // Both checks scan the full online player list, so they run only on ticks
                // divisible by 20 rather than on every tick.
                accountManager.checkPlayerPositionLock(server);
                accountManager.checkSessionTimeouts(server);
            }
        });
        
        // 在服务器启动时存储服务器实例
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            serverInstance = server;
            LOGGER.info("Server instance stored.");
        });
        
        LOGGER.info("Server Authentication Mod initialized successfully!");
    }
    
    public static AccountManager getAccountManager() {
        return accountManager;
    }
    
    public static ConfigManager getConfigManager() {
        return configManager;
    }
}
