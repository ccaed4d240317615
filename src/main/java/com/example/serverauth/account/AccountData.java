/*
 * Holds one account's persisted state: display username, password hash, optional bound player
 * UUID, admin flag, creation time, last logout position and last login time. Every field carries
 * @Expose because the account store's Gson skips unannotated fields when reading and writing.
 */
package com.example.serverauth.account;

import com.google.gson.annotations.Expose;

import java.util.UUID;

/**
 * 账户数据类
 */
public class AccountData {
    @Expose
    private String username;
    
    @Expose
    private String passwordHash;
    
    @Expose
    private UUID boundUUID;
    
    @Expose
    private boolean isAdmin;
    
    @Expose
    private long createdTime;

    // 保存的退出位置
    @Expose
    private double lastPosX;
    @Expose
    private double lastPosY;
    @Expose
    private double lastPosZ;

    // 上次登录时间（自动登录过期判断用）
    @Expose
    private Long lastLoginTime;

    public AccountData(String username, String passwordHash, boolean isAdmin) {
        this.username = username;
        this.passwordHash = passwordHash;
        this.boundUUID = null;
        this.isAdmin = isAdmin;
        this.createdTime = System.currentTimeMillis();
        // Starts at the origin, so a login with no other recorded position teleports the player to
        // (0,0,0).
        this.lastPosX = 0; this.lastPosY = 0; this.lastPosZ = 0;
    }
    
    public String getUsername() {
        return username;
    }
    
    public String getPasswordHash() {
        return passwordHash;
    }
    
    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }
    
    public UUID getBoundUUID() {
        return boundUUID;
    }
    
    public void setBoundUUID(UUID uuid) {
        this.boundUUID = uuid;
    }
    
    public boolean isBound() {
        return boundUUID != null;
    }
    
    public boolean isAdmin() {
        return isAdmin;
    }
    
    public long getCreatedTime() {
        return createdTime;
    }

    public double getLastPosX() { return lastPosX; }
    public double getLastPosY() { return lastPosY; }
    public double getLastPosZ() { return lastPosZ; }

    public void setLastPos(double x, double y, double z) {
        this.lastPosX = x; this.lastPosY = y; this.lastPosZ = z;
    }

    public Long getLastLoginTime() { return lastLoginTime; }

    public void setLastLoginTime(long time) { this.lastLoginTime = time; }
}
