// Stand-in for the loader's ContactInformation: the contact entries of fabric.mod.json.
package net.fabricmc.loader.api;

import java.util.Optional;

public interface ContactInformation {
    Optional<String> get(String key);
}
