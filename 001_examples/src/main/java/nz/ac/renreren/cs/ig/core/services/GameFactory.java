/*
 * Creates a new game G with the given id, two player ids and a list of game-specific parameters;
 * Play passes an empty list.
 */
package nz.ac.renreren.cs.ig.core.services;

import java.util.List;

import nz.ac.renreren.cs.ig.core.game.AbstractGame;
import nz.ac.renreren.cs.ig.core.game.Bot;

public interface GameFactory<G extends AbstractGame<M, P>, B extends Bot<P, M>, M, P> {

    G createGame(String id, String player1, String player2, List<String> parameters);
}
