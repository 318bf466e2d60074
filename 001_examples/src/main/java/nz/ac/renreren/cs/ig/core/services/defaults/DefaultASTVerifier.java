/*
 * Parses a bot's Java source with the system compiler, without compiling it, and sends every
 * diagnostic and its own package check to the log. An error from either marks the bot as failed,
 * and the VerifierException comes only after all problems are reported, so the player sees them
 * together.
 */
package nz.ac.renreren.cs.ig.core.services.defaults;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.ToolProvider;

import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.Trees;

import nz.ac.renreren.cs.ig.core.services.BuildProblemCollector;
import nz.ac.renreren.cs.ig.core.services.StaticASTVerifier;
import nz.ac.renreren.cs.ig.core.services.VerifierException;

/**
 * Parses a Java bot and reports its syntax errors, and a package declaration: bots are compiled
 * and loaded by their plain name.
 */
public class DefaultASTVerifier implements StaticASTVerifier {

    @Override
    public void verify(String source, BuildProblemCollector log) throws VerifierException {
        // A one-element array, so that the diagnostic lambda can set the flag; warnings are logged
        // but do not fail the bot.
        boolean[] failed = {false};
        // Only parsing happens, so annotation processing is turned off; every diagnostic is
        // logged, and one of kind ERROR also sets the flag.
        JavacTask task = (JavacTask) ToolProvider.getSystemJavaCompiler().getTask(null, null, problem -> {
            failed[0] |= problem.getKind() == Diagnostic.Kind.ERROR;
            log.report(problem);
        }, List.of("-proc:none"), null, List.of(DefaultBuilder.sourceFile("Bot", source)));
        try {
            for (CompilationUnitTree unit : task.parse()) {
                if (unit.getPackage() != null) {
                    // Turns the package clause's character offset into a line number, so the
                    // report points at the declaration.
                    long start = Trees.instance(task).getSourcePositions().getStartPosition(unit, unit.getPackage());
                    log.report(new SimpleDiagnostics(Diagnostic.Kind.ERROR, "A bot must not declare a package",
                            unit.getLineMap().getLineNumber(start)));
                    failed[0] = true;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (failed[0]) {
            throw new VerifierException();
        }
    }
}
