// Stand-in for the loader's Version.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
