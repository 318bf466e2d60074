/*
 * Runs the command-line Play entry point from start to finish on bot source files written into a
 * temporary folder. While each game is played, standard output is captured. The play helper
 * requires exit code 0 and parses the printed JSON game. It also checks that the JSON matches the
 * file named by the final "saved as NAME in DIR" line. Tests then check the compact move token and
 * the result line in the captured text.
 */
package nz.ac.renreren.cs.ig.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nz.ac.renreren.cs.ig.examples.primegame.PGServices;
import nz.ac.renreren.cs.ig.examples.ttt.TTTServices;

public class PlayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The real stream is kept so that restore can put it back after each test, even if the test
     * fails while output is redirected.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @After
    public void restore() {
        System.setOut(stdout);
    }

    private String write(String name, String source) throws Exception {
        File file = folder.newFile(name);
        Files.writeString(file.toPath(), source);
        return file.getPath();
    }

    /**
     * Plays the bot files and returns the printed game, checked against the file it was saved in.
     */
    private JSONObject play(String... args) throws Exception {
        // Autoflush is on, so all printed text is in the buffer before it is matched.
        System.setOut(new PrintStream(out, true));
        assertEquals(0, Play.play(args));
        // (?s) lets the dot match newlines. Group 1 is a JSON object on its own line, and one more
        // line follows it. The text then ends with the saved line: group 2 is the file name and
        // group 3 is the directory.
        Matcher saved = Pattern.compile("(?s).*\n(\\{.*\\})\n.*\nsaved as (\\S+) in (\\S+)\n").matcher(out.toString());
        assertTrue(out.toString(), saved.matches());
        // The file is found at directory plus name, and its content must equal the printed JSON
        // exactly.
        assertEquals(saved.group(1), Files.readString(Paths.get(saved.group(3), saved.group(2))));
        return new JSONObject(saved.group(1));
    }

    @Test
    public void javaTicTacToeBotAgainstTheBuiltInBot() throws Exception {
        // The "Mine" template plays first against the built-in bot and wins on the seventh move,
        // which is index 6.
        JSONObject game = play("play", "ttt", write("Mine.java", TTTServices.DEFAULT.getTemplateFactory().getTemplate("java", "Mine")));
        assertEquals("PLAYER_1_WON", game.getJSONArray("moves").getJSONObject(6).get("status"));
        assertTrue(out.toString().contains("\n0_0-0_1-0_2-1_0-1_1-1_2-2_0\nresult: PLAYER_1_WON\n"));
    }

    @Test
    public void javaAgainstPythonPrimeGameBot() throws Exception {
        PGServices pg = new PGServices();
        // The Python bot always answers the last number left. Player 2 takes the eighth and last
        // number, 11, and wins.
        JSONObject game = play("play", "primegame", write("Small.java", pg.getTemplateFactory().getTemplate("java", "Small")),
                write("large.py", "def nextMove(game):\n    return game[-1]\n"));
        assertEquals(8, game.getJSONArray("moves").length());
        assertTrue(out.toString().contains("\n2-19-3-17-5-13-7-11\nresult: PLAYER_2_WON\n"));
    }

    @Test
    public void aBotThatLoopsPastTheTimeoutLoses() throws Exception {
        // The bot never returns, so the game is stopped by a TimeoutException, which is recorded
        // as the game's error, and the other player wins.
        JSONObject game = play("play", "ttt", write("Loop.java", "public class Loop extends nz.ac.renreren.cs.ig.examples.ttt.TTTBot {\n"
                + "  public Loop(String id) { super(id); }\n"
                + "  public nz.ac.renreren.cs.ig.examples.ttt.TTTMove nextMove(nz.ac.renreren.cs.ig.examples.ttt.TTTGame game) { while (true) { } }\n}\n"));
        assertEquals("java.util.concurrent.TimeoutException", game.getJSONObject("error").get("class"));
        assertTrue(out.toString().contains("result: PLAYER_2_WON"));
    }
}
