/*
 * Builds an account repository for a given storage directory.
 */
package com.velledex.common.objectstore;

import account.store.AccountRepository;

import java.io.IOException;

public interface AccountStoreFactory {

    AccountRepository create(String storeDir) throws IOException;
}
