/*
 * Shared base for the sign-in fragments: a loading listener for the host's progress view, and
 * helpers that show a long toast from a string resource or from text.
 */
package com.wellaren.auth.fragment;

import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;
import com.wellaren.fragment.BaseFragment;

/** The base of the sign-in screens: the host's loading listener and toasts. */
public abstract class AuthBaseFragment extends BaseFragment {
    protected AuthLoadingListener loadingListener;

    protected void showToast(int id) {
        // Resolves the resource and hands the text to the other overload.
        showToast(getString(id));
    }

    protected void showToast(CharSequence message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
