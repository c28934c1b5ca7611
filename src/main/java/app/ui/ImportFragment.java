/*
 * Dialog that lists the files in a folder named after the app on external storage and lets the
 * user pick one to import. The names are loaded into a spinner when the view is created. The
 * import button passes the selected name to the ImportCallback, cancel reports onCancel, and
 * either button then closes the dialog. setListener must be called before either button is tapped.
 */
package app.ui;

import androidx.fragment.app.DialogFragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.util.UiUtils;

import ir.novintadbir.crm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportFragment extends DialogFragment implements View.OnClickListener {

    public Button btnImport;
    public Button btnCancel;
    public Spinner spinnerFile;
    public ImportCallback listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_import, container, false);
        UiUtils.initDialogWindow(this);
        btnImport = view.findViewById(R.id.btnImportDb);
        btnCancel = view.findViewById(R.id.btnCancelImportDb);
        spinnerFile = view.findViewById(R.id.spinnerDbFile);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnImport.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        File parentFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));
        // listFiles returns null when the folder is missing or unreadable. That case and an empty
        // folder both leave the spinner empty.
        File[] files = parentFile.listFiles();
        List<String> strings = new ArrayList<>();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // Keeps only the last path segment, so "/storage/emulated/0/MyApp/backup.db"
                // yields "backup.db".
                strings.add(files[i].getAbsolutePath().split("/")[files[i].getAbsolutePath().split("/").length - 1]);
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(requireContext(), R.layout.layout_spinner, strings);
        spinnerFile.setAdapter(spinnerArrayAdapter);
    }

    public void setListener(ImportCallback listener) {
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
            case R.id.btnImportDb:
                // With an empty spinner there is no selected item, so onImport receives null.
                listener.onImport((String) spinnerFile.getSelectedItem());
                break;
            case R.id.btnCancelImportDb:
                listener.onCancel();
                break;
            default:
                // Unknown ids return before dismiss(), so the dialog stays open.
                return;
        }
        dismiss();
    }

}
