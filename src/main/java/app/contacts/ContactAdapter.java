/*
 * Binds a list of contacts to RecyclerView rows built from the item_contact layout, filling each
 * row's name and number text. Each holder sets its four click handlers once, when it is created.
 * At click time each handler looks the contact up by the holder's current adapter position and
 * passes it to the listener. The adapter keeps the list reference it was given rather than a copy.
 */
package app.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.trackcall.contact.Contact;

import ir.novintadbir.crm.R;

import java.util.List;

/**
 * One row per contact with its name and number. A tap on the row and the call, edit and delete
 * buttons report to the listener.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {

    public Context context;
    public List<Contact> items;
    public ContactListener listener;

    public ContactAdapter(Context context, List<Contact> items, ContactListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.item_contact, parent, false);
        return new ContactHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        Contact contact = items.get(position);
        holder.name.setText(contact.getName());
        holder.number.setText(contact.getNumber());
    }

    public class ContactHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView number;

        public ContactHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtName);
            number = itemView.findViewById(R.id.txtNumber);
            // The contact is looked up when the click happens, not captured here, because a holder
            // is rebound to other positions as the list scrolls.
            itemView.setOnClickListener(v -> listener.onItemClick(items.get(getAdapterPosition())));
            itemView.findViewById(R.id.btnCall).setOnClickListener(v -> listener.onCall(items.get(getAdapterPosition())));
            itemView.findViewById(R.id.btnEdit).setOnClickListener(v -> listener.onEdit(items.get(getAdapterPosition())));
            itemView.findViewById(R.id.btnDelete).setOnClickListener(v -> listener.onDelete(items.get(getAdapterPosition())));
        }
    }
}
