/*
 * Runs a sculk infection that spreads through the world, started when a permitted player's dropped
 * nether star comes to rest on a sculk catalyst. It is stopped either by a second star on that
 * same catalyst or by the stop command. A repeating spread task pulls source blocks from a
 * frontier queue and picks one convertible neighbour. It lays temporary sculk-vein faces around
 * that neighbour, then converts it to sculk after a delay, and the new sculk joins the frontier. A
 * pending set keeps a target from being picked twice while its delay runs. A reference-count map
 * lets overlapping temporary veins share one face. The active flag, origin and frontier are
 * written to infection.yml every 600 ticks, on freeze and on disable, and onEnable reloads them
 * before it restarts the tasks.
 */
package com.cyralor.corruptionvirus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * One instance serves as plugin, listener, command executor and tab completer; its timers come
 * from runTaskTimer and runTaskLater, which run on the main server thread, so they share these
 * fields with the event handlers without locking.
 */
public final class CorruptionVirusPlugin extends JavaPlugin implements Listener, CommandExecutor, TabCompleter {
    /**
     * Caps how many frontier entries one spreadOneBlock call pops before giving up, so a long
     * queue of dead or unloaded sources cannot stall a tick; with 200 queued keys only the first
     * 64 are inspected.
     */
    private static final int MAX_SOURCE_CHECKS_PER_STEP = 64;
    /**
     * The six face-adjacent neighbours; spreadOneBlock shuffles a copy per source so growth has no
     * fixed direction.
     */
    private static final BlockFace[] SPREAD_FACES = {
            BlockFace.UP,
            BlockFace.DOWN,
            BlockFace.NORTH,
            BlockFace.SOUTH,
            BlockFace.EAST,
            BlockFace.WEST
    };

    /**
     * FIFO of sculk source keys; addFrontier appends at the back, so a requeued source waits
     * behind every other entry.
     */
    private final Deque<BlockKey> frontier = new ArrayDeque<>();
    /**
     * Mirrors frontier so each key sits in the queue at most once; spreadOneBlock removes a key
     * from both when it polls it.
     */
    private final Set<BlockKey> queued = new HashSet<>();
    /**
     * Targets with a delayed task still scheduled; they are skipped as spread targets until that
     * task removes them.
     */
    private final Set<BlockKey> pending = new HashSet<>();
    /**
     * Reference count per block and face of vein faces this plugin placed; a face is cleared only
     * when its count falls to zero, so overlapping targets do not strip each other's veins.
     */
    private final Map<TemporaryVein, Integer> temporaryVeinCounts = new HashMap<>();

    private File infectionFile;
    private BlockKey origin;
    private boolean active;
    private BukkitTask spreadTask;
    private BukkitTask saveTask;
    /**
     * Fractional carry of blocks owed to the spread loop; at 3 blocks per second each run adds
     * 0.75, giving 0, 1, 1 and 1 blocks over four runs.
     */
    private double spreadBudget;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // The file must be set before loadInfection, which reads it, and loading must precede the
        // active check below.
        infectionFile = new File(getDataFolder(), "infection.yml");
        loadInfection();
        Bukkit.getPluginManager().registerEvents(this, this);

        // The command may be missing from the plugin descriptor, in which case only the star
        // controls exist.
        if (getCommand("corruptionvirus") != null) {
            getCommand("corruptionvirus").setExecutor(this);
            getCommand("corruptionvirus").setTabCompleter(this);
        }

        if (active) {
            startTasks();
            getLogger().info("Resumed the active corruption infection.");
        }
    }

    @Override
    public void onDisable() {
        // Timers stop first so no spread step runs while the temporary veins are being taken out
        // of the world.
        stopTasks();
        // Vein counts live only in memory, so any placed faces are removed now rather than left
        // behind after a restart.
        removeAllTemporaryVeins();
        pending.clear();
        saveInfection();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Item item = event.getItemDrop();
        if (item.getItemStack().getType() != Material.NETHER_STAR) {
            return;
        }

        Player player = event.getPlayer();
        // The timer below fires every 5 ticks, four times a second, so the default 10 seconds
        // gives 40 checks; the minimum of 1 keeps a zero or negative setting from cancelling
        // before the first check.
        int maxChecks = Math.max(1, getConfig().getInt("controls.star-check-seconds", 10) * 4);
        AtomicInteger checks = new AtomicInteger();
        Bukkit.getScheduler().runTaskTimer(this, task -> {
            int currentCheck = checks.incrementAndGet();
            // A star that was picked up, merged or despawned ends the watch.
            if (!item.isValid() || item.isDead()) {
                task.cancel();
                return;
            }

            Block catalyst = findCatalystUnder(item.getLocation());
            if (catalyst == null) {
                // No catalyst yet; the watch keeps polling while the item falls or rolls, until
                // the check budget runs out.
                if (currentCheck >= maxChecks) {
                    task.cancel();
                }
                return;
            }

            // Cancelling before handling ensures this drop triggers the catalyst logic at most
            // once.
            task.cancel();
            handleCatalystStar(player, item, catalyst);
        }, 1L, 5L);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Only the origin block is guarded; every other infected block can still be broken.
        if (!active || origin == null || !getConfig().getBoolean("protection.origin-unbreakable-while-active", true)) {
            return;
        }

        if (origin.equals(BlockKey.from(event.getBlock()))) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(Component.text(
                    "The original sculk catalyst is protected while the corruption is active.",
                    NamedTextColor.DARK_AQUA));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        // Both explosion kinds share one filter over the list of blocks that will be destroyed.
        protectOriginFromExplosion(event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        protectOriginFromExplosion(event.blockList());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission node comes from config, so the command and the star share one check.
        if (!sender.hasPermission(getUsePermission())) {
            sender.sendMessage(Component.text("You do not have permission to use this command.", NamedTextColor.RED));
            return true;
        }

        // A bare command defaults to the status report.
        if (args.length == 0 || args[0].equalsIgnoreCase("status")) {
            sendStatus(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("stop")) {
            if (!active) {
                sender.sendMessage(Component.text("No corruption infection is active.", NamedTextColor.YELLOW));
                return true;
            }

            freezeInfection();
            sender.sendMessage(Component.text("The corruption infection was stopped.", NamedTextColor.GREEN));
            return true;
        }

        sender.sendMessage(Component.text("Use /corruptionvirus status or /corruptionvirus stop.", NamedTextColor.YELLOW));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Completion uses a case-insensitive prefix match; an empty first argument offers both
        // subcommands.
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            if ("status".startsWith(args[0].toLowerCase())) {
                options.add("status");
            }
            if ("stop".startsWith(args[0].toLowerCase())) {
                options.add("stop");
            }
            return options;
        }

        return Collections.emptyList();
    }

    private void handleCatalystStar(Player player, Item item, Block catalyst) {
        // Permission is checked here, once the star has landed, not when it is dropped.
        if (!player.hasPermission(getUsePermission())) {
            player.sendMessage(Component.text("Only operators can control the corruption virus.", NamedTextColor.RED));
            return;
        }

        BlockKey catalystKey = BlockKey.from(catalyst);
        if (active) {
            // Short-circuiting means a star is consumed only when it lands on the active origin.
            if (origin != null && origin.equals(catalystKey) && consumeOneStar(item)) {
                freezeInfection();
                player.sendMessage(Component.text("The original catalyst froze the corruption.", NamedTextColor.GREEN));
            } else if (origin == null || !origin.equals(catalystKey)) {
                player.sendMessage(Component.text(
                        "A corruption infection is already active on another catalyst.",
                        NamedTextColor.YELLOW));
            }
            return;
        }

        // With no active infection, any catalyst can become the new origin.
        if (consumeOneStar(item)) {
            startInfection(catalyst);
            player.sendMessage(Component.text("The catalyst accepted the star. Corruption is spreading.",
                    NamedTextColor.DARK_AQUA));
        }
    }

    /**
     * Clears the queues and seeds them with the catalyst itself; the save runs right away so a
     * restart resumes the new infection.
     */
    private void startInfection(Block catalyst) {
        active = true;
        origin = BlockKey.from(catalyst);
        frontier.clear();
        queued.clear();
        pending.clear();
        addFrontier(origin);
        saveInfection();
        startTasks();
        catalyst.getWorld().playSound(catalyst.getLocation(), Sound.BLOCK_SCULK_CATALYST_BLOOM, 1.0f, 0.6f);
    }

    /**
     * Delayed conversions already scheduled still run, but their active check stops them
     * converting; because the counts map was cleared, their removeTemporaryVeins finds no entry
     * and skips.
     */
    private void freezeInfection() {
        active = false;
        origin = null;
        frontier.clear();
        queued.clear();
        pending.clear();
        removeAllTemporaryVeins();
        spreadBudget = 0.0;
        stopTasks();
        saveInfection();
    }

    private void startTasks() {
        // Stopping first keeps a second call from leaving duplicate timers running.
        stopTasks();
        spreadTask = Bukkit.getScheduler().runTaskTimer(this, () -> {
            if (!active) {
                return;
            }

            // Config is read on every run so a reloaded rate applies at once; negative values are
            // clamped to zero.
            double blocksPerSecond = Math.max(0.0, getConfig().getDouble("spread.blocks-per-second", 8.0));
            // Each run covers 5 of the 20 ticks in a second, so 8 blocks per second adds 2.0 per
            // run.
            spreadBudget += blocksPerSecond * 5.0 / 20.0;
            int work = (int) Math.floor(spreadBudget);
            if (work <= 0) {
                return;
            }

            // The budget is reduced by the whole amount even if spreadOneBlock stops early, so
            // unused work is dropped and not carried over.
            spreadBudget -= work;
            for (int i = 0; i < work; i++) {
                if (!spreadOneBlock()) {
                    break;
                }
            }
        }, 5L, 5L);

        // Autosave every 600 ticks, 30 seconds at 20 ticks per second.
        saveTask = Bukkit.getScheduler().runTaskTimer(this, this::saveInfection, 600L, 600L);
    }

    private void stopTasks() {
        if (spreadTask != null) {
            spreadTask.cancel();
            spreadTask = null;
        }
        if (saveTask != null) {
            saveTask.cancel();
            saveTask = null;
        }
    }

    /**
     * Returns true once exactly one target has been scheduled, false when no inspected source
     * produced one.
     */
    private boolean spreadOneBlock() {
        if (frontier.isEmpty()) {
            return false;
        }

        int checked = Math.min(frontier.size(), MAX_SOURCE_CHECKS_PER_STEP);
        for (int i = 0; i < checked; i++) {
            BlockKey sourceKey = frontier.pollFirst();
            queued.remove(sourceKey);
            // A source in an unloaded chunk goes to the back of the queue, so the infection keeps
            // it until the chunk loads.
            if (!isLoaded(sourceKey)) {
                addFrontier(sourceKey);
                continue;
            }

            Block source = sourceKey.toBlock();
            // A source that is no longer sculk or catalyst, for example because it was mined,
            // leaves the frontier for good.
            if (source == null || !isCorruptionSource(source.getType())) {
                continue;
            }

            List<BlockFace> faces = new ArrayList<>(List.of(SPREAD_FACES));
            Collections.shuffle(faces);
            // If every face is air, unloaded-free but untransformable, or pending, the source is
            // not requeued and drops out; an enclosed source is retired this way.
            for (BlockFace face : faces) {
                Block target = source.getRelative(face);
                BlockKey targetKey = BlockKey.from(target);
                // Requeues the source so the unloaded side is retried later, and still tries the
                // remaining faces; queued deduplicates repeated adds.
                if (!isLoaded(targetKey)) {
                    addFrontier(sourceKey);
                    continue;
                }
                if (pending.contains(targetKey)) {
                    continue;
                }

                Material material = target.getType();
                // Protected blocks get the brief vein effect but are never converted.
                if (isProtectedMaterial(material)) {
                    prepareProtectedVisual(target, targetKey);
                    continue;
                }
                if (!canTransform(material)) {
                    continue;
                }

                prepareTransformation(target, targetKey);
                // The source is requeued so its other neighbours can still be
                // reached in later steps.
                addFrontier(sourceKey);
                return true;
            }
        }
        // Reached after the checked sources yielded nothing, which ends the current tick's work
        // loop.
        return false;
    }

    private void prepareTransformation(Block target, BlockKey targetKey) {
        // Marking pending first stops later steps from picking this target again during the delay.
        pending.add(targetKey);
        List<TemporaryVein> veins = applyTemporaryVeinsAround(target);
        target.getWorld().spawnParticle(Particle.SCULK_SOUL, target.getLocation().add(0.5, 0.5, 0.5),
                2, 0.25, 0.25, 0.25, 0.01);

        // At least one tick, so a zero or negative setting still defers the conversion.
        long delay = Math.max(1L, getConfig().getLong("spread.vein-delay-ticks", 20L));
        Bukkit.getScheduler().runTaskLater(this, () -> {
            pending.remove(targetKey);
            removeTemporaryVeins(veins);

            // The infection may have been frozen or the chunk unloaded during the delay.
            if (!active || !isLoaded(targetKey)) {
                return;
            }

            Block block = targetKey.toBlock();
            // The block is checked again because it may have changed meanwhile, for example to a
            // chest or to air.
            if (block == null || !canTransform(block.getType())) {
                return;
            }

            // Physics is off so the swap triggers no neighbour updates.
            block.setType(Material.SCULK, false);
            block.getWorld().playSound(block.getLocation(), Sound.BLOCK_SCULK_SPREAD, 0.4f, 0.8f);
            // The new sculk becomes a source for later steps.
            addFrontier(targetKey);
        }, delay);
    }

    private void prepareProtectedVisual(Block target, BlockKey targetKey) {
        // Pending here only stops the same protected block from being re-chosen and re-decorated
        // before its veins are removed.
        pending.add(targetKey);
        List<TemporaryVein> veins = applyTemporaryVeinsAround(target);
        long delay = Math.max(1L, getConfig().getLong("spread.vein-delay-ticks", 20L));
        Bukkit.getScheduler().runTaskLater(this, () -> {
            pending.remove(targetKey);
            removeTemporaryVeins(veins);
        }, delay);
    }

    /**
     * Each neighbour gets a vein face attached back toward the target; the block above the target,
     * reached through UP, gets its DOWN face set. The faces placed are returned so the caller can
     * remove exactly them.
     */
    private List<TemporaryVein> applyTemporaryVeinsAround(Block target) {
        List<TemporaryVein> placed = new ArrayList<>();
        for (BlockFace face : SPREAD_FACES) {
            Block veinBlock = target.getRelative(face);
            BlockKey veinKey = BlockKey.from(veinBlock);
            if (!isLoaded(veinKey)) {
                continue;
            }

            Material current = veinBlock.getType();
            // Only air or an existing vein is touched; solid neighbours get no vein.
            if (current != Material.SCULK_VEIN && !current.isAir()) {
                continue;
            }

            // An existing vein's data is cloned so its other faces are kept.
            BlockData blockData = current == Material.SCULK_VEIN
                    ? veinBlock.getBlockData().clone()
                    : Material.SCULK_VEIN.createBlockData();
            if (blockData instanceof MultipleFacing facing) {
                BlockFace attachFace = face.getOppositeFace();
                if (!facing.getAllowedFaces().contains(attachFace)) {
                    continue;
                }

                TemporaryVein temporaryVein = new TemporaryVein(veinKey, attachFace);
                // A face already present but not counted belongs to a natural vein, so it is
                // neither claimed nor later removed; a face this plugin already placed just gains
                // a reference.
                if (facing.hasFace(attachFace) && !temporaryVeinCounts.containsKey(temporaryVein)) {
                    continue;
                }

                facing.setFace(attachFace, true);
                temporaryVeinCounts.merge(temporaryVein, 1, Integer::sum);
                placed.add(temporaryVein);
            }

            veinBlock.setBlockData(blockData, false);
        }
        return placed;
    }

    private void removeTemporaryVeins(List<TemporaryVein> veins) {
        for (TemporaryVein vein : veins) {
            // A missing count means removeAllTemporaryVeins already cleared this face.
            Integer count = temporaryVeinCounts.get(vein);
            if (count == null) {
                continue;
            }

            if (count > 1) {
                temporaryVeinCounts.put(vein, count - 1);
            } else {
                temporaryVeinCounts.remove(vein);
                removeTemporaryVeinFace(vein);
            }
        }
    }

    private void removeAllTemporaryVeins() {
        // The keys are copied before clearing, since the clear would otherwise empty the list
        // being walked.
        List<TemporaryVein> veins = new ArrayList<>(temporaryVeinCounts.keySet());
        temporaryVeinCounts.clear();
        for (TemporaryVein vein : veins) {
            removeTemporaryVeinFace(vein);
        }
    }

    private void removeTemporaryVeinFace(TemporaryVein vein) {
        // Unloaded chunks are skipped, as are blocks that stopped being veins.
        if (!isLoaded(vein.block())) {
            return;
        }

        Block block = vein.block().toBlock();
        if (block == null || block.getType() != Material.SCULK_VEIN) {
            return;
        }

        BlockData blockData = block.getBlockData().clone();
        if (!(blockData instanceof MultipleFacing facing) || !facing.getAllowedFaces().contains(vein.face())) {
            return;
        }

        if (facing.hasFace(vein.face())) {
            facing.setFace(vein.face(), false);
        }

        // A vein with no faces left cannot stand, so it becomes air instead.
        boolean hasAnyFace = false;
        for (BlockFace face : facing.getAllowedFaces()) {
            if (facing.hasFace(face)) {
                hasAnyFace = true;
                break;
            }
        }

        if (hasAnyFace) {
            block.setBlockData(blockData, false);
        } else {
            block.setType(Material.AIR, false);
        }
    }

    private Block findCatalystUnder(Location location) {
        // The star may rest on top of the catalyst, so the two blocks below
        // its position are checked as well.
        Block base = location.getBlock();
        if (base.getType() == Material.SCULK_CATALYST) {
            return base;
        }

        Block below = base.getRelative(BlockFace.DOWN);
        if (below.getType() == Material.SCULK_CATALYST) {
            return below;
        }

        Block lower = below.getRelative(BlockFace.DOWN);
        if (lower.getType() == Material.SCULK_CATALYST) {
            return lower;
        }

        return null;
    }

    private boolean consumeOneStar(Item item) {
        // With consumption turned off, nothing is taken but the call still reports success.
        if (!getConfig().getBoolean("controls.consume-nether-star", true)) {
            return true;
        }

        ItemStack stack = item.getItemStack();
        // The last star removes the item entity; larger stacks lose one.
        if (stack.getAmount() <= 1) {
            item.remove();
        } else {
            stack.setAmount(stack.getAmount() - 1);
            item.setItemStack(stack);
        }
        return true;
    }

    private void addFrontier(BlockKey key) {
        if (queued.add(key)) {
            frontier.addLast(key);
        }
    }

    /**
     * Air, protected blocks, existing sculk sources and the other sculk blocks are never
     * converted.
     */
    private boolean canTransform(Material material) {
        return !material.isAir()
                && !isProtectedMaterial(material)
                && !isCorruptionSource(material)
                && material != Material.SCULK_VEIN
                && material != Material.SCULK_SENSOR
                && material != Material.CALIBRATED_SCULK_SENSOR
                && material != Material.SCULK_SHRIEKER;
    }

    private boolean isProtectedMaterial(Material material) {
        return material == Material.BARRIER
                || material == Material.BEDROCK
                || material == Material.CHEST
                || material == Material.TRAPPED_CHEST
                || material == Material.ENDER_CHEST
                || material.name().endsWith("SHULKER_BOX");
    }

    private boolean isCorruptionSource(Material material) {
        return material == Material.SCULK || material == Material.SCULK_CATALYST;
    }

    private boolean isLoaded(BlockKey key) {
        World world = Bukkit.getWorld(key.worldId());
        // An arithmetic shift gives chunk coordinates that round toward negative infinity, so x =
        // -17 falls in chunk -2.
        return world != null && world.isChunkLoaded(key.x() >> 4, key.z() >> 4);
    }

    private void protectOriginFromExplosion(List<Block> blocks) {
        if (!active || origin == null || !getConfig().getBoolean("protection.origin-unbreakable-while-active", true)) {
            return;
        }
        // Only the origin is dropped from the list; the rest of the blast proceeds.
        blocks.removeIf(block -> origin.equals(BlockKey.from(block)));
    }

    private String getUsePermission() {
        return getConfig().getString("controls.permission", "corruptionvirus.use");
    }

    private void sendStatus(CommandSender sender) {
        if (active && origin != null) {
            World world = Bukkit.getWorld(origin.worldId());
            // Falls back to the world UUID when the world is not loaded.
            String worldName = world == null ? origin.worldId().toString() : world.getName();
            sender.sendMessage(Component.text("Corruption is active at "
                    + worldName + " " + origin.x() + " " + origin.y() + " " + origin.z()
                    + ". Queue: " + frontier.size() + ", pending: " + pending.size() + ".",
                    NamedTextColor.DARK_AQUA));
            return;
        }

        sender.sendMessage(Component.text("No corruption infection is active.", NamedTextColor.YELLOW));
    }

    private void saveInfection() {
        // Guards calls made before onEnable assigns the file.
        if (infectionFile == null) {
            return;
        }

        YamlConfiguration data = new YamlConfiguration();
        data.set("active", active);
        // Pending targets are not written, but their sources were requeued before scheduling, so
        // they are reached again after a restart.
        if (active && origin != null) {
            data.set("origin", origin.serialize());
            List<String> queue = new ArrayList<>();
            for (BlockKey key : frontier) {
                queue.add(key.serialize());
            }
            data.set("frontier", queue);
        }

        try {
            data.save(infectionFile);
        } catch (IOException exception) {
            getLogger().log(Level.WARNING, "Could not save infection data.", exception);
        }
    }

    private void loadInfection() {
        // There is nothing to resume on a first start, before any save.
        if (!infectionFile.isFile()) {
            return;
        }

        YamlConfiguration data = YamlConfiguration.loadConfiguration(infectionFile);
        active = data.getBoolean("active", false);
        if (!active) {
            return;
        }

        origin = BlockKey.deserialize(data.getString("origin"));
        // An unreadable origin turns the loaded infection off.
        if (origin == null) {
            active = false;
            return;
        }

        frontier.clear();
        queued.clear();
        for (String rawKey : data.getStringList("frontier")) {
            BlockKey key = BlockKey.deserialize(rawKey);
            if (key != null) {
                addFrontier(key);
            }
        }

        // An empty or unreadable frontier is reseeded from the origin so spreading can restart.
        if (frontier.isEmpty()) {
            addFrontier(origin);
        }
    }

    /**
     * Record equality over world UUID and coordinates lets keys act as set and map members across
     * Block instances.
     */
    private record BlockKey(UUID worldId, int x, int y, int z) {
        static BlockKey from(Block block) {
            return new BlockKey(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
        }

        Block toBlock() {
            World world = Bukkit.getWorld(worldId);
            // Null when the world is not loaded.
            return world == null ? null : world.getBlockAt(x, y, z);
        }

        String serialize() {
            // Writes the UUID, x, y and z joined by colons, for example the UUID followed by
            // ":10:-5:3"; UUID text has no colons, so deserialize splits back into exactly four
            // parts.
            return worldId + ":" + x + ":" + y + ":" + z;
        }

        static BlockKey deserialize(String value) {
            if (value == null || value.isBlank()) {
                return null;
            }
            String[] parts = value.split(":");
            if (parts.length != 4) {
                return null;
            }
            try {
                return new BlockKey(UUID.fromString(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            } catch (IllegalArgumentException exception) {
                return null;
            }
        }
    }

    /**
     * Names one vein face on one block and serves as the key into temporaryVeinCounts.
     */
    private record TemporaryVein(BlockKey block, BlockFace face) {
    }
}
