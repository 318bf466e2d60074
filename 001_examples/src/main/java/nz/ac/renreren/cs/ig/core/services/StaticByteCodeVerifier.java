package nz.ac.renreren.cs.ig.core.services;

import java.util.Map;

/**
 * Checks the class files compiled from a bot's source, by binary name, before any is loaded.
 */
public interface StaticByteCodeVerifier {

    void verify(Map<String, byte[]> classes, Class<?> botType, BuildProblemCollector log) throws VerifierException;
}
