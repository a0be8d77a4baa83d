/*
 * Shared chat text and plain strings for the mod: a coloured "[Apex] " prefix, styled error lines,
 * UI labels, and the upgrade and server URLs.
 */
package org.evvirio;

import net.minecraft.class_124;
import net.minecraft.class_2561;

public class Constants {
    /**
     * The prefix appends three literal parts in order, with the brackets in one formatting and the
     * mod name in another. The trailing space lets callers append message text directly.
     */
    public static final class_2561 PREFIX = class_2561.method_43470("[").method_27692(class_124.field_1062)
            .method_10852(class_2561.method_43470(Apex.MOD_NAME).method_27692(class_124.field_1075))
            .method_10852(class_2561.method_43470("] ").method_27692(class_124.field_1062));
    public static final String UPGRADE_URL = "https://site.example/";
    /**
     * Holds a full base URL, not a bare IP; the system property apex.server, when given, takes its place.
     */
    public static final String SERVER_IP = System.getProperty("apex.server", "https://api.site.example");

    /**
     * IMPORT_FAILED and REPORT_ISSUE are styled text components, while MOD_DISABLED below joins
     * the same two sentences into one plain string.
     */
    public static final class_2561 IMPORT_FAILED = class_2561.method_43470("Failed to import your content.")
            .method_27692(class_124.field_1061);
    public static final class_2561 REPORT_ISSUE = class_2561.method_43470("Please report this issue.")
            .method_27692(class_124.field_1061);
    public static final String MOD_MAINTENANCE = "The mod is currently unavailable due to maintenance.";
    public static final String MOD_DISABLED = "Failed to import your content. Please report this issue.";

    public static final String INPUT_PLACEHOLDER = "Ask anything";
    public static final String NEW_CHAT = "+ New Chat";
    public static final String CHATS = "Chats";
    public static final String WELCOME = "Welcome back";
}
