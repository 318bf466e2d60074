/*
 * Gathers, in the one shared instance DEFAULT, the services for running tic-tac-toe bot games:
 * verifiers, a Java builder, file storage, id generation, the JSON serializer, the game factory, a
 * starter-code template and a thread pool per call. All collaborators are created once with the
 * instance and returned unchanged by the getters, so every caller shares them. Java is the only
 * language handled: getLanguages lists it alone, getBuilder returns a builder only for it, and
 * getTemplate fills a template only for it.
 */
package nz.ac.renreren.cs.ig.examples.ttt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nz.ac.renreren.cs.ig.core.game.Bot;
import nz.ac.renreren.cs.ig.core.services.BuildProblemCollector;
import nz.ac.renreren.cs.ig.core.services.Builder;
import nz.ac.renreren.cs.ig.core.services.DynamicVerifier;
import nz.ac.renreren.cs.ig.core.services.GameFactory;
import nz.ac.renreren.cs.ig.core.services.Serializer;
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
import nz.ac.renreren.cs.ig.core.services.defaults.DefaultUIDGenerator;
import nz.ac.renreren.cs.ig.core.services.defaults.SimpleFileStorage;

public class TTTServices implements Services {

    /**
     * The constructor is private, so DEFAULT is the only instance.
     */
    private TTTServices() {
    }

	public final static TTTServices DEFAULT = new TTTServices();

    private final StaticASTVerifier astverifier = new DefaultASTVerifier();
    private final StaticByteCodeVerifier sverifier = new DefaultByteCodeVerifier(new Class[]{TTTGame.class, TTTMove.class});
    private final DynamicVerifier dverifier = new DynamicVerifier() {
        @Override
        public void verify(Bot bot, BuildProblemCollector dLog) throws VerifierException {

        }
    };
    private final Builder builder
            = new DefaultBuilder();
    private final Storage storage = new SimpleFileStorage("_ttt_data");
    private final UIDGenerator uidGenerator = new DefaultUIDGenerator();
    private final Serializer serializer = new TTTSerializer();
    private final GameFactory gameFactory = new TTTGameFactory();
    /**
     * Both %s slots take the bot name, as class name and constructor name, so the name must be a
     * legal Java class name. The text goes through String.format, so any literal % added to it
     * must be written %%.
     */
    private final TemplateFactory templateFactory = new TemplateFactory() {
        // for Java version
        private final String JAVA_TEMPLATE
                = "import nz.ac.renreren.cs.ig.examples.ttt.TTTBot;\n"
                + "import nz.ac.renreren.cs.ig.examples.ttt.TTTGame;\n"
                + "import nz.ac.renreren.cs.ig.examples.ttt.TTTMove;\n"
                + "/**\n"
                + " * This is the starting point to implement your own bot.\n"
                + " * @author <your name here>\n"
                + " */\n"
                + "public class %s extends TTTBot {\n\n"
                + "   public %s (String botId) {\n"
                + "       super(botId);\n"
                + "   }\n"
                + "   /**\n"
                + "     * Implement this method to select the cell to fill.\n"
                + "     * game.getCell(col, row) is 0 for an empty cell, 1 for player 1 and 2 for player 2.\n"
                + "     */\n"
                + "   @Override\n"
                + "   public TTTMove nextMove(TTTGame game) {\n"
                + "       // for instance, lets pick the first empty cell\n"
                + "       for (int col = 0; col < game.getBoardSize(); col++) {\n"
                + "           for (int row = 0; row < game.getBoardSize(); row++) {\n"
                + "               if (game.getCell(col, row) == 0) {\n"
                + "                   return new TTTMove(col, row);\n"
                + "               }\n"
                + "           }\n"
                + "       }\n"
                + "       return null;\n"
                + "   }\n\n"
                + "}\n";

        @Override
        public String getTemplate(String language, String name) {
            // Other languages get an empty template, as for the prime game.
            return language.equals("java") ? String.format(JAVA_TEMPLATE, name, name) : "";
        }
    };

    private final String[] languages = new String[]{"java"};

    @Override
    public Builder getBuilder(String languageName) {
        // Any other name, "python27" included, gets null here, whereas PGServices throws
        // InvalidParameterException; callers must check for null.
        if (languageName.equals("java")) {
            return builder;
        } else {
            return null;
        }
    }

    @Override
    public String[] getLanguages() {
        // Returns the field array itself, so a change made by a caller is seen by later calls.
        return languages;
    }

    @Override
    public StaticByteCodeVerifier getStaticVerifier() {
        return sverifier;
    }

    @Override
    public DynamicVerifier getDynamicVerifier() {
        return dverifier;
    }

    @Override
    public Storage getStorage() {
        return storage;
    }

    @Override
    public Serializer getSerializer() {
        return serializer;
    }

    @Override
    public UIDGenerator getUIDGenerator() {
        return uidGenerator;
    }

    @Override
    public GameFactory getGameFactory() {
        return gameFactory;
    }

    @Override
    public TemplateFactory getTemplateFactory() {
        return templateFactory;
    }

    @Override
    public ExecutorService getExecutorServiceForGames() {
        // Each call makes a new fixed pool of 42 threads, and this class keeps no reference to it,
        // so only the caller can shut it down.
        return Executors.newFixedThreadPool(42);
    }

    @Override
    public long getBotAgainstBotGameTimeouts() {
        // 5 * 1000 = 5000, the same value PGServices returns.
        return 5 * 1000;
    }

    @Override
    public StaticASTVerifier getASTVerifier() {
        return astverifier;
    }

}
