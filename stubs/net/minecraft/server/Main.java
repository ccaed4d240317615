// Stand-in for a Minecraft dedicated server with the Fabric loader: not the real game.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Loads every fabric.mod.json on the classpath, starts the server, ticks it 20 times a second and runs the
 * console lines read from standard input on the server thread, in order, until "stop" or the end of input.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        loadMods();
        MinecraftServer server = new MinecraftServer();
        // Fires the callback once, with an empty build context where the game passes one that
        // looks up registries; SERVER_STARTING never fires.
        CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(),
                new CommandBuildContext() {
                }, Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread serverThread = new Thread(() -> run(server, lines), "Server thread");
        serverThread.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            lines.add(line);
        }
        lines.add("stop");
        serverThread.join();
    }

    private static void loadMods() throws Exception {
        Enumeration<URL> mods = Main.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                var entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                for (JsonElement entrypoint : entrypoints.getAsJsonArray("main")) {
                    // Only the main entrypoints of each fabric.mod.json are created and
                    // initialized, in classpath order, with none of Fabric Loader's dependency
                    // checks or other entrypoint kinds.
                    Class<?> type = Class.forName(entrypoint.getAsString());
                    ((ModInitializer) type.getDeclaredConstructor().newInstance()).onInitialize();
                }
            }
        }
    }

    private static void run(MinecraftServer server, BlockingQueue<String> lines) {
        while (true) {
            server.tickServer();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.trim().equals("stop")) {
                    // Stopping fires SERVER_STOPPING and disconnects players, but never fires
                    // SERVER_STOPPED and saves nothing, unlike the game.
                    ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
                    new ArrayList<>(server.getPlayerList().getPlayers()).forEach(server.getPlayerList()::remove);
                    server.runTasks();
                    return;
                }
                try {
                    console(server, line.trim());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                server.runTasks();
            }
            try {
                // Sleeps a fixed 50 ms after each tick's work, so ticks fall below 20 a second
                // under load, where the game subtracts the time a tick took.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void console(MinecraftServer server, String line) {
        String[] words = line.split("\\s+");
        if (line.isEmpty()) {
            return;
        }
        ServerPlayer player = words.length > 1 ? server.getPlayerList().getPlayerByName(words[1]) : null;
        if (words.length > 1 && words[1].startsWith("/")) {
            ServerPlayer sender = server.getPlayerList().getPlayerByName(words[0]);
            if (sender == null) {
                System.out.println("No player " + words[0]);
                return;
            }
            try {
                server.getCommands().getDispatcher().execute(line.substring(line.indexOf('/') + 1),
                        new CommandSourceStack(server, sender));
            } catch (CommandSyntaxException e) {
                sender.sendSystemMessage(Component.literal(e.getMessage()));
            }
        } else if (words[0].equals("op") && words.length == 2) {
            server.getPlayerList().op(words[1]);
        } else if (words[0].equals("join") && words.length == 2) {
            if (player != null) {
                System.out.println(words[1] + " is already online");
            } else {
                server.getPlayerList().placeNewPlayer(words[1]);
            }
        } else if (player == null && words.length > 1 && words[0].matches("leave|move|gamemode|status")) {
            System.out.println("No player " + words[1]);
        } else if (words[0].equals("leave") && words.length == 2) {
            server.getPlayerList().remove(player);
        } else if (words[0].equals("move") && words.length == 5) {
            player.teleportTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        } else if (words[0].equals("gamemode") && words.length == 3) {
            player.setGameMode(GameType.valueOf(words[2].toUpperCase(Locale.ROOT)));
        } else if (words[0].equals("status") && words.length == 2) {
            System.out.println(player.status());
        } else {
            System.out.println("Console lines: op <name>, join <name>, leave <name>, <name> /<command>,"
                    + " move <name> <x> <y> <z>, gamemode <name> <mode>, status <name>, stop");
        }
    }
}
