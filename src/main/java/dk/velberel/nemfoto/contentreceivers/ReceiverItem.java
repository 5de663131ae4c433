/*
 * Abstract model for one row of the receiver list. A row is either a selectable entry or a header,
 * as told by getListType, and it carries a name, an id, a colour and a selection flag. It is
 * Serializable, and ICacheable requires getReceiverType.
 */
package dk.velberel.nemfoto.contentreceivers;

import android.content.Context;

import dk.velberel.nemfoto.ICacheable;

import java.io.Serializable;

public abstract class ReceiverItem implements ICacheable, Serializable {


    /**
     * The adapter shows rows of type TYPE_SUBCATEGORY as letter headers and all other rows as
     * entries.
     */
    public abstract ReceiverRecycleItemType getListType();

    @Override
    public abstract Enum getReceiverType();

    public abstract String getName();

    public abstract String getDescription();

    public abstract int getObjectId();

    public abstract boolean isSelected();

    public abstract String getCategoryName(Context ctx);

    public abstract int getColor();

    public abstract void setColor(int color);

    public abstract void setSelected(boolean selected);

    public abstract void setListType(ReceiverRecycleItemType type);


}
