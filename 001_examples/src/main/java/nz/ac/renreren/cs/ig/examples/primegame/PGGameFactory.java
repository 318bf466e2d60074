/*
 * Builds a PGGame from the given id and two player ids for every request; the parameters list is
 * not used.
 */
package nz.ac.renreren.cs.ig.examples.primegame;

import java.util.List;

import nz.ac.renreren.cs.ig.core.services.GameFactory;

public class PGGameFactory implements GameFactory<PGGame, PGBot, Integer, List<Integer>> {

    @Override
    public PGGame createGame(String id, String player1, String player2, List<String> parameters) {
        return new PGGame(id, player1, player2);
    }

}
