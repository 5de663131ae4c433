/*
 * Callback that receives the item of a tapped task row; TasksFragment implements it.
 */
package dk.velberel.nemfoto.task;

import dk.velberel.nemfoto.contentreceivers.ReceiverItem;

public interface OnTaskItemClickListener {
    void onTaskItemClick(ReceiverItem item);
}
