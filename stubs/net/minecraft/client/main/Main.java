// Stand-in for the game started by Fabric Loader: it loads the mods' client entrypoints, opens a
// 1280x800 window at GUI scale 2, and each frame polls input, runs the end-of-tick callbacks, has
// the open screen render into the stand-in renderer's image and shows that image. Input goes to
// the open screen in GUI pixels, as the game hands it on; with no screen open, a key press counts
// for the key binding of that key. Closing the window ends the program.
package net.minecraft.client.main;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_4587;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public final class Main {

        private static final int BACKGROUND = 0xFF3A5F8A;

        private static double mouseX;
        private static double mouseY;
        private static int heldButton = -1;

        private Main() {
        }

        /** Sets the game up on its window and runs the mods' client entrypoints. */
        public static class_310 startClient(class_1041 window) {
                System.setProperty("java.awt.headless", "true");
                class_310 client = new class_310(window);
                for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class))
                        mod.onInitializeClient();
                return client;
        }

        /**
         * The arguments are ignored in this stub, unlike the game's own Main, which parses its
         * command-line options (such as the window width and height) before starting the client;
         * here the 1280x800 size and scale 2 are fixed.
         */
        public static void main(String[] args) throws InterruptedException {
                class_1041 window = new class_1041(1280, 800, 2, true);
                class_310 client = startClient(window);

                long handle = window.method_4490();
                double scale = window.method_4495();
                GLFW.glfwMakeContextCurrent(handle);
                GL.createCapabilities();
                GLFW.glfwSwapInterval(1);

                GLFW.glfwSetKeyCallback(handle, (w, key, scancode, action, mods) -> {
                        if (action == GLFW.GLFW_RELEASE)
                                return;
                        if (client.field_1755 != null)
                                client.field_1755.method_25404(key, scancode, mods);
                        else if (action == GLFW.GLFW_PRESS)
                                class_304.onKeyPressed(key);
                });
                GLFW.glfwSetCharModsCallback(handle, (w, codepoint, mods) -> {
                        for (char chr : Character.toChars(codepoint))
                                if (client.field_1755 != null)
                                        client.field_1755.method_25400(chr, mods);
                });
                GLFW.glfwSetMouseButtonCallback(handle, (w, button, action, mods) -> {
                        class_437 screen = client.field_1755;
                        heldButton = action == GLFW.GLFW_PRESS ? button : -1;
                        if (screen == null)
                                return;
                        if (action == GLFW.GLFW_PRESS)
                                screen.method_25402(mouseX, mouseY, button);
                        else
                                screen.method_25406(mouseX, mouseY, button);
                });
                GLFW.glfwSetCursorPosCallback(handle, (w, x, y) -> {
                        double guiX = x / scale;
                        double guiY = y / scale;
                        if (heldButton >= 0 && client.field_1755 != null)
                                client.field_1755.method_25403(guiX, guiY, heldButton, guiX - mouseX, guiY - mouseY);
                        mouseX = guiX;
                        mouseY = guiY;
                });
                GLFW.glfwSetScrollCallback(handle, (w, xOffset, yOffset) -> {
                        if (client.field_1755 != null)
                                client.field_1755.method_25401(mouseX, mouseY, yOffset);
                });
                GLFW.glfwSetDropCallback(handle, (w, count, names) -> {
                        List<Path> paths = new ArrayList<>();
                        for (int i = 0; i < count; i++)
                                paths.add(Path.of(GLFWDropCallback.getName(names, i)));
                        if (client.field_1755 != null)
                                client.field_1755.method_29638(paths);
                });

                while (!GLFW.glfwWindowShouldClose(handle)) {
                        GLFW.glfwPollEvents();
                        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
                        RenderSystem.beginFrame(window.method_4486(), window.method_4502(), BACKGROUND);
                        if (client.field_1755 != null)
                                client.field_1755.method_25394(new class_4587(), (int) mouseX, (int) mouseY, 0.0f);
                        show(RenderSystem.frame(), (float) scale);
                        GLFW.glfwSwapBuffers(handle);
                        Thread.sleep(15L);
                }
                GLFW.glfwTerminate();
                System.exit(0);
        }

        /** Draws the frame over the whole window, scaled from GUI pixels. */
        private static void show(BufferedImage frame, float scale) {
                int[] pixels = ((DataBufferInt) frame.getRaster().getDataBuffer()).getData();
                GL11.glRasterPos2f(-1.0f, 1.0f);
                GL11.glPixelZoom(scale, -scale);
                GL11.glDrawPixels(frame.getWidth(), frame.getHeight(), GL12.GL_BGRA, GL12.GL_UNSIGNED_INT_8_8_8_8_REV, pixels);
        }
}
