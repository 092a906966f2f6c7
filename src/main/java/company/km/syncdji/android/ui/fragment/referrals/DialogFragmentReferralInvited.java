/*
 * Builds an alert dialog with the invitation title, its message and a single OK button, whose null
 * listener simply dismisses the dialog. The dialog is rebuilt in onCreateDialog whenever the
 * fragment creates it.
 */
package company.km.syncdji.android.ui.fragment.referrals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import company.km.syncdji.android.R;

/**
 * Tells an invited user (opened from a referred link, tablets) about the invitation.
 */
public class DialogFragmentReferralInvited extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.frag_referral_invited)
                .setMessage(R.string.frag_referral_invited_message)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
