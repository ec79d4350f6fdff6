// Stand-in for the Paper API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_SCULK_CATALYST_BLOOM, BLOCK_SCULK_SPREAD
}
