package app.export;

/**
 * StatisticType - the counted types: the kinds of task this package handles.
 */
public enum StatisticType {
    /**
     * The types the counter tests count.
     */
    EXPORT,
    BACKUP
}
