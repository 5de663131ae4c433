/*
 * Two fragment transition directions: right to left, and down to up.
 */
package dk.velberel.nemfoto;

public enum FragmentTransitionType {
    RIGHT_TO_LEFT,
    DOWN_TO_UP
}
