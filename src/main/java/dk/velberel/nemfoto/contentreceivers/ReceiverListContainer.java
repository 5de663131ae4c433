/*
 * Holds album items plus four receiver lists, one each for Tag, Children, Recipient and
 * PortraitReceivers, which callers fill with the append and set methods, read with the getters and
 * reset with clearReceiverItems. Getters hand out the stored list itself and setters keep the
 * caller's list, so changes made through either side are shared until a method swaps in a new
 * ArrayList. ReceiverUtils.getReceiversAsString reads one of these lists to build a comma-joined
 * id string.
 */
package dk.velberel.nemfoto.contentreceivers;

import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.album.AlbumItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceiverListContainer {
    public ReceiverListContainer(){
        tagItems = new ArrayList<>();
        recipientItems = new ArrayList<>();
        childItems = new ArrayList<>();
        albumItems = new ArrayList<>();
        portraitReceiverItems = new ArrayList<>();

    }
    private List<AlbumItem> albumItems;
    /**
     * Each list starts as an empty ArrayList from the constructor; only the setters can put a
     * caller's list, or null, in its place.
     */
    private List<ReceiverItem> tagItems, childItems, recipientItems, portraitReceiverItems;


    public void appendAlbumItems(List<AlbumItem> albumItems) {
        this.albumItems.addAll(albumItems);
    }

    public void appendReceiverItem(ReceiverType receiverType, ReceiverItem item){
        switch (receiverType){
            case Tag:
                // List.equals compares contents, so this is true for any empty list; an empty list
                // stored by setRecieverItems is swapped for a fresh ArrayList, and the caller
                // stops seeing later adds. A stored null makes this call throw
                // NullPointerException.
                if(tagItems.equals(Collections.emptyList())){
                    tagItems = new ArrayList<>();
                }
                tagItems.add(item);
                break;
            case Children:
                if(childItems.equals(Collections.emptyList()))  {
                    childItems = new ArrayList<>();
                }

                childItems.add(item);
                break;
            case Recipient:
                if(recipientItems.equals(Collections.emptyList())
                ){
                    recipientItems = new ArrayList<>();
                }
                recipientItems.add(item);
                break;
            case PortraitReceivers:
                if(portraitReceiverItems.equals(
                        Collections.emptyList())
                ){
                    portraitReceiverItems = new ArrayList<>();
                }
                portraitReceiverItems.add(item);
                break;
                default:
                    break;
        }
    }

    /**
     * Unlike appendReceiverItem there is no empty-list swap, so items go straight into whatever
     * list is stored, including one given to setRecieverItems.
     */
    public void appendReceiverItems(ReceiverType receiverType, List<ReceiverItem> items){

        switch (receiverType){
            case Tag:
                tagItems.addAll(items);
                break;
            case Children:
                childItems.addAll(items);
                break;
            case Recipient:
                recipientItems.addAll(items);
                break;
            case PortraitReceivers:
                portraitReceiverItems.addAll(items);
                break;
            default:
                break;
        }
    }

    /**
     * Assigns a new list instead of clearing the old one, so a list taken earlier from
     * getRecieverItems keeps its items.
     */
    public void clearReceiverItems(ReceiverType receiverType){
        switch (receiverType){
            case Tag:
                tagItems = new ArrayList<>();
                break;
            case Children:
                childItems = new ArrayList<>();
                break;
            case Recipient:
                recipientItems = new ArrayList<>();
                break;
            case PortraitReceivers:
                portraitReceiverItems = new ArrayList<>();
                break;
            default:
                break;
        }
    }

    public List<AlbumItem> getAlbumItems() {
        // Same empty check as appendReceiverItem: an empty list, including one from setAlbumItems,
        // is replaced before being returned.
        if(this.albumItems.equals(Collections.emptyList())){
            this.albumItems = new ArrayList<>();
        }
        return this.albumItems;
    }

    public List<ReceiverItem> getRecieverItems(ReceiverType receiverType){
        switch (receiverType){
            case Tag:return this.tagItems;
            case Children: return this.childItems;
            case Recipient:return  this.recipientItems;
            case PortraitReceivers: return this.portraitReceiverItems;
            // Returns null for any ReceiverType outside the four handled cases.
            default:return null;
        }
    }

    public void setAlbumItems(List<AlbumItem> albumItems) {
        this.albumItems = albumItems;
    }

    /**
     * Stores the given list for the type. Later appends change the caller's list.
     */
    public void setRecieverItems(ReceiverType receiverType, List<ReceiverItem> items){
        switch (receiverType){
            case Tag:
                this.tagItems = items;
                break;
            case Children:
                this.childItems = items;
                break;
            case Recipient:
                this.recipientItems = items;
                break;
            case PortraitReceivers:
                this.portraitReceiverItems = items;
                break;
            default:
                break;
        }
    }
}
