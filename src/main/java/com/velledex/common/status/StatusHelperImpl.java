/*
 * Resolves feature status objects by asking the injected StatusApi for the model of one fixed
 * Feature. The typed getters each name their Feature directly. getStatus instead maps a status
 * class's simple name to a Feature through a static table, so both ProtectionStatus and
 * BlockStatus resolve to Feature.BLOCK.
 */
package com.velledex.common.status;

import com.velledex.utilities.exceptions.NotFoundException;

import app.settings.Feature;
import app.status.StatusApi;

import java.util.HashMap;
import java.util.Map;

public class StatusHelperImpl implements StatusHelperApi {
    private final StatusApi uiStatus;
    /**
     * Keys are simple class names rather than fully qualified names. A class from another package
     * that has one of these simple names resolves the same way. The table is filled once when the
     * class initializes and is not written anywhere else in this class.
     */
    private static final Map<String, Feature> STATUS_CLASS_TO_UI_FEATURE = new HashMap<String, Feature>() {{
        put(ProtectionStatus.class.getSimpleName(), Feature.BLOCK);
        put(BlockStatus.class.getSimpleName(), Feature.BLOCK);
        put(ZtnaStatus.class.getSimpleName(), Feature.ZTNA);
        put(EncryptStatus.class.getSimpleName(), Feature.ENCRYPT);
        put(BondStatus.class.getSimpleName(), Feature.BOND);
        put(OptimizeStatus.class.getSimpleName(), Feature.OPTIMIZE);
    }};

    public StatusHelperImpl(StatusApi statusApi) {
        this.uiStatus = statusApi;
    }

    @Override
    public BondStatus getBondStatus() {
        return uiStatus.getFeatureStatusModel(Feature.BOND);
    }

    @Override
    public EncryptStatus getEncryptStatus() {
        return uiStatus.getFeatureStatusModel(Feature.ENCRYPT);
    }

    @Override
    public OptimizeStatus getOptimizeStatus() {
        return uiStatus.getFeatureStatusModel(Feature.OPTIMIZE);
    }

    @Override
    public ProtectionStatus getProtectionStatus() {
        // Protection status comes from the BLOCK feature, the same model getStatus returns for the
        // name BlockStatus.
        return uiStatus.getFeatureStatusModel(Feature.BLOCK);
    }

    @Override
    public <S extends MoboStatusBase> S getStatus(String simpleName) throws NotFoundException {
        if (STATUS_CLASS_TO_UI_FEATURE.containsKey(simpleName)) {
            Feature feature = STATUS_CLASS_TO_UI_FEATURE.get(simpleName);
            return uiStatus.getFeatureStatusModel(feature);
        }
        // An unknown name, including null, raises the declared NotFoundException.
        throw new NotFoundException("API does not support this Status, please see the SDK guide for supported Status classes");
    }

    @Override
    public ZtnaStatus getZtnaStatus() {
        return uiStatus.getFeatureStatusModel(Feature.ZTNA);
    }
}
