/*
 * Builds tic-tac-toe games for the shared game services from an id and two player names, ignoring
 * any parameters.
 */
package nz.ac.renreren.cs.ig.examples.ttt;

import java.util.List;

import nz.ac.renreren.cs.ig.core.services.GameFactory;

public class TTTGameFactory implements GameFactory<TTTGame, TTTBot, TTTMove, TTTGame> {

    @Override
    public TTTGame createGame(String id, String player1, String player2, List<String> parameters) {
        return new TTTGame(id, player1, player2);
    }

}
