/*
 * Callbacks a template row sends when tapped or deleted.
 */
package app.messages;

public interface MessageActionListener {
    void onMessageClick(Message message);
    void onMessageDelete(Message message);
}
