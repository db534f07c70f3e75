/*
 * Checks that SettingsCache stores, reads, removes and clears settings in the PC namespace of the
 * context's key-value store.
 */
package app.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsCacheTest {

    @Test
    void keepsSettingsInThePcNamespace(@TempDir Path storeFolder) throws Exception {
        AppContext context = TestContexts.newContext(storeFolder);
        SettingsCache settings = new SettingsCache(context);

        settings.putSetting("theme", "dark");
        settings.putSettings(Map.of("width", 800, "height", 600));
        assertEquals("dark", settings.getSetting("theme"));
        // Non-string values are stored as their text, so 800 is read back from the raw store as
        // the string 800.
        assertEquals("800", context.getKeyValueStore().getValue("PC", "width"));
        assertTrue(settings.hasSetting("height"));

        settings.removeSetting("theme");
        assertFalse(settings.hasSetting("theme"));
        assertNull(settings.getSetting("theme"));
        // After clearing, width is gone too, so the whole namespace was emptied.
        settings.clearSettings();
        assertFalse(settings.hasSetting("width"));
    }

}
