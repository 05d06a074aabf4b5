/*
 * Enumerates SDK result codes whose integer value is the constant's ordinal, and maps integers and
 * exceptions onto them.
 */
package com.velledex.common;

import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.RemoteException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Codes are ordinals, so inserting or reordering constants changes the value of every later
 * constant.
 */
public enum MoboSdkResponse {
    SUCCESS,
    EWOULDBLOCK,
    EALREADY,
    EINVAL,
    EACCES,
    ENOTSUP,
    ECOMM,

    ENOLICENSE,
    ESERV,
    EPERM,
    EUNEXPECTED,

    ENOJVM;


    /**
     * A linear scan by ordinal, e.g. 2 yields EALREADY; a negative value or any value above 11
     * throws IllegalStateException.
     */
    public static MoboSdkResponse fromValue(int value) {
        for (MoboSdkResponse r : MoboSdkResponse.values()) {
            if (r.ordinal() == value) {
                return r;
            }
        }
        throw new IllegalStateException("Invalid value=" + value);
    }

    /**
     * Checks run in order, so SecurityException and UnsupportedOperationException map to EPERM and
     * ENOTSUP before the RuntimeException catch-all; null and unlisted checked exceptions yield
     * EINVAL.
     */
    public static MoboSdkResponse fromException(Exception ex) {
        if (ex instanceof IOException || ex instanceof RemoteException) {
            return ECOMM;
        } else if (ex instanceof AlreadyExistsException) {
            return EALREADY;
        } else if (ex instanceof SecurityException) {
            return EPERM;
        } else if (ex instanceof UnsupportedOperationException || ex instanceof ClassNotFoundException) {
            return ENOTSUP;
        } else if (ex instanceof RuntimeException || ex instanceof SQLException) {
            return EUNEXPECTED;
        }
        return EINVAL;
    }

    public int getValue() {
        return this.ordinal();
    }
}
