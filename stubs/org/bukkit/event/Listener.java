// Stand-in for the Paper API: an object whose event handlers are registered.
package org.bukkit.event;

public interface Listener {
}
