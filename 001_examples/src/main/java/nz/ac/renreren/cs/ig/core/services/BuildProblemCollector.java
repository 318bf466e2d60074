/*
 * Receives each compiler or verifier problem found while a bot is checked or built.
 */
package nz.ac.renreren.cs.ig.core.services;

import javax.tools.Diagnostic;

public interface BuildProblemCollector {

    void report(Diagnostic<?> problem);
}
