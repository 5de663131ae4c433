/*
 * Lists the kinds of task that a TaskModel can be labelled with.
 */
package dk.velberel.nemfoto.task;

public enum  TaskType {
    TASK_PROFILE_PHOTO,
    TASK_REMIND_TAKE_CHILD_PHOTO
}
