package app.store.api;

import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.NotFoundException;

/**
 * Object storage access.
 */
public interface ObjectStore<T extends Holder> {

    /**
     * Creates an object.
     *
     * @param object object to create
     * @throws com.velledex.utilities.exceptions.AlreadyExistsException if obj already exists in store
     * @throws StoreException if error on creation
     */
    void createObject(T object) throws StoreException, AlreadyExistsException;

    /**
     * Deletes an object.
     *
     * @param object object to delete
     * @throws com.velledex.utilities.exceptions.NotFoundException if obj does not exist in store
     * @throws StoreException if error on delete
     */
    void deleteObject(T object) throws StoreException, NotFoundException;

    /**
     * Gets all objects in this store
     *
     * @return an array of objects
     */
    T[] getAll() throws StoreException;

    /**
     * Updates an application state object.
     *
     * @param object object to persist
     * @throws com.velledex.utilities.exceptions.NotFoundException if obj does not exist in store
     * @throws StoreException if error on update
     */
    void updateObject(T object) throws StoreException, NotFoundException;
}
