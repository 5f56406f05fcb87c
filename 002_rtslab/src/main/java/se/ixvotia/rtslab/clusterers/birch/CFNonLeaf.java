/*
 * A subtype of CF for internal entries that adds no methods of its own.
 */
package se.ixvotia.rtslab.clusterers.birch;

public interface CFNonLeaf extends CF
{
}
