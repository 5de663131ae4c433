/*
 * Event type with no fields or methods, so its instances carry no data.
 */
package dk.velberel.nemfoto;

public class TaskItemEvent {
}
