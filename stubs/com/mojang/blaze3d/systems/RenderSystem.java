// Stand-in for the game's renderer. The GUI draws into one Java2D image the size of the screen in
// GUI pixels: the stand-in game shows it in its window, and a test reads it, along with each
// piece of text drawn into it this frame.
package com.mojang.blaze3d.systems;

import net.minecraft.class_2960;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public final class RenderSystem {

        /** A piece of text as drawn: its top-left corner in GUI pixels and its ARGB color. */
        public record DrawnText(String text, int x, int y, int color) {
        }

        private static BufferedImage frame;
        private static Graphics2D graphics;
        private static final List<DrawnText> TEXTS = new ArrayList<>();
        private static final class_2960[] SHADER_TEXTURES = new class_2960[8];

        static {
                beginFrame(1, 1, 0);
        }

        private RenderSystem() {
        }

        public static void setShaderTexture(int slot, class_2960 texture) {
                SHADER_TEXTURES[slot] = texture;
        }

        public static class_2960 getShaderTexture(int slot) {
                return SHADER_TEXTURES[slot];
        }

        /** Starts a new frame of the given size in GUI pixels, cleared to the color. */
        public static void beginFrame(int width, int height, int background) {
                if (frame == null || frame.getWidth() != width || frame.getHeight() != height) {
                        frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                        graphics = frame.createGraphics();
                        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
                }
                graphics.setClip(null);
                graphics.setBackground(new Color(background, true));
                graphics.clearRect(0, 0, width, height);
                TEXTS.clear();
        }

        public static BufferedImage frame() {
                return frame;
        }

        public static Graphics2D graphics() {
                return graphics;
        }

        /** The text drawn this frame where the scissor let any of it show, in the order drawn. */
        public static List<DrawnText> texts() {
                return List.copyOf(TEXTS);
        }

        /**
         * Draws text with its top at y and its baseline the given distance below; a shadow is a
         * copy at a quarter of the brightness, 1 px down and right, drawn first.
         */
        public static void drawText(String text, int x, int y, int color, Font font, int baseline, boolean shadow) {
                graphics.setFont(font);
                if (shadow) {
                        graphics.setColor(new Color((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2), true));
                        graphics.drawString(text, x + 1, y + 1 + baseline);
                }
                graphics.setColor(new Color(color, true));
                graphics.drawString(text, x, y + baseline);
                int width = graphics.getFontMetrics().stringWidth(text);
                if (graphics.getClip() == null || graphics.getClip().intersects(x, y, width, baseline))
                        TEXTS.add(new DrawnText(text, x, y, color));
        }
}
