// Stand-in for the game's NativeImage (class_1011): an image in memory, read from a PNG or JPG.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class class_1011 implements AutoCloseable {

        private final class_1012 format;
        private final BufferedImage image;

        public class_1011(class_1012 format, int width, int height, boolean useStb) {
                this.format = format;
                this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }

        /** read: throws when the stream holds no image that can be read. */
        public static class_1011 method_4309(InputStream input) throws IOException {
                BufferedImage read = ImageIO.read(input);
                if (read == null)
                        throw new IOException("Not a PNG or JPG image");
                class_1011 image = new class_1011(class_1012.field_4997, read.getWidth(), read.getHeight(), false);
                image.image.createGraphics().drawImage(read, 0, 0, null);
                return image;
        }

        public int method_4307() {
                return this.image.getWidth();
        }

        public int method_4323() {
                return this.image.getHeight();
        }

        public class_1012 method_4318() {
                return this.format;
        }

        /** getColor, as ARGB. */
        public int method_4315(int x, int y) {
                return this.image.getRGB(x, y);
        }

        /** setColor, as ARGB. */
        public void method_4305(int x, int y, int color) {
                this.image.setRGB(x, y, color);
        }

        /** The pixels, for the renderer. */
        public BufferedImage pixels() {
                return this.image;
        }

        @Override
        public void close() {
        }

        /** The pixel format; only RGBA is used. */
        public enum class_1012 {
                field_4997
        }
}
