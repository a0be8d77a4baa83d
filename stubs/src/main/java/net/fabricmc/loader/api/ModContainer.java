// Stand-in for the loader's ModContainer: a loaded mod and its metadata.
package net.fabricmc.loader.api;

public final class ModContainer {
    private final ModMetadata metadata;

    ModContainer(ModMetadata metadata) {
        this.metadata = metadata;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }
}
