/*
 * Defines a checked exception type with a nested ErrorResponse that holds type, title, detail and
 * instance strings.
 */
package com.velledex.common.cache.authentication.exception;

import app.net.base.ResponseHolder;

public class BasePartnerException extends Exception {

    public static class ErrorResponse extends ResponseHolder {
        public String type;
        public String title;
        public String detail;
        public String instance;
    }
}
