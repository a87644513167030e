package io.presage.finder;

/**
 * A periodic job named in the profig's "enabled" list; built by a BaseFinderFactory.
 */
public interface Finder {
}
