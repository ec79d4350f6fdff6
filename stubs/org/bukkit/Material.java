// Stand-in for the Paper API: the materials the plug-in and its tries name.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;

public enum Material {
    AIR, STONE, BEDROCK, BARRIER, CHEST, TRAPPED_CHEST, ENDER_CHEST, SHULKER_BOX, RED_SHULKER_BOX, NETHER_STAR,
    SCULK, SCULK_VEIN, SCULK_CATALYST, SCULK_SENSOR, CALIBRATED_SCULK_SENSOR, SCULK_SHRIEKER;

    public boolean isAir() {
        return this == AIR;
    }

    public BlockData createBlockData() {
        return this == SCULK_VEIN ? new MultipleFacing(this) : new BlockData(this);
    }
}
