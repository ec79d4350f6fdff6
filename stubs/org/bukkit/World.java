// Stand-in for the Paper API: one flat world, stone below y 64 and air above, with no renderer.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;

public class World {
    private final String name;
    private final UUID uid;
    private final Map<List<Integer>, BlockData> changed = new HashMap<>();
    private final Set<List<Integer>> unloaded = new HashSet<>();
    private final List<Item> items = new ArrayList<>();

    public World(String name) {
        this.name = name;
        uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUID() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public boolean isChunkLoaded(int chunkX, int chunkZ) {
        return !unloaded.contains(List.of(chunkX, chunkZ));
    }

    public void loadChunk(int chunkX, int chunkZ) {
        unloaded.remove(List.of(chunkX, chunkZ));
    }

    public void unloadChunk(int chunkX, int chunkZ) {
        unloaded.add(List.of(chunkX, chunkZ));
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getData(int x, int y, int z) {
        BlockData data = changed.get(List.of(x, y, z));
        return data != null ? data : (y < 64 ? Material.STONE : Material.AIR).createBlockData();
    }

    public void setData(int x, int y, int z, BlockData data) {
        changed.put(List.of(x, y, z), data);
    }

    public long count(Material material) {
        return changed.values().stream().filter(data -> data.getMaterial() == material).count();
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Plays nothing; Paper plays the sound to nearby players.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /**
     * Shows nothing, where Paper spawns the particles.
     */
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
    }
}
