/*
 * Saves a named piece of text content, such as a finished game's record.
 */
package nz.ac.renreren.cs.ig.core.services;

import java.io.IOException;

public interface Storage {

    void save(String name, String content) throws IOException;
}
