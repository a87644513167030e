/*
 * Empty marker type that createHelper accepts and hands to the helper it builds.
 */
package io.presage.activities.helper;

public interface ActivityMarker {
}
