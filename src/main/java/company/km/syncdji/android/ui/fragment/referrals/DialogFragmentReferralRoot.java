/*
 * Builds the referral dialog from its host activity, which must implement
 * IDialogFragmentReferralRootCallback. The message starts as the generic text and is replaced each
 * time the referral info LiveData emits: with the referral id and device model, or with the
 * generic text again on null. A discount button is added only when the arguments carry a TierId,
 * and it passes that id to the activity.
 */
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
 * The referral program dialog (tablets): the user's referral info, and the discount when the deep
 * link names a tier ("TierId").
 */
public class DialogFragmentReferralRoot extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The cast throws ClassCastException if the host activity does not implement the callback.
        IDialogFragmentReferralRootCallback callback = (IDialogFragmentReferralRootCallback) requireActivity();
        String tierId = getArguments() == null ? null : getArguments().getString("TierId");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.frag_referrals)
                .setMessage(R.string.referrals_message)
                .setPositiveButton(R.string.ok, null);
        if (tierId != null) {
            builder.setNeutralButton(R.string.nav_discount, (d, which) -> callback.getDiscount(tierId));
        }
        AlertDialog dialog = builder.create();
        // The fragment is the lifecycle owner, so updates stop once it is destroyed. The message
        // is changed on the dialog that was already created.
        callback.getViewModelReferrals().getLiveReferralInfo().observe(this, info -> dialog.setMessage(info == null
                ? getString(R.string.referrals_message) : getString(R.string.referrals_info, info.getReferralId(), info.getDeviceModel())));
        return dialog;
    }

    public interface IDialogFragmentReferralRootCallback {
        ViewModelReferrals getViewModelReferrals();

        /**
         * Opens the purchases screen with the referral discount of the tier.
         */
        void getDiscount(String tierId);
    }
}
