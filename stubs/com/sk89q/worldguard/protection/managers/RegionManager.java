// Stand-in for WorldGuard 6's RegionManager: the regions of a world.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        List<ProtectedRegion> applicable = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(location)) {
                applicable.add(region);
            }
        }
        return new ApplicableRegionSet(applicable);
    }
}
