/*
 * Registers the mod's Brigadier commands: an OP-only /auth tree for account management and login
 * mode, the player commands /login, /logout and /unbind, and an OP-only /change for the message
 * language. Each executes lambda calls a private handler. The handler reads string arguments from
 * the context and either hands them to the shared AccountManager or edits the ConfigManager config
 * and saves it. Server and config are reached through static ServerAuthMod accessors, and every
 * reply text comes from LanguageManager keys. Handlers that check the source return 0 when it is
 * not a player, and a few also return 0 on a reported failure; otherwise the result is 1.
 */
package com.example.serverauth.command;

import com.example.serverauth.LanguageManager;
import com.example.serverauth.ServerAuthMod;
import com.example.serverauth.account.AccountData;
import com.example.serverauth.account.AccountManager;
import com.example.serverauth.config.ConfigManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class AuthCommand {
    /**
     * Builds one isOp predicate and shares it between /auth and /change.
     * StringArgumentType.string() reads one word or a quoted string, so a password containing
     * spaces has to be quoted. The "-admin", "-b" and "--bind" literals hang under the password
     * node, so the plain command and the flagged command reach the same handler with a different
     * boolean.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, AccountManager accountManager) {
        // 检查OP权限的谓词
        Predicate<CommandSourceStack> isOp = (source) -> {
            // Sources with no player, such as the server console or a command block, get false
            // here, so they cannot run /auth or /change at all.
            ServerPlayer player = source.getPlayer();
            if (player == null) return false;
            MinecraftServer server = ServerAuthMod.getServerInstance();
            // If the mod has no stored server instance yet, the predicate denies the command
            // rather than failing.
            if (server == null) return false;
            
            // 获取OP的名字列表
            String[] opNames = server.getPlayerList().getOpNames();
            String playerName = player.getName().getString();
            // Matches only by name and ignores case, so an op entry "Steve" admits a player named
            // "steve". The OP permission level is not checked.
            for (String op : opNames) {
                if (op.equalsIgnoreCase(playerName)) {
                    return true;
                }
            }
            return false;
        };

        // Admin auth commands (OP only)
        dispatcher.register(Commands.literal("auth")
                .requires(isOp)  // OP required for main auth command
                .then(Commands.literal("create")
                        .then(Commands.argument("username", StringArgumentType.string())
                                .then(Commands.argument("password", StringArgumentType.string())
                                        .executes(ctx -> createAccount(ctx, accountManager, false))
                                        .then(Commands.literal("-admin")
                                                .executes(ctx -> createAccount(ctx, accountManager, true))))))
                .then(Commands.literal("delete")
                        .then(Commands.argument("username", StringArgumentType.string())
                                .executes(ctx -> deleteAccount(ctx, accountManager))))
                .then(Commands.literal("setpassword")
                        .then(Commands.argument("username", StringArgumentType.string())
                                .then(Commands.argument("newPassword", StringArgumentType.string())
                                        .executes(ctx -> setPassword(ctx, accountManager)))))
                .then(Commands.literal("unbind")
                        .then(Commands.argument("username", StringArgumentType.string())
                                .executes(ctx -> adminUnbind(ctx, accountManager))))
                .then(Commands.literal("list")
                        .executes(ctx -> listAccounts(ctx, accountManager)))
                .then(Commands.literal("kickall")
                        .executes(ctx -> kickUnlogged(ctx, accountManager)))
                .then(Commands.literal("loginmode")
                        .then(Commands.literal("preserve")
                                .executes(ctx -> setLoginModePreserve(ctx, true)))
                        .then(Commands.literal("survival")
                                .executes(ctx -> setLoginModePreserve(ctx, false)))));

        // Player auth commands
        dispatcher.register(Commands.literal("login")
                .then(Commands.argument("username", StringArgumentType.string())
                        .then(Commands.argument("password", StringArgumentType.string())
                                .executes(ctx -> login(ctx, accountManager, false))
                                .then(Commands.literal("-b")
                                        .executes(ctx -> login(ctx, accountManager, true)))
                                .then(Commands.literal("--bind")
                                        .executes(ctx -> login(ctx, accountManager, true))))));

        // Neither /logout nor /unbind has a requires clause, so any player can run them.
        dispatcher.register(Commands.literal("logout")
                .executes(ctx -> logout(ctx, accountManager)));
        
        dispatcher.register(Commands.literal("unbind")
                .executes(ctx -> unbindSelf(ctx, accountManager)));
        
        // Language change commands (OP only)
        dispatcher.register(Commands.literal("change")
                .requires(isOp)  // OP required for change command
                .then(Commands.literal("chinese")
                        .executes(ctx -> changeLanguage(ctx, "zh")))
                .then(Commands.literal("english")
                        .executes(ctx -> changeLanguage(ctx, "en")))
                .then(Commands.literal("spanish")
                        .executes(ctx -> changeLanguage(ctx, "es")))
                .then(Commands.literal("french")
                        .executes(ctx -> changeLanguage(ctx, "fr")))
                .then(Commands.literal("russian")
                        .executes(ctx -> changeLanguage(ctx, "ru")))
                .then(Commands.literal("arabic")
                        .executes(ctx -> changeLanguage(ctx, "ar"))));
    }

    /**
     * The result of the manager call is not inspected, so this returns 1 whether or not the
     * account was created. The player is passed along so the manager can address its replies.
     */
    private static int createAccount(CommandContext<CommandSourceStack> ctx, AccountManager am, boolean isAdmin) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        
        // These names must match the argument names used in register; Brigadier throws if the
        // context has no argument by that name.
        String username = StringArgumentType.getString(ctx, "username");
        String password = StringArgumentType.getString(ctx, "password");
        am.createAccount(username, password, player, isAdmin);
        return 1;
    }

    /**
     * Returns 1 once the manager is called; any success or failure reply is left to the manager,
     * which receives the player.
     */
    private static int deleteAccount(CommandContext<CommandSourceStack> ctx, AccountManager am) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        
        String username = StringArgumentType.getString(ctx, "username");
        am.deleteAccount(username, player);
        return 1;
    }

    /**
     * Reads "newPassword", the argument name registered for setpassword, not "password" as in
     * create.
     */
    private static int setPassword(CommandContext<CommandSourceStack> ctx, AccountManager am) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        
        String username = StringArgumentType.getString(ctx, "username");
        String newPassword = StringArgumentType.getString(ctx, "newPassword");
        am.setPassword(username, newPassword, player);
        return 1;
    }
    
    /**
     * Has no player check, so the reply goes to whatever source ran the command.
     */
    private static int listAccounts(CommandContext<CommandSourceStack> ctx, AccountManager am) {
        CommandSourceStack source = ctx.getSource();
        source.sendSystemMessage(Component.literal(LanguageManager.get("account_list_header")));
        
        for (String acc : am.listAccounts()) {
            AccountData data = am.getAccount(acc);
            // A name whose data lookup returns null is listed as unbound rather than skipped.
            String bound = data != null && data.isBound() ? LanguageManager.get("account_list_item_bound") : LanguageManager.get("account_list_item_unbound");
            // §7 and §f are Minecraft formatting codes for gray and white, giving a gray dash
            // before a white name.
            source.sendSystemMessage(Component.literal("§7- §f" + acc + " " + bound));
        }
        
        source.sendSystemMessage(Component.literal(LanguageManager.get("account_list_footer")));
        return 1;
    }
    
    /**
     * The reply is the localized prefix with the username appended, for example the
     * unbind_admin_success text followed by "alice". Returns 0 when the manager reports the unbind
     * failed.
     */
    private static int adminUnbind(CommandContext<CommandSourceStack> ctx, AccountManager am) {
        String username = StringArgumentType.getString(ctx, "username");
        if (am.unbindAccount(username)) {
            ctx.getSource().sendSystemMessage(Component.literal(LanguageManager.get("unbind_admin_success") + username));
            return 1;
        }
        ctx.getSource().sendSystemMessage(Component.literal(LanguageManager.get("unbind_admin_fail") + username));
        return 0;
    }

    /**
     * Reports kickall_success and returns 1 every time, because the manager call returns nothing
     * to check.
     */
    private static int kickUnlogged(CommandContext<CommandSourceStack> ctx, AccountManager am) {
        am.kickUnloggedPlayers(ctx.getSource().getServer());
        ctx.getSource().sendSystemMessage(Component.literal(LanguageManager.get("kickall_success")));
        return 1;
    }

    /**
     * The bind flag is true only for the "-b" or "--bind" variants. The return value mirrors the
     * manager's boolean, and this handler sends no message of its own.
     */
    private static int login(CommandContext<CommandSourceStack> ctx, AccountManager am, boolean bind) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        
        String username = StringArgumentType.getString(ctx, "username");
        String password = StringArgumentType.getString(ctx, "password");
        
        if (am.login(username, password, player, bind)) {
            return 1;
        }
        return 0;
    }

    /**
     * Calls the manager's logout first, then puts the player into spectator mode and confirms. No
     * manager result is checked, so it always returns 1 for a player.
     */
    private static int logout(CommandContext<CommandSourceStack> ctx, AccountManager am) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        am.logout(player);
        player.setGameMode(GameType.SPECTATOR);
        player.sendSystemMessage(Component.literal(LanguageManager.get("logout_success")));
        return 1;
    }
    
    private static int unbindSelf(CommandContext<CommandSourceStack> ctx, AccountManager am) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        
        // 先找到这个 UUID 绑定的账号
        AccountData account = am.getAccountByBoundUUID(player.getUUID());
        // A missing binding and a failed unbind both end with the same unbind_fail_no_bind message
        // and a result of 0.
        if (account != null && am.unbindAccount(account.getUsername())) {
            player.sendSystemMessage(Component.literal(LanguageManager.get("unbind_success")));
            return 1;
        }
        player.sendSystemMessage(Component.literal(LanguageManager.get("unbind_fail_no_bind")));
        return 0;
    }
    
    /**
     * Writes and saves the config only when the code differs. For example, with "en" stored,
     * /change english sends language_already_set with the English display name and saves nothing.
     * Both branches build the display text from the key "language_display_" plus the code.
     */
    private static int changeLanguage(CommandContext<CommandSourceStack> ctx, String langCode) {
        CommandSourceStack source = ctx.getSource();
        ConfigManager.Config config = ServerAuthMod.getConfigManager().getConfig();
        String oldLang = config.getLanguage();
        
        if (!oldLang.equals(langCode)) {
            config.setLanguage(langCode);
            ServerAuthMod.getConfigManager().saveConfig();
            String langDisplay = LanguageManager.get("language_display_" + langCode);
            source.sendSystemMessage(Component.literal(LanguageManager.get("language_changed") + langDisplay));
        } else {
            String langDisplay = LanguageManager.get("language_display_" + langCode);
            source.sendSystemMessage(Component.literal(LanguageManager.get("language_already_set") + langDisplay));
        }
        
        return 1;
    }
    
    /**
     * Sets and saves the flag even when it already has that value, then names the mode:
     * preserve=true uses login_mode_preserve and false uses login_mode_survival.
     */
    private static int setLoginModePreserve(CommandContext<CommandSourceStack> ctx, boolean preserve) {
        CommandSourceStack source = ctx.getSource();
        ConfigManager.Config config = ServerAuthMod.getConfigManager().getConfig();
        
        config.setLoginModePreserve(preserve);
        ServerAuthMod.getConfigManager().saveConfig();
        
        String modeName = LanguageManager.get(preserve ? "login_mode_preserve" : "login_mode_survival");
        source.sendSystemMessage(Component.literal(LanguageManager.get("login_mode_changed") + modeName));
        
        return 1;
    }
}
