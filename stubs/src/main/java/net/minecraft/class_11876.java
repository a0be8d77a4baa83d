// Stand-in for the game's standard mouse cursor types.
package net.minecraft;

public record class_11876(String name) {
    public static final class_11876 field_62452 = new class_11876("NOT_ALLOWED");
    public static final class_11876 field_62453 = new class_11876("IBEAM");
    public static final class_11876 field_62455 = new class_11876("POINTING_HAND");
}
