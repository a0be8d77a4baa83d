// Stand-in for the game's SoundManager: nothing is heard here.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1109 sound) {
    }
}
