// Stand-in for the Fabric API's PacketSender; nothing is sent here.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
