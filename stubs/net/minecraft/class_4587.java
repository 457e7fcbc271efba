// Stand-in for the game's MatrixStack (class_4587): the GUI draws untransformed, so it only
// passes through the drawing calls.
package net.minecraft;

public final class class_4587 {
}
