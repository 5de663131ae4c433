/*
 * Recipient kinds, matched by constant name when Gson reads RecipientType; RecipientModel maps
 * each one to a label.
 */
package dk.velberel.nemfoto.contentreceivers.recipients.Models;

public enum RecipientType {
	EntreNet,
	child,
	employee,
	RoomItem,
	GroupItem,
	boardmember,
	BusItem,
	ResourceItem,
	LocationItem,
	Other,
	EvacuationLocationItem,
	TripItem,
}
