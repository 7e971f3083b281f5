// Stand-in for Google Play services' tasks OnFailureListener: called with a task's failure.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
