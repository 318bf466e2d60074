package nz.ac.renreren.cs.ig.examples.primegame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import nz.ac.renreren.cs.ig.core.game.AbstractGame;
import nz.ac.renreren.cs.ig.core.game.GameState;
import nz.ac.renreren.cs.ig.core.game.IllegalMoveException;

/**
 * The prime game: the list starts as the numbers 2 to 20. A move takes a number on the list and
 * every multiple of it off the list; the player who takes the last number wins.
 */
public class PGGame extends AbstractGame<Integer, List<Integer>> {

    public static final String MOVE_SEPARATOR = "-";

    private final TreeSet<Integer> numbers = new TreeSet<>();

    /**
     * Pairs a move with the value of getState() read when that move was registered.
     */
    class HistoryRecord {

        private final Integer move;
        private final GameState state;

        HistoryRecord(Integer move, GameState state) {
            this.move = move;
            this.state = state;
        }

        public Integer getMove() {
            return move;
        }

        public GameState getState() {
            return state;
        }
    }

    // history encoded in URL token style
    // [n1]-[n2]-...
    private final StringBuilder historyInURLToken = new StringBuilder();

    private final List<HistoryRecord> history = new ArrayList<>();

    public PGGame(String uid, String player1, String player2) {
        super(uid, player1, player2);
        for (int i = 2; i <= 20; i++) {
            numbers.add(i);
        }
    }

    List<HistoryRecord> getHistory() {
        return Collections.unmodifiableList(history);
    }

    String getHistoryInURLToken() {
        return historyInURLToken.toString();
    }

    @Override
    protected void checkValidityOfMove(Integer move, String playerId) throws IllegalMoveException {
        if (!numbers.contains(move)) {
            throw new IllegalMoveException("Number " + move + " is not on the list " + numbers);
        }
    }

    @Override
    protected void doMove(Integer move, String playerId) {
        numbers.removeIf(number -> number % move == 0);
        state = player1.equals(playerId) ? GameState.WAITING_FOR_PLAYER_2 : GameState.WAITING_FOR_PLAYER_1;
    }

    /**
     * The player who just moved wins when the list is empty.
     */
    @Override
    protected void checkGameTermination() {
        if (numbers.isEmpty()) {
            state = state == GameState.WAITING_FOR_PLAYER_2 ? GameState.PLAYER_1_WON : GameState.PLAYER_2_WON;
        }
    }

    @Override
    protected void registerMove(Integer move, String playerId) {
        timeWhenLastSuccessfulMoveWasMade = System.currentTimeMillis();
        if (historyInURLToken.length() > 0) {
            historyInURLToken.append(MOVE_SEPARATOR);
        }
        historyInURLToken.append(move);
        history.add(new HistoryRecord(move, getState()));
    }

    /**
     * The numbers still on the list, in natural order, as a list that the bot cannot change.
     */
    @Override
    public List<Integer> getPublicState() {
        return Collections.unmodifiableList(new ArrayList<>(numbers));
    }
}
