package com.velledex.utilities;

/**
 * A one-method callback that receives a single result.
 */
public interface SimpleCallbackAPI<T>
{
   void callback(T result);
}
