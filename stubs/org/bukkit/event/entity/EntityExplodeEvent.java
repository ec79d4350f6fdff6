// Stand-in for the Paper API: an entity explodes and destroys the blocks in its list.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.block.BlockExplodeEvent;

/**
 * Unlike Paper, where the two events are unrelated, this extends BlockExplodeEvent.
 */
public class EntityExplodeEvent extends BlockExplodeEvent {
    public EntityExplodeEvent(List<Block> blocks) {
        super(blocks);
    }
}
