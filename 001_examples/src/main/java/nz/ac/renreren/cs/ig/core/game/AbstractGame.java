package nz.ac.renreren.cs.ig.core.game;

/**
 * A two-player game with moves M and the public state P that bots are shown. Player 1 moves
 * first; the game's own rules decide whose turn comes next and when the game ends.
 */
public abstract class AbstractGame<M, P> {

    private final String id;
    protected String player1;
    protected String player2;
    protected GameState state = GameState.WAITING_FOR_PLAYER_1;
    protected long timeWhenGameWasCreated = System.currentTimeMillis();
    protected long timeWhenLastMoveWasMade;
    protected long timeWhenLastSuccessfulMoveWasMade;
    private Throwable error = null;

    public AbstractGame(String id, String player1, String player2) {
        this.id = id;
        this.player1 = player1;
        this.player2 = player2;
    }

    public String getId() {
        return id;
    }

    public String getPlayer1() {
        return player1;
    }

    public String getPlayer2() {
        return player2;
    }

    public synchronized GameState getState() {
        return state;
    }

    public synchronized Throwable getError() {
        return error;
    }

    private boolean isOver() {
        return state != GameState.WAITING_FOR_PLAYER_1 && state != GameState.WAITING_FOR_PLAYER_2;
    }

    /**
     * Refuses the move when the game is over or it is not playerId's turn; otherwise checks,
     * makes and registers it, so that the history records the state after the move.
     */
    public synchronized void move(M move, String playerId) throws IllegalMoveException {
        timeWhenLastMoveWasMade = System.currentTimeMillis();
        if (isOver()) {
            throw new IllegalMoveException("The game is over: " + state);
        }
        String next = state == GameState.WAITING_FOR_PLAYER_1 ? player1 : player2;
        if (!next.equals(playerId)) {
            throw new IllegalMoveException("It is not the turn of " + playerId);
        }
        checkValidityOfMove(move, playerId);
        doMove(move, playerId);
        checkGameTermination();
        registerMove(move, playerId);
    }

    /**
     * The bot of playerId failed (it threw, made an illegal move or ran out of time): the other
     * player wins. A game that is already over keeps its result.
     */
    public synchronized void setError(String playerId, Throwable error) {
        if (!isOver()) {
            this.error = error;
            state = player1.equals(playerId) ? GameState.PLAYER_2_WON : GameState.PLAYER_1_WON;
        }
    }

    protected abstract void checkValidityOfMove(M move, String playerId) throws IllegalMoveException;

    protected abstract void doMove(M move, String playerId);

    protected abstract void registerMove(M move, String playerId);

    protected abstract void checkGameTermination();

    public abstract P getPublicState();
}
