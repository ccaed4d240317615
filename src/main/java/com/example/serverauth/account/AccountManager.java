/*
 * Keeps the account store and per-player login sessions, and holds unauthenticated players in a
 * blinded, gravity-free spectator state at a fixed void point until they log in. Accounts live in
 * a map keyed by lowercased username, loaded from accounts.json at construction and rewritten in
 * full after each change. Login and auto-login share one sequence: record the session, lift
 * blindness, teleport to a remembered position, restore a game mode and re-enable gravity. Logout
 * reverses this, and the periodic position-lock and timeout checks reuse the same helpers. Legacy
 * unsalted hashes are upgraded to PBKDF2 on successful login.
 */
package com.example.serverauth.account;

import com.example.serverauth.LanguageManager;
import com.example.serverauth.ServerAuthMod;
import com.example.serverauth.config.ConfigManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * 账户管理器 - 处理账户的增删改查、登录验证、绑定等
 */
public class AccountManager {
    /**
     * Keyed by lowercased username, while the AccountData inside keeps the original spelling.
     */
    private final Map<String, AccountData> accounts = new ConcurrentHashMap<>();
    /**
     * Session table mapping a player UUID to the lowercased account name; presence here is all
     * that isLoggedIn checks.
     */
    private final Map<UUID, String> loggedInPlayers = new ConcurrentHashMap<>();
    /**
     * Resolved once from the config directory and used by both loading and saving.
     */
    private final Path accountsFile;
    private final Gson gson;
    private final ConfigManager configManager;
    // 记录登录时间用于会话超时
    private final Map<UUID, Long> lastLoginTime = new ConcurrentHashMap<>();
    // 临时存储退出位置
    private final Map<UUID, Vec3> pendingLocation = new ConcurrentHashMap<>();
    // 保存退出前的游戏模式
    private final Map<UUID, GameType> previousGameMode = new ConcurrentHashMap<>();

    // 加盐密码哈希的前缀与迭代次数
    private static final String SALTED_HASH_PREFIX = "pbkdf2$";
    /**
     * Each hash string records its own iteration count, and checkPassword reads it back, so
     * changing this value affects only hashes made afterwards.
     */
    private static final int HASH_ITERATIONS = 600000;
    /**
     * Shared source of the 16-byte salts.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    // 虚空位置 - 未登录玩家被固定在此处
    public static final Vec3 VOID_POSITION = new Vec3(0, -100, 0);

    // 在类初始化时尝试通过注册表获取 blindness
    private static final Holder<MobEffect> BLINDNESS;
    static {
        // Looks blindness up in the registry first, then tries the MobEffects constant; if both
        // fail, BLINDNESS stays null and applyBlindness falls back to the effect command alone.
        Holder<MobEffect> effect = null;
        try {
            var id = Identifier.parse("minecraft:blindness");
            var opt = BuiltInRegistries.MOB_EFFECT.getOptional(id);
            if (opt.isPresent()) {
                effect = Holder.direct(opt.get());
            }
        } catch (Exception ignored) {}

        // 旧式常量备用
        if (effect == null) {
            try {
                effect = MobEffects.BLINDNESS;
            } catch (Exception ignored) {}
        }
        BLINDNESS = effect;
    }
    
    public AccountManager(ConfigManager configManager) {
        this.configManager = configManager;
        this.gson = new GsonBuilder().setPrettyPrinting().excludeFieldsWithoutExposeAnnotation().create();
        this.accountsFile = configManager.getConfigDir().resolve("accounts.json");
        // A read failure propagates out of this constructor, so construction fails instead of
        // continuing with an empty map.
        loadAccounts();
    }
    
    /**
     * 从文件加载账户数据
     */
    private void loadAccounts() {
        if (Files.exists(accountsFile)) {
            try (Reader reader = new FileReader(accountsFile.toFile())) {
                Type type = new TypeToken<Map<String, AccountData>>(){}.getType();
                Map<String, AccountData> loaded = gson.fromJson(reader, type);
                // Gson yields null for an empty file, and that case simply leaves the map empty.
                if (loaded != null) {
                    accounts.putAll(loaded);
                }
            } catch (IOException e) {
                // 读取失败时中止加载，避免之后的保存覆盖账户文件
                throw new UncheckedIOException(e);
            }
        }
    }
    
    /**
     * 保存账户数据到文件
     */
    public void saveAccounts() {
        try {
            Files.createDirectories(accountsFile.getParent());
            try (Writer writer = new FileWriter(accountsFile.toFile())) {
                // Serialises the whole map each time, replacing the file's previous contents.
                gson.toJson(accounts, writer);
            }
        } catch (IOException ignored) {}
    }
    
    /**
     * 检查玩家是否是OP
     */
    private boolean hasOp(ServerPlayer player) {
        // Returns false until SERVER_STARTED has stored the server, so every op-only operation is
        // refused before then.
        if (player == null) return false;
        MinecraftServer server = ServerAuthMod.getServerInstance();
        if (server == null) return false;

        String[] opNames = server.getPlayerList().getOpNames();
        String playerName = player.getName().getString();

        for (String op : opNames) {
            // Ops are matched by name, ignoring case, not by UUID.
            if (op.equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        return false;
    }
    
    private MinecraftServer getServer() {
        return ServerAuthMod.getServerInstance();
    }

    private BlockPos getSpawnPos(ServerLevel world) {
        // 始终使用世界原点 (0,0,0) 作为重生点
        return BlockPos.ZERO;
    }
    
    /**
     * 创建账户 - 仅OP可用
     */
    public boolean createAccount(String username, String password, ServerPlayer admin, boolean isAdminAccount) {
        // Permission depends only on the issuing player's op status; isAdminAccount just marks the
        // new account.
        if (!hasOp(admin)) {
            admin.sendSystemMessage(Component.literal(LanguageManager.get("only_admin_create")));
            return false;
        }
        
        // Names that differ only in case count as the same account. For example, creating "Steve"
        // after "steve" fails here.
        if (accounts.containsKey(username.toLowerCase())) {
            admin.sendSystemMessage(Component.literal(LanguageManager.get("account_exists")));
            return false;
        }
        
        // Each call draws a fresh salt, so two accounts with the same password still get different
        // stored strings.
        String passwordHash = saltedHash(password);
        AccountData account = new AccountData(username, passwordHash, isAdminAccount);
        accounts.put(username.toLowerCase(), account);
        saveAccounts();
        
        admin.sendSystemMessage(Component.literal(LanguageManager.get("create_success")));
        return true;
    }
    
    /**
     * 删除账户 - 仅OP可用
     */
    public boolean deleteAccount(String username, ServerPlayer admin) {
        if (!hasOp(admin)) {
            admin.sendSystemMessage(Component.literal(LanguageManager.get("permission_denied")));
            return false;
        }
        
        // remove returns the previous value, so a single call both deletes the account and reports
        // whether it existed.
        if (accounts.remove(username.toLowerCase()) != null) {
            saveAccounts();
            admin.sendSystemMessage(Component.literal(LanguageManager.get("delete_success")));
            return true;
        } else {
            admin.sendSystemMessage(Component.literal(LanguageManager.get("delete_fail_not_exist")));
            return false;
        }
    }
    
    /**
     * 修改账户密码 - 仅OP可用
     */
    public boolean setPassword(String username, String newPassword, ServerPlayer admin) {
        if (!hasOp(admin)) {
            admin.sendSystemMessage(Component.literal(LanguageManager.get("permission_denied")));
            return false;
        }

        AccountData account = accounts.get(username.toLowerCase());
        if (account == null) {
            admin.sendSystemMessage(Component.literal(LanguageManager.get("account_not_exist")));
            return false;
        }

        String newHash = saltedHash(newPassword);
        // Only the hash changes; the account's binding and any active session are left as they
        // are.
        account.setPasswordHash(newHash);
        saveAccounts();
        admin.sendSystemMessage(Component.literal(LanguageManager.get("password_changed") + username));
        return true;
    }
    
    /**
     * 获取所有账户列表
     */
    public List<String> listAccounts() {
        // A copy of the lowercased keys, so changing the list does not change the store.
        return new ArrayList<>(accounts.keySet());
    }
    
    /**
     * 获取账户数据
     */
    public AccountData getAccount(String username) {
        return accounts.get(username.toLowerCase());
    }
    
    /**
     * 登录账号
     */
    public boolean login(String username, String password, ServerPlayer player, boolean bind) {
        // A player may log in only to the account whose name equals their own, ignoring case.
        if (!username.equalsIgnoreCase(player.getName().getString())) {
            player.sendSystemMessage(Component.literal(LanguageManager.get("login_mismatch")));
            return false;
        }
        
        AccountData account = accounts.get(username.toLowerCase());
        if (account == null) {
            player.sendSystemMessage(Component.literal(LanguageManager.get("account_not_exist")));
            return false;
        }
        
        // checkPassword chooses the hashing scheme from the stored string's prefix.
        if (!checkPassword(password, account.getPasswordHash())) {
            player.sendSystemMessage(Component.literal(LanguageManager.get("wrong_password")));
            return false;
        }
        // 旧的无盐哈希在登录成功时换成加盐哈希
        if (!account.getPasswordHash().startsWith(SALTED_HASH_PREFIX)) {
            // The upgrade is possible only here, because the plaintext has just been verified.
            account.setPasswordHash(saltedHash(password));
            saveAccounts();
        }
        
        // 登录成功
        loggedInPlayers.put(player.getUUID(), username.toLowerCase());
        // The session is recorded before any teleport, so the next position-lock pass sees the
        // player as logged in and leaves them where they land. There are two clocks: this map
        // times the session for checkSessionTimeouts, while the account field is persisted and
        // drives auto-login expiry.
        lastLoginTime.put(player.getUUID(), System.currentTimeMillis());
        account.setLastLoginTime(System.currentTimeMillis());
        removeBlindness(player);

        // 传送期间设置无敌
        player.setInvulnerable(true);

        // A location stored by logout during this server run takes precedence over the saved
        // coordinates, and removing it means it is used only once.
        Vec3 pos = pendingLocation.remove(player.getUUID());
        if (pos == null) {
            // 回退到账户保存的位置
            pos = new Vec3(account.getLastPosX(), account.getLastPosY(), account.getLastPosZ());
        }

        // Example: a new account that never logged out has lastPos (0,0,0), which is not the void
        // point, so the player goes to the origin. Only exactly (0,-100,0) falls through to the
        // spawn branch.
        if (pos != null && !pos.equals(VOID_POSITION)) {
            player.teleportTo(pos.x, pos.y, pos.z);
        } else {
            // 无有效位置时传送到重生点
            MinecraftServer server = getServer();
            if (server != null) {
                ServerLevel world = server.overworld();
                BlockPos spawnPos = getSpawnPos(world);
                // getSpawnPos always returns the origin; the overworld is fetched only to pass to
                // it.
                player.teleportTo(spawnPos.getX(), spawnPos.getY(), spawnPos.getZ());
            }
        }

        // 恢复无敌状态
        player.setInvulnerable(false);

        boolean preserve = configManager.getConfig().isLoginModePreserve();
        if (preserve) {
            // Logout captured this mode before the void switched the player to spectator; removing
            // it means it is applied only once.
            GameType mode = previousGameMode.remove(player.getUUID());
            if (mode != null) {
                player.setGameMode(mode);
            } else {
                // 若无记录，设置为生存模式（安全默认）
                player.setGameMode(GameType.SURVIVAL);
            }
        } else {
            // 强制切换到生存模式
            player.setGameMode(GameType.SURVIVAL);
        }
        // 恢复重力（如果之前没有）
        player.setNoGravity(false);

        player.sendSystemMessage(Component.literal(LanguageManager.get("login_success")));
        
        // Binding happens only after every login step has succeeded, and bindAccount first clears
        // any other account bound to this UUID.
        if (bind) {
            bindAccount(username, player.getUUID());
            player.sendSystemMessage(Component.literal(LanguageManager.get("bind_success")));
        }
        
        return true;
    }
    
    /**
     * 尝试通过绑定的UUID自动登录
     */
    public boolean tryAutoLogin(ServerPlayer player) {
        // Only the UUID binding is checked here; no password is involved.
        AccountData account = getAccountByBoundUUID(player.getUUID());
        if (account == null) {
            // With no bound account, any remembered location is dropped so that it is not reused
            // later.
            pendingLocation.remove(player.getUUID());
            return false;
        }
        
        // 检查绑定是否过期
        int expiryDays = configManager.getConfig().getAutoLoginExpiryDays();
        // Zero or a negative value disables expiry.
        if (expiryDays > 0) {
            Long lastTime = account.getLastLoginTime();
            // Example: 7 days gives 7 × 86,400,000 = 604,800,000 ms. The 24L makes the product a
            // long, so large day counts do not overflow an int.
            if (lastTime == null || System.currentTimeMillis() - lastTime > expiryDays * 24L * 60L * 60L * 1000L) {
                // 绑定已过期，需要重新登录
                return false;
            }
        }
        
        // 自动登录成功
        loggedInPlayers.put(player.getUUID(), account.getUsername().toLowerCase());
        // Both clocks restart, so each auto-login extends the expiry window by its full length.
        lastLoginTime.put(player.getUUID(), System.currentTimeMillis());
        account.setLastLoginTime(System.currentTimeMillis());
        removeBlindness(player);
            // 在服务器线程中再次清除盲目效果
            MinecraftServer server = getServer();
            if (server != null) {
                server.execute(() -> removeBlindness(player));
            }

        // 传送期间设置无敌
        player.setInvulnerable(true);

        Vec3 pos = pendingLocation.remove(player.getUUID());
        if (pos == null) {
            // 返回账户保存的位置
            pos = new Vec3(account.getLastPosX(), account.getLastPosY(), account.getLastPosZ());
        }

        if (pos != null && !pos.equals(VOID_POSITION)) {
            player.teleportTo(pos.x, pos.y, pos.z);
        } else {
            if (server != null) {
                ServerLevel world = server.overworld();
                BlockPos spawnPos = getSpawnPos(world);
                player.teleportTo(spawnPos.getX(), spawnPos.getY(), spawnPos.getZ());
            }
        }

        // 恢复无敌状态
        player.setInvulnerable(false);

        boolean preserve = configManager.getConfig().isLoginModePreserve();
        if (preserve) {
            GameType mode = previousGameMode.remove(player.getUUID());
            if (mode != null) {
                player.setGameMode(mode);
            } else {
                player.setGameMode(GameType.SURVIVAL);
            }
        } else {
            player.setGameMode(GameType.SURVIVAL);
        }
        // 恢复重力
        player.setNoGravity(false);

        // Unlike login, nothing here requires the account name to match the player's name; the
        // binding alone decides which account is used.
        player.sendSystemMessage(Component.literal(LanguageManager.get("auto_login_success") + account.getUsername()));
        
        // 在自动登录后再次延迟清除盲目效果
        if (server != null) {
            server.execute(() -> removeBlindness(player));
        }

        return true;
    }
    
    /**
     * 登出玩家
     */
    public void logout(ServerPlayer player) {
        if (player == null || player.getUUID() == null) {
            return;
        }

        UUID uuid = player.getUUID();
        // Position and game mode are recorded only for a logged-in player, but every player is
        // still sent to the void below.
        if (loggedInPlayers.containsKey(uuid)) {
            // 只记录不在虚空位置的有效位置
            if (!player.position().equals(VOID_POSITION)) {
                // Kept in memory for the next login during this server run, which prefers it over
                // the saved coordinates.
                pendingLocation.put(uuid, player.position());
            }
            // 保存位置到账户数据
            String username = loggedInPlayers.get(uuid);
            if (username != null) {
                AccountData account = accounts.get(username.toLowerCase());
                if (account != null) {
                    // 仅在有效位置时才保存，避免保存虚空坐标
                    Vec3 pos = player.position();
                    if (!pos.equals(VOID_POSITION)) {
                        account.setLastPos(pos.x, pos.y, pos.z);
                        saveAccounts();
                    }
                }
            }
            // Captured before sendToVoid switches the player to spectator; recording it afterwards
            // would always store spectator.
            previousGameMode.put(uuid, player.gameMode.getGameModeForPlayer());
            loggedInPlayers.remove(uuid);
        }
        // 传送到虚空
        sendToVoid(player);
    }
    
    /**
     * 检查玩家是否已登录
     */
    public boolean isLoggedIn(UUID uuid) {
        return loggedInPlayers.containsKey(uuid);
    }
    
    /**
     * 根据UUID获取绑定的账户
     */
    public AccountData getAccountByBoundUUID(UUID uuid) {
        // A linear scan that returns the first match in map iteration order.
        for (AccountData acc : accounts.values()) {
            if (acc.getBoundUUID() != null && acc.getBoundUUID().equals(uuid)) {
                return acc;
            }
        }
        return null;
    }
    
    /**
     * 绑定账户到UUID
     */
    public boolean bindAccount(String username, UUID uuid) {
        AccountData account = accounts.get(username.toLowerCase());
        if (account == null) {
            return false;
        }

        // 解除旧的绑定
        AccountData existing = getAccountByBoundUUID(uuid);
        // Clearing another account's binding keeps each UUID on at most one account through this
        // path. Rebinding the same account just overwrites its UUID.
        if (existing != null && !existing.getUsername().equalsIgnoreCase(username)) {
            existing.setBoundUUID(null);
        }

        account.setBoundUUID(uuid);
        saveAccounts();
        return true;
    }
    
    /**
     * 取消绑定
     */
    public boolean unbindAccount(String username) {
        AccountData account = accounts.get(username.toLowerCase());
        if (account == null) {
            return false;
        }

        // Only the binding is cleared; an active session for the account continues.
        account.setBoundUUID(null);
        saveAccounts();
        return true;
    }
    
    /**
     * 传送到虚空
     */
    public void sendToVoid(ServerPlayer player) {
        MinecraftServer server = getServer();
        // Before the server has started, nothing happens here, including the spectator switch.
        if (server == null) {
            return;
        }

        // 不保存虚空坐标，登录时会使用账户数据中的保存位置
        // 传送到固定的虚空位置
        player.teleportTo(VOID_POSITION.x, VOID_POSITION.y, VOID_POSITION.z);
        // 设置为观察者模式
        player.setGameMode(GameType.SPECTATOR);
        // 设置为无重力，防止掉落
        player.setNoGravity(true);
        applyBlindness(player);

        // 在服务器线程中再次施加盲目效果（仍未登录时）
        server.execute(() -> {
            // The reapplication is skipped if the player has left or logged in by the time it
            // runs, so it cannot blind a player who has just authenticated.
            if (!player.isRemoved() && !isLoggedIn(player.getUUID())) {
                applyBlindness(player);
            }
        });
    }

    private void applyBlindness(ServerPlayer player) {
        // 优先使用注册表中的 effect 实例
        if (BLINDNESS != null) {
            // 先移除可能已有的相同效果，然后添加新效果（设置为极长时间、无可视化）
            player.removeEffect(BLINDNESS);
            // The arguments are 999,999 ticks (about 13.9 hours at 20 ticks per second), amplifier
            // 0 for level I, not ambient, no particles and the icon shown.
            player.addEffect(new MobEffectInstance(BLINDNESS, 999999, 0, false, false, true));

            // 校验是否生效
            if (player.hasEffect(BLINDNESS)) {
                return;
            }
        }

        // 作为备用，使用命令方式强制应用（控制台执行）
        try {
            // Runs with the server's own command source, so the player's permissions do not
            // matter; any parse or execution error is swallowed.
            String command = "effect give " + player.getName().getString() + " blindness 999999 0 true";
            MinecraftServer server = getServer();
            if (server != null) {
                CommandSourceStack source = server.createCommandSourceStack();
                server.getCommands().getDispatcher().execute(command, source);
            }
        } catch (Exception ignored) {
        }
    }

    private void removeBlindness(ServerPlayer player) {
        // 优先直接移除注册表实例
        if (BLINDNESS != null) {
            // Both removal paths always run, unlike applyBlindness, which stops after a successful
            // direct add.
            player.removeEffect(BLINDNESS);
        }

        // 尝试使用命令清除（备用方案）
        try {
            String command = "effect clear " + player.getName().getString() + " blindness";
            MinecraftServer server = getServer();
            if (server != null) {
                CommandSourceStack source = server.createCommandSourceStack();
                server.getCommands().getDispatcher().execute(command, source);
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * 强制登出玩家（超时）
     */
    public void forceLogout(ServerPlayer player) {
        // Logout saves position and mode and moves the player to the void before the timeout
        // message is sent.
        logout(player);
        player.sendSystemMessage(Component.literal(LanguageManager.get("session_timeout")));
    }
    
    /**
     * 检查所有登录过期的玩家
     */
    public void checkSessionTimeouts(MinecraftServer server) {
        int timeoutMinutes = configManager.getConfig().getSessionTimeoutMinutes();
        // Zero or a negative value disables session timeouts.
        if (timeoutMinutes <= 0) return;

        long now = System.currentTimeMillis();
        // Example: 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms. The clock starts at login and
        // is not reset by activity.
        long timeoutMs = timeoutMinutes * 60 * 1000L;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID uuid = player.getUUID();
            if (loggedInPlayers.containsKey(uuid)) {
                Long lastTime = lastLoginTime.get(uuid);
                // A logged-in player with no recorded login time is never timed out.
                if (lastTime != null && now - lastTime > timeoutMs) {
                    forceLogout(player);
                }
            }
        }
    }
    
    /**
     * 检查并锁定未登录玩家的位置
     */
    public void checkPlayerPositionLock(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!isLoggedIn(player.getUUID())) {
                // 如果玩家不在虚空位置，立即传送回去
                if (!player.position().equals(VOID_POSITION)) {
                    // The comparison is exact, so any drift from the void point causes a teleport
                    // back, and no-gravity and blindness are reapplied with it.
                    player.teleportTo(VOID_POSITION.x, VOID_POSITION.y, VOID_POSITION.z);
                    player.setNoGravity(true);
                    applyBlindness(player);
                }
            }
        }
    }
    
    /**
     * 踢出未登录玩家
     */
    public void kickUnloggedPlayers(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!isLoggedIn(player.getUUID())) {
                // Every online player without a session is disconnected, however long they have
                // been connected.
                player.connection.disconnect(Component.literal(LanguageManager.get("kick_message")));
            }
        }
    }
    
    /**
     * 旧的无盐密码哈希（SHA-256），仅用于校验旧账户
     */
    private String hashPassword(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset.
            byte[] hash = md.digest(password.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits (for example, 0x0a becomes "0a"),
                // giving 64 characters for the 32-byte digest.
                String hex = String.format("%02x", b);
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 加盐密码哈希（PBKDF2）：pbkdf2$迭代次数$盐$哈希
     */
    private String saltedHash(String password) {
        // A fresh 16-byte salt appears as 32 hex characters in the stored string, followed by the
        // 64-character derived hash.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return SALTED_HASH_PREFIX + HASH_ITERATIONS + "$" + HexFormat.of().formatHex(salt) + "$"
                + pbkdf2(password, salt, HASH_ITERATIONS);
    }

    /**
     * 校验密码，兼容旧的无盐哈希
     */
    private boolean checkPassword(String password, String storedHash) {
        // Strings without the prefix are treated as legacy SHA-256 hex and compared directly.
        if (!storedHash.startsWith(SALTED_HASH_PREFIX)) {
            return storedHash.equals(hashPassword(password));
        }
        // Splitting "pbkdf2$600000$salt$hash" on '$' gives four parts: 0 is the prefix, 1 the
        // iteration count, 2 the salt hex and 3 the expected hash. The password is re-derived with
        // the stored salt and count and compared as hex.
        String[] parts = storedHash.split("\\$");
        return parts[3].equals(pbkdf2(password, HexFormat.of().parseHex(parts[2]), Integer.parseInt(parts[1])));
    }

    private String pbkdf2(String password, byte[] salt, int iterations) {
        try {
            // A 256-bit key length yields 32 bytes, which is 64 hex characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
            return HexFormat.of().formatHex(
                    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException e) {
            // A missing algorithm is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
