/*
 * Turns a TTTGame into JSON text or a compact token. encodeGame builds one object with the id,
 * both players, a "moves" array with one {x: column, y: row, status} entry per history record,
 * and, when the game has an error, an "error" object written by encodeError. The text is printed
 * to the writer only once it is complete. encodeGameCompact hands back the game's own move token,
 * and supportsCompactGameEncoding reports that this form exists.
 */
package nz.ac.renreren.cs.ig.examples.ttt;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import nz.ac.renreren.cs.ig.core.game.GameState;
import nz.ac.renreren.cs.ig.core.services.Serializer;

import org.json.JSONException;
import org.json.JSONStringer;

public class TTTSerializer implements Serializer<TTTGame> {

    @Override
    public void encodeGame(TTTGame game, PrintWriter out) throws IOException {
        List<TTTGame.HistoryRecord> records = game.getHistory();

        JSONStringer json = new JSONStringer();
        try {
            json.object().
                    key("id").value(game.getId()).
                    key("player1").value(game.getPlayer1()).
                    key("player2").value(game.getPlayer2()).
                    key("moves").array();
            for (TTTGame.HistoryRecord record : records) {
                TTTMove move = record.getMove();
                GameState state = record.getState();
                json.object()
                        .key("x").value(move.getCol())
                        .key("y").value(move.getRow())
                        .key("status").value(state);
                json.endObject();
            }
            json.endArray();

            // Called while the outer object is still open, because encodeError writes a key into
            // it.
            encodeError(game.getError(), json);
            json.endObject();
        } catch (JSONException x) {
            // Printing happens only after the JSON is built, so on this path nothing reaches out.
            throw new IOException("Exception encoding history in JSON", x);
        }
        out.print(json.toString());
    }

    /**
     * Adds the key "error", with the error's class, message and stack trace, when there is an
     * error.
     */
    public static void encodeError(Throwable error, JSONStringer json) throws JSONException {
        // A null error writes nothing. Otherwise the stringer must be inside an open object,
        // because a key is written first.
        if (error != null) {
            // add content about error
            json.key("error").object().
                    key("class").value(error.getClass().getName()).
                    key("message").value(error.getMessage()).
                    key("stacktrace").array();
            // Adds one entry per stack frame, in the order getStackTrace returns them.
            for (StackTraceElement s : error.getStackTrace()) {
                json.object().
                        key("linenumber").value(s.getLineNumber()).
                        key("methodname").value(s.getMethodName()).
                        key("classname").value(s.getClassName());
                json.endObject();
            }
            json.endArray();
            json.endObject();
        }
    }

    // just return the history as a compact string
    @Override
    public String encodeGameCompact(TTTGame game) {
        // Uses the same format the game builds as moves register, for example "0_0-1_2".
        return game.getHistoryInURLToken();
    }

    @Override
    public boolean supportsCompactGameEncoding() {
        return true;
    }

    @Override
    public String getGameContentType() {
        return "application/json";
    }
}
