/*
 * Receives the trimmed name and description when the edit dialog is submitted.
 */
package app.edit;

public interface NameEditListener {

    void onSubmit(String name, String description);
}
