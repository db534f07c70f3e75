package app.export;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Properties;

/**
 * TestContexts - shipped settings with a temporary file store and an in-memory H2 store.
 */
final class TestContexts {

    static AppContext newContext(Path storeFolder) throws IOException {
        Properties settings = new Properties();
        settings.load(TestContexts.class.getResourceAsStream("/app.properties"));
        settings.setProperty("filestore.folder", storeFolder.toString());
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
        // closes; the folder name keeps databases apart.
        settings.setProperty("javax.jdo.option.ConnectionURL", "jdbc:h2:mem:" + storeFolder.getFileName() + ";DB_CLOSE_DELAY=-1");
        return new AppContext(settings);
    }

}
