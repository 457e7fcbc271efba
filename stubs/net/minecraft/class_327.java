// Stand-in for the game's TextRenderer (class_327): draws with a small Java2D font, 9 px high with
// its baseline 7 px below the top, like the game's glyphs.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Font;
import java.awt.FontMetrics;

public final class class_327 {

        private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 8);
        private static final int BASELINE = 7;

        private final FontMetrics metrics = RenderSystem.graphics().getFontMetrics(FONT);

        /** getWidth */
        public int method_1727(String text) {
                return this.metrics.stringWidth(text);
        }

        /** draw */
        public void method_1729(class_4587 matrices, String text, float x, float y, int color) {
                RenderSystem.drawText(text, Math.round(x), Math.round(y), color, FONT, BASELINE, false);
        }

        /** drawWithShadow */
        public void method_1720(class_4587 matrices, String text, float x, float y, int color) {
                RenderSystem.drawText(text, Math.round(x), Math.round(y), color, FONT, BASELINE, true);
        }

        /** trimToWidth: the longest start of the text that fits the width. */
        public String method_27523(String text, int width) {
                int end = 0;
                while (end < text.length() && method_1727(text.substring(0, end + 1)) <= width)
                        end++;
                return text.substring(0, end);
        }
}
