// Stand-in for the game's TextureManager (class_1060): textures by identifier.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1060 {

        private final Map<class_2960, class_1043> textures = new HashMap<>();

        /** registerTexture */
        public void method_4616(class_2960 id, class_1043 texture) {
                this.textures.put(id, texture);
        }

        /** getTexture: null when none is registered under the identifier. */
        public class_1043 method_4619(class_2960 id) {
                return this.textures.get(id);
        }
}
