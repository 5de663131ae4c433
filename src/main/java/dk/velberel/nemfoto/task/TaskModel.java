/*
 * Serializable holder that pairs a list of recipients with the kind of task they belong to.
 * TasksFragment builds it, and TaskRecycleAdapter reads its list to produce rows.
 */
package dk.velberel.nemfoto.task;

import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;

import java.io.Serializable;
import java.util.List;

public class TaskModel implements Serializable {

    private List<RecipientModel> recipientItems;
    private TaskType taskType;

    public TaskModel(List<RecipientModel> recipientItems, TaskType taskType){
        this.recipientItems = recipientItems;
        this.taskType = taskType;
    }

    /**
     * Returns the stored list reference, so callers that change it also change what any adapter
     * reading this model shows.
     */
    public List<RecipientModel> getRecipientItems() {
        return recipientItems;
    }

    public TaskType getTaskType() {
        return taskType;
    }

    public void setRecipientItems(List<RecipientModel> recipientItems) {
        this.recipientItems = recipientItems;
    }

    public void setTaskType(TaskType taskType) {
        this.taskType = taskType;
    }
}
