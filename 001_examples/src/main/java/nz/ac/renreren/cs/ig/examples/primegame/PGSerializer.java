/*
 * Writes a prime game as one JSON object: its id, both players, each move with the game state
 * right after it, and its error through TTTSerializer.encodeError. The compact form is the
 * dash-separated history that the game already keeps.
 */
package nz.ac.renreren.cs.ig.examples.primegame;

import java.io.IOException;
import java.io.PrintWriter;

import nz.ac.renreren.cs.ig.core.services.Serializer;
import nz.ac.renreren.cs.ig.examples.ttt.TTTSerializer;

import org.json.JSONException;
import org.json.JSONStringer;

public class PGSerializer implements Serializer<PGGame> {

    @Override
    public void encodeGame(PGGame game, PrintWriter out) throws IOException {
        JSONStringer json = new JSONStringer();
        try {
            json.object().
                    key("id").value(game.getId()).
                    key("player1").value(game.getPlayer1()).
                    key("player2").value(game.getPlayer2()).
                    key("moves").array();
            // Each record holds the number taken and the state after the move, such as
            // WAITING_FOR_PLAYER_2 after player 1's first move.
            for (PGGame.HistoryRecord record : game.getHistory()) {
                json.object()
                        .key("number").value(record.getMove())
                        .key("status").value(record.getState());
                json.endObject();
            }
            json.endArray();
            TTTSerializer.encodeError(game.getError(), json);
            json.endObject();
        } catch (JSONException x) {
            // JSONException is wrapped, so callers deal only with IOException.
            throw new IOException("Exception encoding history in JSON", x);
        }
        out.print(json.toString());
    }

    // the history as a compact string, for example "2-9-5"
    @Override
    public String encodeGameCompact(PGGame game) {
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
