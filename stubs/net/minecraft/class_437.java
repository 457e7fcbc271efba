// Stand-in for the game's Screen (class_437): its size and text renderer, set when the game opens
// it, and the input methods that the game calls and a screen overrides.
package net.minecraft;

import java.nio.file.Path;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 {

        protected final class_2561 field_22785;
        protected class_310 field_22787;
        public int field_22789;
        public int field_22790;
        protected class_327 field_22793;

        protected class_437(class_2561 title) {
                this.field_22785 = title;
        }

        /** init(client, width, height): called by the game when the screen opens. */
        public final void method_25423(class_310 client, int width, int height) {
                this.field_22787 = client;
                this.field_22793 = client.field_1772;
                this.field_22789 = width;
                this.field_22790 = height;
                method_25426();
        }

        /** init() */
        protected void method_25426() {
        }

        /** render */
        public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        }

        /** shouldPause */
        public boolean method_25421() {
                return true;
        }

        /** mouseClicked */
        public boolean method_25402(double mouseX, double mouseY, int button) {
                return false;
        }

        /** mouseReleased */
        public boolean method_25406(double mouseX, double mouseY, int button) {
                return false;
        }

        /** mouseDragged */
        public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
                return false;
        }

        /** mouseScrolled */
        public boolean method_25401(double mouseX, double mouseY, double amount) {
                return false;
        }

        /** keyPressed: Escape closes the screen. */
        public boolean method_25404(int keyCode, int scanCode, int modifiers) {
                if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                        this.field_22787.method_1507(null);
                        return true;
                }
                return false;
        }

        /** charTyped */
        public boolean method_25400(char chr, int modifiers) {
                return false;
        }

        /** filesDragged */
        public void method_29638(List<Path> paths) {
        }
}
