/*
 * Orders recipients by the integer rank that a supplied map assigns to each recipient type.
 */
package dk.velberel.nemfoto.task;

import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientModel;
import dk.velberel.nemfoto.contentreceivers.recipients.Models.RecipientType;

import java.util.Comparator;
import java.util.Map;

public class TaskItemComparator implements Comparator<RecipientModel> {

    private Map<RecipientType, Integer> sortOrder;

    public TaskItemComparator(final Map<RecipientType, Integer> sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(RecipientModel p1, RecipientModel p2) {

        // Each recipient type being compared needs an entry in the map, because a missing one
        // yields null and compareTo then throws.
        Integer sort1 = sortOrder.get(p1.getRecipientType());
        Integer sort2 = sortOrder.get(p2.getRecipientType());
        // A lower rank sorts first, since the result is negative when the first rank is smaller.
        return sort1.compareTo(sort2);

    }



}
