/*
 * Callbacks fired by the certification dialog: successful submit, or cancel.
 */
package com.dornebex.certification;

public interface IdCertificationBtn {
    void onSuccess();

    void onCancelClick();
}
