/*
 * Abstract holder whose subclasses decide which Context getContext hands out.
 */
package app.core;

import android.content.Context;

/**
 * Something that hands out a Context.
 */
public abstract class ContextProvider {
    public abstract Context getContext();
}
