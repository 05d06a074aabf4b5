package smf.client;

import com.velledex.common.config.MoboAccountInfo;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

/**
 * Decides corporate status by exclusion: any account that matches a configured entry counts as
 * non-corporate.
 */
public class CorporateAccountCheck
{
    public static Logger log = MoboLogger.INSTANCE.getLogger(CorporateAccountCheck.class.getName());
    /**
     * Checks the purchasing user info against the configured account info list.
     *
     * @param user - purchasing Subscriber
     * @return true if no configured entry matches the user's account type and sub type.
     */
    public static boolean isCorporate(final MoboAccountInfo user)
    {
        String accountType = user.getAccountType();
        String accountSubType = user.getAccountSubType();
        // With an empty configured list, every account is reported as corporate.
        boolean isCorporateAccount = true;

        for (MoboAccountInfo accountInfo : MoboConfigInstance.get().getGlobal().getAccountInfoConfig().getMoboAccountInfoList())
        {
            // An empty configured sub type matches any sub type for that account type. A null user
            // account type throws NullPointerException here.
            if (accountType.equals(accountInfo.getAccountType())&& (accountInfo.getAccountSubType().equals(accountSubType) || accountInfo.getAccountSubType().isEmpty()))
            {
                isCorporateAccount = false;
                break;
            }
        }

        log.warn("Purchasing account: accType: {} subType: {} isCorporate: {}", accountType, accountSubType, isCorporateAccount);

        return isCorporateAccount;
    }
}
