/*
 * Declares an empty public class in the theme package with no members.
 */
package dk.velberel.nemfoto.theme;

public class AuthorityValidationManager {
}
