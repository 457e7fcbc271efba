// Stand-in for the game's Keyboard (class_309): the system clipboard, through GLFW.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public final class class_309 {

        private final class_1041 window;

        public class_309(class_1041 window) {
                this.window = window;
        }

        public String method_1460() {
                return GLFW.glfwGetClipboardString(this.window.method_4490());
        }

        public void method_1455(String text) {
                GLFW.glfwSetClipboardString(this.window.method_4490(), text);
        }
}
