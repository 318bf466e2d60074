package nz.ac.renreren.cs.ig.examples.ttt;

/**
 * Class constants.
 *
 */
interface TTTSettings {
    /**
     * Side length of the board; TTTGame's 3x3 array and its loops assume this value is 3.
     */
    int SIZE = 3;
}
