// Stand-in for the Paper server: loads the plug-in through plugin.yml and plays it from typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    private final File folder;
    private final World world = new World("world");
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final StringBuilder output = new StringBuilder();
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            print(PlainTextComponentSerializer.plainText().serialize(message));
        }
    };
    private JavaPlugin plugin;

    public StandInServer(File folder) throws ReflectiveOperationException {
        this.folder = folder;
        Bukkit.world = world;
        enable();
    }

    @SuppressWarnings("unchecked")
    private void enable() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        Bukkit.pluginManager = new PluginManager();
        Bukkit.scheduler = new BukkitScheduler();
        commands.clear();
        ((Map<String, Object>) description.get("commands")).keySet().forEach(command -> commands.put(command, new Command()));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name), commands, this::print);
        plugin.onEnable();
    }

    private void print(String line) {
        output.append(line).append('\n');
    }

    public String run(String line) throws ReflectiveOperationException {
        try {
            perform(line.split(" ", -1));
        } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
            print("Cannot read '" + line + "': " + exception.getMessage());
        }
        String printed = output.toString();
        output.setLength(0);
        return printed;
    }

    private void perform(String[] words) throws ReflectiveOperationException {
        switch (words[0]) {
            case "" -> { }
            case "player" -> players.put(words[1], new Player(words[1], words.length > 2 && words[2].equals("op"), this::print));
            case "setblock" -> block(words, 1).setType(Material.valueOf(words[4]), false);
            case "block" -> print(String.valueOf(block(words, 1).getBlockData()));
            case "count" -> print(String.valueOf(world.count(Material.valueOf(words[1]))));
            case "drop" -> {
                Location place = new Location(world, Double.parseDouble(words[4]), Double.parseDouble(words[5]), Double.parseDouble(words[6]));
                Item item = new Item(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3])), place);
                call(new PlayerDropItemEvent(player(words[1]), item));
            }
            case "items" -> world.getItems().forEach(item ->
                    print(item.getItemStack().getType() + " " + item.getItemStack().getAmount() + " " + item.getLocation()));
            case "break" -> {
                Block block = block(words, 2);
                if (!call(new BlockBreakEvent(block, player(words[1])))) {
                    // The block just becomes air, with no drops, unlike a player breaking it on
                    // Paper.
                    block.setType(Material.AIR, false);
                }
            }
            case "explode" -> explode(words);
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    Bukkit.scheduler.tick();
                }
            }
            case "unload" -> world.unloadChunk(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "load" -> world.loadChunk(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "restart" -> {
                plugin.onDisable();
                enable();
            }
            case "as" -> command(player(words[1]), words, 2);
            case "tab" -> print(String.join(" ", command(words[1]).tabComplete(console, words[1], Arrays.copyOfRange(words, 2, words.length))));
            default -> command(console, words, 0);
        }
    }

    private Block block(String[] words, int from) {
        return world.getBlockAt(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " (add one with: player NAME [op])");
        }
        return player;
    }

    private Command command(String name) {
        Command command = commands.get(name);
        if (command == null) {
            throw new IllegalArgumentException("no command " + name);
        }
        return command;
    }

    private void command(CommandSender sender, String[] words, int from) {
        command(words[from]).execute(sender, words[from], Arrays.copyOfRange(words, from + 1, words.length));
    }

    private boolean call(Event event) {
        Bukkit.pluginManager.callEvent(event);
        return event.isCancelled();
    }

    private void explode(String[] words) {
        Block center = block(words, 2);
        List<Block> blocks = new ArrayList<>();
        // Lists every non-air block in the 3×3×3 cube round the centre, whatever its resistance;
        // Paper sizes the list by the explosion's power and the blocks' blast resistance, and
        // drops some of them.
        for (int x = -1; x <= 1; x++) {
            for (int y = -1; y <= 1; y++) {
                for (int z = -1; z <= 1; z++) {
                    Block block = world.getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z);
                    if (!block.getType().isAir()) {
                        blocks.add(block);
                    }
                }
            }
        }
        BlockExplodeEvent event = switch (words[1]) {
            case "block" -> new BlockExplodeEvent(blocks);
            case "entity" -> new EntityExplodeEvent(blocks);
            default -> throw new IllegalArgumentException("explode block|entity X Y Z");
        };
        if (!call(event)) {
            event.blockList().forEach(block -> block.setType(Material.AIR, false));
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line = "";
        while (line != null && !line.equals("stop")) {
            System.out.print(server.run(line));
            line = input.readLine();
        }
        server.plugin.onDisable();
    }
}
