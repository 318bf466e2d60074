/*
 * Abstract bot whose game state is a list of integers and whose move is an integer; keeps the
 * constructor's id for getId.
 */
package nz.ac.renreren.cs.ig.examples.primegame;

import java.util.List;

import nz.ac.renreren.cs.ig.core.game.Bot;

public abstract class PGBot implements Bot<List<Integer>, Integer> {

    private String uid = null;

    public PGBot(String botId) {
        this.uid = botId;
    }

    @Override
    public String getId() {
        return this.uid;
    }
}
