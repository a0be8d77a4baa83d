// Stand-in for the game's VertexConsumer. The mod writes its vertices through its own consumer, so
// no member of it is called here.
package net.minecraft;

public interface class_4588 {
}
