// Stand-in for the Paper API: block data set on any of the six faces, as a sculk vein's.
package org.bukkit.block.data;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class MultipleFacing extends BlockData {
    private EnumSet<BlockFace> faces = EnumSet.noneOf(BlockFace.class);

    public MultipleFacing(Material material) {
        super(material);
    }

    /**
     * All six faces whatever the material; in Paper the allowed faces depend on the block type.
     */
    public Set<BlockFace> getAllowedFaces() {
        return EnumSet.allOf(BlockFace.class);
    }

    public boolean hasFace(BlockFace face) {
        return faces.contains(face);
    }

    public void setFace(BlockFace face, boolean has) {
        if (has) {
            faces.add(face);
        } else {
            faces.remove(face);
        }
    }

    @Override
    public MultipleFacing clone() {
        MultipleFacing copy = (MultipleFacing) super.clone();
        copy.faces = EnumSet.copyOf(faces);
        return copy;
    }

    @Override
    public String toString() {
        return getMaterial() + " " + faces;
    }
}
