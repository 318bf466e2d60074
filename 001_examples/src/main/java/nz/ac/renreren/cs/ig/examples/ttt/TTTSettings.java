package nz.ac.renreren.cs.ig.examples.ttt;

/**
 * Class constants.
 *
 */
interface TTTSettings {
    /**
     * Side length of the board.
     */
    int SIZE = 3;
}
