package app.api.blacklist;

import java.util.List;

/**
 * Downloads the blacklist files the console names and loads them into the domain blacklist.
 */
public interface BlacklistStore {

    /** Downloads the given list files in the background. */
    void enqueueDownloads(List<String> urls);

    /** Loads the downloaded list files into the domain blacklist in the background. */
    void enqueueProcessing();

    boolean isUpdating();
}
