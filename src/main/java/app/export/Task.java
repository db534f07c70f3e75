package app.export;

/**
 * Task - a unit of work that a TaskRecorder records.
 */
public abstract class Task {
}
