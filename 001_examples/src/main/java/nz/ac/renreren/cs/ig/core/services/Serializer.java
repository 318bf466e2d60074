/*
 * Writes a game G out as text: always in full, and also as a compact string where supported.
 */
package nz.ac.renreren.cs.ig.core.services;

import java.io.IOException;
import java.io.PrintWriter;

public interface Serializer<G> {

    void encodeGame(G game, PrintWriter out) throws IOException;

    String encodeGameCompact(G game);

    boolean supportsCompactGameEncoding();

    String getGameContentType();
}
