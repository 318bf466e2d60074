/*
 * Thrown by AbstractGame.move when a move is refused or breaks the game's rules.
 */
package nz.ac.renreren.cs.ig.core.game;

public class IllegalMoveException extends Exception {

    public IllegalMoveException(String message) {
        super(message);
    }
}
