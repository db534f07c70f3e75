/*
 * Saves byte content to files resolved by name under one root folder, creating parent folders as
 * needed.
 */
package app.export;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * FileStore - stores files under one folder.
 */
public final class FileStore {

    private String folder;

    public FileStore(String folder) {
        this.folder = folder;
    }

    public void saveFile(Long fileId, Long ownerId, String name, byte[] content) {
        try {
            Path file = Paths.get(resolvePath(name));
            // Without this, a name with subfolders such as backup/x.zip would fail when its folder
            // does not exist yet.
            Files.createDirectories(file.getParent());
            Files.write(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String resolvePath(String path) {
        return Paths.get(folder, path).toString();
    }

}
