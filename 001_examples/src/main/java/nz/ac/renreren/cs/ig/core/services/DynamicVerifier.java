package nz.ac.renreren.cs.ig.core.services;

import nz.ac.renreren.cs.ig.core.game.Bot;

/**
 * Checks a built bot by running it.
 */
public interface DynamicVerifier<B extends Bot> {

    void verify(B bot, BuildProblemCollector log) throws VerifierException;
}
