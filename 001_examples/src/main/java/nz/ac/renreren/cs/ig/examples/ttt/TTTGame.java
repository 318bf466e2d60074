/*
 * Keeps a SIZE×SIZE tic-tac-toe board indexed [col][row], applies moves for either player and
 * decides wins and ties. doMove writes the mover's mark and sets the state to wait for the other
 * player. registerMove timestamps the move and appends it both to a list of (move, state) records
 * and to a compact text token. checkValidityOfMove rejects off-board or occupied cells, and
 * checkGameTermination scans every column, row and both diagonals. TTTSerializer reads the shared
 * history through getHistory and getHistoryInURLToken, and bots read cells through getCell as 0, 1
 * or 2.
 */
package nz.ac.renreren.cs.ig.examples.ttt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.ac.renreren.cs.ig.core.game.AbstractGame;
import nz.ac.renreren.cs.ig.core.game.GameState;
import nz.ac.renreren.cs.ig.core.game.IllegalMoveException;

/**
 * Tic-tac-toe game whose board is indexed [col][row].
 */
public class TTTGame extends AbstractGame<TTTMove, TTTGame> implements TTTSettings {

    public enum CellState {

        EMPTY, PLAYER1, PLAYER2
    };
    /**
     * Every cell is set to EMPTY by the constructor and later only to PLAYER1 or PLAYER2, so no
     * cell is null once construction finishes.
     */
    private final CellState[][] cells = new CellState[SIZE][SIZE];

    public static final String DIM_SEPARATOR = "_";
    public static final String MOVE_SEPARATOR = "-";

    /**
     * Pairs a move with the game state read when registerMove ran; TTTSerializer writes one JSON
     * entry per record.
     */
    class HistoryRecord {

        private TTTMove move = null;
        private GameState state = null;

        HistoryRecord(TTTMove move, GameState state) {
            this.move = move;
            this.state = state;
        }

        public TTTMove getMove() {
            return move;
        }

        public GameState getState() {
            return state;
        }
    }

    // history encoded in URL token style
    // [c1]_[r1]-[c2]_[r2]-...
    private StringBuilder historyInURLToken = new StringBuilder();

    // make record public read only
    private List<HistoryRecord> history = new ArrayList<>();

    /**
     * The result is a read-only view of the live list, so records added by later moves show up in
     * it, but callers cannot add or remove records.
     */
    List<TTTGame.HistoryRecord> getHistory() {
        return Collections.unmodifiableList(history);
    }

    /**
     * For example, moves (0,0) then (1,2) give "0_0-1_2"; before any move the result is an empty
     * string.
     */
    String getHistoryInURLToken() {
        return historyInURLToken.toString();
    }

    /**
     * No bounds check here, so a col or row outside 0..SIZE-1 throws
     * ArrayIndexOutOfBoundsException. The final else is reached only by a null cell, which the
     * constructor's fill rules out.
     */
    public int getCell(int col, int row) {
        CellState s = cells[col][row];
        if (s == CellState.EMPTY) {
            return 0;
        } else if (s == CellState.PLAYER1) {
            return 1;
        } else if (s == CellState.PLAYER2) {
            return 2;
        } else {
            throw new IllegalStateException();
        }
    }

    public int getBoardSize() {
        return SIZE;
    }


    public TTTGame(String uid, String player1, String player2) {
        super(uid, player1, player2);
        // A new enum array holds nulls, so this fill is what getCell and the line checks rely on
        // to see EMPTY.
        for (int i = 0; i < SIZE; i++) {
            for (int j = 0; j < SIZE; j++) {
                cells[i][j] = CellState.EMPTY;
            }
        }
    }

    public long getTimeWhenLastMoveWasMade() {
        return this.timeWhenLastMoveWasMade;
    }

    public synchronized long getTimeWhenLastSuccessfulMoveWasMade() {
        return this.timeWhenLastSuccessfulMoveWasMade;
    }

    public synchronized long getTimeWhenGameWasCreated() {
        return this.timeWhenGameWasCreated;
    }

    @Override
    protected void doMove(TTTMove move, String playerId) {
        // player1 is tested first, so if both ids were equal every move would count as player 1's.
        // An id matching neither player leaves the board and the state unchanged.
        if (player1.equals(playerId)) {
            cells[move.getCol()][move.getRow()] = CellState.PLAYER1;
            state = GameState.WAITING_FOR_PLAYER_2;
        } else if (player2.equals(playerId)) {
            cells[move.getCol()][move.getRow()] = CellState.PLAYER2;
            state = GameState.WAITING_FOR_PLAYER_1;
        }
    }

    @Override
    protected void registerMove(TTTMove move, String playerId) {
        timeWhenLastSuccessfulMoveWasMade = System.currentTimeMillis();
        // add to history
        if (historyInURLToken.length() > 0) {
            historyInURLToken.append(TTTGame.MOVE_SEPARATOR);
        }
        historyInURLToken.append(move.getCol());
        historyInURLToken.append(TTTGame.DIM_SEPARATOR);
        historyInURLToken.append(move.getRow());
        // Stores whatever getState() returns at this moment, so the recorded status depends on
        // when the caller runs this relative to doMove and checkGameTermination.
        history.add(new TTTGame.HistoryRecord(move, getState()));
    }

    @Override
    protected void checkValidityOfMove(TTTMove move, String playerId) throws IllegalMoveException {
        // The column is checked before the row, and both before occupancy, so (3,5) reports the
        // column. With SIZE 3, column 3 gives "col value must be between 0 and  2, but was 3".
        if (move.getCol() >= 0 && move.getCol() < SIZE) {
            if (move.getRow() >= 0 && move.getRow() < SIZE) {
                CellState cState = cells[move.getCol()][move.getRow()];
                if (cState != CellState.EMPTY) {
                    throw new IllegalMoveException("Cannot set value of cell " + move.getCol() + "," + move.getRow() + " , this cell already has a value");
                }
            } else {
                throw new IllegalMoveException("Move is outside board, row value must be between 0 and  " + (SIZE - 1) + ", but was " + move.getRow());
            }
        } else {
            throw new IllegalMoveException("Move is outside board, col value must be between 0 and  " + (SIZE - 1) + ", but was " + move.getCol());
        }
    }

    /**
     * A line is won when it has no empty cell and marks of one player only. The first such line in
     * scan order (columns, rows, main diagonal, other diagonal) sets the winner, and the method
     * returns at once.
     */
    protected void checkGameTermination() {
        // check all cols
        CellState cState = CellState.EMPTY;
        // tie stays true only if each of the 2×SIZE+2 lines holds at least one mark of each
        // player. A full board with no winner meets this, because every line is full and not
        // single-player, so such a board ends as TIE.
        boolean tie = true;
        for (int i = 0; i < SIZE; i++) {
            boolean none = false;
            boolean pl1 = false;
            boolean pl2 = false;
            for (int j = 0; j < SIZE; j++) {
                cState = cells[i][j];
                if (cState == CellState.EMPTY) {
                    none = true;
                } else {
                    if (cState == CellState.PLAYER1) {
                        pl1 = true;
                    } else if (cState == CellState.PLAYER2) {
                        pl2 = true;
                    }
                }
            }
            if (!none && pl1 && !pl2) {
                this.state = GameState.PLAYER_1_WON;
                return;
            } else if (!none && pl2 && !pl1) {
                this.state = GameState.PLAYER_2_WON;
                return;
            }
            tie = tie && pl1 && pl2;
        }
        // ... and rows
        for (int i = 0; i < SIZE; i++) {
            boolean none = false;
            boolean pl1 = false;
            boolean pl2 = false;
            for (int j = 0; j < SIZE; j++) {
                // The indices are swapped relative to the column scan: cells[j][i] walks row i
                // across all columns.
                cState = cells[j][i];
                if (cState == CellState.EMPTY) {
                    none = true;
                } else {
                    if (cState == CellState.PLAYER1) {
                        pl1 = true;
                    } else if (cState == CellState.PLAYER2) {
                        pl2 = true;
                    }
                }
            }
            if (!none && pl1 && !pl2) {
                state = GameState.PLAYER_1_WON;
                return;
            } else if (!none && pl2 && !pl1) {
                state = GameState.PLAYER_2_WON;
                return;
            }
            tie = tie && pl1 && pl2;
        }

        // check diagonals
        boolean none = false;
        boolean pl1 = false;
        boolean pl2 = false;
        for (int i = 0; i < SIZE; i++) {
            // This is the main diagonal, cells (0,0), (1,1) and (2,2) for SIZE 3.
            cState = cells[i][i];
            if (cState == CellState.EMPTY) {
                none = true;
            } else {
                if (cState == CellState.PLAYER1) {
                    pl1 = true;
                } else if (cState == CellState.PLAYER2) {
                    pl2 = true;
                }
            }
        }
        if (!none && pl1 && !pl2) {
            state = GameState.PLAYER_1_WON;
            return;
        } else if (!none && pl2 && !pl1) {
            state = GameState.PLAYER_2_WON;
            return;
        }
        tie = tie && pl1 && pl2;

        // The flags are reset because the same variables are reused for the second diagonal.
        none = false;
        pl1 = false;
        pl2 = false;
        for (int i = 0; i < SIZE; i++) {
            // SIZE - (i + 1) walks the other diagonal: for i = 0, 1 and 2 it gives rows 2, 1 and 0.
            cState = cells[i][SIZE - (i + 1)];
            if (cState == CellState.EMPTY) {
                none = true;
            } else {
                if (cState == CellState.PLAYER1) {
                    pl1 = true;
                } else if (cState == CellState.PLAYER2) {
                    pl2 = true;
                }
            }
        }
        if (!none && pl1 && !pl2) {
            state = GameState.PLAYER_1_WON;
            return;
        } else if (!none && pl2 && !pl1) {
            state = GameState.PLAYER_2_WON;
            return;
        }
        tie = tie && pl1 && pl2;

        // If no line is won and tie is false, state keeps the value doMove set, for example
        // WAITING_FOR_PLAYER_1.
        if (tie) {
            state = GameState.TIE;
        }

    }

    /**
     * Returns this game itself as the public state; the data is not copied.
     *
     * @return this game
     */

    @Override
    public TTTGame getPublicState() {
        return this;
    }


}
