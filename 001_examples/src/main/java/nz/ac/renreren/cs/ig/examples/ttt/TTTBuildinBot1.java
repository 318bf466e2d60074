/*
 * Plays the first empty cell, scanning column 0 upward and, within each column, rows from 0.
 */
package nz.ac.renreren.cs.ig.examples.ttt;

public class TTTBuildinBot1 extends TTTBot {
	public TTTBuildinBot1(String botId) {
		super(botId);
	}

	@Override
	public TTTMove nextMove(TTTGame game) {
		for (int col=0;col<game.getBoardSize();col++) {
			for (int row=0;row<game.getBoardSize();row++) {
				int value = game.getCell(col,row);
				if (value==0) {
					return new TTTMove(col, row);
				}
			}
		}
		// Reached only when every cell is filled.
		throw new IllegalStateException();
	}
}
