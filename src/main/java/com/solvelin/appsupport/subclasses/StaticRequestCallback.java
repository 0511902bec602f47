package com.solvelin.appsupport.subclasses;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvelin.appsupport.activity.BaseActivity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Use to link Serializable Objects to activity results.
 *
 */
abstract public class StaticRequestCallback<BA extends BaseActivity> implements Serializable {
    private static final long serialVersionUID = -3860388064123781964L;


    /**
     * Override this Callback method to handle the different results of the started activity,
     * Or override onSuccess() if only the success behaviour is needed.
     *
     */
    public void onComplete(@NonNull BA activity, int resultCode, @Nullable Intent data) {
        // Other result codes, such as RESULT_CANCELED, are dropped unless this method is
        // overridden.
        if (resultCode == Activity.RESULT_OK)
            onSuccess(activity, data);
    }

    /**
     * Called internally, when resultCode == RESULT_OK
     */
    public void onSuccess(@NonNull BaseActivity activity, @Nullable Intent data) {}


    /**
     * This class adds no data to the stream. Java serialization still writes and reads subclass
     * fields with their own default handling.
     */
    private void writeObject(ObjectOutputStream output) throws IOException        { }
    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException   { }

}
