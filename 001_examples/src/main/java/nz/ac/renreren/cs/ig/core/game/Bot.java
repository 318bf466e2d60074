package nz.ac.renreren.cs.ig.core.game;

/**
 * A player's bot: shown the public state P, it answers with a move M.
 */
public interface Bot<P, M> {

    String getId();

    M nextMove(P game);
}
