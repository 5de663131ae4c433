/*
 * Holds one recipient as read from JSON by Gson, and exposes it through the ReceiverItem methods
 * that the receiver lists call. The annotated fields carry the name, object id, portrait image id,
 * relation link ids and RecipientType from their JSON keys. The other fields hold authorisation,
 * description, selection, colour and list type, which callers set through the setters. Both
 * getCategoryName methods turn a RecipientType into a localized string resource, and only the
 * instance version also handles a missing type.
 */
package dk.velberel.nemfoto.contentreceivers.recipients.Models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import dk.velberel.nemfoto.R;
import dk.velberel.nemfoto.ReceiverType;
import dk.velberel.nemfoto.contentreceivers.ReceiverItem;
import dk.velberel.nemfoto.contentreceivers.ReceiverRecycleItemType;

import java.util.List;

public class RecipientModel extends ReceiverItem {

	@SerializedName("RecipientName")
	private String recipientName;

	@SerializedName("RecipientObjectId")
	private int recipientObjectId;

	@SerializedName("RecipientPortraitImageId")
	private int recipientPortraitImageId;

	@SerializedName("RecipientRelationLinks")
	private List<Integer> recipientRelationLinks;

	/**
	 * Public, so callers can set it directly as well as through Gson; getCategoryName falls back
	 * when it is null.
	 */
	@SerializedName("RecipientType")
	public  RecipientType recipientType;

	private boolean isAuthorised;

	private String description;

	private boolean isSelected = false;
	private int color;
	private ReceiverRecycleItemType listType;

	public RecipientModel() {
		this.isAuthorised = true;
	}

	@Override
	public String getCategoryName(Context context) {
		// A missing type, for example JSON with no RecipientType key, gets the same combined label
		// as Other.
		if (recipientType == null)
			return context.getString(R.string.enum_recipient_resources_combined);
		switch (recipientType) {
			case boardmember:
				return context.getString(R.string.enum_recipient_type_boardmember);
			case EntreNet:
				return context.getString(R.string.enum_recipient_type_entreNet);
			case Other:
				return context.getString(R.string.enum_recipient_resources_combined);
			case EvacuationLocationItem:
				return context.getString(R.string.enum_recipient_type_evacuation_location);
			case TripItem:
				return context.getString(R.string.enum_recipient_type_excursion);
			case ResourceItem:
				return context.getString(R.string.enum_recipient_type_resource);
			case BusItem:
				return context.getString(R.string.enum_recipient_type_bus);
			case employee:
				return context.getString(R.string.enum_recipient_type_employee);
			case LocationItem:
				return context.getString(R.string.enum_recipient_type_location);
			case GroupItem:
				return context.getString(R.string.enum_recipient_type_group);
			case RoomItem:
				return context.getString(R.string.enum_recipient_type_room);
			case child:
				return context.getString(R.string.enum_recipient_type_child);
		}
		// Every current RecipientType constant has a case above, so this null is reached only by a
		// constant the switch lists no case for.
		return null;
	}

	/**
	 * Uses the same mapping as the instance method, but for any given type. A null recipientType
	 * throws NullPointerException at the switch instead of giving the combined label.
	 */
	public static String getCategoryName(Context context, RecipientType recipientType) {
		switch (recipientType){
			case boardmember:
				return context.getString(R.string.enum_recipient_type_boardmember);
			case EntreNet:
				return context.getString(R.string.enum_recipient_type_entreNet);
			case Other:
				return context.getString(R.string.enum_recipient_resources_combined);
			case EvacuationLocationItem:
				return context.getString(R.string.enum_recipient_type_evacuation_location);
			case TripItem:
				return context.getString(R.string.enum_recipient_type_excursion);
			case ResourceItem:
				return context.getString(R.string.enum_recipient_type_resource);
			case BusItem:
				return context.getString(R.string.enum_recipient_type_bus);
			case employee:
				return context.getString(R.string.enum_recipient_type_employee);
			case LocationItem:
				return context.getString(R.string.enum_recipient_type_location);
			case GroupItem:
				return context.getString(R.string.enum_recipient_type_group);
			case RoomItem:
				return context.getString(R.string.enum_recipient_type_room);
			case child:
				return context.getString(R.string.enum_recipient_type_child);
		}
		return null;
	}

	@Override
	public int getObjectId() {
		return recipientObjectId;
	}

	public RecipientType getRecipientType() {
		return recipientType;
	}

	@Override
	public Enum getReceiverType() {
		// Always Recipient, whatever recipientType holds, so all recipients report the same
		// receiver kind.
		return ReceiverType.Recipient;
	}

	@Override
	public String getName() {
		return recipientName;
	}

	public int getRecipientPortraitImageId() {
		return recipientPortraitImageId;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show here. It is null when the JSON
	 * had no RecipientRelationLinks key and no setter has run.
	 */
	public List<Integer> getRecipientRelationLinks() {
		return recipientRelationLinks;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public ReceiverRecycleItemType getListType() {
		return listType;
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	public boolean isAuthorised() {
		return isAuthorised;
	}

	@Override
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void setListType(ReceiverRecycleItemType listType) {
		this.listType = listType;
	}

	/**
	 * Writes recipientName, the value getName returns.
	 */
	public void setName(String recipientName) {
		this.recipientName = recipientName;
	}

	public void setRecipientObjectId(int recipientObjectId) {
		this.recipientObjectId = recipientObjectId;
	}

	public void setRecipientPortraitImageId(int recipientPortraitImageId) {
		this.recipientPortraitImageId = recipientPortraitImageId;
	}

	public void setRecipientRelationLinks(List<Integer> recipientRelationLinks) {
		this.recipientRelationLinks = recipientRelationLinks;
	}

	@Override
	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public void setAuthorised(boolean authorised) {
		isAuthorised = authorised;
	}
}
