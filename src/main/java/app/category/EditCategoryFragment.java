/*
 * Dialog where the user types a category title, either to create a new category or to rename one
 * passed in through newInstance. The original Category travels as a Parcelable argument and is
 * read back in onViewCreated to prefill the title. On submit, a fresh Category is built and handed
 * to the CategorySelectListener, which must be set with setListener before submitting.
 */
package app.category;

import androidx.fragment.app.DialogFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import app.util.UiUtils;

import ir.novintadbir.crm.R;

import java.util.Random;

public class EditCategoryFragment extends DialogFragment implements View.OnClickListener {
    public EditText titleInput;
    public Button submitButton;
    public Button cancelButton;

    public Category category;

    public CategorySelectListener listener;

    public static EditCategoryFragment newInstance(Category category) {
        Bundle args = new Bundle();
        // Stored under "CATEGORY", the same key onViewCreated reads. A null category leaves the
        // dialog in create mode.
        args.putParcelable("CATEGORY", category);
        EditCategoryFragment fragment = new EditCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_category, container, false);
        UiUtils.initDialogWindow(this);
        titleInput = view.findViewById(R.id.edtCategory);
        submitButton = view.findViewById(R.id.btnSubmit);
        cancelButton = view.findViewById(R.id.btnCancel);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("CATEGORY")) {
                category = args.getParcelable("CATEGORY");
                if (category != null) {
                    titleInput.setText(category.getTitle());
                }
            }
        }
    }

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        UiUtils.sizeDialogWindow(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                String title = UiUtils.getTrimmedText(titleInput);
                // An empty title after getTrimmedText does nothing, and the dialog stays open.
                if (!title.isEmpty()) {
                    // Each channel is 0 to 199, so the color stays darker than white. For example,
                    // red 26, green 43 and blue 199 format as "#1a2bc7".
                    int red = new Random().nextInt(200);
                    int green = new Random().nextInt(200);
                    int blue = new Random().nextInt(200);
                    String color = String.format("#%02x%02x%02x", red, green, blue);
                    Category category = new Category(title, color);
                    // When editing, the id, color and selected flag are copied from the original,
                    // so only the title changes and the random color is discarded.
                    if (this.category != null) {
                        category.setId(this.category.getId());
                        category.setColor(this.category.getColor());
                        category.setSelected(this.category.isSelected());
                    }
                    listener.onCategoryPicked(category);
                    dismiss();
                }
                break;
            case R.id.btnCancel:
                dismiss();
                break;
        }
    }
}
