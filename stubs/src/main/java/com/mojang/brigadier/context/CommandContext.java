// Stand-in for brigadier's CommandContext: the source that runs a command.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {
}
