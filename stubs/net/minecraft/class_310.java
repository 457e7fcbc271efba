// Stand-in for the game's MinecraftClient (class_310): one instance, with its window, keyboard,
// text renderer, texture manager and the open screen.
package net.minecraft;

public final class class_310 {

        private static class_310 instance;

        public final class_309 field_1774;
        public final class_327 field_1772 = new class_327();
        /** The open screen, or null. */
        public class_437 field_1755;
        private final class_1041 window;
        private final class_1060 textureManager = new class_1060();

        public class_310(class_1041 window) {
                this.window = window;
                this.field_1774 = new class_309(window);
                instance = this;
        }

        public static class_310 method_1551() {
                return instance;
        }

        public class_1041 method_22683() {
                return this.window;
        }

        public class_1060 method_1531() {
                return this.textureManager;
        }

        /** setScreen: opens the screen at the window's GUI size, or closes it with null. */
        public void method_1507(class_437 screen) {
                this.field_1755 = screen;
                if (screen != null)
                        screen.method_25423(this, this.window.method_4486(), this.window.method_4502());
        }
}
