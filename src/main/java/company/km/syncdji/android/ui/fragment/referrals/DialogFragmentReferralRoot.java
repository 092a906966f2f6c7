package company.km.syncdji.android.ui.fragment.referrals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import company.km.syncdji.android.R;
import company.km.syncdji.android.referrals.ViewModelReferrals;

/**
 * The referral program dialog (tablets): the user's referral info.
 */
public class DialogFragmentReferralRoot extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.frag_referrals)
                .setMessage("")
                .setPositiveButton(R.string.ok, null)
                .create();
        ViewModelReferrals model = ((IDialogFragmentReferralRootCallback) requireActivity()).getViewModelReferrals();
        model.getLifeReferralInfo().observe(this, info -> dialog.setMessage(info == null ? "" : String.valueOf(info)));
        return dialog;
    }

    public interface IDialogFragmentReferralRootCallback {
        ViewModelReferrals getViewModelReferrals();
    }
}
