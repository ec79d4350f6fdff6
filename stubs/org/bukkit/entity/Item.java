// Stand-in for the Paper API: an item stack lying in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item {
    private ItemStack stack;
    private final Location location;
    private boolean dead;

    public Item(ItemStack stack, Location location) {
        this.stack = stack;
        this.location = location;
        location.getWorld().getItems().add(this);
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    public Location getLocation() {
        // Returns the stored Location, not Paper's fresh copy, so add() moves the item.
        return location;
    }

    public boolean isValid() {
        return !dead;
    }

    public boolean isDead() {
        return dead;
    }

    public void remove() {
        dead = true;
        location.getWorld().getItems().remove(this);
    }
}
