/*
 * Wires the password field and two buttons found under the given root to an IControllerDevPass.
 * The OK button and the editor's done action both go through submit, while Cancel goes straight to
 * onAdminPanelDenied. The controller keeps only the callback and the field, and the attach
 * listener requests the keyboard again each time the root is attached.
 */
package company.km.syncdji.android.ui.view;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import company.km.syncdji.android.R;

/**
 * The developer password prompt of R.layout.view_dev_pass. OK (or "done" on the keyboard) hands
 * the password over, Cancel denies. The window is asked for only once the view is shown, to bring
 * up the keyboard.
 */
public class ViewControllerDevPass {
    private final IControllerDevPass _callback;
    private final EditText _edtPass;

    public ViewControllerDevPass(View root, IControllerDevPass callback) {
        _callback = callback;
        _edtPass = root.findViewById(R.id.edtDevPass);

        root.findViewById(R.id.btnDevPassOk).setOnClickListener(v -> submit());
        root.findViewById(R.id.btnDevPassCancel).setOnClickListener(v -> _callback.onAdminPanelDenied());
        _edtPass.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit();
                return true;
            }
            // Returning false for any other action lets the EditText apply its default handling.
            return false;
        });
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // getWindow may return null, and then only focus is requested while the soft input
                // mode stays unchanged.
                Window window = _callback.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                // Focus is requested after the soft input mode is set, so the visible keyboard
                // goes to the password field.
                _edtPass.requestFocus();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void submit() {
        // The text is passed on exactly as typed, empty included; no trimming or check happens
        // here.
        _callback.onAdminPanelAccess(_edtPass.getText().toString());
    }

    public interface IControllerDevPass {
        void onAdminPanelAccess(String password);

        Window getWindow();

        void onAdminPanelDenied();
    }
}
