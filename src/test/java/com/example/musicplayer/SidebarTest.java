package com.example.musicplayer;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SidebarTest {

        @Test
        void theWheelScrollsTheTabsOfAShortPanel(@TempDir Path runDir) throws Exception {
                TestGame.musicDir(runDir);
                // A 640x250 screen leaves the sidebar 116 px for its 246 px of tabs.
                TestGame game = TestGame.start(500);
                game.open();
                assertFalse(game.shows("Info"));

                for (int i = 0; i < 8; i++)
                        game.scroll(40, 100, -1);
                // The tabs glide to their new place over a few frames.
                for (int i = 0; i < 40; i++)
                        game.render();
                game.click("Info");
                game.find("Tracks found: 0");
        }
}
