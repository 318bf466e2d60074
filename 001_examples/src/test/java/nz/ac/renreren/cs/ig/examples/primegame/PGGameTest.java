package nz.ac.renreren.cs.ig.examples.primegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

import nz.ac.renreren.cs.ig.core.game.GameState;
import nz.ac.renreren.cs.ig.core.game.IllegalMoveException;

/**
 * Tests the prime game built by the services' factory. A move takes the number and all of its
 * multiples out of the public list. Taken or out-of-range numbers are refused, and the player who
 * takes the last number wins. The tests also check the JSON and compact output that the serializer
 * writes for a game.
 */
public class PGGameTest {

    private final PGServices services = new PGServices();
    /**
     * JUnit creates a new instance for each test, so each test starts on a fresh game.
     */
    private final PGGame game = services.getGameFactory().createGame("g", "p1", "p2", Collections.emptyList());

    @Test
    public void aMoveTakesTheNumberAndItsMultiples() throws Exception {
        game.move(3, "p1");
        assertEquals(Arrays.asList(2, 4, 5, 7, 8, 10, 11, 13, 14, 16, 17, 19, 20), game.getPublicState());
        // 6 has already gone as a multiple of 3, and 21 is outside the list, so both are refused
        // and player 2 is still to move.
        assertThrows(IllegalMoveException.class, () -> game.move(6, "p2"));
        assertThrows(IllegalMoveException.class, () -> game.move(21, "p2"));
        // The public state is a read-only view, and the failed remove leaves its 13 numbers as
        // they were.
        assertThrows(UnsupportedOperationException.class, () -> game.getPublicState().remove(0));
        assertEquals(13, game.getPublicState().size());
        assertEquals(GameState.WAITING_FOR_PLAYER_2, game.getState());
    }

    @Test
    public void whoTakesTheLastNumberWins() throws Exception {
        // Every number from 2 to 20 is a multiple of one of these primes, so the list is empty
        // after 19. That is the eighth move, made by p2.
        int[] moves = {2, 3, 5, 7, 11, 13, 17, 19};
        for (int i = 0; i < moves.length; i++) {
            game.move(moves[i], i % 2 == 0 ? "p1" : "p2");
        }
        assertEquals(GameState.PLAYER_2_WON, game.getState());
        assertThrows(IllegalMoveException.class, () -> game.move(2, "p1"));
        StringWriter out = new StringWriter();
        services.getSerializer().encodeGame(game, new PrintWriter(out));
        JSONObject json = new JSONObject(out.toString());
        assertEquals("p2", json.get("player2"));
        // Each move entry records the number taken and the game status right after that move.
        assertEquals("{\"number\":2,\"status\":\"WAITING_FOR_PLAYER_2\"}", json.getJSONArray("moves").get(0).toString());
        assertEquals("{\"number\":19,\"status\":\"PLAYER_2_WON\"}", json.getJSONArray("moves").get(7).toString());
        assertEquals("2-3-5-7-11-13-17-19", services.getSerializer().encodeGameCompact(game));
    }
}
