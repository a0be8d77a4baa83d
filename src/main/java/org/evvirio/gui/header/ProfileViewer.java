/*
 * Shows the local player's head as a small square button and, on click, builds a dropdown with the
 * account's plan, remaining plan time, daily token use, an optional upgrade entry and links read
 * from the mod's contact metadata. The head texture is cached in a static field shared by all
 * instances. Account data is read from ApiAuth.getUserInfo on each draw and each dropdown build.
 * The hover flag set while drawing is what the header's click handling reads.
 */
package org.evvirio.gui.header;

import com.google.gson.JsonObject;

import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11876;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

import org.evvirio.Apex;
import org.evvirio.Constants;
import org.evvirio.gui.ChatScreen;
import org.evvirio.gui.components.Selector;
import org.evvirio.gui.components.dropdown.ClickableOption;
import org.evvirio.gui.components.dropdown.Dropdown;
import org.evvirio.network.ApiAuth;
import org.evvirio.network.HttpUtils;
import org.evvirio.render.Renderer;
import org.evvirio.utils.ColorUtils;
import org.evvirio.utils.Logger;
import org.evvirio.utils.TextUtils;

public class ProfileViewer extends Selector {
    /**
     * Side length in pixels of the square button; Header also uses it to position the button.
     */
    public static final int SIZE = 18;
    /**
     * Static, so once one instance resolves the texture, every later instance reuses it.
     */
    private static class_8685 playerHeadTexture = null;

    public ProfileViewer(int x, int y) {
        super(x, y);
        fetchPlayerHeadTexture();
    }

    /**
     * Fills the cache only when it is empty, looking the player up by UUID in the network
     * handler's player list; if any step yields null, the field stays null and the next
     * construction tries again.
     */
    private void fetchPlayerHeadTexture() {
        if (playerHeadTexture == null) {
            var player = class_310.method_1551().field_1724;
            var networkHandler = class_310.method_1551().method_1562();
            if (player != null && networkHandler != null) {
                var playerListEntry = networkHandler.method_2871(player.method_5667());
                if (playerListEntry != null) {
                    playerHeadTexture = playerListEntry.method_52810();
                }
            }
        }
    }

    @Override
    public void renderButton(class_332 context, int mouseX, int mouseY) {
        var player = class_310.method_1551().field_1724;
        if (player == null) return;

        // Falls back to the player's own skin while the cache is empty, so the button still draws
        // before a list entry exists.
        var skin = playerHeadTexture != null ? playerHeadTexture : player.method_52814();
        class_7532.method_52722(context, skin, x, y, SIZE);

        // Border
        var userInfo = ApiAuth.getUserInfo();
        if (userInfo != null) {
            var borderColor = (int) userInfo.getPlanColor();
            Renderer.drawRect(context, x, y, SIZE, SIZE, 0f, 0, borderColor, 1f);
        }

        // Recomputed on every draw with inclusive edges, so click handling sees the state from the
        // last rendered frame.
        hovered = mouseX >= x && mouseX <= x + SIZE && mouseY >= y && mouseY <= y + SIZE;
        if (hovered) {
            context.method_74037(class_11876.field_62455); // cursor
            Renderer.drawRect(context, x, y, SIZE, SIZE, 0f, 0x33ffffff);
        }
    }

    @Override
    public void createDropdown() {
        // Anchors the dropdown at the button's horizontal centre, 2 pixels below its bottom edge.
        var builder = Dropdown.builder("Profile")
                .position(x + SIZE / 2, y + SIZE + 2, true);

        // Plan/Tokens
        var userInfo = ApiAuth.getUserInfo();
        // Without account info only the two notice lines are shown; the separator and links below
        // are still added.
        if (userInfo == null) {
            builder.addText(Constants.IMPORT_FAILED);
            builder.addText(Constants.REPORT_ISSUE);
        } else {
            var plan = userInfo.getPlan();
            var planColor = (int) userInfo.getPlanColor();
            var planOwnedAt = userInfo.getPlanStartedAt();
            var planDuration = Optional.ofNullable(userInfo.getPlanDuration());
            var tokensUsed = TextUtils.formatNumber(userInfo.getTokensUsedToday());
            var maxTokens = TextUtils.formatNumber(userInfo.getDailyTokens());

            var planText = class_2561.method_43470("★ Plan: ").method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470(plan).method_27694(style -> style.method_36139(planColor)));
            planDuration.ifPresent(duration -> {
                // Values are in seconds, matching currentTimeMillis divided by 1000. For example,
                // timeLeft 200000 gives days 2 and hours 55 % 24 = 7, so " (2d 7h left)" in
                // yellow; timeLeft 5000 gives " (1h 23m left)" in red. An expired plan appends
                // nothing.
                var expiresAt = planOwnedAt + duration;
                var currentTime = System.currentTimeMillis() / 1000;
                var timeLeft = expiresAt - currentTime;
                if (timeLeft > 0) {
                    var days = timeLeft / 86400;
                    var hours = timeLeft / 3600 % 24;
                    var timeLeftText = days > 0 ?
                            String.format(" (%dd %dh left)", days, hours) :
                            String.format(" (%dh %dm left)", hours, timeLeft / 60 % 60);

                    var timeColor = days < 1 ? class_124.field_1061 :  // red
                            days < 3 ? class_124.field_1054 :   // yellow
                                    class_124.field_1080;            // gray
                    planText.method_10852(class_2561.method_43470(timeLeftText).method_27692(timeColor));
                }
            });

            // The float cast keeps the fraction; 8000 of 10000 gives 0.8, shown yellow with (80%).
            var tokenPercentage = (float) userInfo.getTokensUsedToday() / userInfo.getDailyTokens();
            var tokenColor = tokenPercentage > 0.9f ? class_124.field_1061 :  // red
                    tokenPercentage > 0.7f ? class_124.field_1054 :   // yellow
                            class_124.field_1060;             // green

            var tokensText = class_2561.method_43470("⚡ Tokens: ").method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470(tokensUsed + "/" + maxTokens).method_27692(tokenColor))
                    .method_10852(class_2561.method_43470(String.format(" (%.0f%%)", tokenPercentage * 100))
                            .method_27692(class_124.field_1080));

            builder.addText(planText).addText(tokensText);

            var nextPlan = userInfo.getNextPlan();
            var nextPlanColor = userInfo.getNextPlanColor();
            // Added only when both the next plan name and its colour are present.
            if (nextPlan != null && nextPlanColor != null) {
                builder.addClickableOption(new UpgradeOption("Upgrade to " + nextPlan, nextPlanColor.intValue()));
            }
        }


        // orElseThrow makes the build throw if no mod container matches Apex.NAMESPACE.
        var contact = FabricLoader.getInstance().getModContainer(Apex.NAMESPACE)
                .orElseThrow().getMetadata().getContact();
        var screen = ChatScreen.getInstance();

        // Each link passes its contact URL to class_407.method_49623 with the chat screen, and
        // does nothing when that key is missing.
        dropdown = builder
                .addSeparator()
                .addOption("Report a Bug", () -> contact.get("issues").ifPresent(url -> class_407.method_49623(screen, url)))
                .addOption("Website", () -> contact.get("homepage").ifPresent(url -> class_407.method_49623(screen, url)))
                .addOption("Releases", () -> contact.get("modrinth").ifPresent(url -> class_407.method_49623(screen, url)))
                .addOption("Github", () -> contact.get("issues").ifPresent(url -> class_407.method_49623(screen, url)))
                .build();
    }

    public static class UpgradeOption extends ClickableOption {
        private static final int HEIGHT = 17;
        private final int color;

        public UpgradeOption(String label, int color) {
            super(label, UpgradeOption::click);
            this.color = color;
        }

        /**
         * Opens the upgrade URL first, then posts the username as JSON to the server's /interest
         * path; exceptions are logged, so a failed post does not escape the click.
         */
        private static void click() {
            class_407.method_49623(ChatScreen.getInstance(), Constants.UPGRADE_URL);

            var username = class_310.method_1551().method_1548().method_1676(); // get username
            var requestBody = new JsonObject();
            requestBody.addProperty("username", username);
            var request = requestBody.toString();

            try {
                HttpUtils.sendPostRequest(Constants.SERVER_IP + "/interest", request, null);
            } catch (Exception e) {
                Logger.error("Failed to send interest!", e);
            }
        }

        @Override
        public void render(class_332 context, int x, int y, int width, boolean isHovered, class_327 textRenderer) {
            // Insets the drawn button 4 pixels on each side.
            width -= 8; x += 4;
            // Fill is the colour with applyOpacity at 60, and the border uses the full colour.
            var colorWithOpacity = ColorUtils.applyOpacity(color, 60);
            Renderer.drawRect(context, x, y, width, HEIGHT, 4f, colorWithOpacity, color, 1f);
            Renderer.drawCenteredText(context, label, x + width / 2, y + HEIGHT / 2 - 3, 0xffffffff);
            if (isHovered) {
                Renderer.drawRect(context, x, y, width, HEIGHT, 4f, 0x15ffffff);
            }
        }

        @Override
        public int getHeight() {
            // Matches the height that render draws.
            return HEIGHT;
        }
    }
}
