// Stand-in for the game's ProfileKeys: a real RSA key pair made locally, expiring in 48 hours; the
// public key is signed with its own private key, as no key service is at hand.
package net.minecraft;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class class_7853 {
    private final CompletableFuture<Optional<class_7427>> keyPair = CompletableFuture.supplyAsync(() -> {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(pair.getPrivate());
            signature.update(pair.getPublic().getEncoded());
            Instant expiresAt = Instant.now().plus(Duration.ofHours(48));
            class_7428.class_7443 data = new class_7428.class_7443(expiresAt, pair.getPublic(), signature.sign());
            return Optional.of(new class_7427(pair.getPrivate(), new class_7428(data)));
        } catch (Exception e) {
            return Optional.empty();
        }
    });

    public CompletableFuture<Optional<class_7427>> method_46522() {
        return keyPair;
    }
}
