package dk.velberel.nemfoto.api.Models;

/**
 * Class used for sending which checks that need to be made
 */
public class SendRecipientCheck {


    //Object consisting of GuardianShip Child
    public String ChildrenList;

    //Object consisting of Room, EntreNet and Group Participant
    public String RecipientList;


}
