package com.example.musicplayer;

import com.example.musicplayer.audio.AudioPlayer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.systems.RenderSystem.DrawnText;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFW;

/**
 * The stand-in game in a hidden window, with the mod loaded from fabric.mod.json as the game's
 * main loads it, on a run directory of the test's. Input goes to the open screen as the game
 * hands it on, in GUI pixels (640x400 by default). Each test class runs in a JVM of its own, so
 * the library is loaded once, from that class's music folder.
 */
public final class TestGame {

        static final int CTRL = GLFW.GLFW_MOD_CONTROL;

        final class_310 client;

        private TestGame(int windowHeight) {
                this.client = Main.startClient(new class_1041(1280, windowHeight, 2, false));
        }

        /** The music folder of the run directory, which the test fills before the game starts. */
        static Path musicDir(Path runDir) throws IOException {
                System.setProperty("game.runDir", runDir.toString());
                return Files.createDirectories(FabricLoader.getInstance().getConfigDir().resolve("music_player"));
        }

        /** Copies a file of the test data (tone.ogg, tone.mp3, cover.png, cover.jpg) to the target. */
        public static Path copy(String resource, Path target) throws IOException {
                Files.createDirectories(target.getParent());
                try (InputStream input = TestGame.class.getResourceAsStream("/" + resource)) {
                        Files.copy(input, target);
                }
                return target;
        }

        static TestGame start() {
                return new TestGame(800);
        }

        static TestGame start(int windowHeight) {
                return new TestGame(windowHeight);
        }

        /** Presses M with no screen open and lets the intro animation finish. */
        class_437 open() throws InterruptedException {
                class_304.onKeyPressed(GLFW.GLFW_KEY_M);
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this.client);
                Thread.sleep(300L);
                return screen();
        }

        class_437 screen() {
                return this.client.field_1755;
        }

        AudioPlayer player() {
                return AudioPlayer.getInstance();
        }

        /** Renders a frame and returns the text shown in it. */
        List<DrawnText> render() {
                RenderSystem.beginFrame(this.client.method_22683().method_4486(), this.client.method_22683().method_4502(), 0);
                screen().method_25394(new class_4587(), 0, 0, 0.0f);
                return RenderSystem.texts();
        }

        boolean shows(String text) {
                return render().stream().anyMatch(drawn -> drawn.text().equals(text));
        }

        DrawnText find(String text) {
                List<DrawnText> shown = render();
                return shown.stream().filter(drawn -> drawn.text().equals(text)).findFirst()
                                .orElseThrow(() -> new AssertionError("Not shown: " + text + " in " + shown));
        }

        int pixel(int x, int y) {
                render();
                return RenderSystem.frame().getRGB(x, y);
        }

        /** Clicks just inside the start of the text where it is shown. */
        void click(String text) {
                DrawnText drawn = find(text);
                click(drawn.x() + 1, drawn.y() + 3);
        }

        void click(double x, double y) {
                screen().method_25402(x, y, 0);
                screen().method_25406(x, y, 0);
        }

        void key(int keyCode, int modifiers) {
                screen().method_25404(keyCode, 0, modifiers);
        }

        void type(String text) {
                for (char chr : text.toCharArray())
                        screen().method_25400(chr, 0);
        }

        void scroll(double x, double y, double amount) {
                screen().method_25401(x, y, amount);
        }

        void drop(Path... paths) {
                screen().method_29638(List.of(paths));
        }

        public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
                for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
                        Thread.sleep(50L);
                if (!condition.getAsBoolean())
                        throw new AssertionError("Timed out");
        }
}
