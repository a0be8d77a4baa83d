// Stand-in for the game's ConfirmLinkScreen: the link the player would confirm is recorded and printed.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_407 {
    public static final List<String> OPENED = new CopyOnWriteArrayList<>();

    public static void method_49623(class_437 parent, String url) {
        OPENED.add(url);
        System.out.println("[link] " + url);
    }
}
