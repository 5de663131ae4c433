/*
 * Implementers report a receiver type as a raw, untyped enum value.
 */
package dk.velberel.nemfoto;

public interface ICacheable {
    Enum getReceiverType();
}
