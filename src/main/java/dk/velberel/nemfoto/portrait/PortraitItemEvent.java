/*
 * Carries the encoded portrait bytes from the portrait screen to the recipients screen through
 * EventBus.
 */
package dk.velberel.nemfoto.portrait;

public class PortraitItemEvent {

    private byte[] imageData;

    public PortraitItemEvent(byte[] imageData) {
        this.imageData = imageData;
    }

    public byte[] getImageData() {
        return imageData;
    }
}
