// Stand-in for the Fabric loader and API, written from what the mod calls: not the real Fabric.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
