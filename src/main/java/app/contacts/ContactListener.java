/*
 * Callbacks a contact row sends for its tap and three buttons.
 */
package app.contacts;

import com.example.trackcall.contact.Contact;

public interface ContactListener {
    void onEdit(Contact contact);
    void onDelete(Contact contact);
    void onCall(Contact contact);
    void onItemClick(Contact contact);
}
