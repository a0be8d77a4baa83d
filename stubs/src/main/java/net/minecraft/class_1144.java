// Stand-in for the game's SoundManager: counts the sounds played, as nothing is heard here.
package net.minecraft;

public class class_1144 {
    public int played;

    public void method_4873(class_1109 sound) {
        played++;
    }
}
