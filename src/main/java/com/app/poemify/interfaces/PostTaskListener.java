/*
 * Callback with one method that hands a result of type T back to the caller.
 */
package com.app.poemify.interfaces;

public interface PostTaskListener<T> {
    void onPostTask(T result);
}
