/*
 * Publish kinds; PortraitController passes Portrait to the album and camera fragments.
 */
package dk.velberel.nemfoto;

public enum PicturePublishType {
    Portrait,
    Theme
}
