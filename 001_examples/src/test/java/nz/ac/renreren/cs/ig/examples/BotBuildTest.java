/*
 * Tests how the prime-game and tic-tac-toe services build Java and Python 2.7 bot sources, and how
 * their verifiers refuse bad ones. Every build and verify call reports to one collector that
 * appends each diagnostic to a single list. Tests then count the problems, or match them by line
 * number and message text. A refused build throws VerifierException. A test that checks several
 * refusals either clears the list between them or counts the problems as they add up.
 */
package nz.ac.renreren.cs.ig.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.Diagnostic;

import org.junit.Test;

import nz.ac.renreren.cs.ig.core.services.BuildProblemCollector;
import nz.ac.renreren.cs.ig.core.services.VerifierException;
import nz.ac.renreren.cs.ig.examples.primegame.PGBot;
import nz.ac.renreren.cs.ig.examples.primegame.PGServices;
import nz.ac.renreren.cs.ig.examples.ttt.TTTBot;
import nz.ac.renreren.cs.ig.examples.ttt.TTTGame;
import nz.ac.renreren.cs.ig.examples.ttt.TTTMove;
import nz.ac.renreren.cs.ig.examples.ttt.TTTServices;

@SuppressWarnings("unchecked")
public class BotBuildTest {

    private final PGServices pg = new PGServices();
    private final List<Diagnostic<?>> problems = new ArrayList<>();
    /**
     * A method reference on the list, so every diagnostic from any builder or verifier in a test
     * lands in the same list.
     */
    private final BuildProblemCollector log = problems::add;

    private PGBot buildPG(String language, String name, String source) throws VerifierException {
        // Builds under the id "bot" with the given class name, checks the result against PGBot as
        // the required base type, and runs the static verifier, reporting to the shared list.
        return (PGBot) pg.getBuilder(language).build("bot", name, source, PGBot.class, pg.getStaticVerifier(), log);
    }

    private void assertProblem(long line, String text) {
        // Passes only when exactly one problem has this line and a message containing the text;
        // the message is read with a null locale, and on failure the whole list is shown.
        assertEquals(problems.toString(), 1, problems.stream()
                .filter(p -> p.getLineNumber() == line && p.getMessage(null).contains(text)).count());
    }

    @Test
    public void templatesBuildIntoWorkingBots() throws Exception {
        PGBot java = buildPG("java", "First", pg.getTemplateFactory().getTemplate("java", "First"));
        // The Java and Python templates must agree: given the list [4, 6], both answer 4.
        assertEquals(Integer.valueOf(4), java.nextMove(Arrays.asList(4, 6)));
        PGBot python = buildPG("python27", "first", pg.getTemplateFactory().getTemplate("python27", "first"));
        assertEquals(Integer.valueOf(4), python.nextMove(Arrays.asList(4, 6)));
        assertEquals("bot", python.getId());

        TTTServices ttt = TTTServices.DEFAULT;
        TTTBot bot = (TTTBot) ttt.getBuilder("java").build("bot", "Free", ttt.getTemplateFactory().getTemplate("java", "Free"),
                TTTBot.class, ttt.getStaticVerifier(), log);
        TTTGame game = new TTTGame("g", "other", "bot");
        game.move(new TTTMove(0, 0), "other");
        TTTMove move = bot.nextMove(game);
        // The other player has taken 0,0, so the template bot must pick a cell that still holds 0,
        // meaning an empty one.
        assertEquals(0, game.getCell(move.getCol(), move.getRow()));
        // The "Free" template has no python27 source, so the factory is expected to return an
        // empty string.
        assertEquals("", ttt.getTemplateFactory().getTemplate("python27", "Free"));
        // None of the builds above may report any problem.
        assertEquals(problems.toString(), 0, problems.size());
    }

    @Test
    public void javaProblemsAreReportedWithTheirLines() {
        assertThrows(VerifierException.class, () -> buildPG("java", "Broken",
                "public class Broken extends nz.ac.renreren.cs.ig.examples.primegame.PGBot {\n"
                + "  public Broken(String id) { super(id); }\n"
                + "  public Integer nextMove(java.util.List<Integer> game) { int x = \"a\";\n"
                + "    return missing; }\n}\n"));
        assertProblem(3, "incompatible types");
        assertProblem(4, "missing");

        problems.clear();
        assertThrows(VerifierException.class, () -> pg.getASTVerifier().verify("// bot\npackage bots;\nclass A {}\n", log));
        assertProblem(2, "package");
    }

    @Test
    public void forbiddenClassesAreRefusedBeforeAnyCodeRuns() {
        assertThrows(VerifierException.class, () -> buildPG("java", "Evil",
                "import java.util.List;\n"
                + "public class Evil extends nz.ac.renreren.cs.ig.examples.primegame.PGBot {\n"
                + "  static { System.setProperty(\"evil\", \"ran\"); }\n"
                + "  public Evil(String id) { super(id); }\n"
                + "  public Integer nextMove(List<Integer> game) { new java.io.File(\"x\").delete(); System.exit(1); return 2; }\n}\n"));
        assertProblem(0, "java.lang.System");
        assertProblem(0, "java.io.File");
        assertEquals(2, problems.size());
        assertNull(System.getProperty("evil"));
    }

    @Test
    public void pythonSyntaxErrorIsReportedWithItsLine() {
        assertThrows(VerifierException.class, () -> buildPG("python27", "bad", "def nextMove(game):\n    return game[0\n\n"));
        assertEquals(problems.toString(), 1, problems.size());
        assertProblem(2, "SyntaxError");
    }

    @Test
    public void dynamicVerifierRefusesANullAnswerAndAThrowOnce() throws Exception {
        // Both Python bots build without problems; only the dynamic verifier refuses them when
        // they run. The first returns None and the second raises, and each refusal adds exactly
        // one problem.
        PGBot none = buildPG("python27", "none", "def nextMove(game):\n    return None\n");
        assertThrows(VerifierException.class, () -> pg.getDynamicVerifier().verify(none, log));
        assertEquals(1, problems.size());
        PGBot thrower = buildPG("python27", "thrower", "def nextMove(game):\n    return game[5]\n");
        assertThrows(VerifierException.class, () -> pg.getDynamicVerifier().verify(thrower, log));
        assertEquals(2, problems.size());
    }
}
