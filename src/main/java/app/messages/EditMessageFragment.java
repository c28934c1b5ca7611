/*
 * A dialog for writing an SMS template's title and text. newInstance puts the message to edit into
 * the fragment arguments. onCreateView reads it back from there and fills the two fields. On
 * submit, onClick builds a new Message from the trimmed input and passes it to the listener
 * registered through setOnSaveListener. That listener must be set before submit is pressed,
 * because onClick calls it directly.
 */
package app.messages;

import androidx.fragment.app.DialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.util.UiUtils;

import ir.novintadbir.crm.R;

/**
 * Dialog that adds a template, or edits the one passed to newInstance, keeping its id.
 */
public class EditMessageFragment extends DialogFragment implements View.OnClickListener {
    public EditText titleInput;
    public EditText textInput;

    public Message message;

    public OnSaveListener listener;

    public interface OnSaveListener {
        void onSave(Message message);
    }

    /**
     * The message travels in the arguments under "MESSAGE". Passing null means a new template.
     */
    public static EditMessageFragment newInstance(Message message) {
        Bundle args = new Bundle();
        args.putParcelable("MESSAGE", message);
        EditMessageFragment fragment = new EditMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_message, container, false);
        UiUtils.initDialogWindow(this);
        titleInput = view.findViewById(R.id.edtTitle);
        textInput = view.findViewById(R.id.edtText);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        // Null when the dialog was opened to add a new template; in that case the fields start
        // empty.
        message = getArguments().getParcelable("MESSAGE");
        if (message != null) {
            titleInput.setText(message.getTitle());
            textInput.setText(message.getText());
        }
        return view;
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.sizeDialogWindow(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            String title = UiUtils.getTrimmedText(titleInput);
            String text = UiUtils.getTrimmedText(textInput);
            // Blank input is ignored, and the dialog stays open.
            if (title.isEmpty() || text.isEmpty()) return;
            // The selected flag is carried over from the edited template, and a new template
            // starts unselected.
            Message saved = new Message(title, text, message != null && message.isSelected());
            if (message != null) {
                // Copying the id lets the DAO's INSERT OR REPLACE overwrite the existing row.
                // Without it the id stays 0 and the DAO would add a new row.
                saved.setId(message.getId());
            }
            listener.onSave(saved);
        }
        // Reached both by cancel and by a valid submit, so both of them close the dialog.
        dismiss();
    }
}
