/*
 * Event type with no fields, built with a no-argument constructor.
 */
package dk.velberel.nemfoto.task;

public class TaskItemEvent{



    public TaskItemEvent(){
    }
}
