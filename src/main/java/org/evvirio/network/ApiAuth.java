/*
 * Obtains and periodically renews a bearer token for the mod's backend. init attaches a handler to
 * client start that schedules updateToken every TOKEN_REFRESH_INTERVAL_TICKS, and registers a
 * "refresh" command that renews the token on demand. updateToken reads a key pair from the
 * accessor's profile keys and builds a TokenRequest whose random bytes are signed with that pair's
 * private key. It posts the request to /auth, and on a 200 reply stores token and userInfo,
 * applies the maintenance flag to ModState, shows any notification and calls
 * BackendService.fetchChats. Every failure is logged, and a failed request leaves the earlier
 * token and userInfo as they were.
 */
package org.evvirio.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4844;
import net.minecraft.class_5699;
import net.minecraft.class_7427;
import net.minecraft.class_7428;
import net.minecraft.class_7853;

import org.evvirio.Apex;
import org.evvirio.Constants;
import org.evvirio.config.ModState;
import org.evvirio.mixins.accessors.MinecraftClientAccessor;
import org.evvirio.utils.CommandManager;
import org.evvirio.utils.Logger;
import org.evvirio.utils.Scheduler;
import org.jetbrains.annotations.Nullable;

public class ApiAuth {
    private static final class_310 CLIENT = class_310.method_1551();
    private static final int TOKEN_REFRESH_INTERVAL_TICKS = 6000; // 5 minutes
    /**
     * A value of -1 means no cyclic task exists yet, so a second client start resets the stored
     * task instead of scheduling a duplicate.
     */
    private static int taskId = -1;
    /**
     * Null until the first successful /auth reply; BackendService and HttpUtils send it as the
     * bearer token.
     */
    private static String token;
    private static UserInfo userInfo;

    public static void init() {
        ClientLifecycleEvents.CLIENT_STARTED.register((client) -> {
            if (taskId == -1) {
                // The id is kept so that later client starts and the refresh command reset this
                // one task rather than adding another.
                taskId = Scheduler.getInstance().scheduleCyclic(ApiAuth::updateToken, 0, TOKEN_REFRESH_INTERVAL_TICKS);
            } else {
                Scheduler.getInstance().resetTask(taskId);
            }
        });

        CommandManager.register("refresh", () -> {
            Logger.sendToPlayer(class_2561.method_43470("Refreshing API Token...").method_27692(class_124.field_1068));
            // Resets the cyclic task and then renews right away on the thread that runs the
            // command.
            Scheduler.getInstance().resetTask(taskId);
            updateToken();
        }, 3000L, true);
    }

    private static void updateToken() {
        class_7853 profileKeys = ((MinecraftClientAccessor) CLIENT).getProfileKeys();

        // thenAcceptAsync with no executor runs this on the common async pool, so the signing in
        // createTokenRequest runs off the caller's thread.
        profileKeys.method_46522().thenAcceptAsync(playerKeypairOpt -> {
            // An empty optional maps to false here; the isEmpty test below handles that case
            // separately.
            boolean expired = playerKeypairOpt.map(keyPair -> {
                class_7428.class_7443 publicKeyData = keyPair.comp_742().comp_767();
                return publicKeyData.method_43704();
            }).orElse(false);

            if (playerKeypairOpt.isEmpty() || expired) {
                Logger.error("Failed to refresh the API token!", new IllegalStateException("Profile keys missing or expired"), true);
                return;
            }

            // createTokenRequest returns null on any failure; requireNonNull turns that into an
            // exception that the exceptionally handler below logs.
            TokenRequest tokenRequest = Objects.requireNonNull(createTokenRequest(playerKeypairOpt.get()));
            // getOrThrow throws if the codec cannot encode the request, and that failure also ends
            // in the exceptionally handler.
            String request = Apex.GSON.toJson(TokenRequest.CODEC.encodeStart(JsonOps.INSTANCE, tokenRequest).getOrThrow());

            try {
                // The token argument is null, so the request carries no Authorization header. The
                // reply is handed to CLIENT.execute, and token, userInfo and ModState are written
                // inside that task.
                HttpUtils.sendPostRequest(Constants.SERVER_IP + "/auth", request, null).thenAccept(response -> CLIENT.execute(() -> {
                    try {
                        // sendPostRequest completes with null after it has already logged a
                        // transport or read failure.
                        if (response == null) throw new NullPointerException("Failed to get a response");

                        int statusCode = response.statusCode();
                        String body = response.body();
                        // The body is parsed before the status check so that a non-200 reply can
                        // supply its "error" text. A body that is not a JSON object throws and is
                        // logged.
                        JsonObject element = JsonParser.parseString(body).getAsJsonObject();

                        if (statusCode != 200) {
                            String error = element.has("error") ? element.get("error").getAsString() : "Unknown error";
                            throw new RuntimeException("API returned " + statusCode + " code: " + error);
                        }

                        // A missing "token" field makes get return null, so getAsString throws and
                        // the earlier token stays.
                        token = element.get("token").getAsString();
                        userInfo = UserInfo.CODEC.parse(JsonOps.INSTANCE, element.get("user_info")).getOrThrow();

                        // Handle maintenance state
                        JsonElement maintenanceElement = element.get("maintenance");
                        // An absent "maintenance" field counts as false.
                        boolean maintenance = maintenanceElement != null && maintenanceElement.getAsBoolean();
                        ModState.setUnderMaintenance(maintenance);
                        if (maintenance) {
                            ModState.disableMod();
                        }
                        // The mod is re-enabled whenever it is disabled and the reply does not
                        // report maintenance, whatever the cause of the disabled state.
                        if (ModState.isDisabled() && !maintenance) {
                            ModState.enableMod();
                        }

                        // Handle notification
                        JsonElement notification = element.get("notification");
                        if (notification != null) {
                            Logger.sendToPlayer(class_2561.method_30163(notification.getAsString()));
                        }

                        // fetchChats returns at once after its first success, so only the first
                        // successful refreshes load chats.
                        BackendService.fetchChats();
                    } catch (Exception e) {
                        Logger.error("Failed to refresh the API token!", e, true);
                    }
                }));
            } catch (Exception e) {
                Logger.error("Failed to refresh the API token!", e, true);
            }
        }).exceptionally(e -> {
            Logger.error("Failed to refresh the API token!", e, true);
            return null;
        });
    }

    /**
     * Builds the key_pair part from the session UUID, the Base64 of the public key's getEncoded
     * bytes, the signature bytes from comp_771 and the expiry as epoch milliseconds. Any
     * exception, including a null UUID, is logged and yields null.
     */
    private static TokenRequest createTokenRequest(class_7427 playerKeyPair) {
        try {
            UUID sessionUUID = Objects.requireNonNull(CLIENT.method_1548().method_44717());
            class_7428 publicKey = playerKeyPair.comp_742();
            class_7428.class_7443 publicKeyData = publicKey.comp_767();

            String publicKeyBase64 = Base64.getEncoder().encodeToString(publicKeyData.comp_770().getEncoded());
            byte[] publicKeySignature = publicKeyData.comp_771();
            // Converts the Instant to milliseconds; for example, an instant 1.5 seconds after the
            // epoch gives 1500.
            long expiresAt = publicKeyData.comp_769().toEpochMilli();

            TokenRequest.KeyPairInfo keyPairInfo = new TokenRequest.KeyPairInfo(sessionUUID, publicKeyBase64, publicKeySignature, expiresAt);
            TokenRequest.SignedData signedData = Objects.requireNonNull(getRandomSignedData(playerKeyPair.comp_741()));

            return new TokenRequest(keyPairInfo, signedData, Apex.MINECRAFT_VERSION, Apex.VERSION);
        } catch (Exception e) {
            Logger.error("Failed to create Token Request!", e);
            return null;
        }
    }

    /**
     * Signs 16 fresh random bytes with SHA256withRSA and returns the bytes together with their
     * signature, so a receiver can check the signature against public_key. Returns null after
     * logging if the algorithm is unavailable or the key is rejected.
     */
    private static TokenRequest.SignedData getRandomSignedData(PrivateKey privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");

            UUID uuid = UUID.randomUUID();
            // ByteBuffer defaults to big-endian, so the most significant long fills bytes 0 to 7
            // and the least significant long fills bytes 8 to 15, exactly the 16 bytes allocated.
            ByteBuffer buf = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
            signature.initSign(privateKey);
            signature.update(buf.array());

            return new TokenRequest.SignedData(buf.array(), signature.sign());
        } catch (Exception e) {
            Logger.error("Failed to sign random content!", e);
            return null;
        }
    }

    /**
     * Null before the first successful refresh.
     */
    @Nullable
    public static String getToken() {
        return token;
    }

    @Nullable
    public static UserInfo getUserInfo() {
        // Returns the shared instance; BackendService adds to it in place, and the next refresh
        // replaces it.
        return userInfo;
    }

    /**
     * Serialises to
     * {"key_pair":{...},"signed_data":{...},"minecraft_version":...,"mod_version":...}, and these
     * keys are what /auth receives.
     */
    private record TokenRequest(KeyPairInfo keyPairInfo, SignedData signedData, String minecraftVersion, String modVersion) {
        private static final Codec<TokenRequest> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                KeyPairInfo.CODEC.fieldOf("key_pair").forGetter(TokenRequest::keyPairInfo),
                SignedData.CODEC.fieldOf("signed_data").forGetter(TokenRequest::signedData),
                Codec.STRING.fieldOf("minecraft_version").forGetter(TokenRequest::minecraftVersion),
                Codec.STRING.fieldOf("mod_version").forGetter(TokenRequest::modVersion)
        ).apply(instance, TokenRequest::new));

        private record KeyPairInfo(UUID uuid, String publicKey, byte[] publicKeySignature, long expiresAt) {
            /**
             * The byte-array fields use class_5699.field_39273, the same codec as SignedData's two
             * fields.
             */
            private static final Codec<KeyPairInfo> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    class_4844.field_41525.fieldOf("uuid").forGetter(KeyPairInfo::uuid),
                    Codec.STRING.fieldOf("public_key").forGetter(KeyPairInfo::publicKey),
                    class_5699.field_39273.fieldOf("public_key_signature").forGetter(KeyPairInfo::publicKeySignature),
                    Codec.LONG.fieldOf("expires_at").forGetter(KeyPairInfo::expiresAt)
            ).apply(instance, KeyPairInfo::new));
        }

        private record SignedData(byte[] original, byte[] signed) {
            private static final Codec<SignedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    class_5699.field_39273.fieldOf("original").forGetter(SignedData::original),
                    class_5699.field_39273.fieldOf("signed").forGetter(SignedData::signed)
            ).apply(instance, SignedData::new));
        }
    }
}
