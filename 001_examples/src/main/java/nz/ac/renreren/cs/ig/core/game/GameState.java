/*
 * Whose turn it is in a game, or how the game ended.
 */
package nz.ac.renreren.cs.ig.core.game;

public enum GameState {

    WAITING_FOR_PLAYER_1, WAITING_FOR_PLAYER_2, PLAYER_1_WON, PLAYER_2_WON, TIE
}
