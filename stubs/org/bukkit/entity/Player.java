// Stand-in for the Paper API: a player; an operator holds every permission, others none.
package org.bukkit.entity;

import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final boolean op;
    private final Consumer<String> output;

    public Player(String name, boolean op, Consumer<String> output) {
        this.name = name;
        this.op = op;
        this.output = output;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        output.accept("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
