/*
 * Each test boots a server in its own folder and sends it two kinds of lines: console commands and
 * player commands written as "Name /command". It then checks the replies, the players' status
 * lines and the JSON files under config/serverauth. Several tests restart on one folder and edit
 * its files in between, to check what the mod loads and saves. A status call is used as a barrier
 * before reading files or calling printed, since its reply comes after the earlier lines have run.
 * Replies are in Chinese unless the config language is "en".
 */
package com.example.serverauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Each job of the mod, as the stand-in server loads it through fabric.mod.json. */
class ServerAuthTest {
    /**
     * Status tail of a player held before login: y -100, spectator, no gravity, blindness; it is
     * compared to whole status lines, so its format must match exactly.
     */
    private static final String IN_VOID =
            " at 0.0 -100.0 0.0, spectator, noGravity=true, invulnerable=false, effects=[minecraft:blindness]";
    /**
     * Makes Steve an operator, which the /auth commands require; the non-op Alex sees them as
     * unknown commands.
     */
    private static final String OP_STEVE = "op Steve";
    private static final String LOGIN_SUCCESS = "§a登录成功！";

    /**
     * Doubles print through Double.toString, so playing(5, 70, 5, "survival") gives " at 5.0 70.0
     * 5.0, survival, noGravity=false, invulnerable=false, effects=[]".
     */
    private static String playing(double x, double y, double z, String mode) {
        return " at " + x + " " + y + " " + z + ", " + mode + ", noGravity=false, invulnerable=false, effects=[]";
    }

    /**
     * Name-based (version 3) UUID of "OfflinePlayer:" plus the name, the value the test expects
     * the accounts file to store as boundUUID.
     */
    private static String offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    void startWritesDefaultConfigAndLoadsSavedFilesOnNextStart() throws Exception {
        // Folder made apart from the server so that three runs can share it.
        Path dir = Server.folder("start");
        try (Server server = new Server(dir)) {
            server.send(OP_STEVE, "join Steve", "Steve /auth create steve pw");
            // Once the creation is confirmed, config.json exists and should hold the defaults
            // checked below.
            server.expect("账号创建成功");
            JsonObject config = server.json("config.json");
            assertEquals("zh", config.get("language").getAsString());
            assertTrue(config.get("loginModePreserve").getAsBoolean());
            assertEquals(30, config.get("sessionTimeoutMinutes").getAsInt());
        }
        Path configFile = dir.resolve("config/serverauth/config.json");
        // Plain text replace switches the next run to English, which the second run's greeting
        // then shows.
        Files.writeString(configFile, Files.readString(configFile).replace("\"zh\"", "\"en\""));
        // an account file of before, with the unsalted SHA-256 of "pw"
        Path accountsFile = dir.resolve("config/serverauth/accounts.json");
        // The pattern matches any current hash value, so whatever hash the mod wrote is replaced.
        Files.writeString(accountsFile, Files.readString(accountsFile).replaceAll("\"passwordHash\": \"[^\"]*\"",
                "\"passwordHash\": \"30c96942605ed3aa4ce1b3fcac496ef268e74660b781a8bd4cd188d47bc45ad9\""));
        try (Server server = new Server(dir)) {
            server.send("join Steve");
            server.expect("Welcome to the server!");
            server.send("Steve /login steve pw");
            server.expect("Login successful!");
            // A successful login with the old hash must leave the stored hash rewritten in the
            // pbkdf2$ form.
            assertTrue(server.json("accounts.json").getAsJsonObject("steve").get("passwordHash").getAsString()
                    .startsWith("pbkdf2$"));
        }
        // An empty config file must fall back to defaults, so the third run greets in Chinese
        // again.
        Files.writeString(configFile, "");
        try (Server server = new Server(dir)) {
            server.send("join Steve");
            server.expect("欢迎来到服务器");
        }
    }

    @Test
    void joinWithoutLoginHoldsPlayerInVoid() throws Exception {
        try (Server server = Server.start("join", "join Steve")) {
            // The banner opens and closes with the same line; since expect consumes lines in
            // order, the second call needs a second banner line after the hints.
            server.expect("[Steve] §6=====");
            server.expect("欢迎来到服务器");
            server.expect("/login <账号> <密码>");
            server.expect("-b §e或 §6--bind");
            server.expect("[Steve] §6=====");
            assertEquals("Steve" + IN_VOID, server.status("Steve"));
        }
    }

    @Test
    void opCreatesAccountsAndOthersHaveNoAuthCommands() throws Exception {
        try (Server server = Server.start("create", OP_STEVE, "join Steve", "join Alex")) {
            server.send("Steve /auth create alex pw");
            server.expect("[Steve] §a账号创建成功");
            // The test expects "Alex" to clash with the existing "alex", so names must match
            // regardless of case.
            server.send("Steve /auth create Alex other");
            server.expect("[Steve] §c账号已存在");
            server.send("Steve /auth create boss pw -admin");
            server.expect("[Steve] §a账号创建成功");
            server.send("Alex /auth create mallory pw", "Alex /change english");
            // Non-op commands are rejected as unknown, not as forbidden, because the op
            // requirement hides the nodes.
            server.expect("[Alex] Unknown or incomplete command: auth create");
            server.expect("[Alex] Unknown or incomplete command: change english");
            // Barrier only: its reply means the earlier commands have run, so accounts.json
            // reflects them.
            server.status("Alex");
            JsonObject accounts = server.json("accounts.json");
            assertTrue(accounts.getAsJsonObject("boss").get("isAdmin").getAsBoolean());
            assertFalse(accounts.getAsJsonObject("alex").get("isAdmin").getAsBoolean());
            assertFalse(accounts.has("mallory"));
            // Same password, different hashes: the test expects each account's hash to be salted.
            assertNotEquals(accounts.getAsJsonObject("alex").get("passwordHash"),
                    accounts.getAsJsonObject("boss").get("passwordHash"));
            // Alex's refused /change must leave the language unchanged.
            assertEquals("zh", server.json("config.json").get("language").getAsString());
        }
    }

    @Test
    void deleteRemovesAccount() throws Exception {
        try (Server server = Server.start("delete", OP_STEVE, "join Steve", "Steve /auth create alex pw")) {
            server.send("Steve /auth delete alex");
            server.expect("[Steve] §a账号删除成功");
            assertFalse(server.json("accounts.json").has("alex"));
            // A second delete of the same name must report that the account does not exist.
            server.send("Steve /auth delete alex");
            server.expect("[Steve] §c账号不存在");
        }
    }

    @Test
    void setPasswordReplacesOldPassword() throws Exception {
        try (Server server = Server.start("setpassword", OP_STEVE, "join Steve", "Steve /auth create steve old")) {
            server.send("Steve /auth setpassword steve new");
            server.expect("[Steve] §a已修改玩家 §6steve");
            // After setpassword the old password must fail and the new one succeed.
            server.send("Steve /login steve old");
            server.expect("[Steve] §c密码错误");
            server.send("Steve /login steve new");
            server.expect(LOGIN_SUCCESS);
            server.send("Steve /auth setpassword ghost x");
            server.expect("[Steve] §c账号不存在");
        }
    }

    @Test
    void loginRestoresPlayerAndFailuresKeepHimInVoid() throws Exception {
        try (Server server = Server.start("login", OP_STEVE, "join Steve", "join Alex",
                "Steve /auth create steve pw")) {
            server.send("Steve /login steve wrong");
            server.expect("[Steve] §c密码错误");
            // Three failure cases in turn: wrong password, a missing account, and an account the
            // test expects Alex may not use.
            server.send("Alex /login alex pw");
            server.expect("[Alex] §c账号不存在");
            server.send("Alex /login steve pw");
            server.expect("[Alex] §c你不能使用其他玩家的账号登录");
            // None of the failed attempts may release either player from the void.
            assertEquals("Steve" + IN_VOID, server.status("Steve"));
            assertEquals("Alex" + IN_VOID, server.status("Alex"));
            server.send("Steve /login steve pw");
            server.expect("[Steve] " + LOGIN_SUCCESS);
            // The first login returns Steve to his place before the void, 0 0 0, in survival.
            assertEquals("Steve" + playing(0, 0, 0, "survival"), server.status("Steve"));
            // Leaving must save the moved position; on rejoin he is held again until login puts
            // him back at 5 70 5.
            server.send("move Steve 5 70 5", "leave Steve", "join Steve");
            assertEquals("Steve" + IN_VOID, server.status("Steve"));
            server.send("Steve /login steve pw");
            assertEquals("Steve" + playing(5, 70, 5, "survival"), server.status("Steve"));
        }
    }

    @Test
    void bindLogsPlayerInOnJoin() throws Exception {
        Path dir = Server.folder("bind");
        try (Server server = new Server(dir)) {
            server.send(OP_STEVE, "join Steve", "join Alex",
                    "Steve /auth create steve pw", "Steve /auth create alex pw");
            // -b and --bind are both accepted; each binds the account to the player's UUID.
            server.send("Steve /login steve pw -b");
            server.expect("[Steve] §a已绑定当前账号");
            server.send("Alex /login alex pw --bind");
            server.expect("[Alex] §a已绑定当前账号");
            server.send("move Steve 1 65 1", "leave Steve", "join Steve");
            // A bound player is logged in on join and put back where he left.
            server.expect("[Steve] §a自动登录成功！欢迎回来 §6steve");
            assertEquals("Steve" + playing(1, 65, 1, "survival"), server.status("Steve"));
            JsonObject accounts = server.json("accounts.json");
            assertEquals(offlineUuid("Steve"), accounts.getAsJsonObject("steve").get("boundUUID").getAsString());
            assertEquals(offlineUuid("Alex"), accounts.getAsJsonObject("alex").get("boundUUID").getAsString());
        }
        // The binding must survive a restart of the server.
        try (Server server = new Server(dir)) {
            server.send("join Steve");
            server.expect("[Steve] §a自动登录成功！欢迎回来 §6steve");
        }
        Path accounts = dir.resolve("config/serverauth/accounts.json");
        // Setting lastLoginTime to 1 puts the last login far in the past, so the test expects the
        // binding not to log Steve in on the third run.
        Files.writeString(accounts,
                Files.readString(accounts).replaceAll("\"lastLoginTime\": \\d+", "\"lastLoginTime\": 1"));
        try (Server server = new Server(dir)) {
            server.send("join Steve");
            assertEquals("Steve" + IN_VOID, server.status("Steve"));
        }
    }

    @Test
    void logoutSendsToVoidAndLoginReturnsToPlaceAndMode() throws Exception {
        try (Server server = Server.start("logout", OP_STEVE, "join Steve", "Steve /auth create steve pw",
                "Steve /login steve pw", "move Steve 10 70 -10", "gamemode Steve creative")) {
            server.send("Steve /logout");
            server.expect("[Steve] §a已登出");
            // Logout must send Steve to the void even though he was in creative.
            assertEquals("Steve" + IN_VOID, server.status("Steve"));
            server.send("Steve /login steve pw");
            // With the default loginModePreserve true, login restores both place and creative
            // mode.
            assertEquals("Steve" + playing(10, 70, -10, "creative"), server.status("Steve"));
        }
    }

    @Test
    void loginModeSurvivalOverridesPreviousMode() throws Exception {
        try (Server server = Server.start("loginmode", OP_STEVE, "join Steve", "Steve /auth create steve pw",
                "Steve /login steve pw", "gamemode Steve creative", "Steve /logout")) {
            server.send("Steve /auth loginmode survival");
            server.expect("[Steve] §a登录模式已设置为: 强制生存");
            // The choice is written to config.json at once.
            assertFalse(server.json("config.json").get("loginModePreserve").getAsBoolean());
            server.send("Steve /login steve pw");
            // Forced survival replaces creative while the position stays 0 0 0.
            assertEquals("Steve" + playing(0, 0, 0, "survival"), server.status("Steve"));
            server.send("Steve /auth loginmode preserve");
            server.expect("[Steve] §a登录模式已设置为: 保留退出模式");
            assertTrue(server.json("config.json").get("loginModePreserve").getAsBoolean());
        }
    }

    @Test
    void unbindOwnAndByAdmin() throws Exception {
        try (Server server = Server.start("unbind", OP_STEVE, "join Steve", "Steve /auth create steve pw",
                "Steve /login steve pw -b")) {
            server.send("Steve /unbind");
            server.expect("[Steve] §a已解除绑定");
            // assertNull passes only when the key is absent, because Gson's get gives JsonNull for
            // a stored null.
            assertNull(server.json("accounts.json").getAsJsonObject("steve").get("boundUUID"));
            server.send("Steve /unbind");
            server.expect("[Steve] §c您当前没有绑定任何账号");
            // Rebinds first so that the admin unbind has a binding to remove.
            server.send("Steve /login steve pw -b", "Steve /auth unbind steve");
            server.expect("[Steve] §a已解绑账号: steve");
            assertNull(server.json("accounts.json").getAsJsonObject("steve").get("boundUUID"));
            server.send("Steve /auth unbind ghost");
            server.expect("[Steve] §c账号不存在: ghost");
        }
    }

    @Test
    void listShowsEachAccountBoundOrNot() throws Exception {
        try (Server server = Server.start("list", OP_STEVE, "join Steve", "Steve /auth create steve pw",
                "Steve /auth create alex pw", "Steve /login steve pw -b")) {
            server.send("Steve /auth list");
            server.expect("账号列表");
            // Barrier so that all list lines have arrived before printed scans the whole output.
            server.status("Steve");
            assertTrue(server.printed("[Steve] §7- §fsteve §a[已绑定]"));
            assertTrue(server.printed("[Steve] §7- §falex §7[未绑定]"));
        }
    }

    @Test
    void kickAllKicksOnlyPlayersNotLoggedIn() throws Exception {
        // Only Steve logs in, so Alex and Bob are the players not logged in.
        try (Server server = Server.start("kickall", OP_STEVE, "join Steve", "join Alex", "join Bob",
                "Steve /auth create steve pw", "Steve /login steve pw")) {
            server.send("Steve /auth kickall");
            server.expect("[Steve] §a已踢出所有未登录玩家");
            server.status("Steve");
            assertTrue(server.printed("Alex was kicked: §c请先登录服务器！"));
            assertTrue(server.printed("Bob was kicked: §c请先登录服务器！"));
            assertFalse(server.printed("Steve was kicked"));
            server.send("status Alex");
            // A kicked player no longer exists for the status command.
            server.expect("No player Alex");
        }
    }

    @Test
    void changeSwitchesLanguage() throws Exception {
        try (Server server = Server.start("change", OP_STEVE, "join Steve")) {
            server.send("Steve /change english");
            server.expect("[Steve] §aServer language changed to: English");
            assertEquals("en", server.json("config.json").get("language").getAsString());
            // Choosing the current language again must report it as already set.
            server.send("Steve /change english");
            server.expect("[Steve] §eLanguage already set to: English");
        }
    }

    @Test
    void playerNotLoggedInWhoMovesIsPutBackInVoid() throws Exception {
        try (Server server = Server.start("lock", "join Steve", "move Steve 10 64 10")) {
            // A fixed wait, because the reset gives no message that expect could wait for.
            Thread.sleep(1500);
            assertEquals("Steve" + IN_VOID, server.status("Steve"));
        }
    }

    @Test
    void sessionTimesOutAfterConfiguredMinutes() throws Exception {
        Path dir = Server.folder("timeout");
        Files.createDirectories(dir.resolve("config/serverauth"));
        // Only the timeout is set; the test relies on the other keys taking their defaults.
        Files.writeString(dir.resolve("config/serverauth/config.json"), "{\"sessionTimeoutMinutes\": 1}");
        try (Server server = new Server(dir)) {
            server.send(OP_STEVE, "join Steve", "Steve /auth create steve pw", "Steve /login steve pw");
            server.expect(LOGIN_SUCCESS);
            // The one-minute timeout needs a wait longer than expect's default 15 seconds.
            server.expect("[Steve] §c会话超时", 75);
            assertEquals("Steve" + IN_VOID, server.status("Steve"));
        }
    }

    @Test
    void leaveAndStopSaveAccounts() throws Exception {
        // The server folder is the third parent of this path.
        Path accounts = Server.folder("stop").resolve("config/serverauth/accounts.json");
        try (Server server = new Server(accounts.getParent().getParent().getParent())) {
            server.send(OP_STEVE, "join Steve", "join Alex", "Steve /auth create steve pw",
                    "Steve /auth create alex pw", "Steve /login steve pw", "move Steve 3 70 3", "leave Steve");
            server.status("Alex");
            // Deleting the file after the leave means whatever is read after close was written
            // again later, by the stop, holding both accounts and Steve's y of 70 from when he
            // left.
            Files.delete(accounts);
        }
        JsonObject saved = JsonParser.parseString(Files.readString(accounts)).getAsJsonObject();
        assertTrue(saved.has("alex"));
        assertEquals(70.0, saved.getAsJsonObject("steve").get("lastPosY").getAsDouble());
    }
}
