package nz.ac.renreren.cs.ig.core.services;

/**
 * Checks a bot's source before it is built.
 */
public interface StaticASTVerifier {

    void verify(String source, BuildProblemCollector log) throws VerifierException;
}
