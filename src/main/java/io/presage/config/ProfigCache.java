package io.presage.config;

import io.presage.finder.BaseFinderFactory;
import io.presage.finder.Finder;
import io.presage.config2.Profig;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one Finder per enabled name from the latest Profig, keyed by that name.
 */
public class ProfigCache {
    private Map<String, Finder> entries = new HashMap<>();
    private BaseFinderFactory repository;

    public ProfigCache(BaseFinderFactory repository) {
        this.repository = repository;
    }

    public Finder getItem(String str) {
        return this.entries.get(str);
    }

    public void load(Profig profig) {
        // Each load replaces the whole set, so names no longer enabled disappear.
        this.entries.clear();
        for (String factory : profig.getEnabled()) {
            Finder finder = this.repository.createFinder(factory);
            // Names the factory cannot build are skipped, so getItem returns null for them just as
            // for unknown names.
            if (finder != null) {
                this.entries.put(factory, finder);
            }
        }
    }
}
