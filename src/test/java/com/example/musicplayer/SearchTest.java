/*
 * Types into the Library search box and checks three things: tracks filter by title or artist
 * regardless of case, the query takes the clipboard keys, and Escape and Enter end typing without
 * closing the screen.
 */
package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class SearchTest {

        @Test
        void filtersByTitleOrArtistAndEditsTheQuery(@TempDir Path runDir) throws Exception {
                Path music = TestGame.musicDir(runDir);
                TestGame.copy("tone.ogg", music.resolve("a.ogg"));
                TestGame.copy("tone.mp3", music.resolve("b.mp3"));
                Files.writeString(music.resolve("metadata.json"), "{\"tracks\": {"
                                + "\"a.ogg\": {\"title\": \"Morning\", \"artist\": \"Aurora Lane\"},"
                                + "\"b.mp3\": {\"title\": \"Evening Aurora\", \"artist\": \"Bell\"}}}");
                TestGame game = TestGame.start();
                game.open();

                game.click("Search");
                // AURORA matches the artist Aurora Lane and the title Evening Aurora, so case is
                // ignored.
                game.type("AURORA");
                assertTrue(game.shows("Morning") && game.shows("Evening Aurora"));
                game.key(GLFW.GLFW_KEY_BACKSPACE, 0);
                // Backspace leaves AUROR, so the query becomes AURORA l, which only Aurora Lane
                // contains.
                game.type("A l");
                assertTrue(game.shows("Morning"));
                assertFalse(game.shows("Evening Aurora"));

                game.key(GLFW.GLFW_KEY_A, TestGame.CTRL);
                // Cutting the whole query shows every track again and keeps AURORA l on the
                // clipboard.
                game.key(GLFW.GLFW_KEY_X, TestGame.CTRL);
                assertTrue(game.shows("Evening Aurora"));
                game.type("bell");
                game.key(GLFW.GLFW_KEY_A, TestGame.CTRL);
                // Pasting over the selected bell puts AURORA l back.
                game.key(GLFW.GLFW_KEY_V, TestGame.CTRL);
                assertTrue(game.shows("AURORA l"));
                game.key(GLFW.GLFW_KEY_C, TestGame.CTRL);
                assertEquals("AURORA l", game.client.field_1774.method_1460());

                // The x goes after the pasted text, giving AURORA lx, which matches nothing.
                game.type("x");
                game.find("No tracks match your search");
                // Escape and Enter leave the box; the screen stays open.
                game.key(GLFW.GLFW_KEY_ESCAPE, 0);
                assertNotNull(game.screen());
                // This q is ignored because the box has left focus; the click gives focus back and
                // Enter takes it away again.
                game.type("q");
                game.click("AURORA lx");
                game.key(GLFW.GLFW_KEY_ENTER, 0);
                game.type("q");
                game.find("AURORA lx");
        }
}
