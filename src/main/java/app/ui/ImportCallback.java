/*
 * Callback for the import dialog: either a chosen file name or a cancel.
 */
package app.ui;

public interface ImportCallback {
    public void onImport(String name);
    public void onCancel();

}
