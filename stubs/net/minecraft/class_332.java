// Stand-in for the game's DrawableHelper (class_332): fills, scissor and textures, drawn by the
// stand-in renderer.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.awt.Graphics2D;

public final class class_332 {

        private class_332() {
        }

        /** fill: the rectangle between the two corners, blended by the color's alpha. */
        public static void method_25294(class_4587 matrices, int x1, int y1, int x2, int y2, int color) {
                Graphics2D graphics = RenderSystem.graphics();
                graphics.setColor(new Color(color, true));
                graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        }

        /** enableScissor: later drawing is clipped to the rectangle. */
        public static void method_44379(int x1, int y1, int x2, int y2) {
                RenderSystem.graphics().setClip(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        }

        /** disableScissor */
        public static void method_44380() {
                RenderSystem.graphics().setClip(null);
        }

        /** drawTexture: a region of the texture bound to slot 0, scaled into the rectangle. */
        public static void method_25293(class_4587 matrices, int x, int y, int width, int height, float u, float v,
                        int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
                class_1043 texture = class_310.method_1551().method_1531().method_4619(RenderSystem.getShaderTexture(0));
                if (texture == null)
                        return;
                int u0 = Math.round(u);
                int v0 = Math.round(v);
                RenderSystem.graphics().drawImage(texture.method_4525().pixels(), x, y, x + width, y + height, u0, v0,
                                u0 + regionWidth, v0 + regionHeight, null);
        }
}
