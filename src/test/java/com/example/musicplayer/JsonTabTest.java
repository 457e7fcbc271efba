/*
 * Drives the Json tab's editor over metadata.json through scrolling, caret keys, edits, undo and
 * redo, the clipboard, saving and reloading, and checks the status line or the file on disk. It
 * then switches to theme.json, first while that file is unreadable, which keeps metadata.json open
 * with its caret, and then while it is absent.
 */
package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem.DrawnText;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class JsonTabTest {

        @Test
        void editsAndSavesMetadataJsonAndSwitchesToThemeJson(@TempDir Path runDir) throws Exception {
                Path metadata = TestGame.musicDir(runDir).resolve("metadata.json");
                // 30 lines, 10 more than the editor shows.
                String original = "{\n  \"tracks\": {\n" + IntStream.rangeClosed(1, 26)
                                .mapToObj(i -> "    \"t" + i + ".ogg\": {}").collect(Collectors.joining(",\n")) + "\n  }\n}";
                Files.writeString(metadata, original);
                TestGame game = TestGame.start();
                game.open();
                game.click("Json");
                game.find("\u25cf saved");

                assertFalse(game.shows("23"));
                for (int i = 0; i < 3; i++)
                        game.scroll(300, 150, -1);
                assertTrue(game.shows("23"));
                assertFalse(game.shows("1"));
                for (int i = 0; i < 3; i++)
                        game.scroll(300, 150, 1);

                DrawnText brace = game.find("{");
                game.click(brace.x() + 1, brace.y() + 3);
                game.key(GLFW.GLFW_KEY_END, 0);
                game.key(GLFW.GLFW_KEY_ENTER, 0);
                game.type("x");
                game.find("\u25cf unsaved");
                game.key(GLFW.GLFW_KEY_LEFT, 0);
                game.key(GLFW.GLFW_KEY_BACKSPACE, 0);
                game.key(GLFW.GLFW_KEY_DELETE, 0);
                game.find("Ln 1  Col 2  30 lines");
                // Undo and redo, by key and then by button, cancel out and leave the caret where
                // the status line showed it.
                game.key(GLFW.GLFW_KEY_Z, TestGame.CTRL);
                game.key(GLFW.GLFW_KEY_Y, TestGame.CTRL);
                game.click("UNDO");
                game.click("REDO");
                game.key(GLFW.GLFW_KEY_DOWN, 0);
                game.key(GLFW.GLFW_KEY_HOME, 0);
                game.type("y");
                game.key(GLFW.GLFW_KEY_UP, 0);
                game.key(GLFW.GLFW_KEY_END, 0);
                game.find("Ln 1  Col 2  30 lines");
                game.key(GLFW.GLFW_KEY_S, TestGame.CTRL);
                String saved = original.replace("{\n  \"tracks\"", "{\ny  \"tracks\"");
                assertEquals(saved, Files.readString(metadata));

                // Select all, copy, then cut leave one empty line; pasting puts the text back with
                // the caret at its end, where zz goes.
                game.key(GLFW.GLFW_KEY_A, TestGame.CTRL);
                game.key(GLFW.GLFW_KEY_C, TestGame.CTRL);
                game.key(GLFW.GLFW_KEY_X, TestGame.CTRL);
                game.find("Ln 1  Col 1  1 lines");
                game.key(GLFW.GLFW_KEY_V, TestGame.CTRL);
                game.type("zz");
                game.click("SAVE");
                assertEquals(saved + "zz", Files.readString(metadata));
                game.type("q");
                // The q typed after the save is dropped by RELOAD, which reads the file back.
                game.click("RELOAD");
                game.find("\u25cf saved");

                // A theme.json that cannot be read leaves metadata.json open as it was.
                Path theme = metadata.resolveSibling("theme.json");
                Files.write(theme, new byte[] { '{', (byte) 0xFF, '}' });
                game.click(brace.x() + 1, brace.y() + 3);
                for (int i = 0; i < 3; i++)
                        game.key(GLFW.GLFW_KEY_DOWN, 0);
                game.key(GLFW.GLFW_KEY_END, 0);
                game.click("metadata.json");
                game.click("config \u203a music_player \u203a theme.json");
                game.find("Load failed: Input length = 1");
                // The failed load keeps that caret, so the x lands after the t2.ogg comma in the
                // saved file.
                game.type("x");
                game.click("SAVE");
                assertEquals((saved + "zz").replace("\"t2.ogg\": {},", "\"t2.ogg\": {},x"), Files.readString(metadata));
                Files.delete(theme);

                // With theme.json deleted the switch goes through, and the editor shows a two-line
                // document with the caret at its start.
                game.click("metadata.json");
                game.click("config \u203a music_player \u203a theme.json");
                game.find("theme.json");
                game.find("Ln 1  Col 1  2 lines");
        }
}
