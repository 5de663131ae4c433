/*
 * Declares an empty class with no fields or methods.
 */
package dk.velberel.nemfoto.tags;

public class TagsRecycleAdapter  {
}
