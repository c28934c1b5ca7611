package app.base;

/**
 * Implemented through BaseComponent; declares no members.
 */
public interface Component {
}
