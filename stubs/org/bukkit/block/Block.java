// Stand-in for the Paper API: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * No equals or hashCode, so two Blocks at one position compare unequal, unlike Paper's blocks.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public void setType(Material material, boolean applyPhysics) {
        setBlockData(material.createBlockData(), applyPhysics);
    }

    public BlockData getBlockData() {
        return world.getData(x, y, z);
    }

    /**
     * Ignores applyPhysics; Paper with true also updates neighbouring blocks.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setData(x, y, z, data);
    }

    public Block getRelative(BlockFace face) {
        return new Block(world, x + face.x, y + face.y, z + face.z);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
