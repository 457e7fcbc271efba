// Stand-in for the game's Identifier (class_2960): a namespace and a path, equal by value.
package net.minecraft;

public final class class_2960 {

        private final String namespace;
        private final String path;

        /**
         * This stub checks no characters, whereas the game's Identifier throws on invalid ones.
         */
        public class_2960(String namespace, String path) {
                this.namespace = namespace;
                this.path = path;
        }

        @Override
        public boolean equals(Object other) {
                return other instanceof class_2960 id && id.namespace.equals(this.namespace) && id.path.equals(this.path);
        }

        @Override
        public int hashCode() {
                return 31 * this.namespace.hashCode() + this.path.hashCode();
        }

        @Override
        public String toString() {
                return this.namespace + ":" + this.path;
        }
}
