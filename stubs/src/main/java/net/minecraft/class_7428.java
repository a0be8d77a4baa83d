// Stand-in for the game's PlayerPublicKey and its data: expiry, key and key signature.
package net.minecraft;

import java.security.PublicKey;
import java.time.Instant;

public record class_7428(class_7443 comp_767) {
    public record class_7443(Instant comp_769, PublicKey comp_770, byte[] comp_771) {
        public boolean method_43704() {
            return comp_769.isBefore(Instant.now());
        }
    }
}
