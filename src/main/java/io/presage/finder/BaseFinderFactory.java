package io.presage.finder;

/**
 * Builds the Finder for an enabled name, or null for a name it does not know.
 */
public interface BaseFinderFactory {
    Finder createFinder(String name);
}
