package app.export;

/**
 * ClientType - the kinds of client whose settings are kept.
 */
public enum ClientType {
    /**
     * PC is the key-value namespace the settings land in, as SettingsCacheTest reads it.
     */
    PC
}
