/*
 * Shows a dialog that edits a name and a description and hands the result to a NameEditListener.
 * newInstance stores the starting values in the arguments bundle under "NAME" and "DESCRIPTION".
 * onCreateView inflates the layout, strips the window's title and background, wires both buttons
 * to onClick and copies those values into the fields. onResume resizes the window each time the
 * dialog returns to the foreground. setListener must be called before the user can submit, because
 * onClick calls the listener directly.
 */
package app.edit;

import androidx.fragment.app.DialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.util.UiUtils;
import ir.novintadbir.crm.R;

public class NameEditFragment extends DialogFragment implements View.OnClickListener {

    public NameEditListener listener;

    public EditText nameInput;
    public EditText descriptionInput;
    public Button submitButton;
    public Button cancelButton;
    
    public static NameEditFragment newInstance(String name, String description) {

        Bundle args = new Bundle();
        args.putString("NAME", name);
        args.putString("DESCRIPTION", description);
        NameEditFragment fragment = new NameEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_name, container, false);

        // This runs before the view is returned and attached, because requesting a window feature
        // has to come before content is added.
        UiUtils.initDialogWindow(this);
        bindViews(view);

        Bundle bundle = getArguments();
        // The fields are filled only when both keys exist; if either is missing, both fields keep
        // the layout's initial text.
        if (bundle != null && bundle.containsKey("NAME") && bundle.containsKey("DESCRIPTION"))
        {

            String initialName = bundle.getString("NAME");
            String initialDescription = bundle.getString("DESCRIPTION");
            nameInput.setText(initialName);
            descriptionInput.setText(initialDescription);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setListener(NameEditListener listener)
    {
        this.listener = listener;
    }

    private void bindViews(View view)
    {
        nameInput = view.findViewById(R.id.edtName);
        descriptionInput = view.findViewById(R.id.edtDescription);
        submitButton = view.findViewById(R.id.btnSubmit);
        cancelButton = view.findViewById(R.id.btnCancel);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        UiUtils.sizeDialogWindow(NameEditFragment.this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btnSubmit:

                String name = UiUtils.getTrimmedText(nameInput);
                String description = UiUtils.getTrimmedText(descriptionInput);

                // The click does nothing and the dialog stays open only when both trimmed fields
                // are blank. For example, "  Sales " with an empty description submits ("Sales",
                // "").
                if (name.isEmpty() && description.isEmpty()) return;

                listener.onSubmit(name, description);

                // falls through: the dialog is dismissed after submitting
            case R.id.btnCancel:

                dismiss();
                break;
        }
    }
}
