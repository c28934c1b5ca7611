/*
 * Deprecated marker interface with no methods, implemented here by BaseScreen.
 */
package app.base;

@Deprecated
public interface LegacyMarker {
}
