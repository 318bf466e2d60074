/*
 * Supplies the game platform with its collaborators for the integer-list game: code verifiers,
 * Java and Python builders, file storage, id generation, PGSerializer, PGGameFactory, starter
 * templates per language and a thread pool for games. Each field is created once per PGServices
 * instance and handed out by its getter, so all callers share the same objects. The dynamic
 * verifier runs a built bot once on the list [1, 7] and fails it when nextMove throws or returns
 * null. The language names "java" and "python27" drive getBuilder, getTemplate and getLanguages
 * alike, though the three react differently to other names.
 */
package nz.ac.renreren.cs.ig.examples.primegame;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.tools.Diagnostic;

import nz.ac.renreren.cs.ig.core.services.BuildProblemCollector;
import nz.ac.renreren.cs.ig.core.services.Builder;
import nz.ac.renreren.cs.ig.core.services.DynamicVerifier;
import nz.ac.renreren.cs.ig.core.services.Services;
import nz.ac.renreren.cs.ig.core.services.StaticASTVerifier;
import nz.ac.renreren.cs.ig.core.services.StaticByteCodeVerifier;
import nz.ac.renreren.cs.ig.core.services.Storage;
import nz.ac.renreren.cs.ig.core.services.TemplateFactory;
import nz.ac.renreren.cs.ig.core.services.UIDGenerator;
import nz.ac.renreren.cs.ig.core.services.VerifierException;
import nz.ac.renreren.cs.ig.core.services.defaults.DefaultASTVerifier;
import nz.ac.renreren.cs.ig.core.services.defaults.DefaultBuilder;
import nz.ac.renreren.cs.ig.core.services.defaults.DefaultByteCodeVerifier;
import nz.ac.renreren.cs.ig.core.services.defaults.DefaultPythonBuilder;
import nz.ac.renreren.cs.ig.core.services.defaults.DefaultUIDGenerator;
import nz.ac.renreren.cs.ig.core.services.defaults.SimpleDiagnostics;
import nz.ac.renreren.cs.ig.core.services.defaults.SimpleFileStorage;

public class PGServices implements Services<PGBot, PGGame, Integer, List<Integer>> {

    private StaticASTVerifier astverifier = new DefaultASTVerifier();
    private StaticByteCodeVerifier sverifier = new DefaultByteCodeVerifier(new Class[]{PGBot.class});
    /**
     * Called with a freshly built bot. On failure it reports one ERROR diagnostic and throws
     * VerifierException; otherwise it returns normally.
     */
    private DynamicVerifier<PGBot> dverifier = new DynamicVerifier<PGBot>() {
        @Override
        public void verify(PGBot bot, BuildProblemCollector dLog) throws VerifierException {
            // check that nextMove works and produces a sensible value
            try{
                // Probe input is a two-element list in natural order, matching what the template
                // promises bots. Only a null answer is rejected here, so any Integer passes.
                Integer move = bot.nextMove(Arrays.asList(1, 7));
                if (move == null){ 
                    dLog.report(new SimpleDiagnostics(Diagnostic.Kind.ERROR, "Your code didn't return the correct value", 0));
                    throw new VerifierException();
                }
            } catch (VerifierException e){
                // Passes the exception from the null check straight out, so that failure carries
                // only the one diagnostic already reported.
                throw e;
            } catch (Exception e){
                // Any other exception from nextMove, such as IndexOutOfBoundsException from a bot
                // reading past the list, gets the same message. The original exception is not
                // attached to the VerifierException.
                dLog.report(new SimpleDiagnostics(Diagnostic.Kind.ERROR, "Your code didn't return the correct value", 0));
                throw new VerifierException();
            }
        }
    };
    private Builder<PGBot> builder
            = new DefaultBuilder<>();
    private Builder<PGBot> pythonBuilder
            = new DefaultPythonBuilder<>();
    private Storage storage = new SimpleFileStorage("_primegame_data");
    private UIDGenerator uidGenerator = new DefaultUIDGenerator();
    private PGSerializer serializer = new PGSerializer();
    private PGGameFactory gameFactory = new PGGameFactory();
    /**
     * Both %s slots in the Java text take the bot name, as class name and constructor name, so the
     * name must be a legal Java class name. That text goes through String.format, so a literal %
     * added to it must be written %%. The Python text is returned as is and takes no name.
     */
    private TemplateFactory templateFactory = new TemplateFactory() {
        // for Java version
        private final String JAVA_TEMPLATE
                = "import java.util.List;\n"
                + "import nz.ac.renreren.cs.ig.examples.primegame.PGBot;\n"
                + "/**\n"
                + " * This is the starting point to implement your own bot.\n"
                + " * @author <your name here>\n"
                + " */\n"
                + "public class %s extends PGBot {\n\n"
                + "   public %s (String botId) {\n"
                + "       super(botId);\n"
                + "   }\n"
                + "   /**\n"
                + "     * Implement this method to select a number from the list.\n"
                + "     * You can assume that the list is not empty,\n"
                + "     * and that the list is in natural order.\n"
                + "     */\n"
                + "	 @Override\n"
                + "	 public Integer nextMove(List<Integer> game) {\n"
                + "       // for instance, lets pick the first smallest number\n"
                + "	 	return game.get(0);\n"
                + "	 }\n\n"
                + "}\n";
        // for Python version
        private final String PYTHON_TEMPLATE
                = "# Complete the 'nextMove' function\n"
                + "# 'game' is a list of currently available numbers\n"
                + "# the function should return one of these numbers\n"
                + "def nextMove(game):\n"
                + "	return game[0]\n";

        @Override
        public String getTemplate(String language, String name) {
            String res = "";
            // Names must match exactly, so "Java" or "python" fall through to the empty result. A
            // null language throws NullPointerException.
            if (language.equals("java")) {
                res = String.format(JAVA_TEMPLATE, name, name);
            } else if (language.equals("python27")) {
                res = PYTHON_TEMPLATE;
            }
            return res;
        }
    };

    // return the desired version of builder depending on the given language
    public Builder getBuilder(String language) {
        // A null language throws NullPointerException from the string switch. Unknown names throw
        // InvalidParameterException, whereas getTemplate returns an empty string for them.
        switch (language) {
            case "java":
                return builder;
            case "python27":
                return pythonBuilder;
            default:
                throw new InvalidParameterException("Input language is not supported");
        }
    }

    /**
     * These are the names getBuilder and getTemplate accept. getLanguages returns this array
     * itself rather than a copy, so a caller's change to it is seen by later calls.
     */
    private String[] languages = new String[]{"java", "python27"};

    @Override
    public String[] getLanguages() {
        return languages;
    }

    @Override
    public StaticByteCodeVerifier getStaticVerifier() {
        return sverifier;
    }

    @Override
    public DynamicVerifier<PGBot> getDynamicVerifier() {
        return dverifier;
    }

    @Override
    public Storage getStorage() {
        return storage;
    }

    @Override
    public PGSerializer getSerializer() {
        return serializer;
    }

    @Override
    public UIDGenerator getUIDGenerator() {
        return uidGenerator;
    }

    @Override
    public PGGameFactory getGameFactory() {
        return gameFactory;
    }

    /**
     * Creates a thread pool that creates new threads as needed, but will reuse
     * previously constructed threads when they are available. These pools will
     * typically improve the performance of programs that execute many short-lived
     * asynchronous tasks. Calls to execute will reuse previously constructed
     * threads if available. If no existing thread is available, a new thread will
     * be created and added to the pool. Threads that have not been used for sixty
     * seconds are terminated and removed from the cache. Thus, a pool that remains
     * idle for long enough will not consume any resources.
     *
     * @return the newly created thread pool
     */
    @Override
    public ExecutorService getExecutorServiceForGames() {
        // A new pool is made on every call, and this class keeps no reference to it, so only the
        // caller can shut it down.
        return Executors.newCachedThreadPool();
    }

    @Override
    public long getBotAgainstBotGameTimeouts() {
        return 5 * 1000;
    }

    @Override
    public TemplateFactory getTemplateFactory() {
        return this.templateFactory;
    }

    @Override
    public StaticASTVerifier getASTVerifier() {
        return astverifier;
    }
}
