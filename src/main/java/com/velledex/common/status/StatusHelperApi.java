package com.velledex.common.status;

import com.velledex.utilities.exceptions.NotFoundException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Gives access to each feature's status and controls which status classes can be returned by a get
 * call.
 */
public interface StatusHelperApi {

    /**
     * List of all classes that extend MoboStatusBase that are permitted to be passed
     * through a get API call.
     */
    List<Class<? extends MoboStatusBase>> permittedGetStatuses = Collections.unmodifiableList(Arrays.asList(
            ProtectionStatus.class,
            ZtnaStatus.class,
            BlockStatus.class,
            EncryptStatus.class)
    );


    /**
     * Convert a string into a type of status.
     * @param statusTypeName name of the status type.
     * @param <S> type of status.
     * @return instance of status
     * @throws NotFoundException if the status name is invalid.
     */
    <S extends MoboStatusBase> S getStatus(String statusTypeName) throws NotFoundException;

    /**
     * Matches exact classes only, so a subclass is not allowed just because its parent is listed.
     */
    static boolean containsClass(Class<? extends MoboStatusBase> key, List<Class<? extends MoboStatusBase>> list) {
        return list.contains(key);
    }

    static boolean isPermittedGetStatus(Class<? extends MoboStatusBase> key) {
        return containsClass(key, permittedGetStatuses);
    }

    BondStatus getBondStatus();
    ProtectionStatus getProtectionStatus();
    OptimizeStatus getOptimizeStatus();
    EncryptStatus getEncryptStatus();
    ZtnaStatus getZtnaStatus();

}
