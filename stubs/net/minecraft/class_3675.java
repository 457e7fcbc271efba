// Stand-in for the game's InputUtil (class_3675): only the type of key a binding names.
package net.minecraft;

public final class class_3675 {

        private class_3675() {
        }

        /** The kind of code a key binding holds; field_1668 is a GLFW key code. */
        public enum class_307 {
                field_1668
        }
}
