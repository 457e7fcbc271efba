/*
 * Changes the accent on the Theme tab by preset and by hex field. Each change must recolor the
 * header, be written to theme.json and survive reopening, and restoring defaults brings back
 * 1DB954.
 */
package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class ThemeTabTest {

        @Test
        void recolorsTheScreenAndSavesTheTheme(@TempDir Path runDir) throws Exception {
                // No theme.json exists yet; the preset click writes it.
                Path theme = TestGame.musicDir(runDir).resolve("theme.json");
                TestGame game = TestGame.start();
                game.open();
                game.click("Theme");

                game.click("Minecraft Dark Red");
                assertTrue(Files.readString(theme).contains("\"accent\": \"FF5555\""));
                assertEquals(0xFFFF5555, game.find("In-Game Music Player").color());
                // The header's background is the theme's dark color.
                assertEquals(0xFF120606, game.pixel(300, 14));

                // Ten wheel steps bring the accent hex field into view.
                for (int i = 0; i < 10; i++)
                        game.scroll(300, 200, -1);
                game.click("#FF5555");
                game.key(GLFW.GLFW_KEY_A, TestGame.CTRL);
                // The typed 00ff00 replaces the selection, and the Backspace below cuts it to
                // 00ff0.
                game.type("00ff00");
                game.key(GLFW.GLFW_KEY_BACKSPACE, 0);
                // With nothing selected, Ctrl C and Ctrl X still leave only the # prefix, and Ctrl
                // V brings 00ff0 back for the final 0.
                game.key(GLFW.GLFW_KEY_C, TestGame.CTRL);
                game.key(GLFW.GLFW_KEY_X, TestGame.CTRL);
                game.find("#");
                game.key(GLFW.GLFW_KEY_V, TestGame.CTRL);
                game.type("0");
                game.key(GLFW.GLFW_KEY_ENTER, 0);
                assertEquals(0xFF00FF00, game.find("In-Game Music Player").color());
                // Lowercase input is saved in uppercase.
                assertTrue(Files.readString(theme).contains("\"accent\": \"00FF00\""));

                // The theme is read again when the screen opens.
                game.key(GLFW.GLFW_KEY_ESCAPE, 0);
                game.open();
                assertEquals(0xFF00FF00, game.find("In-Game Music Player").color());

                game.click("Theme");
                // Forty wheel steps reach the restore button at the bottom.
                for (int i = 0; i < 40; i++)
                        game.scroll(300, 200, -1);
                game.click("Restore default colors");
                assertTrue(Files.readString(theme).contains("\"accent\": \"1DB954\""));
                assertEquals(0xFF1DB954, game.find("In-Game Music Player").color());
                assertFalse(game.shows("Theme Customization"));
                // Eighty half steps equal the forty full steps and bring the heading back.
                for (int i = 0; i < 80; i++)
                        game.scroll(300, 200, 0.5);
                assertTrue(game.shows("Theme Customization"));
        }
}
