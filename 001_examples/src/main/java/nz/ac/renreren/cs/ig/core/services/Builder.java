package nz.ac.renreren.cs.ig.core.services;

import nz.ac.renreren.cs.ig.core.game.Bot;

/**
 * Makes a bot of type B, with id botId, from the class or function that source defines; every
 * problem is reported to log and ends in a VerifierException.
 */
public interface Builder<B extends Bot> {

    B build(String botId, String name, String source, Class<B> botType, StaticByteCodeVerifier verifier, BuildProblemCollector log) throws VerifierException;
}
