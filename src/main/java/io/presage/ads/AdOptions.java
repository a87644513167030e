package io.presage.ads;

/**
 * Options of a shown ad, handed to the activity helper (which reads none yet).
 */
public class AdOptions {
}
