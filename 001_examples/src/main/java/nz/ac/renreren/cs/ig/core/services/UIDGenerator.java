/*
 * Supplies fresh ids, which Play uses for both bots and games.
 */
package nz.ac.renreren.cs.ig.core.services;

public interface UIDGenerator {

    String nextUID();
}
