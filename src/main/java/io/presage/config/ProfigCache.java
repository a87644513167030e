/*
 * Keeps one finder for each enabled name in a config, built by the factory. load replaces the
 * whole set, and getItem looks finders up by name.
 */
package io.presage.config;

import io.presage.finder.BaseFinderFactory;
import io.presage.finder.Finder;
import io.presage.config2.Profig;

import java.util.HashMap;
import java.util.Map;

public class ProfigCache {
    private Map<String, Finder> entries = new HashMap<>();
    private BaseFinderFactory factory;

    public ProfigCache(BaseFinderFactory factory) {
        this.factory = factory;
    }

    public Finder getItem(String name) {
        return this.entries.get(name);
    }

    public void load(Profig profig) {
        this.entries.clear();
        for (String name : profig.getEnabled()) {
            Finder finder = this.factory.createFinder(name);
            // Names the factory cannot build are skipped, so getItem returns null for them just as
            // it does for unknown names.
            if (finder != null) {
                this.entries.put(name, finder);
            }
        }
    }
}
