package nz.ac.renreren.cs.ig.core.services.defaults;

import javax.tools.Diagnostic;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.util.PythonInterpreter;

import nz.ac.renreren.cs.ig.core.game.Bot;
import nz.ac.renreren.cs.ig.core.services.BuildProblemCollector;
import nz.ac.renreren.cs.ig.core.services.Builder;
import nz.ac.renreren.cs.ig.core.services.StaticByteCodeVerifier;
import nz.ac.renreren.cs.ig.core.services.VerifierException;

/**
 * Builds a Python 2.7 bot in Jython: the bot is a Python subclass of the bot type whose nextMove
 * calls the source's function nextMove(game). There is no bytecode, so the verifier is not used.
 */
public class DefaultPythonBuilder<B extends Bot> implements Builder<B> {

    private static final String BOT_CLASS
            = "class PythonBot(BotType):\n"
            + "    def nextMove(self, game):\n"
            + "        return nextMove(game)\n";

    @Override
    public B build(String botId, String name, String source, Class<B> botType, StaticByteCodeVerifier verifier, BuildProblemCollector log) throws VerifierException {
        PythonInterpreter python = new PythonInterpreter();
        try {
            python.exec(source);
            python.set("BotType", botType);
            python.exec(BOT_CLASS);
            return botType.cast(python.get("PythonBot").__call__(Py.java2py(botId)).__tojava__(botType));
        } catch (PyException e) {
            long line = e.match(Py.SyntaxError) ? e.value.__getattr__("lineno").asInt()
                    : e.traceback != null ? e.traceback.tb_lineno : 0;
            log.report(new SimpleDiagnostics(Diagnostic.Kind.ERROR, e.toString().trim(), line));
            throw new VerifierException();
        }
    }
}
