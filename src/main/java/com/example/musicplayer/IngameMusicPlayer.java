/*
 * Client start-up: creating the AudioPlayer singleton reads the music folder once, then a key
 * binding is registered and a tick listener polls it. The binding object returned by registration
 * is the one the listener polls, so the two steps share it. Each time the poll reports true, a new
 * MusicPlayerScreen titled "Music Player" is handed to the client through method_1507.
 */
package com.example.musicplayer;

import com.example.musicplayer.audio.AudioPlayer;
import com.example.musicplayer.screen.MusicPlayerScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's client entrypoint: loads the music library and opens the player screen with a key, M
 * by default.
 */
@Environment(EnvType.CLIENT)
public class IngameMusicPlayer implements ClientModInitializer {

        /**
         * The audio classes log their playback and metadata failures through this logger.
         */
        public static final Logger LOGGER = LoggerFactory.getLogger("musicplayer");

        @Override
        public void onInitializeClient() {
                // The result is dropped because the call is only for its side effect: building the
                // singleton, whose constructor loads the library.
                AudioPlayer.getInstance();
                class_304 openKey = KeyBindingHelper.registerKeyBinding(new class_304("key.musicplayer.open",
                                class_3675.class_307.field_1668, GLFW.GLFW_KEY_M, "category.musicplayer"));
                ClientTickEvents.END_CLIENT_TICK.register(client -> {
                        // A while rather than an if, so a fresh screen is opened for as long as
                        // method_1436 keeps returning true within one tick.
                        while (openKey.method_1436()) {
                                client.method_1507(new MusicPlayerScreen(class_2561.method_43470("Music Player")));
                        }
                });
        }
}
