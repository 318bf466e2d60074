package nz.ac.renreren.cs.ig.examples.ttt;

/**
 * The cell that a tic-tac-toe move fills.
 */
public class TTTMove {

    private final int col;
    private final int row;

    public TTTMove(int col, int row) {
        this.col = col;
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public int getRow() {
        return row;
    }
}
