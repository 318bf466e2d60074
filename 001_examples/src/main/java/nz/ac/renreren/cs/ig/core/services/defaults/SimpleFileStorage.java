package nz.ac.renreren.cs.ig.core.services.defaults;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import nz.ac.renreren.cs.ig.core.services.Storage;

/**
 * Saves each content as a file in one folder, relative to the working directory.
 */
public class SimpleFileStorage implements Storage {

    private final Path folder;

    public SimpleFileStorage(String folder) {
        this.folder = Paths.get(folder);
    }

    @Override
    public void save(String name, String content) throws IOException {
        Files.createDirectories(folder);
        Files.writeString(folder.resolve(name), content);
    }

    /**
     * The folder's absolute path, to tell a user where the files are.
     */
    @Override
    public String toString() {
        return folder.toAbsolutePath().toString();
    }
}
