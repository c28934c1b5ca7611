/*
 * Abstract screen base that extends BaseComponent and carries the deprecated LegacyMarker.
 */
package app.base;

public abstract class BaseScreen extends BaseComponent implements LegacyMarker {
}
