/*
 * Transaction-layer error that passes its message unchanged to the framework's error base class.
 */
package org.valtaro.af.jdbc.transaction;

public class Error extends org.valtaro.af.framework.exception.Error
{
     public Error(String message)
    {
        super(message);
    }
}
