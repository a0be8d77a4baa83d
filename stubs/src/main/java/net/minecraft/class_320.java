// Stand-in for the game's Session: username and uuid.
package net.minecraft;

import java.util.UUID;

public record class_320(String method_1676, UUID method_44717) {
}
