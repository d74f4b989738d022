/*
 * Single-method conversion contract, with the target type first and the source type second.
 */
package com.solmeno.patterns;

/** Converts a B into an A. */
public interface Adapter<A, B> {

	A adapt(B source);
}
