package nz.ac.renreren.cs.ig.core.services;

/**
 * A bot failed to build or verify; the problems went to the BuildProblemCollector.
 */
public class VerifierException extends Exception {

    public VerifierException() {
    }
}
