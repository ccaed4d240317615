/*
 * Keeps server-auth settings in memory and mirrors them to config/serverauth/config.json, resolved
 * against the working directory. The constructor installs defaults, loadConfig replaces them with
 * the file's contents or writes the defaults out when no file exists, and saveConfig serializes
 * the current object back. Callers read and mutate the single Config through getConfig, and
 * changes reach disk only on a later saveConfig. Every I/O error is swallowed, leaving the
 * in-memory settings unchanged.
 */
package com.example.serverauth.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path configDir;
    private final Path configFile;
    /**
     * Reassigned by loadConfig, so a reference taken from getConfig before loading still points at
     * the old defaults object.
     */
    private Config config;

    public ConfigManager() {
        this.configDir = Path.of("config/serverauth");
        this.configFile = configDir.resolve("config.json");
        this.config = new Config();
    }

    public void loadConfig() {
        try {
            if (Files.exists(configFile)) {
                try (Reader reader = new FileReader(configFile.toFile())) {
                    // Gson yields null for an empty file, and requireNonNullElse then keeps the
                    // current settings. Keys absent from the JSON keep their field initializer
                    // values, because Gson builds Config through its no-arg constructor.
                    config = Objects.requireNonNullElse(GSON.fromJson(reader, Config.class), config);
                }
            } else {
                // On first run this creates the file with default values so it can be edited.
                saveConfig();
            }
        } catch (IOException e) {
            // 读取失败时静默忽略
        }
    }

    public void saveConfig() {
        try {
            // Needed because FileWriter fails when the parent directory is missing; it does
            // nothing if the directory already exists.
            Files.createDirectories(configDir);
            try (Writer writer = new FileWriter(configFile.toFile())) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            // 写入失败时静默忽略
        }
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Gson maps fields by name, so renaming a field changes its JSON key, and existing files then
     * fall back to that field's default.
     */
    public static class Config {
        // 是否强制登录
        private boolean requireLogin = true;
        
        // 登录失败是否踢出
        private boolean kickOnFailedLogin = true;
        
        // 最大登录尝试次数
        private int maxLoginAttempts = 3;
        
        // 是否启用会话
        private boolean enableSession = true;
        
        private int sessionTimeout = 30;
        
        // 会话超时时间（分钟）
        private int sessionTimeoutMinutes = 30;
        
        // 自动登录过期时间（天，默认 30 天）
        private int autoLoginExpiryDays = 30;
        
        // 语言设置
        private String language = "zh";
        
        // 登录后的游戏模式：true = 保留登录前的游戏模式，false = 设置为生存模式
        private boolean loginModePreserve = true;

        // Getters and setters
        public boolean isRequireLogin() { return requireLogin; }
        public void setRequireLogin(boolean requireLogin) { this.requireLogin = requireLogin; }
        
        public boolean isKickOnFailedLogin() { return kickOnFailedLogin; }
        public void setKickOnFailedLogin(boolean kickOnFailedLogin) { this.kickOnFailedLogin = kickOnFailedLogin; }
        
        public int getMaxLoginAttempts() { return maxLoginAttempts; }
        public void setMaxLoginAttempts(int maxLoginAttempts) { this.maxLoginAttempts = maxLoginAttempts; }
        
        public boolean isEnableSession() { return enableSession; }
        public void setEnableSession(boolean enableSession) { this.enableSession = enableSession; }
        
        public int getSessionTimeout() { return sessionTimeout; }
        public void setSessionTimeout(int sessionTimeout) { this.sessionTimeout = sessionTimeout; }
        
        public int getSessionTimeoutMinutes() { return sessionTimeoutMinutes; }
        public void setSessionTimeoutMinutes(int sessionTimeoutMinutes) { this.sessionTimeoutMinutes = sessionTimeoutMinutes; }
        
        public int getAutoLoginExpiryDays() { return autoLoginExpiryDays; }
        public void setAutoLoginExpiryDays(int autoLoginExpiryDays) { this.autoLoginExpiryDays = autoLoginExpiryDays; }
        
        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        
        public boolean isLoginModePreserve() { return loginModePreserve; }
        public void setLoginModePreserve(boolean loginModePreserve) { this.loginModePreserve = loginModePreserve; }
    }

    public Path getConfigDir() {
        return configDir;
    }
}
