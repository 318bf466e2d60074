/*
 * Abstract tic-tac-toe bot: holds the constructor's id for getId; subclasses choose moves from a
 * TTTGame.
 */
package nz.ac.renreren.cs.ig.examples.ttt;

import nz.ac.renreren.cs.ig.core.game.Bot;

public abstract class TTTBot implements Bot<TTTGame,TTTMove> {
	private String uid = null;
	public TTTBot(String botId){
		this.uid = botId;
	}
	@Override
	public String getId() {
		return this.uid;
	}
	
	public abstract TTTMove nextMove(TTTGame game) ;
}
