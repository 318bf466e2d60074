/*
 * Picks a game's services and bot type from the second argument, then either prints a template or
 * takes each bot file through the AST verifier, builder and dynamic verifier. The bots play on the
 * game's executor under its timeout, and the game object is the only state that the playing task
 * and the caller share. Afterwards the game is printed as JSON and, where supported, compactly,
 * and the JSON is saved under the game id.
 */
package nz.ac.renreren.cs.ig.examples;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import nz.ac.renreren.cs.ig.core.game.AbstractGame;
import nz.ac.renreren.cs.ig.core.game.Bot;
import nz.ac.renreren.cs.ig.core.game.GameState;
import nz.ac.renreren.cs.ig.core.services.BuildProblemCollector;
import nz.ac.renreren.cs.ig.core.services.Services;
import nz.ac.renreren.cs.ig.core.services.VerifierException;
import nz.ac.renreren.cs.ig.examples.primegame.PGBot;
import nz.ac.renreren.cs.ig.examples.primegame.PGServices;
import nz.ac.renreren.cs.ig.examples.ttt.TTTBot;
import nz.ac.renreren.cs.ig.examples.ttt.TTTBuildinBot1;
import nz.ac.renreren.cs.ig.examples.ttt.TTTServices;

/**
 * Plays the platform's part from the command line: prints a game's bot template, or builds,
 * verifies and plays bot files against each other and records the game.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Play {

    private static final String USAGE = "usage: template ttt|primegame LANGUAGE NAME | play ttt|primegame BOTFILE [BOTFILE]";

    public static void main(String[] args) throws IOException {
        System.exit(play(args));
    }

    /**
     * Runs one command and returns the exit status.
     */
    public static int play(String[] args) throws IOException {
        Services services = null;
        Class botType = null;
        // args[1] selects the game; an unknown or missing name leaves services null, which ends in
        // the usage message.
        if (args.length > 1 && args[1].equals("ttt")) {
            services = TTTServices.DEFAULT;
            botType = TTTBot.class;
        } else if (args.length > 1 && args[1].equals("primegame")) {
            services = new PGServices();
            botType = PGBot.class;
        }
        // For example template ttt java MyBot prints the Java template for a bot named MyBot.
        if (services != null && args[0].equals("template") && args.length == 4) {
            System.out.print(services.getTemplateFactory().getTemplate(args[2], args[3]));
            return 0;
        }
        // play takes one or two bot files, so args.length must be 3 or 4.
        if (services == null || !args[0].equals("play") || args.length < 3 || args.length > 4) {
            System.err.println(USAGE);
            return 1;
        }
        // With a single file the second player is the built-in tic-tac-toe bot, which only fits
        // ttt.
        if (args.length == 3 && botType == PGBot.class) {
            System.err.println("primegame needs two bot files");
            return 1;
        }
        Bot bot1 = build(services, botType, args[2]);
        // The built-in opponent gets a fresh id from the same generator.
        Bot bot2 = args.length == 4 ? build(services, botType, args[3])
                : new TTTBuildinBot1(services.getUIDGenerator().nextUID());
        // build has already printed the problems.
        if (bot1 == null || bot2 == null) {
            return 1;
        }
        String gameId = services.getUIDGenerator().nextUID();
        // The game knows players only by id, and move and setError compare against these ids.
        AbstractGame game = services.getGameFactory().createGame(gameId, bot1.getId(), bot2.getId(), Collections.emptyList());
        System.out.println("player 1: " + args[2] + " (" + bot1.getId() + ")");
        System.out.println("player 2: " + (args.length == 4 ? args[3] : "TTTBuildinBot1") + " (" + bot2.getId() + ")");
        // Returns once the game is over by its rules, by a bot's error, or by the timeout.
        run(game, bot1, bot2, services.getExecutorServiceForGames(), services.getBotAgainstBotGameTimeouts());

        StringWriter json = new StringWriter();
        services.getSerializer().encodeGame(game, new PrintWriter(json));
        System.out.println(json);
        if (services.getSerializer().supportsCompactGameEncoding()) {
            System.out.println(services.getSerializer().encodeGameCompact(game));
        }
        System.out.println("result: " + game.getState());
        // Only the full JSON is saved, as gameId.json in the storage.
        services.getStorage().save(gameId + ".json", json.toString());
        System.out.println("saved as " + gameId + ".json in " + services.getStorage());
        return 0;
    }

    /**
     * Builds and verifies the bot in file, printing each problem; null when it fails.
     */
    private static Bot build(Services services, Class botType, String file) throws IOException {
        String fileName = Paths.get(file).getFileName().toString();
        // Strips the last extension: bots/MyBot.java gives name MyBot and ending .java, while a
        // file with no dot gives an empty ending.
        String name = fileName.replaceAll("\\.[^.]*$", "");
        String ending = fileName.substring(name.length());
        // Endings other than .java and .py are used as the language name itself, so they fail the
        // check below unless the services list them.
        String language = ending.equals(".java") ? "java" : ending.equals(".py") ? "python27" : ending;
        if (!Arrays.asList(services.getLanguages()).contains(language)) {
            System.err.println(file + ": this game takes bots in " + String.join(", ", services.getLanguages())
                    + ", not in " + language);
            return null;
        }
        String source = Files.readString(Paths.get(file));
        // Prints each problem as file:line: KIND: message, as compilers do.
        BuildProblemCollector log = problem -> System.err.println(
                file + ":" + problem.getLineNumber() + ": " + problem.getKind() + ": " + problem.getMessage(null));
        try {
            // Only Java source gets the AST check; Python source goes straight to its builder.
            if (language.equals("java")) {
                services.getASTVerifier().verify(source, log);
            }
            Bot bot = services.getBuilder(language).build(services.getUIDGenerator().nextUID(), name, source, botType,
                    services.getStaticVerifier(), log);
            // The dynamic verifier runs the built bot before it plays.
            services.getDynamicVerifier().verify(bot, log);
            return bot;
        } catch (VerifierException e) {
            return null;
        }
    }

    /**
     * Plays the game as one task, for at most timeout ms; a bot that throws, makes an illegal
     * move or is still thinking when the time runs out loses.
     */
    private static void run(AbstractGame game, Bot bot1, Bot bot2, ExecutorService executor, long timeout) {
        // The whole game runs in one task; the loop reads the state under the game's lock each
        // round and stops once it is neither WAITING value.
        Future<?> task = executor.submit(() -> {
            for (GameState state = game.getState(); state == GameState.WAITING_FOR_PLAYER_1
                    || state == GameState.WAITING_FOR_PLAYER_2; state = game.getState()) {
                Bot bot = state == GameState.WAITING_FOR_PLAYER_1 ? bot1 : bot2;
                try {
                    game.move(bot.nextMove(game.getPublicState()), bot.getId());
                } catch (Throwable e) {
                    // Catching Throwable makes the bot lose on errors too, such as running out of
                    // stack; setError ends the game, so the loop stops.
                    game.setError(bot.getId(), e);
                }
            }
        });
        try {
            // Blocks the calling thread until the task finishes or the timeout passes.
            task.get(timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // The state at the timeout tells whose turn it was, and that bot loses; setError keeps
            // a result the game reached just before.
            Bot bot = game.getState() == GameState.WAITING_FOR_PLAYER_1 ? bot1 : bot2;
            game.setError(bot.getId(), new TimeoutException("No move within " + timeout + " ms"));
        } catch (Exception e) {
            // Other failures of get, such as the calling thread being interrupted, are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        } finally {
            // shutdownNow tries to interrupt a bot still thinking after a timeout and stops the
            // executor, which then takes no further games.
            executor.shutdownNow();
        }
    }
}
