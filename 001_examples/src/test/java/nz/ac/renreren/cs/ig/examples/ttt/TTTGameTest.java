package nz.ac.renreren.cs.ig.examples.ttt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

import nz.ac.renreren.cs.ig.core.game.GameState;
import nz.ac.renreren.cs.ig.core.game.IllegalMoveException;

/**
 * Tests tic-tac-toe's winning lines, refused moves, the built-in bot and the serializer. Games are
 * written as "col_row" cells joined by "-". The play helper reads that format, and
 * getHistoryInURLToken and encodeGameCompact produce the same format.
 */
public class TTTGameTest {

    private static TTTGame newGame() {
        return (TTTGame) TTTServices.DEFAULT.getGameFactory().createGame("g", "p1", "p2", Collections.emptyList());
    }

    /**
     * Plays "col_row-col_row-..." with the players taking turns, player 1 first.
     */
    private static TTTGame play(String token) throws IllegalMoveException {
        TTTGame game = newGame();
        String[] moves = token.split("-");
        // An even index is p1 and an odd index is p2, so player 1 always moves first.
        for (int i = 0; i < moves.length; i++) {
            String[] cell = moves[i].split("_");
            game.move(new TTTMove(Integer.parseInt(cell[0]), Integer.parseInt(cell[1])), i % 2 == 0 ? "p1" : "p2");
        }
        return game;
    }

    @Test
    public void linesWinAndAFullDrawIsATie() throws Exception {
        // The five games win by, in order: column 0, row 0, the main diagonal, and (for player 2)
        // the cells 0_2, 1_1 and 2_0.
        assertEquals(GameState.PLAYER_1_WON, play("0_0-1_0-0_1-1_1-0_2").getState());
        assertEquals(GameState.PLAYER_1_WON, play("0_0-0_1-1_0-1_1-2_0").getState());
        assertEquals(GameState.PLAYER_1_WON, play("0_0-1_0-1_1-2_0-2_2").getState());
        assertEquals(GameState.PLAYER_2_WON, play("0_0-0_2-1_0-1_1-2_1-2_0").getState());
        // After these eight moves no line is complete and only 2_2 is still empty, yet the state
        // is already a tie.
        TTTGame game = play("0_0-1_0-2_0-1_1-0_1-0_2-1_2-2_1");
        assertEquals(GameState.TIE, game.getState());
        // Each history entry holds the state reached after its move, so the first one is waiting
        // for player 2.
        assertEquals(GameState.WAITING_FOR_PLAYER_2, game.getHistory().get(0).getState());
    }

    @Test
    public void refusedMovesChangeNothing() throws Exception {
        TTTGame game = play("1_1");
        // The refused moves are: an occupied cell, column 3, row -1, and player 1 moving out of
        // turn. None of them may change the history, a cell or the state.
        assertThrows(IllegalMoveException.class, () -> game.move(new TTTMove(1, 1), "p2"));
        assertThrows(IllegalMoveException.class, () -> game.move(new TTTMove(3, 0), "p2"));
        assertThrows(IllegalMoveException.class, () -> game.move(new TTTMove(0, -1), "p2"));
        assertThrows(IllegalMoveException.class, () -> game.move(new TTTMove(0, 0), "p1"));
        assertEquals("1_1", game.getHistoryInURLToken());
        assertEquals(0, game.getCell(0, 0));
        assertEquals(GameState.WAITING_FOR_PLAYER_2, game.getState());

        TTTGame won = play("0_0-1_0-0_1-1_1-0_2");
        // Once the game is won, any further move is refused and the cell stays empty.
        assertThrows(IllegalMoveException.class, () -> won.move(new TTTMove(2, 2), "p2"));
        assertEquals(0, won.getCell(2, 2));
        assertEquals(GameState.PLAYER_1_WON, won.getState());
    }

    @Test
    public void builtInBotPlaysAWholeGame() throws Exception {
        TTTGame game = newGame();
        // Two instances of the built-in bot alternate, with turn % 2 choosing the bot, until the
        // game leaves both waiting states.
        TTTBot[] bots = {new TTTBuildinBot1("p1"), new TTTBuildinBot1("p2")};
        for (int turn = 0; game.getState() == GameState.WAITING_FOR_PLAYER_1 || game.getState() == GameState.WAITING_FOR_PLAYER_2; turn++) {
            game.move(bots[turn % 2].nextMove(game.getPublicState()), bots[turn % 2].getId());
        }
        assertEquals(GameState.PLAYER_1_WON, game.getState());
        // The built-in bot plays the same sequence each time, the one PlayTest also expects.
        assertEquals("0_0-0_1-0_2-1_0-1_1-1_2-2_0", game.getHistoryInURLToken());
    }

    @Test
    public void serializerWritesMovesAndTheError() throws Exception {
        TTTGame game = play("0_0-1_2");
        // An error recorded against p1 gives the win to p2 and is written out with its message.
        game.setError("p1", new IllegalStateException("boom"));
        StringWriter out = new StringWriter();
        TTTServices.DEFAULT.getSerializer().encodeGame(game, new PrintWriter(out));
        JSONObject json = new JSONObject(out.toString());
        assertEquals("g", json.get("id"));
        assertEquals("p1", json.get("player1"));
        assertEquals("p2", json.get("player2"));
        // In the JSON, x is the column and y is the row, and each move carries the status it left
        // behind.
        assertEquals("[{\"x\":0,\"y\":0,\"status\":\"WAITING_FOR_PLAYER_2\"},{\"x\":1,\"y\":2,\"status\":\"WAITING_FOR_PLAYER_1\"}]",
                json.getJSONArray("moves").toString());
        assertEquals("boom", json.getJSONObject("error").get("message"));
        assertEquals(GameState.PLAYER_2_WON, game.getState());
        assertEquals("0_0-1_2", TTTServices.DEFAULT.getSerializer().encodeGameCompact(game));
    }
}
