/*
 * Abstracts creating a CacheEntry from an account, content URL, content type and page id.
 */
package app.cache.file;

import app.account.Account2;

public interface CacheFactory {

    CacheEntry create(Account2 acct, String contentUrl, String contentType, String pageId);
}
