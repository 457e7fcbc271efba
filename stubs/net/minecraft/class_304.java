// Stand-in for the game's KeyBinding (class_304): counts the presses of its key while no screen
// is open, and hands them out one at a time.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_304 {

        private static final Map<Integer, class_304> BY_KEY = new HashMap<>();

        private final String translationKey;
        private final int code;
        private int timesPressed;

        public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
                this.translationKey = translationKey;
                this.code = code;
        }

        /** wasPressed: true once for every press not yet handed out. */
        public boolean method_1436() {
                if (this.timesPressed == 0)
                        return false;
                this.timesPressed--;
                return true;
        }

        /** Called by the key binding registry. */
        public static void register(class_304 binding) {
                BY_KEY.put(binding.code, binding);
        }

        /** Called by the stand-in game for a key pressed while no screen is open. */
        public static void onKeyPressed(int keyCode) {
                class_304 binding = BY_KEY.get(keyCode);
                if (binding != null)
                        binding.timesPressed++;
        }

        @Override
        public String toString() {
                return this.translationKey;
        }
}
