// Stand-in for WorldGuard 6's ProtectedRegion: a cuboid of blocks between two corners.
package com.sk89q.worldguard.protection.regions;

import org.bukkit.Location;

/**
 * Concrete here and built from two Locations; WorldGuard's ProtectedRegion is abstract, and
 * cuboids use ProtectedCuboidRegion.
 */
public class ProtectedRegion {
    private final String id;
    private final Location corner;
    private final Location otherCorner;

    public ProtectedRegion(String id, Location corner, Location otherCorner) {
        this.id = id.toLowerCase();
        this.corner = corner;
        this.otherCorner = otherCorner;
    }

    public String getId() {
        return id;
    }

    public boolean contains(Location location) {
        return between(location.getX(), corner.getX(), otherCorner.getX())
                && between(location.getY(), corner.getY(), otherCorner.getY())
                && between(location.getZ(), corner.getZ(), otherCorner.getZ());
    }

    private static boolean between(double value, double a, double b) {
        double block = Math.floor(value);
        return block >= Math.min(a, b) && block <= Math.max(a, b);
    }
}
