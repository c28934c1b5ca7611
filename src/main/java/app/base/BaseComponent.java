/*
 * Abstract base that implements Component and adds no members of its own.
 */
package app.base;

public abstract class BaseComponent implements Component {
}
