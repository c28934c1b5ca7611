/*
 * Binds SMS templates to RecyclerView items. The mode, fixed in the constructor, chooses both the
 * layout and which views the holder looks up. In chip mode the holder finds only a title view and
 * leaves text null, so onBindViewHolder must skip the text in that mode. Every tap looks the
 * template up by the holder's current position at click time.
 */
package app.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.novintadbir.crm.R;

import java.util.List;

/**
 * Mode 1 shows each template as a chip with its title, and a tap reports onMessageClick. Any other
 * mode shows rows with the title and text, a tap to edit and a delete button.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    public Context context;
    public int mode; // 1 - chips, otherwise edit rows
    public List<Message> items;
    public MessageActionListener listener;

    public MessageAdapter(Context context, int mode, List<Message> items, MessageActionListener listener) {
        this.context = context;
        this.mode = mode;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the same layout, chosen by mode; viewType is ignored.
        View v = LayoutInflater.from(context).inflate(mode == 1 ? R.layout.item_category : R.layout.item_message, parent, false);
        return new MessageHolder(v);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        Message message = items.get(position);
        holder.title.setText(message.getTitle());
        // In chip mode the holder's text field is null, because no text view is looked up for the
        // chip layout.
        if (mode != 1) {
            holder.text.setText(message.getText());
        }
    }

    public class MessageHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView text;

        public MessageHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> listener.onMessageClick(items.get(getAdapterPosition())));
            if (mode == 1) {
                title = itemView.findViewById(R.id.txtCategory);
            } else {
                title = itemView.findViewById(R.id.txtTitle);
                text = itemView.findViewById(R.id.txtText);
                // Only row mode wires up a delete button, so in chip mode a template can only be
                // tapped.
                itemView.findViewById(R.id.btnDelete).setOnClickListener(v -> listener.onMessageDelete(items.get(getAdapterPosition())));
            }
        }
    }
}
