package com.ericsson.ltt.router;

/**
 * Told each time a client is added to or removed from the model.
 */
public interface IModelChangeListener {

    void modelChanged();
}
