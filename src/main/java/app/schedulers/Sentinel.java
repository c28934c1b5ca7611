/*
 * Declares a member-less interface; implementing classes gain only the type itself.
 */
package app.schedulers;

public interface Sentinel { }
