// Stand-in for the game's Window (class_1041): a GLFW window whose GUI is drawn at a fixed scale.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public final class class_1041 {

        private final long handle;
        private final int width;
        private final int height;
        private final int scale;

        public class_1041(int width, int height, int scale, boolean visible) {
                GLFWErrorCallback.createPrint(System.err).set();
                if (!GLFW.glfwInit())
                        throw new IllegalStateException("GLFW could not start: is there a display?");
                GLFW.glfwDefaultWindowHints();
                GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, visible ? GLFW.GLFW_TRUE : GLFW.GLFW_FALSE);
                GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
                this.handle = GLFW.glfwCreateWindow(width, height, "Minecraft 1.19.3 (stand-in)", 0L, 0L);
                if (this.handle == 0L)
                        throw new IllegalStateException("Could not open the game window");
                this.width = width;
                this.height = height;
                this.scale = scale;
        }

        /** The GLFW window handle. */
        public long method_4490() {
                return this.handle;
        }

        /** The width in GUI pixels. */
        public int method_4486() {
                return this.width / this.scale;
        }

        /** The height in GUI pixels. */
        public int method_4502() {
                return this.height / this.scale;
        }

        /** Window pixels per GUI pixel. */
        public double method_4495() {
                return this.scale;
        }
}
