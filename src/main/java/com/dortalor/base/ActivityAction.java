/*
 * Interface whose default methods cast the implementer itself, so only an Activity subclass can
 * implement it without a ClassCastException.
 */
package com.dortalor.base;

import android.app.Activity;
import android.content.Context;

/**
 * The screen's context and activity as getters, so Kotlin screens may also read them as the
 * properties context and activity.
 */
public interface ActivityAction {

    default Context getContext() {
        return (Context) this;
    }

    default Activity getActivity() {
        return (Activity) this;
    }
}
