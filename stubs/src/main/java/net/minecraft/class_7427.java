// Stand-in for the game's PlayerKeyPair: private key and signed public key.
package net.minecraft;

import java.security.PrivateKey;

public record class_7427(PrivateKey comp_741, class_7428 comp_742) {
}
